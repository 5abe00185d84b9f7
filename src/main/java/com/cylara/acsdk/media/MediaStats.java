/*
 * Counts the samples of one track and the bytes still unread in each one. Once INTERVAL ms or more
 * have passed since the window opened, it logs the frame and kilobit rates with the input and
 * output counters, then opens a new window. Both public feed overloads end in one synchronized
 * method. reset clears everything, so the next sample starts timing again.
 */
package com.cylara.acsdk.media;

import android.os.SystemClock;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * Counts the samples and bytes of one track and logs the rates every few seconds.
 */
public final class MediaStats {
    private static final long INTERVAL = 5000;
    private final String TAG;
    private final int mTrackId;
    public int inputCount;
    public int outputCount;
    private int frames;
    private long bytes;
    private long lastTick;

    public MediaStats(String name, int trackId) {
        TAG = name;
        mTrackId = trackId;
    }

    public void feed(StreamSample sample) {
        feed(sample.data);
    }

    public void feed(FrameSample sample) {
        feed(sample.data);
    }

    private synchronized void feed(ByteBuffer data) {
        frames++;
        bytes += data != null ? data.remaining() : 0;
        long now = SystemClock.elapsedRealtime();
        // Zero means no window is open. The first sample only starts timing, but it is still
        // counted in the first window.
        if (lastTick == 0) {
            lastTick = now;
        } else if (now - lastTick >= INTERVAL) {
            long span = now - lastTick;
            // Example: 150 frames and 400000 bytes over 5000 ms give fps 150*1000/5000 = 30 and
            // kbps 400000*8/5000 = 640. Bits per millisecond equal kilobits per second.
            Log.info(TAG, "[%d] fps=%d, kbps=%d, in=%d, out=%d", mTrackId, frames * 1000 / span, (bytes << 3) / span, inputCount, outputCount);
            frames = 0;
            bytes = 0;
            lastTick = now;
        }
    }

    public void incInput() {
        inputCount++;
    }

    public void incOutput() {
        outputCount++;
    }

    public synchronized void reset() {
        inputCount = 0;
        outputCount = 0;
        frames = 0;
        bytes = 0;
        lastTick = 0;
    }
}
