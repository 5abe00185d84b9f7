/*
 * Wraps an offscreen EGL surface of the given size, which the base class creates as soon as the
 * object is constructed.
 */
package com.cylara.acsdk.gles;

public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        this.createOffscreenSurface(width,height);
    }
}
