/*
 * Keeps three process-wide recycle pools (frame samples, perf records and direct byte buffers) so
 * callers take an object, use it and offer it back instead of allocating each time. Each take
 * method polls its queue and creates a new object when the queue is empty. Reused frames and perf
 * records are reset, and buffers are cleared. The pools have no size limit, and offer(Queue)
 * drains a whole queue into the matching pools by runtime type.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class Mempool {
    private static final String TAG = "Mempool";

    /**
     * Smallest capacity of a newly allocated buffer, so a 100-byte request still gets a 2048-byte
     * direct buffer that later small requests can reuse.
     */
    private static final int MIN_BUFLEN = 2048;

    /**
     * Static queues of concurrent classes, shared by every caller, so producer and consumer
     * threads can offer and poll without extra locking.
     */
    private static final Queue<FrameSample> mFrameQueue = new LinkedBlockingQueue<>();
    private static final Queue<AcsStatistic.AcsPerf> mPerfQueue = new ConcurrentLinkedQueue<>();
    private static final Queue<ByteBuffer> mBufferQueue = new ConcurrentLinkedQueue<>();

    private Mempool() {
    }

    public static void debugPrint() {
        Log.info(TAG, "mFrameQueue.size() = " + mFrameQueue.size());
        Log.info(TAG, "mPerfQueue.size() = " + mPerfQueue.size());
        Log.info(TAG, "mBufferQueue.size() = " + mBufferQueue.size());
    }

    public static void offer(FrameSample reusedFrame) {
        mFrameQueue.offer(reusedFrame);
    }

    public static ByteBuffer takeBuffer(int minLength) {
        Queue<ByteBuffer> queue = mBufferQueue;

        // Only the head buffer is checked. If the pool holds one 2048-byte buffer and 4096 is
        // asked for, that buffer goes back to the tail and a new 4096-byte one is allocated.
        ByteBuffer byteBuffer = queue.poll();
        if (byteBuffer != null && byteBuffer.capacity() < minLength) {
            // too small for this request, keep it for later
            queue.offer(byteBuffer);
            byteBuffer = null;
        }
        if (byteBuffer == null) {
            byteBuffer = ByteBuffer.allocateDirect(Math.max(minLength, MIN_BUFLEN));
        }
        // clear() sets position to 0 and limit to capacity but leaves old bytes in place, so
        // callers must not read past what they write.
        return (ByteBuffer) ((Buffer) byteBuffer).clear();
    }

    public static FrameSample takeFrame(int trackId) {
        FrameSample frameSample = mFrameQueue.poll();
        if (frameSample == null) {
            frameSample = new FrameSample();
        } else {
            frameSample.reset();
        }
        // trackId is set after reset() so the reset cannot wipe it.
        frameSample.trackId = trackId;
        return frameSample;
    }

    public static AcsStatistic.AcsPerf takePerf() {
        AcsStatistic.AcsPerf acsPerf = mPerfQueue.poll();
        if (acsPerf != null) {
            acsPerf.reset();
        } else {
            acsPerf = new AcsStatistic.AcsPerf();
        }
        return acsPerf;
    }

    public static void offer(AcsStatistic.AcsPerf acsPerf) {
        mPerfQueue.offer(acsPerf);
    }

    public static void offer(ByteBuffer buffer) {
        mBufferQueue.offer(buffer);
    }

    /**
     * The source queue ends empty; objects of any other type are polled and dropped.
     */
    public static void offer(Queue queue) {
        Object o = queue.poll();
        while (o != null) {
            if (o instanceof FrameSample) {
                offer((FrameSample) o);
            } else if (o instanceof AcsStatistic.AcsPerf) {
                offer((AcsStatistic.AcsPerf) o);
            } else if (o instanceof ByteBuffer) {
                offer((ByteBuffer) o);
            }
            o = queue.poll();
        }
    }
}
