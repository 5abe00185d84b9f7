/*
 * Gives static shortcuts that submit runnables to the shared executors, plus Work, which runs a
 * supplier on a background executor and hands its result to a callback on the main thread. A Work
 * is set up with onMain and optionally bindLife, then started with exec. Binding it to a lifecycle
 * makes ON_DESTROY clear the supplier and callback, so a pending task skips either its work or its
 * delivery.
 */
package com.sq.cloudui.pub.thread;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public class WorkUtil {

    public static void execSingle(Runnable run) {
        WorkExecutors.executeSingle(run);
    }

    /**
     * 线程池执行-Io线程
     */
    public static void execIo(Runnable run) {
        WorkExecutors.executeIo(run);
    }

    /**
     * 线程池执行-新线程
     */
    public static void execNewThread(Runnable run) {
        WorkExecutors.executeNewThread(run);
    }

    /**
     * 线程池执行-主线程
     */
    public static void execMain(Runnable run) {
        WorkExecutors.executeMain(run);
    }

    /**
     * 在主线程线程空闲时执行
     */
    public static void execMainIdle(Runnable run) {
        WorkExecutors.mainThread().executeIdle(run);
    }

    /**
     * 延时任务到主线程执行
     */
    public static void execMainDelay(Runnable run, long delayMillis) {
        // This always goes through the handler queue, even when called on the main thread, whereas
        // execMain runs inline there.
        WorkExecutors.mainThread().getMainThreadHandler().postDelayed(run, delayMillis);
    }

    /**
     * io操作后 返回结果到主线程
     *
     * @param supplier 在线程池做的操作
     * @param main     回调主线程
     */
    public static <T> void execIo(Supplier<T> supplier, Consumer<T> main) {
        // These one-shot helpers bind no lifecycle, so the callback fires whenever the supplier
        // finishes.
        new Work<>(WorkExecutors.io(), supplier)
                .onMain(main).exec();

    }

    /**
     * 新线程操作后 返回结果到主线程
     *
     * @param supplier 在线程做的操作
     * @param main     回调主线程
     */
    public static <T> void execNewThread(Supplier<T> supplier, Consumer<T> main) {
        new Work<>(WorkExecutors.newThread(), supplier)
                .onMain(main).exec();

    }

    public static <T> void execSingle(Supplier<T> supplier, Consumer<T> main) {
        new Work<>(WorkExecutors.singleThread(), supplier)
                .onMain(main).exec();

    }

    public static <T> Work<T> io(Supplier<T> supplier) {
        return new Work<>(WorkExecutors.io(), supplier);
    }

    public static <T> Work<T> io(LifecycleOwner owner, Supplier<T> supplier) {
        return new Work<>(WorkExecutors.io(), supplier).bindLife(owner);
    }

    public static <T> Work<T> single(LifecycleOwner owner, Supplier<T> supplier) {
        return new Work<>(WorkExecutors.singleThread(), supplier)
                .bindLife(owner);
    }

    public static <T> Work<T> single(Supplier<T> supplier) {
        return new Work<>(WorkExecutors.singleThread(), supplier);
    }

    /**
     * The supplier and callback fields are cleared on destroy and are read again at each stage of
     * exec rather than captured up front.
     */
    public static class Work<T> implements LifecycleEventObserver {
        private final Executor mExecutor;
        private Supplier<T> mSupplier;
        private Consumer<T> mMainCallback;

        public Work(Executor executor, Supplier<T> supplier) {
            this.mExecutor = executor;
            this.mSupplier = supplier;
        }

        /**
         * 绑定宿主生命周期
         */
        public Work<T> bindLife(LifecycleOwner owner) {
            // A null owner leaves the task unbound, so its callback is never cleared by a
            // lifecycle.
            if (owner == null) {
                return this;
            }
            owner.getLifecycle().addObserver(this);
            return this;
        }

        public void destroy() {
            mSupplier = null;
            mMainCallback = null;
        }

        /**
         * Replaces any callback set earlier with onMain.
         */
        public void exec(Consumer<T> main) {
            this.mMainCallback = main;
            exec();
        }

        public Work<T> onMain(Consumer<T> callback) {
            this.mMainCallback = callback;
            return this;
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        }

        public void exec() {
            // The supplier is read when the task actually runs, so a destroy before that point
            // skips the work entirely.
            mExecutor.execute(() -> {
                Supplier<T> supplier = mSupplier;
                if (supplier == null) {
                    return;
                }
                T obj = supplier.get();
                // The callback is checked here and again on the main thread, because destroy may
                // run between the two checks; if it does, the result is dropped.
                if (mMainCallback == null) {
                    return;
                }
                // executeMain runs this inline when the executor thread is the main thread, and
                // otherwise posts it.
                WorkExecutors.executeMain(() -> {
                    Consumer<T> callback = mMainCallback;
                    if (callback != null) {
                        callback.accept(obj);
                    }
                });
            });
        }
    }

}
