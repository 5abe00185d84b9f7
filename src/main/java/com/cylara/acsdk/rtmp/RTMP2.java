/*
 * Holds a native handle created from a destination width, height and flag, and exposes open,
 * write, close and free as native calls; onStream and onStatus are empty hooks for subclasses.
 */
package com.cylara.acsdk.rtmp;

import com.cylara.acsdk.core.StreamSample;

public class RTMP2
{
    private final long mNativeHandle;
    public RTMP2(int dstWidth, int dstHeight, boolean b2)
    {
        mNativeHandle = nativeAlloc(dstWidth, dstHeight, b2);
    }
    public static native void nativeClassInit();
    private native long nativeAlloc(int dstWidth, int dstHeight, boolean b2);
    public native void nativeClose();
    public native void nativeFree();

    public native int nativeOpen(String req, int trans_id);

    public native int nativeWrite(StreamSample sample);

    public void onStream(StreamSample sample) {

    }

    public void onStatus(int opt, String msg) {

    }
}
