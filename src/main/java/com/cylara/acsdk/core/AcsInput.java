/*
 * Converts input between Android event objects and compact sample records that travel as
 * length-prefixed binary blocks. Local MotionEvent and KeyEvent objects become TouchSample and
 * KeySample values through from(), with times shifted by a per-stream ClockSync. Remote samples
 * are decoded by deserialize() and turned into events by to(), which aligns that clock on a down
 * action and, for touch and mouse, resets it on up. Touch and mouse coordinates are converted
 * between 0..1 and view pixels using the size from viewUpdate() and the axis mode from
 * viewReverseXY(), both kept in static fields. classInit() runs each sample class's native
 * initializer, and reset() zeroes the three clocks.
 */
package com.cylara.acsdk.core;

import android.hardware.SensorEvent;
import android.location.Location;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * All state here is static, so every sample class and every caller shares one view size, one axis
 * mode, one device id and the three clocks.
 */
public class AcsInput {
    private final static String TAG = "AcsInput";

    public static final int SENSOR_TYPE_GPS = 100;
    public static final int SENSOR_TYPE_BS = 101;

    /**
     * Capacity of SensorSample.values; the from() overloads clamp valueCount to it, and
     * deserialize rejects larger counts.
     */
    public static final int SENSOR_VALUE_MAXCOUNT = 8;
    /**
     * Capacity of TouchSample.fingers; TouchSample.MAX_SIZ is computed with the same 12, giving 29
     * + 12*12 = 173 bytes, and deserialize rejects any fingerCount above it.
     */
    public static final int TOUCH_FINGER_MAXCOUNT = 12;

    /**
     * Pixel size of the target view; while either dimension is 0, normalize and denormalize return
     * samples unchanged.
     */
    private static int viewWidth = 0;
    private static int viewHeight = 0;

    // 0: as is, 1 / -1: x and y swapped, -2: both axes flipped
    private static int reverseXY = 0;

    /**
     * Device id written into every MotionEvent built in this class, for touch and scroll alike.
     */
    private static int motionDeviceId = 0;

    /**
     * Each input stream has its own clock, so aligning or releasing one gesture never disturbs the
     * others; the mouse clock is declared further down.
     */
    private final static ClockSync keyClock = new ClockSync();
    private final static ClockSync touchClock = new ClockSync();

    /**
     * Calls the native class initializer of six sample classes; TextSample has none.
     */
    public static void classInit() {
        KeySample.nativeClassInit();
        TouchFinger.nativeClassInit();
        TouchSample.nativeClassInit();
        MouseSample.nativeClassInit();
        SensorSample.nativeClassInit();
        JoypadSample.nativeClassInit();
    }

    // mouse sample action -> MotionEvent action
    private static final int[] actionTypes = {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_SCROLL,
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_SCROLL
    };

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes how
     * MouseSample.to maps actions.
     */
    public static int[] getActionTypes() {
        return actionTypes;
    }
    public static int getMotionDeviceId() {
        return motionDeviceId;
    }
    public static void setMotionDeviceId(int id) {
        motionDeviceId = id;
    }
    public static ClockSync getKeyClock() {
        return keyClock;
    }
    public static ClockSync getTouchClock() {
        return touchClock;
    }

    private final static ClockSync mouseClock = new ClockSync();
    public static ClockSync getMouseClock() {
        return mouseClock;
    }

