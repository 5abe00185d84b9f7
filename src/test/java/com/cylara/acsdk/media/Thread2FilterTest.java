/*
 * Checks that a Thread2Filter can be set up again after quit and that its loop then runs again,
 * counting loop calls from an anonymous subclass.
 */
package com.cylara.acsdk.media;

import static com.sq.cloudui.ui.telribex.HomeDevicesTest.await;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Thread2FilterTest {
    @Test
    public void aQuitFilterSetUpAgainRunsItsLoopAgain() throws Exception {
        AtomicInteger loops = new AtomicInteger();
        Thread2Filter filter = new Thread2Filter("Thread2FilterTest", 1, null) {
            @Override
            public void onThreadLoop() throws InterruptedException {
                loops.incrementAndGet();
                Thread.sleep(1);
            }
        };
        filter.setup(new Bundle());
        await(() -> loops.get() > 0);
        filter.quit();
        int stopped;
        // Waits until the count holds still across a 100 ms sleep, so the old loop has stopped
        // before the second setup.
        do {
            stopped = loops.get();
            Thread.sleep(100);
        } while (stopped != loops.get());

        filter.setup(new Bundle());
        // The copy exists because a lambda may only capture effectively final locals.
        int last = stopped;
        await(() -> loops.get() > last);
        filter.release();
    }
}
