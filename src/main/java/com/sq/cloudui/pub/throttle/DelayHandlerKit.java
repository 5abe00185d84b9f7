/*
 * A Handler subclass that schedules runnables as delayed messages tagged with one what value, so
 * they can be cancelled one by one through their runnable or all at once through the tag. The
 * no-argument Handler constructor binds it to the looper of the thread that creates it.
 */
package com.sq.cloudui.pub.throttle;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * des: 延时
 */
public class DelayHandlerKit extends Handler {

    //延时动作
    private static final int KEY_WHAT_DELAY_ACTION = 10010;

    /**
     * 延时执行类容
     */
    public void postDelayAction(Runnable initAction, long delay) {
        Message obtain = Message.obtain(this, initAction);
        obtain.what = KEY_WHAT_DELAY_ACTION;
        sendMessageDelayed(obtain, delay);
    }

    /**
     * 删除延时动作
     */
    public void removeDelayAction(Runnable initAction) {
        // This matches on the runnable alone, whatever the message's what value.
        removeCallbacks(initAction);
    }


    /**
     * 删除延时动作
     */
    public void removeDelayActions() {
        // Only messages carrying this tag are removed; other messages on this handler stay queued.
        removeMessages(KEY_WHAT_DELAY_ACTION);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == KEY_WHAT_DELAY_ACTION) {
            Runnable callback = msg.getCallback();
            callback.run();
        }
    }
}
