/*
 * Base for a device linked to native code; each device's numeric type goes into every native call.
 * Incoming messages arrive in vmiDeviceCallback, which reads the message type, builds the
 * subclass's message object, decodes and logs it, lets it write a reply into one reused 64 KiB
 * buffer and sends that reply. Outgoing data goes through injectData, which wraps the payload in a
 * frame from createFrameData and sends it from a second buffer grown on demand.
 */
package com.huawei.cph;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class VmiDevice {
    public final String TAG;
    public final int deviceType;
    /**
     * Reused for every reply; handle writes into it from position 0.
     */
    private final ByteBuffer responseBuffer;
    /**
     * Capacity only grows: a frame that fits reuses the buffer, so a buffer of capacity 2000
     * serves a 1500-byte frame, and a larger one replaces it.
     */
    private ByteBuffer frameBuffer;

    public VmiDevice(String tag, int type) {
        TAG = tag;
        deviceType = type;
        responseBuffer = ByteBuffer.allocateDirect(65536);
        responseBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    public static native void nativeClassInit();

    public static native boolean nativeInjectKeyData(int action, int keyCode);

    public static native boolean nativeInjectTouchData(InputTouch touch);

    public abstract VmiProto createFrameData(ByteBuffer data);

    public abstract VmiProto createProto(int type);

    /**
     * The defaults report false, so a device ignores any kind of sample it does not override.
     */
    public boolean sendFrame(FrameSample data) {
        return false;
    }

    public boolean sendFrame(StreamSample data) {
        return false;
    }

    public boolean sendFrame(AcsInput.SensorSample data) {
        return false;
    }

    // reuses the frame buffer unless it is too small
    private ByteBuffer obtainBuffer(int limit) {
        if (frameBuffer != null && frameBuffer.capacity() < limit)
            frameBuffer = null;

        if (frameBuffer == null) {
            frameBuffer = ByteBuffer.allocateDirect(limit);
            frameBuffer.order(ByteOrder.BIG_ENDIAN);
        }

        // clear resets position and limit, so old contents are overwritten from offset 0.
        return (ByteBuffer) frameBuffer.clear();
    }

    public final boolean injectData(ByteBuffer data) {
        // 16 bytes beyond the payload, matching the length the frame classes set.
        ByteBuffer buf = obtainBuffer(16 + data.remaining());
        VmiProto frame = createFrameData(data);
        frame.encode(buf);
        return nativeSend(deviceType, buf);
    }

    public final boolean init() {
        // -1 is passed on to the native side as the timeout.
        return init(-1);
    }

    public boolean init(int timeout) {
        return nativeInit(deviceType, timeout);
    }

    public void deinit() {
        nativeDeinit(deviceType);
    }

    public void vmiDeviceCallback(ByteBuffer data) {
        try {
            // The byte order must be set before any multi-byte read; the absolute getShort does
            // not move the position.
            data.order(ByteOrder.BIG_ENDIAN);
            // the message type is the short at offset 2
            final int protoType = data.getShort(2);
            // An unknown type gives null and the next call throws; the catch below logs this like
            // any other failure.
            final VmiProto proto = createProto(protoType);
            proto.decode(data);

            // 0x1000 in the command marks a response
            if ((proto.command & 0x1000) == 0) {
                Log.info(TAG, "req:" + proto.describeRequest());
            } else {
                Log.info(TAG, "rsp:" + proto.describeResponse());
            }

            final ByteBuffer rspBuffer = (ByteBuffer) this.responseBuffer.clear();
            final int rspLen = proto.handle(rspBuffer);
            // A zero return, as from the location messages, means no reply is sent.
            if (rspLen > 0) {
                Log.info(TAG, "rsp:" + proto.describeResponse());
                // handle leaves the position at the end of the reply; this rewinds it so that
                // exactly rspLen bytes are sent.
                rspBuffer.position(0).limit(rspLen);
                nativeSend(deviceType, rspBuffer);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private native boolean nativeInit(int type, int timeout);

    public native boolean nativeSend(int type, ByteBuffer data);

    private native void nativeDeinit(int type);

    public static class InputTouch {
        public int orientation;
        public int physicalWidth;
        public int physicalHeight;
        public int pointerID;
        public int action;
        /**
         * Filled by VmiInput and handed to native code, one pointer per call.
         */
        public int pressure = 100;
        public int touchX;
        public int touchY;
        public long touchTime;

        public static native void nativeClassInit();
    }
}
