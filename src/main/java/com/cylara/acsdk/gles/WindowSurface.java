/*
 * Wraps an EGL window surface built from either a Surface or a SurfaceTexture. Only the Surface
 * constructor records the Surface. release() frees the base surface and then releases that Surface
 * only if releaseSurface was true.
 */
package com.cylara.acsdk.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    private Surface  surface;
    private boolean ownsSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        this.createWindowSurface(surface);
        this.surface     = surface;
        this.ownsSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        this.createWindowSurface(surfaceTexture);
    }

    @Override
    public void release() {
        super.release();
        if (this.surface != null) {
            if (this.ownsSurface) {
                this.surface.release();
            }
            // Cleared so that a second release() does not release the Surface again.
            this.surface = null;
        }
    }

}
