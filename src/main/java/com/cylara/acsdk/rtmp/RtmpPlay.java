/*
 * Pulls an RTMP stream on the filter's message thread and turns its FLV audio and video tags into
 * StreamSample frames. start reads rtmp_pull_url and posts message 100. reconnect then opens with
 * a 200 ms timeout and, on success, calls onOpened and posts 101; on failure it reposts 100
 * delayed by 2000. Message 101 waits up to 200 ms for data, reads into the reused readPacket,
 * converts the body into frameBuffer, passes a sample to onFrame, and reposts 101 delayed by 2. A
 * lost connection or an exception calls onClosed and returns to 100; one buffer and one sample
 * object are refilled for every frame.
 */
package com.cylara.acsdk.rtmp;

import android.os.Message;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.ThreadFilter;
import com.cylara.acsdk.rtmp.RTMP.Packet;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RtmpPlay extends ThreadFilter {
    public static boolean DEBUG = false;

    private final Packet readPacket = new Packet();
    /**
     * A 2 MiB output buffer shared by every frame; a video or raw audio frame that would not fit
     * is dropped by the canCopy checks.
     */
    private final ByteBuffer frameBuffer = ByteBuffer.allocateDirect(2048*1024);
    private final StreamSample sample = new StreamSample();
    private RTMP rtmp;
    public RtmpPlay() {
        super("RtmpPlay", 0, null);
    }
    public abstract void onOpened(String url);
    public abstract void onClosed();
    public abstract void onFrame(StreamSample frame);
    @Override
    public void onThreadEnter() {
    }
    @Override
    public boolean process(Object params) {
        return false;
    }
    private void reconnect() {
        if (!rtmp.isConnected()) {
            try {
                rtmp.close();
				Log.info(TAG, rtmp + "1-open");
                rtmp.open(200);
				Log.info(TAG, rtmp + "2-open, isConnected() = " + rtmp.isConnected() );
            } catch (final Exception e) {
                // retried below
            }
            finally {
                // Runs even when open throws, so a failed attempt is retried after the delay
                // rather than ending the loop.
                if (rtmp.isConnected()) {
                    onOpened(rtmp.mUrl);
                    sendEmptyMessage(101);
                }
                else {
                    sendEmptyMessage(100, 2000L);
                }
            }
        }
    }
    private void pollPacket() {
        // On quit this returns without scheduling anything, so polling stops here.
        if (mQuit) {
            return;
        }
        if (!rtmp.isConnected()) {
            onClosed();
            sendEmptyMessage(100);
            return;
        }
        try {
            if (rtmp.isReadable(200)) {
                Packet p = rtmp.read(readPacket);
                if (null != p && null != p.m_body) {
                    if (RTMP.RTMP_PACKET_TYPE_AUDIO == p.m_packetType) {
                        frameBuffer.clear();
                        // FLV stores SPS, PPS and NAL lengths big-endian, so the multi-byte reads
                        // in the handlers depend on this order.
                        p.m_body.order(ByteOrder.BIG_ENDIAN);
                        handleAudio(p);
                    }
                    else if (RTMP.RTMP_PACKET_TYPE_VIDEO == p.m_packetType) {
                        frameBuffer.clear();
                        p.m_body.order(ByteOrder.BIG_ENDIAN);
                        handleVideo(p);
                    }
                    // Called only after the handler has copied what it needs into frameBuffer, so
                    // samples never point into the packet body.
                    p.nativeFree();
                }
            }
            sendEmptyMessage(101, 2L);
        }
        catch (final Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
            onClosed();
            sendEmptyMessage(100);
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:reconnect();break;
            case 101:pollPacket();break;
        }
        return true;
    }
    @Override
    public void onThreadLeave() {
        if (null != rtmp) {
            rtmp.close();
            onClosed();
        }
    }
    @Override
    public void start() {
        final String url = mParam.getString("rtmp_pull_url");
        if (null != url && !url.isEmpty()) {
            rtmp = new RTMP(url);

            sendEmptyMessage(100);
        }
        else {
            Log.warn(TAG, "@rtmp_pull_url is empty");
        }
    }
    @Override
    public String toString() {
        return null == rtmp || null == rtmp.mUrl ? super.toString() : rtmp.mUrl;
    }
    // writes an Annex B start code into dst, then copies the lng bytes of one NAL unit of src from pos
    private static void copyNalUnit(ByteBuffer dst, ByteBuffer src, int pos, int lng) {
        dst.put((byte) 0);
        dst.put((byte) 0);
        dst.put((byte) 0);
        dst.put((byte) 1);
        RtmpPlay.copyBytes(dst, src, pos, lng);
    }
    // copies lng bytes of src starting at pos into dst, restoring src's position and limit
    private static void copyBytes(ByteBuffer dst, ByteBuffer src, int pos, int lng) {
        // Setting dst's limit to dstPos + lng makes put copy exactly lng bytes; if dst lacks that
        // room the limit call throws, so callers check space first.
        final int srcPos = src.position();
        final int srcLimit = src.limit();
        final int dstPos = dst.position();
        final int dstLimit = dst.limit();
        src.position(pos);
        src.limit(pos + lng);
        dst.limit(dstPos + lng);
        dst.put(src);
        dst.limit(dstLimit);
        src.position(srcPos);
        src.limit(srcLimit);
    }

    // true if lng bytes of src starting at pos exist and fit into dst after a 4-byte start code
    private static boolean canCopy(ByteBuffer dst, ByteBuffer src, int pos, int lng, int prefix) {
        // Written as subtractions so that huge or negative lengths read from the stream cannot
        // overflow; for example, pos 10 with lng Integer.MAX_VALUE fails pos <= limit - lng
        // instead of wrapping pos + lng to a negative value.
        return pos >= 0 && lng >= 0 && pos <= src.limit() - lng && lng <= dst.remaining() - prefix;
    }

    private void handleVideo(Packet packet) {
        if (packet.m_body.limit() < 2) {
            return;
        }
        // Byte 0 of an FLV video tag holds the frame type in its high nibble and the codec in its
        // low nibble; 23 is an AVC key frame, and every other value is treated as a non-key frame.
        final int frameType = 23 == packet.m_body.get(0) ? 1 : 0;
        // AVC packet type 0 is the sequence header, an AVCDecoderConfigurationRecord that starts
        // at byte 5, after the two type bytes and three composition-time bytes.
        if (packet.m_body.get(1) == 0) {
            // Bytes 5 to 9 are the record's version, profile, compatibility, level and length-size
            // fields, so byte 10 holds the SPS count in its low five bits.
            int bpos = 10;

            // parse sps
            // SPS count
            if (bpos >= packet.m_body.limit()) {
                return;
            }
            int count = packet.m_body.get(bpos++) & 0x1f;
            for (int i = 0; i < count; i++) {
                if (bpos > packet.m_body.limit() - 2) {
                    return;
                }
                // SPS size
                final int size = packet.m_body.getShort(bpos) & 0xFFFF;
                bpos += 2;
                // A failed check drops the whole header, including parameter sets already copied,
                // because frameBuffer is cleared before the next packet.
                if (!canCopy(frameBuffer, packet.m_body, bpos, size, 4)) {
                    return;
                }
                RtmpPlay.copyNalUnit(frameBuffer, packet.m_body, bpos, size);
                bpos += size;
            }

            // parse pps
            // PPS count
            if (bpos >= packet.m_body.limit()) {
                return;
            }
            count = packet.m_body.get(bpos++) & 0x1f;

            for (int i = 0; i < count; i++) {
                if (bpos > packet.m_body.limit() - 2) {
                    return;
                }
                // PPS size
                final int size = packet.m_body.getShort(bpos) & 0xFFFF;
                bpos += 2;
                if (!canCopy(frameBuffer, packet.m_body, bpos, size, 4)) {
                    return;
                }
                RtmpPlay.copyNalUnit(frameBuffer, packet.m_body, bpos, size);
                bpos += size;
            }
            // Example: one 20-byte SPS and one 4-byte PPS yield 4 + 20 + 4 + 4 = 32 bytes of
            // start-code data, emitted as a subtype 3 config sample.
            frameBuffer.flip();
            onFrame(buildSample(packet, 3, frameBuffer));
        }
        else {
            if (packet.m_body.limit() < 9) {
                return;
            }
            // Other packets carry NAL units, each prefixed by a 4-byte big-endian length, starting
            // at byte 5. The loop needs four bytes left for each length, and a negative length
            // from getInt fails canCopy.
            int bpos = 5;
            while (bpos <= packet.m_body.limit() - 4) {
                // nal size
                final int size = packet.m_body.getInt(bpos);
                bpos += 4;
                if (!canCopy(frameBuffer, packet.m_body, bpos, size, 4)) {
                    return;
                }
                RtmpPlay.copyNalUnit(frameBuffer, packet.m_body, bpos, size);
                bpos += size;
            }
            frameBuffer.flip();
            onFrame(buildSample(packet, frameType, frameBuffer));
        }
    }

    private StreamSample buildSample(Packet packet, int subtype, ByteBuffer data) {
        // Audio packets go to track 1 and anything else to track 2; all three tick slots get the
        // stream timestamp.
        sample.trackId = RTMP.RTMP_PACKET_TYPE_AUDIO == packet.m_packetType ? 1 : 2;
        sample.subtype = subtype;
        sample.data = data;
        sample.perf.reset();
        sample.perf.ticks[0] = sample.perf.ticks[1] = sample.perf.ticks[2] = packet.m_nTimeStamp;
        return sample;
    }

    private void handleAudio(Packet packet) {
        if (packet.m_body.limit() < 2) {
            return;
        }
        // Byte 1 is the AAC packet type: 0 marks a sequence header, and any other value a raw
        // frame.
        if (packet.m_body.get(1) == 0) {
            if (packet.m_body.limit() < 4) {
                return;
            }
            // The high nibble of byte 0 is the FLV sound format: 10 is AAC and 11 is Speex, and a
            // sequence header in any other format produces no sample.
            final int soundFormat = (packet.m_body.get(0) & 0xf0) >> 4;
            final int samplingRate = (packet.m_body.get(0) & 0xf0) >> 2;
            final int bits = (packet.m_body.get(0) & 0xf0) >> 1;
            final int channel = packet.m_body.get(0) & 0xf0;
            if (soundFormat == 10) {
                final int audioObjectType = packet.m_body.get(2) >> 3;
                final int samplingFrequencyIndex = (packet.m_body.get(2) & 0x07) << 1
                        | (packet.m_body.get(3) & 0xFF) >> 7;
                final int channelConfiguration = packet.m_body.get(3) >> 3 & 0x0F;
                // The two bytes after the type bytes are forwarded as the AAC config sample with
                // subtype 3; the limit check above guarantees they exist.
                RtmpPlay.copyBytes(frameBuffer, packet.m_body, 2, 2);
                frameBuffer.flip();
                onFrame(buildSample(packet, 3, frameBuffer));
            }
            else if (soundFormat == 11) {
                Log.warn(TAG, "Unsupported operation");
            }
        }
        else {
            // Raw frames skip the two type bytes. readPacket is the same object as packet here,
            // since read returns its argument, so a 300-byte body yields 298 bytes of frame data.
            if (!canCopy(frameBuffer, packet.m_body, 2, readPacket.m_nBodySize - 2, 0)) {
                return;
            }
            RtmpPlay.copyBytes(frameBuffer, packet.m_body, 2, readPacket.m_nBodySize - 2);
            frameBuffer.flip();
            onFrame(buildSample(packet, 0, frameBuffer));
        }
    }
}
