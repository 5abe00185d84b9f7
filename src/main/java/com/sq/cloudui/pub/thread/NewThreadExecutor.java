/*
 * Starts a new thread for every task, naming each one with an atomic counter that begins at 1, so
 * names stay unique under concurrent calls.
 */
package com.sq.cloudui.pub.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desc: 新线程执行器
 */
public class NewThreadExecutor implements Executor {

    private final AtomicInteger mCount = new AtomicInteger(1);


    public NewThreadExecutor() {
    }

    @Override
    public void execute(Runnable r) {
        new Thread(r, "NewThreadExecutor#" + mCount.getAndIncrement()).start();
    }

}
