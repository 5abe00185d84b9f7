/*
 * Holds one lazily built set of four executors and exposes them through static methods: a bounded
 * I/O pool, a single sequential thread, the main-thread executor and a thread-per-task executor.
 * The first call to any static method loads the holder class, which builds the instance, so pool
 * sizes are computed once from the processor count.
 */
package com.sq.cloudui.pub.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkExecutors {

    private static final ThreadFactory THREAD_FACTORY_IO = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "WorkExecutors@IO #" + mCount.getAndIncrement());
        }
    };
    // IO流-执行池
    private final Executor io;
    // 唯一-线程池（顺序执行任务）
    private final Executor singleThread = Executors.newSingleThreadExecutor();
    // 主线程-执行池
    private final MainThreadExecutor mainThread = new MainThreadExecutor();
    // 新线程
    private final Executor newThread = new NewThreadExecutor();


    public WorkExecutors() {
        int cup = Runtime.getRuntime().availableProcessors();
        // The core size is processors minus one, clamped to 2..4. With 8 processors this gives 4
        // core threads and a maximum of 17; with 1 processor it gives 2 core threads and a maximum
        // of 3.
        int coreThreads = Math.max(2, Math.min(cup - 1, 4));
        int maxThreads = cup * 2 + 1;
        // Threads above the core size start only once 128 tasks are queued and end after 30 idle
        // seconds. When both the queue and the threads are full, the default AbortPolicy throws
        // RejectedExecutionException.
        io = new ThreadPoolExecutor(coreThreads, maxThreads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(128), THREAD_FACTORY_IO);
    }

    public static void executeIo(Runnable runnable) {
        Single.INSTANCE.io.execute(runnable);
    }

    public static void executeMain(Runnable runnable) {
        Single.INSTANCE.mainThread.execute(runnable);
    }

    public static void executeNewThread(Runnable runnable) {
        Single.INSTANCE.newThread.execute(runnable);
    }

    public static void executeSingle(Runnable runnable) {
        Single.INSTANCE.singleThread.execute(runnable);
    }

    public static Executor io() {
        return Single.INSTANCE.io;
    }

    public static MainThreadExecutor mainThread() {
        return Single.INSTANCE.mainThread;
    }


    public static Executor newThread() {
        return Single.INSTANCE.newThread;
    }

    public static Executor singleThread() {
        return Single.INSTANCE.singleThread;
    }

    /**
     * Class initialization of the holder gives lazy, thread-safe creation without locks.
     */
    private static final class Single {
        private static final WorkExecutors INSTANCE = new WorkExecutors();
    }


}
