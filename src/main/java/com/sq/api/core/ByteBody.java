/*
 * Byte-array body: null content reads as an empty string and length 0, while getBytes hands back
 * the array itself, or null.
 */
package com.sq.api.core;

public class ByteBody extends Body<byte[]> {

    public ByteBody(byte[] data) {
        super(data);
    }

    @Override
    public String byteString() {
        if (this.content == null) {
            return "";
        }
        // Decodes with the platform's default charset.
        return new String(this.content);
    }

    @Override
    public byte[] getBytes() {
        return this.content;
    }

    @Override
    public int getContentLength() {
        if (content == null) {
            return 0;
        } else {
            return content.length;
        }
    }
}
