/*
 * Each call wraps the array range in a ByteBuffer with the requested order, so the first byte
 * lands at offset.
 */
package com.cylara.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads and writes numbers in byte arrays in a given byte order.
 */
public final class Mem {
    private Mem() {
    }

    public static void writeShort(short value, byte[] dst, int offset, ByteOrder order) {
        // Throws IndexOutOfBoundsException when offset plus 2 exceeds the array length.
        ByteBuffer.wrap(dst, offset, 2).order(order).putShort(value);
    }

    public static void writeInt(int value, byte[] dst, int offset, ByteOrder order) {
        ByteBuffer.wrap(dst, offset, 4).order(order).putInt(value);
    }

    public static short readShort(byte[] src, int offset, ByteOrder order) {
        return ByteBuffer.wrap(src, offset, 2).order(order).getShort();
    }
}
