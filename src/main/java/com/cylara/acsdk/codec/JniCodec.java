package com.cylara.acsdk.codec;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

/**
 * Native software codec (Opus and PCM) of the engine. The native side calls back
 * {@link #onFrame} with decoded frames and {@link #onStream} with encoded samples.
 */
public abstract class JniCodec {
    private long mNativeHandle;

    public static native void nativeClassInit();

    public native boolean nativeDecOpen(int trackId, MediaInfo input, MediaInfo output, int flags);

    public native boolean nativeDecDecode(StreamSample sample);

    public native void nativeDecClose();

    public native boolean nativeEncOpen(int trackId, MediaInfo input, MediaInfo output, int flags);

    public native boolean nativeEncEncode(FrameSample sample);

    public native void nativeEncClose();

    public void onFrame(FrameSample frameSample) {
    }

    public void onStream(StreamSample streamSample) {
    }
}