    /**
     * Chooses the axis mode used by normalize and denormalize. Landscape with ROTATION_180 or
     * ROTATION_270 gives -1, and landscape with any other rotation gives 1. Portrait with
     * ROTATION_90 or ROTATION_180 gives -2, and portrait with any other rotation gives 0. An
     * orientation that is neither portrait nor landscape also gives 0.
     */
    public static void viewReverseXY(int orientation, int rotation) {
        if (MediaHelper.isPortrait(orientation)) {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                reverseXY = -2;
            }
            else {
                reverseXY = 0;
            }
        }
        else if (MediaHelper.isLandscape(orientation)) {
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                reverseXY = -1;
            }
            else {
                reverseXY = 1;
            }
        }
        else {
            reverseXY = 0;
        }

        Log.info(TAG,"orientation:%d, rotation:%d, reverseXY:%d",orientation,rotation,reverseXY);
    }

    /**
     * Until both values are positive, coordinate conversion is skipped entirely.
     */
    public static void viewUpdate(int width, int height) {
        Log.info(TAG,"viewUpdate(" + width + ", " + height + ")");
        viewWidth = width;
        viewHeight = height;
    }

    public static MotionEvent.PointerProperties pointerProperties(int id) {
        return makePointerProperties(id);
    }

    /**
     * Every pointer gets the finger tool type, including the single pointer of MouseSample button
     * events.
     */
    private static MotionEvent.PointerProperties makePointerProperties(int id) {
        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
        pp.id = id;
        pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return pp;
    }

    public static MotionEvent.PointerCoords pointerCoords(int action,float x, float y) {
        return makePointerCoords(action, x, y);
    }

    /**
     * Pressure is 0 only when action equals ACTION_UP (1) and 1 for every other value; the
     * coordinates are passed through without scaling.
     */
    private static MotionEvent.PointerCoords makePointerCoords(int action, float x, float y) {
        MotionEvent.PointerCoords pp = new MotionEvent.PointerCoords();
        pp.x = x;
        pp.y = y;
        pp.pressure = action == MotionEvent.ACTION_UP ? 0f : 1f ;
        return pp;
    }

    /**
     * Builds a synthetic down with fingerCount pointers whose ids run 0..fingerCount-1, all placed
     * at (-1,-1). Event time is the current uptime, while downTime is taken from the caller.
     */
    public static MotionEvent makeTouchDownEvent(long downTime, int fingerCount,int actionIndex) {
        MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[fingerCount];
        MotionEvent.PointerCoords pointerCoords[]         = new MotionEvent.PointerCoords[fingerCount];

        for (int i = 0; i < fingerCount; i++) {
            pointerProperties[i] = makePointerProperties(i);
            pointerCoords[i]     = makePointerCoords(MotionEvent.ACTION_DOWN,-1,-1);
        }

        // Index 0 gives a plain ACTION_DOWN; a positive index is packed into the pointer-index
        // bits, e.g. actionIndex 2 gives (2 << 8) | ACTION_POINTER_DOWN = 0x205.
        final int action = (actionIndex > 0) ? (actionIndex << 8) | MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_DOWN;
        final long eventTime = SystemClock.uptimeMillis();

        return MotionEvent.obtain(downTime, eventTime, action,fingerCount,pointerProperties,pointerCoords,0, 0, 1f, 1f,
                motionDeviceId, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Mirror of makeTouchDownEvent for release: every pointer has pressure 0, and actionIndex 1
     * gives (1 << 8) | ACTION_POINTER_UP = 0x106.
     */
    public static MotionEvent makeTouchUpEvent(long downTime, int fingerCount,int actionIndex) {
        MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[fingerCount];
        MotionEvent.PointerCoords pointerCoords[]         = new MotionEvent.PointerCoords[fingerCount];

        for (int i = 0; i < fingerCount; i++) {
            pointerProperties[i] = makePointerProperties(i);
            pointerCoords[i]     = makePointerCoords(MotionEvent.ACTION_UP,-1,-1);
        }

        final int action = (actionIndex > 0) ? (actionIndex << 8) | MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_UP;
        final long eventTime = SystemClock.uptimeMillis();

        return MotionEvent.obtain(downTime, eventTime, action,fingerCount,pointerProperties,pointerCoords,0, 0, 1f, 1f,
                motionDeviceId, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Turns 0..1 coordinates into view pixels in place and returns the same object. The axes are
     * rotated by reverseXY first and scaled afterwards. With a 1080x1920 view and reverseXY 1,
     * finger (0.1, 0.5) becomes (0.5, 0.9) and then (540, 1728).
     */
    public static TouchSample denormalize(TouchSample ts) {
        // With no view size there is nothing to scale by, so the sample passes through in whatever
        // units it arrived in.
        if(viewWidth <= 0 || viewHeight <= 0) {
            return ts;
        }

        for (int i = 0;i < ts.fingerCount;++i) {
            TouchFinger finger = ts.fingers[i];
            if (1 == reverseXY) {
                // (x, y) becomes (y, 1 - x).
                float y = finger.y; finger.y = 1.0f  - finger.x; finger.x = y;
            }
            else if (-1 == reverseXY) {
                // (x, y) becomes (1 - y, x).
                float x = finger.x; finger.x = 1.0f - finger.y; finger.y = x;
            }
            else if(-2 == reverseXY) {
                // Both axes are flipped, a half turn.
                finger.x = 1.0f - finger.x; finger.y = 1.0f - finger.y;
            }
            // Scaling comes after the rotation, so viewWidth multiplies the rotated x.
            finger.x *= viewWidth; finger.y *= viewHeight;
        }

        return ts;
    }

    /**
     * Works in the opposite order to denormalize: pixels are divided by the view size first, then
     * the axes are rotated. With a 1080x1920 view and reverseXY -1, pixel (540, 480) gives (0.5,
     * 0.25) and then (0.75, 0.5).
     */
    public static TouchSample normalize(TouchSample ts) {
        if(viewWidth <= 0 || viewHeight <= 0) {
            return ts;
        }

        for (int i = 0;i < ts.fingerCount;++i) {
            TouchFinger finger = ts.fingers[i];
            // The divided values are kept in locals because the branches below read both of them
            // after the fields have been overwritten.
            final float x = finger.x / viewWidth;
            finger.x = x;
            final float y = finger.y / viewHeight;
            finger.y = y;
            if (1 == reverseXY) {
                finger.y = 1.0f - x;
                finger.x = y;
            }
            else if (-1 == reverseXY) {
                finger.x = 1.0f - y;
                finger.y = x;
            }
            else if(-2 == reverseXY) {
                finger.x = 1.0f - x;
                finger.y = 1.0f - y;
            }
        }

        return ts;
    }

    /**
     * Applies the same rotate-then-scale as the touch overload to the single mouse point.
     */
    public static MouseSample denormalize(MouseSample ms) {
        if(viewWidth <= 0 || viewHeight <= 0) {
            return ms;
        }

        if (1 == reverseXY) {
            float y = ms.y; ms.y = 1.0f  - ms.x; ms.x = y;
        }
        else if (-1 == reverseXY) {
            float x = ms.x; ms.x = 1.0f - ms.y; ms.y = x;
        }
        else if(-2 == reverseXY) {
            ms.x = 1.0f - ms.x; ms.y = 1.0f - ms.y;
        }
        ms.x *= viewWidth; ms.y *= viewHeight;

        return ms;
    }

    /**
     * Applies the same divide-then-rotate as the touch overload to the single mouse point.
     */
    public static MouseSample normalize(MouseSample ms) {
        if(viewWidth <= 0 || viewHeight <= 0) {
            return ms;
        }

        final float x = ms.x / viewWidth;
        ms.x = x;
        final float y = ms.y / viewHeight;
        ms.y = y;
        if (1 == reverseXY) {
            ms.y = 1.0f - x; ms.x = y;
        }
        else if (-1 == reverseXY) {
            ms.x = 1.0f - y; ms.y = x;
        }
        else if(-2 == reverseXY) {
            ms.x = 1.0f - x; ms.y = 1.0f - y;
        }

        return ms;
    }

    /**
     * Zeroes all three clocks, so the next down on each stream has to align its clock again.
     */
    public static void reset() {
        keyClock.reset();
        touchClock.reset();
        mouseClock.reset();
    }

    /**
     * Maps remote NTP based event times onto the local clock.
     */
    public static class ClockSync {
        // latest aligned event time, never goes backwards
        public long lastAlignTime;
        // aligned down time of the current gesture
        public long baseTime;
        /**
         * A zero alignment value in this clock means unaligned, and the object also serves as the
         * lock for the compound updates in alignIfUnset, alignDown and releaseOnUp.
         */
        public final Clock clock = new Clock();

        /**
         * Zeroing the alignment is what isAligned, alignIfUnset and alignDown test to find an
         * unaligned clock.
         */
        public void reset() {
            clock.alignTime(0L);
            lastAlignTime = 0L;
            baseTime = 0L;
        }

        /**
         * Converts with whatever offset is currently set and does not check alignment.
         */
        public long ntpToSysTime(long ntpTime) {
            return clock.ntpTime2sysTime(ntpTime);
        }

        public boolean isAligned() {
            return clock.alignTime() != 0L;
        }

        /**
         * On first use the offset becomes Clock.sysTime() minus Clock.ntpTime(); later calls keep
         * the existing offset.
         */
        public void alignIfUnset() {
            if (clock.alignTime() == 0L) {
                synchronized (clock) {
                    clock.alignTime(Clock.sysTime() - Clock.ntpTime());
                }
            }
        }

        public long sysToNtpTime(long sysTime) {
            return clock.sysTime2ntpTime(sysTime);
        }

        /**
         * Results never decrease: a converted value lower than an earlier result is raised to it.
         * For example, inputs converting to 100, 90 and 120 return 100, 100 and 120.
         */
        public long ntpToAlignTime(long ntpTime) {
            long alignTime = clock.ntpTime2alignTime(ntpTime);
            if (alignTime > lastAlignTime) {
                lastAlignTime = alignTime;
            }
            return lastAlignTime;
        }

        // on a down action, aligns the clock to the down time; false if already aligned
        public boolean alignDown(int action, long downTime) {
            // Action 0 is ACTION_DOWN for both MotionEvent and KeyEvent. A pointer-down action has
            // 5 in its low bits, so it never reaches this branch. Non-down actions return true
            // here, and callers check isAligned separately.
            if (action == 0) {
                synchronized (clock) {
                    // A second down while a gesture is aligned returns false, so callers drop it
                    // instead of restarting mid-gesture.
                    if (clock.alignTime() != 0L) {
                        return false;
                    }
                    // The offset is the current system time minus the remote down time, and the
                    // gesture's base time starts at that down time converted with the new offset.
                    clock.alignTime(Clock.sysTime() - downTime);
                    baseTime = lastAlignTime = clock.ntpTime2alignTime(downTime);
                }
            }
            return true;
        }

        /**
         * Action 1 is ACTION_UP. After the reset, a move that arrives without a fresh down finds
         * the clock unaligned and is dropped by the callers. Only the touch and mouse paths call
         * this, so the key clock stays aligned until AcsInput.reset().
         */
        public void releaseOnUp(int action) {
            if (action == 1) {
                synchronized (clock) {
                    reset();
                }
            }
        }
    }

    /**
     * One pointer. Its coordinates are raw pixels, 0..1 values, or view pixels, depending on which
     * conversion was last applied.
     */
    public static class TouchFinger {
        public int id;

        public float x;
        public float y;

        public TouchFinger reset() {
            id = 0;   x = 0;   y = 0;   return this;
        }

        @Override
        public String toString() {
            return String.format("%d,%.3f,%.3f",id,x,y);
        }

        /**
         * Copies field values, so the two fingers remain separate objects.
         */
        public TouchFinger copy(TouchFinger finger) {
            this.id = finger.id;
            this.x = finger.x;
            this.y = finger.y;
            return this;
        }

        public static native void nativeClassInit();
    }

    /**
     * One multi-pointer event. The fingers array is allocated once, and only its first fingerCount
     * entries are meaningful.
     */
    public static class TouchSample {
        public int  id;
        public long downTime;
        public long eventTime;
        public int  action;

        private static TouchFinger[] createFingers(int count) {
            TouchFinger[] fingers = new TouchFinger[count];
            for (int i = 0 ;i < count;++i) {
                fingers[i]= new TouchFinger();
            }
            return fingers;
        }

        /**
         * The array is reused by reset, copy and deserialize, so decoding a sample allocates no
         * fingers.
         */
        public final TouchFinger[] fingers = createFingers(TOUCH_FINGER_MAXCOUNT);
        public int  // pointers
                fingerCount;

        /**
         * Strips the pointer index, e.g. action 0x205 gives 5, ACTION_POINTER_DOWN.
         */
        public int getAction() {  // same as MotionEvent.getActionMasked()
            return action & MotionEvent.ACTION_MASK;
        }

        /**
         * Extracts the packed pointer index, e.g. action 0x205 gives 2.
         */
        public int getActionIndex() { // same as MotionEvent.getActionIndex()
            return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        /**
         * Returns the finger at the packed pointer index, which is the one that went down or up in
         * a pointer action.
         */
        public TouchFinger getActionFinger() {
            return fingers[getActionIndex()];
        }

        public static native void nativeClassInit();

        /**
         * Copies only the first fingerCount fingers; entries beyond that keep their previous
         * values.
         */
        public TouchSample copy(TouchSample sample) {
            id = sample.id;
            downTime = sample.downTime;
            eventTime = sample.eventTime;
            action = sample.action;
            fingerCount = sample.fingerCount;
            for (int i = 0; i < fingerCount; i++) {
                fingers[i].copy(sample.fingers[i]);
            }
            return this;
        }

        /**
         * Reads int size, byte id, long downTime, long eventTime, int action and int fingerCount,
         * then per finger int id, float x and float y. The 2-byte type before the block is skipped
         * without checking it. Size counts from the size field itself, so a two-finger block has
         * size 29 + 2*12 = 53. The count is range-checked before the loop so it cannot index past
         * fingers, and the final check rejects any block whose declared size differs from what was
         * read.
         */
        public TouchSample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            // id is a signed byte on the wire, so values 128..255 read back as negative numbers.
            id = buffer.get();
            downTime = buffer.getLong();
            eventTime = buffer.getLong();
            action = buffer.getInt();
            fingerCount = buffer.getInt();
            if (fingerCount < 0 || fingerCount > fingers.length) {
                throw new RuntimeException("deserialize error");
            }
            for (int i = 0;i < fingerCount;++i) {
                fingers[i].id = buffer.getInt();
                fingers[i].x  = buffer.getFloat();
                fingers[i].y  = buffer.getFloat();
            }

            if (SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes the layout deserialize reads, with type tag 5. The size slot is written as 0 and
         * then patched by an absolute putInt, which does not move the position. The returned
         * buffer is flipped, so it reads from index 0 and includes anything written before this
         * block.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)5); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            // Only the low 8 bits of id are written.
            buffer.put((byte)id);
            buffer.putLong(downTime);
            buffer.putLong(eventTime);
            buffer.putInt(action);
            buffer.putInt(fingerCount);
            for (int i = 0;i < fingerCount;++i) {
                buffer.putInt(fingers[i].id);
                buffer.putFloat(fingers[i].x);
                buffer.putFloat(fingers[i].y);
            }

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            // The size must lie between 29 and 173; when this throws, the bytes are already in the
            // buffer.
            if (!(MIN_SIZ <= SIZ && MAX_SIZ >= SIZ)) {
                throw new RuntimeException("serialize error");
            }

            // flip() is called through java.nio.Buffer, whose flip returns Buffer on every Java
            // version; ByteBuffer declares its own covariant override only from Java 9, so this
            // form links on older runtimes too.
            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        /**
         * Resets every preallocated finger, not only the first fingerCount.
         */
        public TouchSample reset() {
            id = 0;	downTime = 0; eventTime = 0; fingerCount = 0; action = 0;
            for (TouchFinger finger : fingers) {
                finger.reset();
            }
            return this;
        }

        /**
         * 29 bytes: the fixed part, from the size field through fingerCount.
         */
        private final static int MIN_SIZ = 4  // int size
                + 1 // byte id
                + 8 // long downTime
                + 8 // long eventTime
                + 4 // int  action
                + 4; // int  fingerCount

        /**
         * 173 bytes: the fixed part plus twelve fingers of 12 bytes each.
         */
        private final static int MAX_SIZ = MIN_SIZ + 12*(12);  //fingers* (int+float+float)

        /**
         * Overwrites eventTime with the given local time, converted using the touch clock's
         * current offset.
         */
        public TouchSample eventTime2NtpTime(long eventTime) {
            this.eventTime = touchClock.sysToNtpTime(eventTime);
            return this;
        }

        /**
         * Captures a local MotionEvent. It aligns the touch clock on first use and converts both
         * times with it. It keeps the raw action, including the pointer index, and copies each
         * pointer's id and raw pixel coordinates. Because fingers has 12 entries, the event must
         * carry at most 12 pointers.
         */
        public TouchSample from(MotionEvent event) {

            // Must come before the conversions below, because sysToNtpTime uses the offset set
            // here.
            touchClock.alignIfUnset();

            downTime = touchClock.sysToNtpTime(event.getDownTime());
            eventTime = touchClock.sysToNtpTime(event.getEventTime());

            action = event.getAction();

            fingerCount = event.getPointerCount();
            for (int i = 0; i < fingerCount; i++) {
                fingers[i].id = event.getPointerId(i);
                fingers[i].x = event.getX(i);
                fingers[i].y = event.getY(i);
            }

            return this;
        }

        /**
         * Builds a MotionEvent from a remote sample, or returns null when the sample cannot belong
         * to a gesture. A down aligns the touch clock. A second down while aligned, or any other
         * action while unaligned, is dropped. Down time is the gesture's base time, event time
         * never decreases, and an up releases the clock afterwards.
         */
        public MotionEvent to() {
            if(!touchClock.alignDown(this.action,downTime)) {
                Log.warn(TAG,"Already MotionEvent.ACTION_DOWN");
                return null; // Already MotionEvent.ACTION_DOWN
            }

            if(!touchClock.isAligned()) {
                Log.warn(TAG,"Already MotionEvent.ACTION_UP");
                return null; // Already MotionEvent.ACTION_UP
            }

            final int FINGERCOUNT = fingerCount;
            final int ACTION = this.action;

            MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[FINGERCOUNT];
            MotionEvent.PointerCoords pointerCoords[]         = new MotionEvent.PointerCoords[FINGERCOUNT];

            for (int i = 0; i < FINGERCOUNT; i++) {
                pointerProperties[i] = AcsInput.pointerProperties(fingers[i].id);
                // The full action, including the pointer index, reaches pointerCoords, so only a
                // plain ACTION_UP gets pressure 0; pointer-up events keep pressure 1.
                pointerCoords[i]     = AcsInput.pointerCoords(ACTION,fingers[i].x,fingers[i].y);
            }

            // Both times are read before releaseOnUp, because reset() zeroes baseTime and the
            // alignment. Reversing the order would produce an up event with down time 0.
            final long SYS_DOWNTIME = touchClock.baseTime;
            final long SYS_EVENTTIME = touchClock.ntpToAlignTime(this.eventTime);

            touchClock.releaseOnUp(ACTION);

            return MotionEvent.obtain(SYS_DOWNTIME,SYS_EVENTTIME,ACTION,FINGERCOUNT,pointerProperties,pointerCoords,0, 0, 1f, 1f,
                    motionDeviceId, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        }

        @Override
        public String toString() {
            // Output is id, downTime, eventTime, action and fingerCount, followed by one
            // "{id,x,y}" group per active finger.
            String str = String.format("%d,%d,%d,%d,%d",
                    id, downTime,eventTime,action,fingerCount);
            StringBuilder sb = new StringBuilder(str);
            for(int i=0;i<fingerCount;++ i) {
                sb.append(",{");
                sb.append(fingers[i]);
                sb.append("}");
            }
            return sb.toString();
        }
    }

    /**
     * Single-point mouse record, sent as a fixed 41-byte block with type tag 6.
     */
    public static class MouseSample {
        public int  id;
        public long downTime;
        public long eventTime;
        public int  action;
        public int  buttons;
        public int  wheel;
        public float x;
        public float y;

        public static native void nativeClassInit();

        /**
         * Reads int size, byte id, long downTime, long eventTime, int action, int buttons, int
         * wheel, float x and float y. The declared size must be exactly 41 and must match the
         * bytes read.
         */
        public MouseSample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            id = buffer.get();
            downTime = buffer.getLong();
            eventTime = buffer.getLong();
            action = buffer.getInt();
            buttons = buffer.getInt();
            wheel = buffer.getInt();
            x = buffer.getFloat();
            y = buffer.getFloat();

            if (MIN_SIZ != SIZ || SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes the same layout with type tag 6 and patches the size in place. Any size other
         * than 41 throws, and the flipped buffer is returned.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)6); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            buffer.put((byte)id);
            buffer.putLong(downTime);
            buffer.putLong(eventTime);
            buffer.putInt(action);
            buffer.putInt(buttons);
            buffer.putInt(wheel);
            buffer.putFloat(x);
            buffer.putFloat(y);

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            if (MIN_SIZ != SIZ ) {
                throw new RuntimeException("serialize error");
            }

            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        public MouseSample reset() {
            id = 0;	downTime = 0; eventTime = 0; wheel = 0; buttons = 0; action = 0; x = 0; y = 0; return this;
        }

        /**
         * 41 bytes: from the size field through y.
         */
        private final static int MIN_SIZ = 4  // int size
                + 1 // byte id
                + 8 // long downTime
                + 8 // long eventTime
                + 4 // int  action
                + 4 // int  buttons
                + 4 // int  wheel
                + 4 // float x
                + 4 ;  //float y

        public MouseSample from(MotionEvent event) {
            return this;
        }

        /**
         * Turns a remote mouse record into a MotionEvent, or null. Sample actions 1, 2 and 3
         * become touchscreen DOWN, UP and MOVE through actionTypes and follow the touch clock
         * rules, but only when buttons is the primary button. Actions 4 and 8 become a
         * mouse-source scroll. Every other action, including 0 and 5 to 7, returns null without
         * indexing actionTypes.
         */
        public MotionEvent to() {
            MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[1];
            MotionEvent.PointerCoords pointerCoords[]         = new MotionEvent.PointerCoords[1];

            // sample action codes, mapped to MotionEvent actions through actionTypes
            switch (action) {
                case 1:
                case 2:
                case 3: {
                    // Any button state other than exactly BUTTON_PRIMARY, such as primary plus
                    // secondary, yields no event.
                    if (buttons != MotionEvent.BUTTON_PRIMARY) {
                        return null;
                    }

                    // The mapped MotionEvent action is passed, so alignDown sees 0 for a press and
                    // releaseOnUp sees 1 for a release.
                    if (!mouseClock.alignDown(actionTypes[action], downTime)) {
                        Log.warn(TAG, "Already MotionEvent.ACTION_DOWN");
                        return null; // Already MotionEvent.ACTION_DOWN
                    }

                    if (!mouseClock.isAligned()) {
                        Log.warn(TAG, "Already MotionEvent.ACTION_UP");
                        return null; // Already MotionEvent.ACTION_UP
                    }

                    pointerProperties[0] = AcsInput.pointerProperties(0);
                    pointerCoords[0] = AcsInput.pointerCoords(action, x, y);

                    final int ACTION = actionTypes[action];
                    // Both times are read before releaseOnUp resets the mouse clock, as in
                    // TouchSample.to.
                    final long SYS_DOWNTIME = mouseClock.baseTime;
                    final long SYS_EVENTTIME = mouseClock.ntpToAlignTime(this.eventTime);

                    mouseClock.releaseOnUp(ACTION);

                    return MotionEvent.obtain(SYS_DOWNTIME, SYS_EVENTTIME, ACTION, 1,
                            pointerProperties, pointerCoords, 0, 0, 1f, 1f,
                            motionDeviceId, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
                }
                case 4:
                case 8: {
                    // Scroll uses the mouse tool type and puts wheel on the vertical scroll axis.
                    // The mouse clock is not consulted, so a scroll is emitted whether or not a
                    // button gesture is active.
                    pointerProperties[0] = new MotionEvent.PointerProperties();
                    pointerProperties[0].id = 0;
                    pointerProperties[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
                    pointerCoords[0] = new MotionEvent.PointerCoords();
                    pointerCoords[0].x = x;
                    pointerCoords[0].y = y;
                    pointerCoords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);

                    // Down and event time are both the current uptime, since each scroll is
                    // emitted as a standalone event.
                    final long SYS_EVENTTIME = SystemClock.uptimeMillis();
                    return MotionEvent.obtain(SYS_EVENTTIME, SYS_EVENTTIME, MotionEvent.ACTION_SCROLL, 1,
                            pointerProperties, pointerCoords, 0, 0, 1f, 1f,
                            getMotionDeviceId(), 0, InputDevice.SOURCE_MOUSE, 0);
                }
                default:
                    break;
            }
            return null;
        }

        @Override
        public String toString() {
            return String.format("%d,%d,%d,%d,%d,%d,%.3f,%.3f",
                    id, downTime,eventTime,action,buttons,wheel,x,y);
        }
    }

    /**
     * Key record, sent as a fixed 37-byte block with type tag 4.
     */
    public static class KeySample {
        public int  id;
        public long eventTime;
        public long downTime;
        public int  action;
        public int  modifiers;
        public int  keyCode;
        public int  scanCode;

        public static native void nativeClassInit();

        /**
         * On the wire downTime comes before eventTime, the reverse of the field order above,
         * followed by int action, modifiers, keyCode and scanCode. The size must be exactly 37.
         */
        public KeySample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            id = buffer.get();
            downTime = buffer.getLong();
            eventTime = buffer.getLong();
            action = buffer.getInt();
            modifiers = buffer.getInt();
            keyCode = buffer.getInt();
            scanCode = buffer.getInt();

            if (MIN_SIZ != SIZ || SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes type tag 4 in the same order as deserialize. Any size other than 37 throws, and
         * the flipped buffer is returned.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)4); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            buffer.put((byte)id);
            buffer.putLong(downTime);
            buffer.putLong(eventTime);
            buffer.putInt(action);
            buffer.putInt(modifiers);
            buffer.putInt(keyCode);
            buffer.putInt(scanCode);

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            if (MIN_SIZ != SIZ) {
                throw new RuntimeException("serialize error");
            }

            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        public KeySample reset() {
            id = 0; eventTime = 0; downTime = 0; modifiers = 0; action = 0; scanCode = 0; keyCode = 0; return this;
        }

        /**
         * 37 bytes: from the size field through scanCode.
         */
        private final static int MIN_SIZ = 4    // int size
                + 1  //byte id
                + 8  //long downTime
                + 8  //long eventTime
                + 4  //int  action
                + 4  //int  modifiers
                + 4  //int  keyCode
                + 4;  //int  scanCode

        /**
         * Captures a local KeyEvent. It aligns the key clock on first use, replaces a down or
         * event time that is not positive with Clock.sysTime(), and then converts both. For
         * example, a synthesized event with downTime 0 takes the current system time before
         * conversion.
         */
        public KeySample from(KeyEvent event) {

            keyClock.alignIfUnset();

            downTime = event.getDownTime();

            downTime = downTime > 0 ? downTime : Clock.sysTime();

            eventTime = event.getEventTime();

            eventTime =  eventTime > 0 ? eventTime : Clock.sysTime();

            this.downTime = keyClock.sysToNtpTime(this.downTime);

            this.eventTime = keyClock.sysToNtpTime(this.eventTime);

            action = event.getAction();
            modifiers = event.getModifiers();
            keyCode = event.getKeyCode();
            scanCode = event.getScanCode();

            return this;
        }

        /**
         * Replays a remote key. A down aligns the key clock if it is unset, and the return value
         * is not used, so every sample yields a KeyEvent. Times are converted with ntpToSysTime
         * rather than the non-decreasing align time.
         */
        public KeyEvent to() {
            keyClock.alignDown(action,downTime);

            final long SYS_DOWNTIME = keyClock.ntpToSysTime(downTime);
            final long SYS_EVENTTIME = keyClock.ntpToSysTime(eventTime);

            // Arguments: repeat 0, meta state from modifiers, device id -1 (the value of
            // KeyCharacterMap.VIRTUAL_KEYBOARD), scan code 0, flags 0 and keyboard source.
            KeyEvent event =  new KeyEvent(SYS_DOWNTIME,SYS_EVENTTIME,action,keyCode,0,modifiers,-1,0, 0, InputDevice.SOURCE_KEYBOARD);

            return event;
        }

        @Override
        public String toString() {
            return String.format("%d,%d,%d,%d,%d,%d,%d",
                    id, downTime,eventTime,action,modifiers,keyCode,scanCode);
        }
    }

    /**
     * Sensor reading with a variable number of values, at most 8, sent with type tag 8.
     */
    public static class SensorSample {
        public int id;
        public long  timestamp;
        public int accuracy;
        public int valueCount;
        public int sensorType;
        public final float[] values = new float[SENSOR_VALUE_MAXCOUNT];

        public static native void nativeClassInit();

        /**
         * Reads int size, byte id, long timestamp, int sensorType, int valueCount and int
         * accuracy, then valueCount floats. The count is checked to be 0..8 before the loop, and
         * the size must then match the bytes read, e.g. three values give 25 + 12 = 37.
         */
        public SensorSample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            id = buffer.get();
            timestamp = buffer.getLong();
            sensorType = buffer.getInt();
            valueCount = buffer.getInt();
            accuracy = buffer.getInt();
            if (valueCount < 0 || valueCount > values.length) {
                throw new RuntimeException("deserialize error");
            }
            for (int i = 0;i < valueCount;++i) {
                values[i]  = buffer.getFloat();
            }

            if (SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes type tag 8 in the same layout. The size must lie between 25 and 57.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)8); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            buffer.put((byte)id);
            buffer.putLong(timestamp);
            buffer.putInt(sensorType);
            buffer.putInt(valueCount);
            buffer.putInt(accuracy);
            for (int i = 0; i < valueCount; i++) {
                buffer.putFloat(values[i]);
            }

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            if (!(MIN_SIZ <= SIZ && MAX_SIZ >= SIZ)) {
                throw new RuntimeException("serialize error");
            }

            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        /**
         * Clears all 8 value slots, not only the first valueCount.
         */
        public SensorSample reset() {
            id = 0; timestamp = 0; accuracy = 0; valueCount = 0; sensorType = 0;
            for (int i = 0; i < values.length; i++) {
                values[i] = 0;
            }
            return this;
        }

        /**
         * 25 bytes: the fixed part, from the size field through accuracy.
         */
        private final static int MIN_SIZ = 4  // int size
                + 1  // byte  id
                + 8  // long  timestamp
                + 4  // int   sensorType
                + 4  // int   valueCount
                + 4;  // int   accuracy

        /**
         * 57 bytes: the fixed part plus eight 4-byte floats.
         */
        private final static int MAX_SIZ = MIN_SIZ + 4 * (8);// floats

        /**
         * The timestamp is Clock.ntpTime() at capture, not the event's own timestamp. At most 8
         * values are kept, so a sensor reporting 16 keeps its first 8.
         */
        public SensorSample from(int sensorType, SensorEvent event) {
            this.timestamp = Clock.ntpTime();

            this.sensorType = sensorType;
            this.valueCount = Math.min(values.length, event.values.length);
            this.accuracy = event.accuracy;
            for (int i = 0; i < this.valueCount; i++) {
                this.values[i] = event.values[i];
            }

            return this;
        }

        /**
         * Applies the same clamp to a raw array; id and accuracy keep their previous values.
         */
        public void from(int sensorType, float[] floats) {
            this.timestamp = Clock.ntpTime();

            this.sensorType = sensorType;
            valueCount = Math.min(floats.length, SENSOR_VALUE_MAXCOUNT);
            System.arraycopy(floats, 0, values, 0, valueCount);
        }

        /**
         * Packs a location into six values: accuracy in metres, longitude, latitude, altitude,
         * bearing and speed, leaving valueCount at 6. The accuracy field carries the "satellites"
         * extra, or 0 when the location has no extras. The double coordinates are narrowed to
         * float.
         */
        public void from(int sensorType, Location location) {
            this.timestamp = Clock.ntpTime();
            this.sensorType = sensorType;

            final BaseBundle bundle = location.getExtras();
            accuracy = (bundle == null ? 0 : bundle.getInt("satellites"));
            // Starts at 1 because slot 0 is written directly; each post-increment below then fills
            // the next slot.
            valueCount = 1;
            values[0] = location.getAccuracy();
            values[valueCount++] = (float) location.getLongitude();
            values[valueCount++] = (float) location.getLatitude();
            values[valueCount++] = (float) location.getAltitude();
            values[valueCount++] = location.getBearing();
            values[valueCount++] = location.getSpeed();
        }
    }

    /**
     * Variable-length text record with type tag 17.
     */
    public static class TextSample {
        public int id;
        public String text;

        /**
         * The size covers the 4-byte size field, the 1-byte id and the text bytes with their
         * terminator, so 5 is the smallest valid size. A size larger than the bytes remaining is
         * rejected before any text is read.
         */
        public TextSample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            id = buffer.get();

            if (SIZ < 5 || SIZ - 5 > buffer.remaining()) {
                throw new RuntimeException("deserialize error");
            }

            // Direct buffers have no accessible array, so their bytes are copied out; heap buffers
            // decode straight from array() and then move the position past the block. Both paths
            // drop a single trailing zero byte, e.g. size 11 carries the six bytes of "hello" plus
            // its terminator and yields "hello". Both decode with the platform default charset, as
            // getBytes() does in serialize.
            if (buffer.isDirect()) {
                int strlen = SIZ - 5;
                byte[] buf = new byte[strlen];
                buffer.get(buf);
                int n = (strlen > 0 && buf[strlen - 1] == '\0') ? strlen - 1 : strlen;
                text = new String(buf, 0, n);
            }
            else {
                byte[] array = buffer.array();
                int offset = buffer.position();
                int end = POS + SIZ;
                int n = (end > offset && array[end - 1] == 0) ? end - offset - 1 : end - offset;

                text = new String(buffer.array(), offset, n);

                ((Buffer) buffer).position(end); // skip
            }

            if (SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes type tag 17, id, the text bytes in the default charset and a zero terminator, so
         * size is the byte length plus 6, e.g. "hello" gives 11. text must be non-null.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)17); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            buffer.put((byte)id);
            byte[] text_data = text.getBytes();
            buffer.put(text_data);
            buffer.put((byte) 0); // zero terminator

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            if (SIZ != text_data.length + 6) {
                throw new RuntimeException("serialize error");
            }

            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        /**
         * Resets text to an empty string rather than null, so serialize still works after a reset.
         */
        public TextSample reset() {
            id = 0; text = ""; return this;
        }

        @Override
        public String toString() {
            return id + "," + text;
        }
    }

    /**
     * Joypad state, sent as a fixed 41-byte block with type tag 7.
     */
    public static class JoypadSample {
        public int id;
        public long timestamp;
        public int pid;
        public int throttle;
        public int buttons;
        public int x;
        public int y;
        public int rx;
        public int ry;

        /**
         * Reads int size, byte id and long timestamp, then seven ints: pid, throttle, buttons, x,
         * y, rx and ry. The size must be exactly 41 and must match the bytes read.
         */
        public JoypadSample deserialize(ByteBuffer buffer) {
            buffer.getShort(); // sample type
            final int  POS = buffer.position();
            final int  SIZ = buffer.getInt();

            id = buffer.get();
            timestamp = buffer.getLong();
            pid = buffer.getInt();
            throttle = buffer.getInt();
            buttons = buffer.getInt();
            x = buffer.getInt();
            y = buffer.getInt();
            rx = buffer.getInt();
            ry = buffer.getInt();

            if (MIN_SIZ != SIZ || SIZ != buffer.position() - POS) {
                throw new RuntimeException("deserialize error");
            }

            return this;
        }

        /**
         * Writes type tag 7 in the same order. Any size other than 41 throws, and the flipped
         * buffer is returned.
         */
        public ByteBuffer serialize(ByteBuffer buffer) {
            buffer.putShort((short)7); // sample type
            final int POS = buffer.position();
            buffer.putInt(0); // reserve for size

            buffer.put((byte)id);
            buffer.putLong(timestamp);
            buffer.putInt(pid);
            buffer.putInt(throttle);
            buffer.putInt(buttons);
            buffer.putInt(x);
            buffer.putInt(y);
            buffer.putInt(rx);
            buffer.putInt(ry);

            final int SIZ = buffer.position() - POS;
            buffer.putInt(POS, SIZ); // update reserved size

            if (MIN_SIZ != SIZ) {
                throw new RuntimeException("serialize error");
            }

            return (ByteBuffer) ((Buffer) buffer).flip();
        }

        public static native void nativeClassInit();

        /**
         * 41 bytes: from the size field through ry.
         */
        private final static int MIN_SIZ = 4  // int size
                + 1 // byte id
                + 8 // long timestamp
                + 4 // int pid
                + 4 // int throttle
                + 4 // int buttons
                + 4 // int x
                + 4 // int y
                + 4 // int rx
                + 4;   // int ry

        public JoypadSample reset() {
            id = 0; timestamp = 0; pid = 0; throttle = 0; buttons = 0; ry = 0; rx = 0; y = 0; x = 0; return this;
        }

    }

}
