/*
 * Caches the latest configuration sample and sends it in front of every key frame, so a receiver
 * gets decoder setup data with each key frame. Key frames are copied behind the cached config
 * bytes into one reusable direct buffer, which is swapped into the sample only while it is sent
 * and passed on, and then swapped back. Other samples are sent unchanged through the player's
 * stream sender and then given to the output filter, if one is set.
 */
package com.cylara.acsdk.media.endpoint;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaFilter;

import java.nio.ByteBuffer;

/**
 * 发送音视频流, 关键帧前附带配置帧
 */
public class RtsaSenderFilter extends MediaFilter {

    /**
     * Holds at most 128 bytes; a config sample with more bytes remaining makes put throw
     * BufferOverflowException.
     */
    private final ByteBuffer cfgFrame = ByteBuffer.allocate(128);
    /**
     * Reused across key frames and only replaced when too small, so a large key frame keeps the
     * buffer large afterwards.
     */
    private ByteBuffer sndBuffer;

    public RtsaSenderFilter() {
        super("RtsaSenderFilter", 0, null);
    }

    @Override
    public boolean process(Object data) {
        boolean ok = true;
        StreamSample sample = (StreamSample)data;
        if (sample.isCfgFrame()) {
            cfgFrame.clear();
            // mark/reset copies the bytes without moving the sample's position, so later readers
            // still see the whole config frame.
            sample.data.mark();
            cfgFrame.put(sample.data).flip();
            sample.data.reset();
            return true;
        }

        if (sample.isKeyFrame()) {
            final int bufSize = sample.data.capacity();
            // The size check uses capacities rather than remaining bytes, so the buffer always
            // fits the full cached config plus the full sample.
            if (sndBuffer == null || sndBuffer.capacity() < (cfgFrame.capacity() + bufSize)) {
                // The new buffer is 1.5 times the sample's capacity, e.g. 4000 gives 6000, but
                // never smaller than the config frame capacity plus the sample's capacity.
                sndBuffer = ByteBuffer.allocateDirect(
                        Math.max(cfgFrame.capacity() + bufSize, bufSize + (bufSize >> 1)));
            }
            sndBuffer.clear();
            cfgFrame.mark();
            sample.data.mark();
            sndBuffer.put(cfgFrame).put(sample.data);
            cfgFrame.reset();
            sample.data.reset();
            sndBuffer.flip();

            ByteBuffer tmpData = sample.data;
            // The output filter below also receives the combined buffer, and finally restores the
            // caller's buffer even if sending throws.
            sample.data = sndBuffer;
            try {
                ok = (IPlayer.player().sendStream(sample.trackId, sample) > 0);
                if (mOutputFilter != null) {
                    mOutputFilter.process(data);
                }
            }
            finally {
                sample.data = tmpData;
            }
            return ok;
        }

        ok = (IPlayer.player().sendStream(sample.trackId, sample) > 0);
        if (mOutputFilter != null) {
            mOutputFilter.process(data);
        }
        return ok;
    }

}
