/*
 * The constructor allocates a native object from the given EGL handle, and release() frees it. The
 * other native methods take a frame size, a format with a texture id and flip flag, or a path with
 * a texture id, and nativeConvert returns a FrameSample.
 */
package com.cylara.acsdk.gles;

import com.cylara.acsdk.core.FrameSample;

public final class Rgb2Yuv {

    public static native void nativeClassInit();

    private final long mNativeHandle;

    private static native long nativeAlloc(long handleEgl);
    private        native void nativeFree();

    public Rgb2Yuv(long handleEgl) {
        super();
        mNativeHandle = nativeAlloc(handleEgl);
    }

    public void release() { this.nativeFree(); }
    public        native int         nativeInit (int width, int height);
    public        native FrameSample nativeConvert(int format, int textureId, boolean flip);
    public        native void        nativeDumpTexture(String path, int textureId);
}
