/*
 * Runs a subclass's message handling on a dedicated HandlerThread; handleMessage comes from
 * Handler.Callback. setup builds and starts the thread once and binds a handler to its looper.
 * onThreadEnter runs on that thread before the loop, and onThreadLeave runs after the loop ends.
 * sendMessage posts only while the thread is alive. release stops the loop, joins the thread and
 * drops it, so a later setup builds a fresh one. Nothing in this class reads mQuit or mStarted;
 * subclass code reads them.
 */
package com.cylara.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A worker with its own handler thread: {@link #onThreadEnter()} runs when the thread starts and
 * {@link #onThreadLeave()} when it ends. The stand-alone form of com.cylara.acsdk.media.ThreadFilter.
 */
public abstract class ThreadFilter implements Handler.Callback {
    public final String TAG;
    public Bundle mParam;
    /**
     * Volatile so that a write from quit or release on another thread is seen by code running on
     * the worker.
     */
    public volatile boolean mQuit;
    public boolean mStarted;
    private HandlerThread handlerThread;
    private Handler handler;

    public ThreadFilter(String TAG) {
        this.TAG = TAG;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void sendEmptyMessage(int what) {
        sendEmptyMessage(what, 0);
    }

    public final void sendEmptyMessage(int what, long delayMillis) {
        sendMessage(Message.obtain(null, what), delayMillis);
    }

    public final void sendMessage(Message message) {
        sendMessage(message, 0);
    }

    /** Pending messages with the same what are removed first; dropped before setup or after release. */
    public final void sendMessage(Message message, long delayMillis) {
        Handler h = handler;
        if (h != null && handlerThread != null && handlerThread.isAlive()) {
            // Only the newest message of each what stays queued: sending what 1 twice within its
            // delay keeps just the second.
            h.removeMessages(message.what);
            h.sendMessageDelayed(message, delayMillis);
        }
    }

    public void setup(Bundle param) {
        mQuit = false;
        mStarted = false;
        mParam = new Bundle(param);
        // A repeated setup without release only resets the flags and params and keeps the running
        // thread.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG) {
                @Override
                protected void onLooperPrepared() {
                    ThreadFilter.this.onThreadEnter();
                }

                @Override
                public void run() {
                    // super.run returns once the looper has quit, so onThreadLeave runs on the
                    // worker after its last message.
                    super.run();
                    ThreadFilter.this.onThreadLeave();
                }
            };
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    public void start() {
        mStarted = true;
    }

    public void quit() {
        mQuit = true;
        // An interrupt does not stop the looper; it only sets the thread's interrupt flag for
        // subclass code to notice.
        if (handlerThread != null)
            handlerThread.interrupt();
    }

    /** Stops the thread and waits for it; must not run on the thread itself. */
    public void release() {
        if (handlerThread != null) {
            try {
                mQuit = true;
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                // The join is skipped on the worker itself, which would otherwise wait for its own
                // end forever.
                if (Thread.currentThread() != handlerThread)
                    handlerThread.join();
            } catch (Exception e) {
                Log.error(TAG, e.toString());
            } finally {
                // Cleared even when join fails, so later sends are dropped and setup can build a
                // new thread.
                handlerThread = null;
                handler = null;
            }
        }
    }

    public abstract void onThreadEnter();

    public abstract void onThreadLeave();
}
