/*
 * Holds one tagged record made of an id, optional text and a byte payload, and converts it to and
 * from a length-prefixed binary layout. serialize writes tag 3, a length placeholder and the
 * fields, then back-fills the length. deserialize reads the same layout and checks that the bytes
 * it consumed match the stored length. For heap buffers the payload is referenced in place through
 * data and dataoff rather than copied, so the source array must not change while the sample is in
 * use.
 */
package com.cylara.acsdk.core;

import android.text.TextUtils;

import java.nio.ByteBuffer;

public class FileSample {
    public int         id;
    public String      text;
    public byte[]      data;
    public int         datalen;
    public int         dataoff;

    public FileSample deserialize(ByteBuffer buf) {
        buf.getShort();
        // The stored length is measured from here, so it counts its own four bytes but not the
        // 2-byte tag.
        int start_pos = buf.position();

        int hdrlen = buf.getInt();
        id = buf.get();

        int textlen = buf.getInt();
        if (textlen > buf.remaining())
            throw new RuntimeException("deserialize error");
        // A length of 0 or 1 reads no text and leaves text as it was.
        if (textlen > 1) {
            if (buf.isDirect()) {
                byte[] data = new byte[textlen];
                buf.get(data);

                if (data[textlen - 1] == 0)
                    textlen -= 1;

                text = new String(data, 0, textlen);
            } else {
                int dataoff = buf.position();
                byte[] data = buf.array();

                // drop the trailing terminator, but still skip over it
                int len = textlen;
                if (data[dataoff + textlen - 1] == 0)
                    len -= 1;

                text = new String(data, dataoff, len);
                buf.position(dataoff + textlen);
            }
        }

        // Whatever the stored length covers beyond the length, id and text is payload; e.g. hdrlen
        // 20 with 12 bytes consumed so far gives datalen 8.
        datalen = hdrlen - (buf.position() - start_pos);
        if (datalen > buf.remaining())
            throw new RuntimeException("deserialize error");
        if (datalen > 0) {
            if (buf.isDirect()) {
                dataoff = 0;
                data = new byte[datalen];
                buf.get(data);
            } else {
                dataoff = buf.position();
                data = buf.array();
                buf.position(dataoff + datalen);
            }
        }

        if (hdrlen != buf.position() - start_pos)
            throw new RuntimeException("deserialize error");
        return this;
    }

    public FileSample reset() {
        id = 0;
        text = "";
        data = null;
        datalen = 0;
        dataoff = 0;
        return this;
    }

    public ByteBuffer serialize(ByteBuffer buf) {
        buf.putShort((short)3);
        int start_pos = buf.position();

        buf.putInt(0);
        buf.put((byte) id);
        if (TextUtils.isEmpty(text))
            buf.putInt(0);
        else {
            // getBytes here and the String constructor in deserialize both use the platform
            // default charset, so both ends must share it.
            byte[] data = text.getBytes();
            buf.putInt(data.length + 1);
            buf.put(data);
            buf.put((byte) 0);
        }
        if (data != null && datalen > 0)
            buf.put(data, dataoff, datalen);

        int len = buf.position() - start_pos;
        // Back-fills the placeholder written above with the byte count since start_pos.
        buf.putInt(start_pos, len);

        if (9 > buf.position())
            throw new RuntimeException("serialize error");
        buf.flip();
        return buf;
    }

    @Override
    public String toString() {
        return String.format("%d,%d,%d,%s", id, dataoff, datalen, TextUtils.isEmpty(text) ? "" : text);
    }
}
