/*
 * Paces a loop toward a target number of calls per second with an adaptive wait. Each call is
 * counted; once at least a second has passed, the measured rate moves the interval by 1 or 2 ms to
 * keep the rate within the target ±1. make or sched(int) sets the target, and schedule waits on
 * this object's monitor for the interval.
 */
package com.cylara.acsdk.media;

import android.os.SystemClock;

public final class FixedCallRate {
    private long lastTime;
    private long interval;
    private long frameCount;
    private long measuredRate;
    private long minRate;
    private long maxRate;
    private long targetRate;

    public void make(int frameRate) {
        // The floor of 2 keeps the interval at or below 500 ms.
        frameRate = Math.max(frameRate, 2);

        targetRate = frameRate;
        minRate    = frameRate - 1;
        maxRate    = frameRate + 1;
        // For example, 30 per second gives 33 ms.
        interval   = 1000 / frameRate;
        lastTime   = SystemClock.elapsedRealtime();
    }

    public long sched() {
        long step = 1;
        long now  = SystemClock.elapsedRealtime();
        ++frameCount;

        long elapsed = (now - lastTime);
        if (elapsed >= 1000) {
            // For example, 28 calls in 1000 ms give 28; with a target of 30 the minimum is 29, 29
            // - 28 = 1, so the step is 1 and the interval grows from 33 to 32... note that a low
            // rate shrinks the interval, giving 32.
            measuredRate = Math.round(1000.0f * frameCount / elapsed);
            lastTime = now;
            frameCount = 0;

            if (measuredRate >= maxRate) {
                if (measuredRate - maxRate > 1)
                    step = 2;
                interval += step;

            } else if (measuredRate <= minRate) {
                if (minRate - measuredRate > 1)
                    step = 2;
                interval -= step;
                // The interval never drops below 5 ms.
                interval = Math.max(interval, 5);
            }
        }
        return interval;
    }

    public void schedule() {
        synchronized (this) {
            try {
                long time = sched();
                if (time > 0)
                    this.wait(time);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
        }
    }

    public void schedule(int rate) {
        synchronized (this) {
            try {
                long time = sched(rate);
                if (time > 0)
                    this.wait(time);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
        }
    }

    public long sched(int frameRate) {
        frameRate = Math.max(frameRate, 2);

        // Resets only when the target changes, so the interval adjustments persist between calls;
        // lastTime and frameCount are kept.
        if (frameRate != targetRate) {
            targetRate = frameRate;
            minRate    = frameRate - 1;
            maxRate    = frameRate + 1;
            interval   = 1000 / frameRate;
        }

        return sched();
    }
}
