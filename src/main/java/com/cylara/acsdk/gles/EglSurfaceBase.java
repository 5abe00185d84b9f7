/*
 * Wraps at most one EGLSurface on a shared EglCore. The surface is created once, as a window or an
 * offscreen surface, then made current, sized and swapped through the core. release destroys it
 * and goes back to EGL_NO_SURFACE, after which the same object can create a new surface.
 */
package com.cylara.acsdk.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * One EGL surface on an {@link EglCore}.
 */
public class EglSurfaceBase {
    protected final EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        // A second create without release throws, so a surface is never lost while it still exists
        // in EGL.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public int getWidth() {
        // Asks EGL on each call instead of storing the size, so the result follows a window that
        // has been resized.
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
