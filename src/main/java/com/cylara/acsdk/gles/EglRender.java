package com.cylara.acsdk.gles;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Native EGL renderer of the engine: takes decoded frames (from an input surface or as YUV
 * buffers) and draws them, rotated, on the output surface.
 */
public final class EglRender {
    private long mNativeHandle;

    public static native void nativeClassInit();

    public native Surface createInputSurface(boolean external);

    public native void drawImage(ByteBuffer image, int rotation);

    public native void setInputFormat(int format);

    public native void setTexInfo(int width, int height, int planeWidth, int planeHeight);

    public native void setOutputSurface(Surface surface, int width, int height);

    public native void releaseOutputSurface();

    public native void release();
}
