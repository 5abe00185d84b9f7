/*
 * Packs Android touch, key and generic motion events into binary packets inside a caller's byte
 * array. Every packet starts with a 4-byte total size and a 1-byte type code, then down time,
 * event time and action as 32-bit values, then fields specific to the event type. All multi-byte
 * values are written high byte first through hint_to_n32, hshort_to_n16 and hfloat_to_n32. Each
 * packet method returns the number of bytes written, or 0 when the event is null or the buffer
 * cannot hold the fixed or minimum size from the given offset.
 */
package com.ixdevia.client.playerextra.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class DataChunk {
    /**
     * Type codes written at byte 4 of each packet.
     */
    public final static int INPUT_TYPE_TOUCH_EVENT = 1;
    public final static int INPUT_TYPE_KEY_EVENT = 2;
    public final static int INPUT_TYPE_GENERIC_MOTION_EVENT = 3;

    /**
     * 27 = 5 header + 12 for times and action + 1 pointer count + 9 for one pointer (1-byte id,
     * two 4-byte floats).
     */
    public final static int TOUCH_EVENT_MIN_SIZE = 27;
    /**
     * 45 = 5 header + 10 fields of 4 bytes.
     */
    public final static int KEYEVENT_SIZE = 45;
    /**
     * 89 = 5 header + 12 for times and action + 4 pointer id + 8 floats of 4 bytes + 9 ints of 4
     * bytes.
     */
    public final static int GENERIC_MOTIONEVENT_SIZE = 89;

    /**
     * Writes the float's raw IEEE bits; silently writes nothing if fewer than 4 bytes remain after
     * off.
     */
    public static void hfloat_to_n32(byte[] buffer, int off, float val) {
        if (buffer.length < off+4) {
            return;
        }

        int hint = Float.floatToIntBits(val);
        hint_to_n32(buffer, off, hint);
    }

    /**
     * Example: 0x0102A0FF is written as 01 02 A0 FF; the cast to byte keeps only the low 8 bits
     * after each shift.
     */
    public static void  hint_to_n32(byte[] buffer, int off, int val) {
        buffer[off+0] = (byte)((val & 0xff000000) >> 24);
        buffer[off+1] = (byte)((val & 0x00ff0000) >> 16);
        buffer[off+2] = (byte)((val & 0x0000ff00) >> 8);
        buffer[off+3] = (byte)((val & 0x000000ff));
    }

    /**
     * Writes only the low 16 bits of val, high byte first.
     */
    public static void hshort_to_n16(byte[] buffer, int off, int val) {
        buffer[off+0] = (byte)((val & 0x0000ff00) >> 8);
        buffer[off+1] = (byte)((val & 0x000000ff));
    }

    public static int packetTouchEvent(byte[] buffer, int off, MotionEvent event, int row, int col, int width, int height) {
        if (event == null || buffer.length < off+TOUCH_EVENT_MIN_SIZE) {
            return 0;
        }

        int pointerCount = event.getPointerCount();
        // Each pointer beyond the first adds 9 bytes, so two pointers give 36.
        int eventSize = TOUCH_EVENT_MIN_SIZE + (pointerCount - 1) * 9;
        // packet header
        hint_to_n32(buffer, off, eventSize);
        buffer[off+4] = INPUT_TYPE_TOUCH_EVENT;

        // event body
        hint_to_n32(buffer, off+5, (int)event.getDownTime());
        hint_to_n32(buffer, off+9, (int)event.getEventTime());
        hint_to_n32(buffer, off+13, event.getAction());
        buffer[off+17] = (byte)pointerCount;

        for (int i = 0; i < pointerCount; ++i) {
            int base = i*9;
            // Pointer i takes bytes 18+9i to 26+9i: id, then x float at 19+9i and y float at
            // 23+9i.
            buffer[off+18+base] = (byte)event.getPointerId(i);
            // Maps x to a fraction of the span from row to width; with row 0 and width 1080, x 540
            // gives 0.5. Negative results are clamped to 0; values above 1 are not.
            float tx = (event.getX(i) - row)/(width  - row);
            float ty = (event.getY(i) - col)/(height - col);
            if (tx < 0) {
                tx = 0;
            }
            if (ty < 0) {
                ty = 0;
            }
            hfloat_to_n32(buffer,off+19+base, tx);
            hfloat_to_n32(buffer,off+23+base, ty);
        }
        return eventSize;
    }

    public static int packetKeyEvent(byte[] buffer, int off, KeyEvent event) {
        if (event == null || buffer.length < off + KEYEVENT_SIZE) {
            return 0;
        }

        int eventSize = KEYEVENT_SIZE;

        hint_to_n32(buffer, off, eventSize);
        buffer[off+4] = INPUT_TYPE_KEY_EVENT;

        hint_to_n32(buffer, off+ 5, (int)event.getDownTime());
        hint_to_n32(buffer, off+ 9, (int)event.getEventTime());
        hint_to_n32(buffer, off+13, event.getAction());
        hint_to_n32(buffer, off+17, event.getKeyCode());
        hint_to_n32(buffer, off+21, event.getScanCode());
        hint_to_n32(buffer, off+25, event.getMetaState());
        hint_to_n32(buffer, off+29, event.getFlags());
        hint_to_n32(buffer, off+33, event.getRepeatCount());
        hint_to_n32(buffer, off+37, event.getDeviceId());
        hint_to_n32(buffer, off+41, event.getSource());

        return eventSize;
    }

    public static int packetGenericMotionEvent(byte[] buffer, int off, MotionEvent event) {
        if (event == null || buffer.length < off + GENERIC_MOTIONEVENT_SIZE) {
            return 0;
        }

        int eventSize = GENERIC_MOTIONEVENT_SIZE;

        hint_to_n32(buffer, off, eventSize);
        buffer[off+4] = INPUT_TYPE_GENERIC_MOTION_EVENT;

        hint_to_n32(buffer,off+ 5, (int)event.getDownTime());
        hint_to_n32(buffer,off+ 9, (int)event.getEventTime());
        hint_to_n32(buffer,off+13, event.getAction());
        // only first pointer
        hint_to_n32(buffer,off+17, event.getPointerId(0));

        hfloat_to_n32(buffer,off+21, event.getAxisValue(MotionEvent.AXIS_X));
        hfloat_to_n32(buffer,off+25, event.getAxisValue(MotionEvent.AXIS_Y));

        hfloat_to_n32(buffer,off+29, event.getAxisValue(MotionEvent.AXIS_Z));
        hfloat_to_n32(buffer,off+33, event.getAxisValue(MotionEvent.AXIS_RZ));
        hfloat_to_n32(buffer,off+37, event.getAxisValue(MotionEvent.AXIS_HAT_X));
        hfloat_to_n32(buffer,off+41, event.getAxisValue(MotionEvent.AXIS_HAT_Y));

        hfloat_to_n32(buffer,off+45, event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
        hfloat_to_n32(buffer,off+49, event.getAxisValue(MotionEvent.AXIS_RTRIGGER));

        hint_to_n32(buffer,off+53, event.getToolType(0));

        hint_to_n32(buffer,off+57, event.getButtonState());
        hint_to_n32(buffer,off+61, event.getMetaState());
        hint_to_n32(buffer,off+65, event.getFlags());
        hint_to_n32(buffer,off+69, event.getEdgeFlags());
        hint_to_n32(buffer,off+73, event.getPointerCount());
        hint_to_n32(buffer,off+77, event.getHistorySize());
        hint_to_n32(buffer,off+81, event.getDeviceId());
        hint_to_n32(buffer,off+85, event.getSource());

        return eventSize;
    }
}
