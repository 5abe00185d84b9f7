/*
 * Carries one media stream sample with its frame kind and five timing stamps, and converts it to
 * and from a ByteBuffer laid out as a fixed 55-byte header followed by the payload. deserialize()
 * points data at the source buffer itself, serialize() writes header and payload into a
 * destination, and to() copies only the payload.
 */
package com.cylara.acsdk.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class StreamSample {
    /**
     * 2-byte tag, 4-byte length, 2-byte type, three single bytes, 4-byte index and five 8-byte
     * ticks: 2 + 4 + 2 + 3 + 4 + 40 = 55.
     */
    public static final int HDRLEN = 55;
    public int type;
    public int id;
    public int trackId;
    public int subtype;
    public boolean eos;
    public ByteBuffer data;
    public final AcsStatistic.AcsPerf perf = new AcsStatistic.AcsPerf();

    public StreamSample() {
        this.subtype = 0;
        this.type = this.subtype;
        this.id = this.type;
        this.trackId = this.id;
        this.eos = false;
        this.data = null;
    }

    /**
     * src must sit at the tag and its limit must end at the sample's last byte, because the stored
     * length excludes the tag: a 100-byte payload has length 153, and 100 + 55 equals 153 + 2,
     * otherwise this throws.
     */
    public StreamSample deserialize(ByteBuffer src) {
        src.getShort(); // ignore tag
        perf.reset();
        int len = src.getInt();
        type = src.getShort();
        trackId = src.get();
        id = src.get();
        subtype = src.get();
        perf.index = src.getInt();
        perf.ticks[0] = src.getLong();
        perf.ticks[1] = src.getLong();
        perf.ticks[2] = src.getLong();
        perf.ticks[3] = src.getLong();
        perf.ticks[4] = src.getLong();
        // data is src itself, positioned at the payload, so moving src later moves data too.
        data = src;

        if (src.remaining() + HDRLEN != len + 2) {
            throw new RuntimeException("deserialize error");
        }
        return this;
    }

    public boolean isCfgFrame() {
        return subtype == 3;
    }

    public boolean isFakeFrame() {
        return subtype == 2;
    }

    public boolean isKeyFrame() {
        return subtype == 1;
    }

    public boolean isPFrame() {
        return subtype == 0;
    }

    public void reset() {
        subtype = 0;
        eos = false;
        data = null;
        perf.reset();
    }

    /**
     * The length slot is filled by an absolute put once the payload size is known, data's position
     * and limit are restored so the sample can be written again, and flip makes the result span
     * from index 0 to the end of this sample.
     */
    public ByteBuffer serialize(ByteBuffer dst) {
        dst.putShort((short)1); // tag
        int savePos = data.position();
        int saveLimit = data.limit();
        int beg = dst.position();
        dst.putInt(0); // length, filled in below
        dst.putShort((short)type);
        dst.put((byte)trackId);
        dst.put((byte)id);
        dst.put((byte)subtype);
        dst.putInt(perf.index);
        dst.putLong(perf.ticks[0]);
        dst.putLong(perf.ticks[1]);
        dst.putLong(perf.ticks[2]);
        dst.putLong(perf.ticks[3]);
        dst.putLong(perf.ticks[4]);
        dst.put(data);
        int len = dst.position() - beg;
        dst.putInt(beg, len);
        ((Buffer)data).position(savePos).limit(saveLimit);
        if (data.remaining() + HDRLEN != len + 2) {
            throw new RuntimeException("serialize error");
        }
        return (ByteBuffer)((Buffer)dst).flip();
    }

    public ByteBuffer to(ByteBuffer dst) {
        ((Buffer)dst).clear();
        ((Buffer)data).mark();
        ((Buffer)dst.put(data)).flip();
        ((Buffer)data).reset();
        return dst;
    }

    @Override
    public String toString() {
        return "" +
                (trackId == 1 ? 'a' : trackId == 2 ? 'v' : '?') + id + ","
                + perf.index + ","
                + subtype + ","
                + perf.ticks[0] + ","
                + (data == null ? "null" : String.valueOf(data.remaining()));
    }

    public static native void nativeClassInit();
}
