/*
 * Publishes encoded samples over RTMP. start builds the connection object from mParam and queues
 * message 100. Each message 100 closes any stale connection, opens again, and retries every 2 s
 * until it succeeds. process turns each StreamSample into one FLV audio or video tag in a single
 * reused Packet and writes it; a write error reports the state and queues another reconnect.
 * Timestamps count milliseconds since the last successful open.
 */
package com.cylara.acsdk.rtmp;

import android.os.Message;
import android.os.SystemClock;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.ThreadFilter;
import com.cylara.acsdk.rtmp.RTMP.Packet;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * Pushes encoded samples to the RTMP server of "rtmp_push_url": message 100 (re)connects on the
 * filter's thread, and process() wraps each sample in an FLV tag (AVC or AAC) and writes it. The
 * counterpart of {@link RtmpPlay}.
 */
public class RtmpPublish extends ThreadFilter {
    public static final int STATE_ERROR = -1;
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENED = 1;

    /**
     * One 2 MiB body is reused for every tag. process is synchronized so two threads cannot fill
     * it at once.
     */
    private final Packet packet = new Packet(2048 * 1024);
    private RTMP rtmp;
    private long startTime;

    public RtmpPublish() {
        super("RtmpPublish", 0, null);
    }

    /**
     * No-op hook for subclasses, called after each successful open.
     */
    public void onOpened(RTMP rtmp) {
    }

    public void onStateChange(String url, int state, String message) {
        Log.info(TAG, "[" + url + "] state=" + state + ", " + message);
    }

    @Override
    public void onThreadEnter() {
    }

    @Override
    public void onThreadLeave() {
        if (null != rtmp) {
            rtmp.close();
            onStateChange(rtmp.mUrl, STATE_CLOSED, "closed");
        }
    }

    @Override
    public void start() {
        super.start();
        final String url = mParam.getString("rtmp_push_url");
        if (null != url && !url.isEmpty()) {
            rtmp = new RTMP(url);
            // The RTMP object and the connect message exist only when a URL is set, so
            // handleMessage never sees a null rtmp.
            sendEmptyMessage(100);
        } else {
            Log.warn(TAG, "@rtmp_push_url is empty");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100 && !mQuit && !rtmp.isConnected()) {
            // Closing first clears a half-open connection before the retry.
            rtmp.close();
            if (rtmp.open(2000, false)) {
                // startTime is reset on every open, so timestamps restart at zero after a
                // reconnect.
                startTime = SystemClock.elapsedRealtime();
                onStateChange(rtmp.mUrl, STATE_OPENED, "opened");
                onOpened(rtmp);
            } else {
                onStateChange(rtmp.mUrl, STATE_ERROR, "open failed");
                // Retries in 2000 ms. The loop ends once the connection is up or the filter is
                // quitting.
                sendEmptyMessage(100, 2000L);
            }
        }
        return true;
    }

    @Override
    public synchronized boolean process(Object o) {
        final RTMP r = rtmp;
        if (mQuit || mPaused || null == r || !r.isConnected() || null == packet.m_body || !(o instanceof StreamSample)) {
            return false;
        }
        final StreamSample sample = (StreamSample) o;
        final ByteBuffer body = packet.m_body;
        body.clear();
        packet.reset();
        // Track 1 is sent as an audio tag, and every other track as H.264 video.
        if (sample.trackId == 1) {
            // AAC: sound format 10, 44 kHz, 16 bit, stereo; packet type 0 = config, 1 = raw
            body.put((byte) 0xAF).put((byte) (sample.isCfgFrame() ? 0 : 1)).put(sample.data);
            packet.m_packetType = RTMP.RTMP_PACKET_TYPE_AUDIO;
        } else if (sample.isCfgFrame()) {
            putAvcConfig(body, sample.data);
            packet.m_packetType = RTMP.RTMP_PACKET_TYPE_VIDEO;
        } else {
            // The tag header holds frame type 1 (key) or 2 (inter) with codec 7 in one byte, AVC
            // packet type 1 for NAL units, and a three-byte zero composition time.
            body.put((byte) (sample.isKeyFrame() ? 0x17 : 0x27)).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
            for (ByteBuffer nal = nextNal(sample.data); nal != null; nal = nextNal(sample.data)) {
                // Annex B start codes become four-byte big-endian lengths. This loop, like the
                // audio put above, consumes sample.data.
                body.putInt(nal.remaining()).put(nal);
            }
            packet.m_packetType = RTMP.RTMP_PACKET_TYPE_VIDEO;
        }
        packet.frameType = sample.isCfgFrame() ? 3 : (sample.isKeyFrame() ? 1 : 0);
        packet.m_nChannel = 0x04;
        packet.m_headerType = RTMP.RTMP_PACKET_SIZE_LARGE;
        packet.m_nTimeStamp = SystemClock.elapsedRealtime() - startTime;
        // The size is read before flip, which moves the position back to zero for writing.
        packet.m_nBodySize = body.position();
        body.flip();
        try {
            return r.write(packet);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            onStateChange(r.mUrl, STATE_ERROR, e.toString());
            // Queues a reconnect. handleMessage does nothing if the link still reports connected.
            sendEmptyMessage(100);
            return false;
        }
    }

    // AVCDecoderConfigurationRecord from the Annex B SPS and PPS of a config frame
    private static void putAvcConfig(ByteBuffer body, ByteBuffer data) {
        ByteBuffer sps = null;
        ByteBuffer pps = null;
        for (ByteBuffer nal = nextNal(data); nal != null; nal = nextNal(data)) {
            // The low five bits of the NAL header give the type: 7 is SPS and 8 is PPS. If either
            // appears more than once, the last one wins.
            int type = nal.get(nal.position()) & 0x1f;
            if (type == 7) sps = nal;
            else if (type == 8) pps = nal;
        }
        // Writes 0x17 (key, AVC), packet type 0 (sequence header), a zero composition time, then
        // configurationVersion 1. When the SPS or PPS is missing, or the SPS is under four bytes,
        // only these six bytes are written.
        body.put((byte) 0x17).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);
        if (sps == null || pps == null || sps.remaining() < 4) {
            return;
        }
        // Profile, compatibility and level are the three SPS bytes right after the NAL header.
        body.put(sps.get(sps.position() + 1)).put(sps.get(sps.position() + 2)).put(sps.get(sps.position() + 3));
        // 0xFF declares four-byte NAL lengths, matching the putInt in process, and 0xE1 declares
        // one SPS.
        body.put((byte) 0xFF).put((byte) 0xE1).putShort((short) sps.remaining()).put(sps);
        body.put((byte) 1).putShort((short) pps.remaining()).put(pps);
    }

    // the next NAL unit after a 00 00 01 start code, or null at the end; advances data
    private static ByteBuffer nextNal(ByteBuffer data) {
        int p = data.position();
        final int end = data.limit();
        while (p + 3 <= end && !(data.get(p) == 0 && data.get(p + 1) == 0 && data.get(p + 2) == 1)) p++;
        if (p + 3 > end) {
            data.position(end);
            return null;
        }
        final int start = p + 3;
        int q = start;
        while (q + 3 <= end && !(data.get(q) == 0 && data.get(q + 1) == 0 && (data.get(q + 2) == 1 || (data.get(q + 2) == 0 && q + 3 < end && data.get(q + 3) == 1)))) q++;
        if (q + 3 > end) q = end;
        // The duplicate shares content with data but has its own position and limit.
        ByteBuffer nal = data.duplicate();
        nal.position(start).limit(q);
        data.position(q);
        return nal;
    }
}
