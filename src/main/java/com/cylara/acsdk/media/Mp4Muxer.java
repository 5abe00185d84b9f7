/*
 * Java peer for a native MP4 writer: the constructor opens the output file natively and keeps the
 * returned handle, and native methods add tracks, write stream samples and close.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public class Mp4Muxer {
    public static native void nativeClassInit();
    private native long nativeOpen(int audience, final String file);

    public native int nativeInit(int trackId, MediaInfo mediaInfo);
    public native int nativeWrite(StreamSample streamSample);
    public native void nativeClose();

    public Mp4Muxer(int audience, final String file) {
        this.mNativeHandle = nativeOpen(audience, file);
    }

    private final long mNativeHandle; // native引擎句柄
}
