/*
 * Runs tasks on the Android main thread, either at once when the caller is already on it or by
 * posting to a handler bound to the main looper. executeIdle registers a one-shot idle handler on
 * the main message queue instead, and falls back to a plain post when that queue can't be reached
 * from the calling thread.
 */
package com.sq.cloudui.pub.thread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * des: 主线程线程池 能在线程空闲的时候执行任务
 */
public class MainThreadExecutor implements Executor {

    private final Handler mainThreadHandler =
            new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            command.run();
        } else {
            mainThreadHandler.post(command);
        }
    }


    public void executeIdle(Runnable command) {
        MessageQueue queue = null;
        // Below API 23 the main queue can only be fetched through Looper.myQueue, which gives the
        // main queue only when called on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queue = Looper.getMainLooper().getQueue();
        } else {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                queue = Looper.myQueue();
            }
        }
        if (queue == null) {
            mainThreadHandler.post(command);
        } else {
            // The one-element array lets the lambda drop its task after the first run, and
            // returning false unregisters the idle handler.
            Runnable[] pa = {command};
            queue.addIdleHandler(() -> {
                if (pa[0] == null) {
                    return false;
                }
                pa[0].run();
                pa[0] = null;
                return false;
            });
        }
    }

    /**
     * 获取主线程Handler
     * @return 主线程Handler
     */
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

}
