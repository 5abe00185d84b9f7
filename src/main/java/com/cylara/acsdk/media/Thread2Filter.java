/*
 * Runs a media filter on its own plain thread. setup starts a thread that calls onThreadEnter
 * once, then onThreadLoop repeatedly until mQuit is set or the thread is interrupted, and then
 * onThreadLeave. quit interrupts the thread. release sets mQuit, interrupts and joins it, then
 * drops the reference. process always returns false here.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.Log;

/**
 * 可自定义线程循环
 */
public abstract class Thread2Filter extends MediaFilter implements Runnable {
    public Thread2Filter(String TAG, int trackId, IMediaFilter outputFilter) {
        super(TAG, trackId, outputFilter);
    }

    @Override
    public boolean process(Object data) {
        return false; // not impl.
    }

    @Override
    public void setup(Bundle param) {
        super.setup(param);
        // Repeated setup calls keep a running thread instead of starting another one; a thread
        // that quit() ended is replaced.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    @Override
    public void release() {
        if (thread != null) {
            try {
                // mQuit is set before the interrupt because an InterruptedException thrown from
                // onThreadLoop is swallowed by run and clears the interrupt flag, leaving mQuit as
                // the only way out of the loop.
                mQuit = true;
                final long t = Clock.sysTime();
                Log.info(TAG,  mName + "[Thread] quit.");
                thread.interrupt();
                thread.join();
                final long span = Clock.sysTime() - t;
                Log.info(TAG, mName + "[Thread] exit. t=" + span);
            } catch (InterruptedException e) {
                // Waits for the worker to end before the field is cleared, then keeps the interrupt.
                while (thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException ignored) {
                        // keep waiting
                    }
                }
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // empty block
            } finally {
                // Cleared on every path, so a later setup starts a fresh thread.
                thread = null;
            }
        }
    }

    @Override
    public void quit() {
        super.quit();
        if (thread != null) {
            Log.info(TAG, mName + "[Thread] interrupt.");
            thread.interrupt();
        }
    }

    // 线程进入时调用
    public void onThreadEnter() { }

    // 每次线程循环时调用
    public abstract void onThreadLoop() throws InterruptedException;

    // 线程离开时调用
    public void onThreadLeave() { }

    @Override
    public void run() {
        // Reports entry and exit to the native thread checker under the same TAG-mName key.
        AcsStatistic.nativeThreadCheckerUpdate(TAG + "-" + mName, 0x1);
        onThreadEnter();

        while (!mQuit && !Thread.currentThread().isInterrupted()) {
            try {
                onThreadLoop();
            } catch (Exception ignored) {
                // empty block
            }
        }

        onThreadLeave();
        AcsStatistic.nativeThreadCheckerUpdate(TAG + "-" + mName, 0x2);
    }

    private Thread thread;
}
