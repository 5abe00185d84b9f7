/*
 * Java side of a native FLV demuxer driven through native open, start, pause and close; the empty
 * on* methods are hooks that subclasses override for track info, stream, frame and end-of-stream
 * events.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;

public class FlvDemuxer {
    private final long  mNativeHandle;

    public void onTrackInfo(int mediaType, MediaInfo aorvt, MediaInfo hevct) {
    }

    public void onStream(StreamSample stream) {
    }

    public void onFrame(FrameSample frame) {
    }

    public void onEof() {
    }

    public FlvDemuxer() {
        mNativeHandle = 0;
    }

    public native boolean nativeOpen(String url);
    public native void nativeClose();
    public native boolean nativePause(boolean enable);
    public native boolean nativeStart(boolean enable);
    public native boolean nativeSetOutputInfo(int infoType, MediaInfo info);
    public static native void nativeClassInit();
}
