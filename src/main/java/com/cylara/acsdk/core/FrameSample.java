/*
 * Carries one frame's format fields, a payload buffer and AcsStatistic.AcsPerf timing data, and
 * converts it to and from a fixed 72-byte header followed by the payload. deserialize leaves data
 * pointing into the source buffer rather than copying it. serialize copies the payload out, then
 * restores data's position and limit. copyto splits a planar payload into per-plane buffers, while
 * the copy methods and reset fill or clear the fields so one instance can be reused.
 */
package com.cylara.acsdk.core;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public final class FrameSample {
    /**
     * Counts every header byte including the tag: 6 for the tag and length, 22 for the format
     * fields, 4 for the index and 40 for five ticks.
     */
    public static final int HDRLEN = 72;

    public int                    type;
    public int                    trackId;
    public int                    sampleRate;
    public int                    samples;
    public int                    channels;
    public int                    height;
    public int                    width;
    public int                    planeHeight;
    public int                    planeWidth;
    public int                    planeSize;
    public ByteBuffer             data;
    public SurfaceTexture         surfaceTexture;
    /**
     * Final, so copy and reset update this object in place instead of replacing it.
     */
    public final AcsStatistic.AcsPerf perf;

    public FrameSample() {
        type = 0;
        trackId = 0;
        channels = 0;
        samples = 0;
        sampleRate = 0;
        width = 0;
        height = 0;
        planeWidth = 0;
        planeHeight = 0;
        planeSize = 0;
        data = null;
        surfaceTexture = null;
        perf = new AcsStatistic.AcsPerf();
    }

    public static native void nativeClassInit();
    public native boolean nativeCropTo(FrameSample fs);
    public native void nativeTexAdaptColorFormat(int t);

    /**
     * Shallow copy: data and surfaceTexture end up shared with fs, so later changes to either
     * buffer's position or contents show through both samples.
     */
    public void copy(final FrameSample fs) {
        type = fs.type;
        trackId = fs.trackId;
        channels = fs.channels;
        samples = fs.samples;
        sampleRate = fs.sampleRate;
        width = fs.width;
        height = fs.height;
        planeWidth = fs.planeWidth;
        planeHeight = fs.planeHeight;
        planeSize = fs.planeSize;
        data = fs.data;
        surfaceTexture = fs.surfaceTexture;
        perf.copy(fs.perf);
    }

    /**
     * data must already be non-null with capacity for buf.remaining() bytes. mark and reset leave
     * buf's position unchanged, and data ends flipped, with position 0 and limit equal to the
     * copied length.
     */
    public void from(final ByteBuffer buf) {
        data.clear().limit(buf.remaining());
        buf.mark();
        data.put(buf).flip();
        buf.reset();
    }

    /**
     * Plane 0 always gets the first planeSize bytes. For example, with planeSize 1000, type 106
     * copies U from 1000..1250 and V from 1250..1500, and type 107 copies UV from 1000..1500.
     * data's position and limit are left at the last plane copied.
     */
    public void copyto(ByteBuffer[] bb) {
        int off = planeSize;

        bb[0].clear();
        data.position(0).limit(off);
        bb[0].put(data).flip();

        // 106: three planes (Y, U, V); 107: two planes (Y, interleaved UV)
        if (type == 106 && bb.length == 3) {
            int uvlen = planeSize >> 2;

            bb[1].clear();
            data.position(off).limit(off + uvlen);
            bb[1].put(data).flip();
            off += uvlen;

            bb[2].clear();
            data.position(off).limit(off + uvlen);
            bb[2].put(data).flip();
        } else if (type == 107 && bb.length >= 2) {
            int uvlen = planeSize >> 1;

            bb[1].clear();
            data.position(off).limit(off + uvlen);
            bb[1].put(data).flip();
        }
    }

    public void reset() {
        trackId = 0;
        type = 0;
        sampleRate = 0;
        samples = 0;
        channels = 0;
        height = 0;
        width = 0;
        planeHeight = 0;
        planeWidth = 0;
        planeSize = 0;
        data = null;
        surfaceTexture = null;
        perf.reset();
    }

    /**
     * perf is cleared first so that fields the header does not carry start from their reset
     * values.
     */
    public FrameSample deserialize(ByteBuffer buf) {
        buf.getShort(); //tag
        perf.reset();

        int hdrlen = buf.getInt();
        type = buf.getShort();
        trackId = buf.get();
        channels = buf.get();
        samples = buf.getShort();
        sampleRate = buf.getInt();
        width = buf.getShort();
        height = buf.getShort();
        planeWidth = buf.getShort();
        planeHeight = buf.getShort();
        planeSize = buf.getInt();
        perf.index = buf.getInt();
        perf.ticks[0] = buf.getLong();
        perf.ticks[1] = buf.getLong();
        perf.ticks[2] = buf.getLong();
        perf.ticks[3] = buf.getLong();
        perf.ticks[4] = buf.getLong();
        // data shares buf, whose position now sits at the payload start, so the payload is the
        // bytes still remaining.
        data = buf;

        // hdrlen excludes the 2-byte tag, so a consistent record has payload + 72 equal to hdrlen
        // + 2.
        if (buf.remaining() + HDRLEN != hdrlen + 2)
            throw new RuntimeException("deserialize error");
        return this;
    }

    public ByteBuffer serialize(ByteBuffer buf) {
        buf.putShort((short)2); //tag

        // put(data) below advances data's position, so its bounds are saved and restored
        // afterwards.
        int data_pos = data.position();
        int data_limit = data.limit();

        int start_pos = buf.position();
        buf.putInt(0);

        buf.putShort((short) type);
        buf.put((byte) trackId);
        buf.put((byte) channels);
        buf.putShort((short) samples);
        buf.putInt(sampleRate);
        buf.putShort((short) width);
        buf.putShort((short) height);
        buf.putShort((short) planeWidth);
        buf.putShort((short) planeHeight);
        buf.putInt(planeSize);
        buf.putInt(perf.index);
        buf.putLong(perf.ticks[0]);
        buf.putLong(perf.ticks[1]);
        buf.putLong(perf.ticks[2]);
        buf.putLong(perf.ticks[3]);
        buf.putLong(perf.ticks[4]);
        buf.put(data);

        int len = buf.position() - start_pos;
        buf.putInt(start_pos, len);

        data.position(data_pos).limit(data_limit);

        // Runs after the restore, so data.remaining() is the payload length that was just written.
        if (data.remaining() + (HDRLEN) != len + 2)
            throw new RuntimeException("serialize error");
        buf.flip();
        return buf;
    }

    @Override
    public String toString() {
        ByteBuffer buf = data;

        // trackId 1 reports the sample count, 2 reports width and height, and any other value
        // reports only the payload size.
        if (trackId == 1)
            return "a," + perf.index + ","
                    + perf.ticks[0] + ","
                    + samples + "," + buf.remaining();
        else if (trackId == 2)
            return "v," + perf.index + ","
                    + perf.ticks[0] + ","
                    + width + "," + height + "," + buf.remaining();
        else
            return "?," + perf.index + ","
                    + perf.ticks[0] + "," + buf.remaining();
    }

    /**
     * Only trackId and the listed perf fields change; the format fields, data and surfaceTexture
     * keep their previous values.
     */
    public void copy(StreamSample ss) {
        trackId = ss.trackId;

        perf.streamType = ss.subtype;
        perf.datalen    = ss.data.limit();
        perf.ticks[0] = ss.perf.ticks[0];
        perf.ticks[4] = ss.perf.ticks[4];
        perf.ticks[5] = ss.perf.ticks[5];
    }
}
