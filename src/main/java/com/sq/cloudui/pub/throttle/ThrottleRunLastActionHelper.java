/*
 * Debounces work on the main thread. Each post cancels every pending action and schedules only the
 * newest one after the delay, so a burst of posts runs just the last. Each action is wrapped, so a
 * cancelled wrapper does nothing even if its message has already been dispatched.
 */
package com.sq.cloudui.pub.throttle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在主线程延时执行，只执行最后一次提交的动作
 */

public class ThrottleRunLastActionHelper {

    //主线程handler
    private Handler mHandler;
    //截流 时间 ms
    private long mDefaultDelay;
    private List<Action> mActionList;


    public ThrottleRunLastActionHelper(long defaultDelay) {
        mDefaultDelay = defaultDelay;
        mHandler = new Handler(Looper.getMainLooper());
        mActionList = new CopyOnWriteArrayList<>();
    }


    public void post(Runnable action) {
        postDelayAction(action, mDefaultDelay);
    }

    public void postDelayAction(Runnable action, long delay) {
        // Clearing first keeps at most one pending wrapper in the list.
        removeAllAction();
        Action innerAction = new Action(action);
        mActionList.add(innerAction);
        mHandler.postDelayed(innerAction, delay);
    }

    public void removeAllAction() {
        for (Action action : mActionList) {
            // The flag and the null reference stop a wrapper whose message was dequeued before
            // removeCallbacks could reach it.
            action.isCancel = true;
            action.mRunnable = null;
            mHandler.removeCallbacks(action);
        }
        mActionList.clear();
    }


    public static class Action implements Runnable {

        private Runnable mRunnable;

        private volatile boolean isCancel = false;

        public Action(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            if (mRunnable == null || isCancel) {
                return;
            }
            mRunnable.run();
            // The runnable is dropped after it runs, so the wrapper can't run it twice.
            mRunnable = null;
        }
    }
}
