/*
 * Java peer for a native MP4 demuxer: the native methods open a file, set output formats per
 * track, start, pause and close it. The on* methods are empty hooks for subclasses, and onEof
 * marks the end of demuxing.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public class Mp4Demuxer {
    public static native void nativeClassInit();

    public native boolean nativeOpen(final String file);
    public native boolean nativePause(boolean pause);
    public native boolean nativeSetOutputInfo(int trackId, MediaInfo mediaInfo);
    public native boolean nativeStart(boolean play);
    public native void nativeClose();

    public Mp4Demuxer() {
        this.mNativeHandle = 0L;
    }

    public void onTrackInfo(int trackId, MediaInfo reqInfo, MediaInfo outInfo) {
        // 在子类重载此方法
    }

    public void onStream(StreamSample streamSample) {
        // 在子类重载此方法
    }

    public void onFrame(FrameSample frameSample) {
        // 在子类重载此方法
    }

    public void onEof() {
        // 在子类重载此方法
        // 文件解复用完成回调
    }

    /**
     * Final and set to zero by the constructor; no Java code here assigns it another value.
     */
    private final long mNativeHandle;
}
