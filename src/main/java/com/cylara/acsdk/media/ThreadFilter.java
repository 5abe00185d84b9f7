/*
 * Runs a media filter on an Android HandlerThread. setup starts the thread once and binds a
 * Handler with this class as callback, so messages sent through the helpers are handled on that
 * thread. onThreadEnter runs when its looper is prepared, before any message is handled, and
 * onThreadLeave runs after the loop ends, on the same thread. release empties the queue, quits and
 * joins the thread, then nulls both fields, after which sends and posts do nothing.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.utils.Log;

/**
 * 自动启动一个handler线程将会在进入和离开时调用{@link #onThreadEnter()}和{@link #onThreadLeave()}
 */
public abstract class ThreadFilter extends MediaFilter implements Handler.Callback {
    public ThreadFilter(String TAG, int trackId, IMediaFilter outputFilter) {
        super(TAG, trackId, outputFilter);
    }

    /**
     * 获取该线程的handler
     * @return handler
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * 当前是否存在特定消息存在于消息队列中
     * @param what 对应参数 {@link Message#what}
     * @return 存在为true,否则false
     */
    public final boolean hasMessages(int what) {
        // False before setup and after release, when handler is null.
        return handler != null && handler.hasMessages(what);
    }

    /**
     * 基于 {@link #sendEmptyMessage(int, long)}
     * @param what 对应参数 {@link Message#what}
     */
    public final void sendEmptyMessage(int what) {
        sendEmptyMessage(what, 0);
    }

    /**
     * 发送一个空消息
     * @param what 对应参数 {@link Message#what}
     * @param delayMillis 延时毫秒数
     */
    public final void sendEmptyMessage(int what, long delayMillis) {
        sendMessage(Message.obtain(null, what), delayMillis);
    }

    /**
     * 基于{@link #sendMessage(Message, long)}
     * @param message 不为null的消息
     */
    public final void sendMessage(Message message) {
        sendMessage(message, 0);
    }

    /**
     * 发送消息
     * @param message 消息
     * @param delayMillis 延时毫秒数
     */
    public final void sendMessage(Message message, long delayMillis) {
        // When the thread is absent or no longer alive the message is dropped without any error.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            // Keeps at most one pending message per what: three quick sendEmptyMessage(5) calls
            // leave only the last one queued, and its delay counts from that last call.
            handler.removeMessages(message.what);
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * 基于{@link #postMessage(Message, long)}
     * @param what 对应参数 {@link Message#what}
     */
    public final void postEmptyMessage(int what) {
        postEmptyMessage(what, 0);
    }

    /**
     * post 一个空消息
     * @param what what 对应参数 {@link Message#what}
     * @param delayMillis 延时毫秒数
     */
    public final void postEmptyMessage(int what, long delayMillis) {
        postMessage(Message.obtain(null, what), delayMillis);
    }

    /**
     * 基于{@link #postMessage(Message, long)}
     * @param message 不为null的消息
     */
    public final void postMessage(Message message) {
        postMessage(message, 0);
    }

    /**
     * post消息
     * @param message 消息
     * @param delayMillis 延时毫秒数
     */
    public final void postMessage(Message message, long delayMillis) {
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            // Unlike sendMessage, earlier messages with the same what stay queued, so repeated
            // posts are all handled.
            handler.sendMessageDelayed(message, delayMillis);
        }
    }

    @Override
    public void setup(Bundle param) {
        super.setup(param);
        // Only the first setup creates the thread; release nulls the field so a later setup builds
        // a new one.
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG) {
                @Override
                public void onLooperPrepared() {
                    ThreadFilter.this.onThreadEnter();
                }

                @Override
                public void run() {
                    AcsStatistic.nativeThreadCheckerUpdate(ThreadFilter.this.TAG + "-" + ThreadFilter.this.mName, 0x1);
                    Log.info(ThreadFilter.this.TAG, ThreadFilter.this.mName + "[HandlerThread] run.");
                    // super.run prepares the looper and loops until quit, so onThreadLeave runs
                    // only after the loop returns.
                    super.run();
                    ThreadFilter.this.onThreadLeave();
                    AcsStatistic.nativeThreadCheckerUpdate(ThreadFilter.this.TAG + "-" + ThreadFilter.this.mName, 0x2);
                }
            };
            handlerThread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler is
            // bound before setup returns.
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    @Override
    public void release() {
        if (handlerThread != null) {
            try {
                mQuit = true;
                final long t = Clock.sysTime();
                Log.info(TAG, mName + "[HandlerThread] quit.");
                // The queue is emptied before quitting and again after the join, so no message
                // queued around shutdown stays on the handler.
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                // The interrupt wakes handler code blocked in an interruptible call so the looper
                // can reach the quit and join can return.
                handlerThread.interrupt();
                handlerThread.join();
                handler.removeCallbacksAndMessages(null);
                final long span = Clock.sysTime() - t;
                Log.info(TAG, mName + "[HandlerThread] exit. t=" + span);
            } catch (InterruptedException e) {
                // Wait for onThreadLeave to finish before the fields are cleared, then keep the interrupt.
                while (handlerThread.isAlive()) {
                    try {
                        handlerThread.join();
                    } catch (InterruptedException ignored) {
                        // keep waiting
                    }
                }
                Log.info(TAG, mName + "[HandlerThread] exit after interrupt.");
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // empty block
            } finally {
                // Cleared on every path, so later send and post calls do nothing and setup can
                // start a new thread.
                handlerThread = null;
                handler = null;
            }
        }
    }

    @Override
    public void quit() {
        super.quit();
        if (handlerThread != null) {
            Log.info(TAG, mName + "[HandlerThread] interrupt.");
            // Only interrupts the thread; the looper keeps running until release calls quit.
            handlerThread.interrupt();
        }
    }

    // 线程进入时调用
    public abstract void onThreadEnter();

    // 线程离开时调用
    public abstract void onThreadLeave();

    private HandlerThread handlerThread; // 事件handler线程，手动启动
    private Handler handler; // 消息handler，发送至handlerThread
}
