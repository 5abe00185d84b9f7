/*
 * Runs a supplier on the given executor and hands its result to a callback on the AppExecutors
 * delivery executor. start stores the callback and schedules runTask, and runTask posts
 * deliverResult. As a lifecycle observer, destroy clears both fields on ON_DESTROY, so a result
 * arriving later is dropped.
 */
package com.cloud.web.util.thread;

import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

import executor.AppExecutors;

public class WorkUtil$Work<T> implements LifecycleObserver {

    public final Executor executor;
    public Supplier supplier;
    public Consumer callback;

    public WorkUtil$Work(Executor executor, Supplier supplier) {
        this.executor = executor;
        this.supplier = supplier;
    }

    private void runTask() {
        Supplier supplier = this.supplier;
        if (supplier == null) {
            return;
        }
        // The supplier runs even with no callback set; its result is then discarded.
        Object result = supplier.get();
        if (this.callback == null) {
            return;
        }
        Runnable runnable = () -> {
            this.deliverResult(result);
        };
        ThreadFactory threadFactory = AppExecutors.threadFactory;
        AppExecutors.Holder.INSTANCE.deliveryExecutor.execute(runnable);
    }

    private void deliverResult(Object result) {
        // Reads the field again on the delivery thread, so a destroy that runs after the supplier
        // finishes still stops delivery.
        Consumer callback = this.callback;
        if (callback != null) {
            callback.accept(result);
        }
    }

    public final void start(Consumer<T> callback) {
        this.callback = callback;
        this.executor.execute(() -> {
            this.runTask();
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        this.supplier = null;
        this.callback = null;
    }
}
