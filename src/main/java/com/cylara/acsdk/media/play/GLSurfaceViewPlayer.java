/*
 * Connects a SurfaceView to the OpenGL ES player by registering as its holder callback and turning
 * surface events into ACTION_SURFACE_CHANGED and ACTION_SURFACE_DESTROYED messages for
 * GLESViewPlayer to handle. Binding a different view first unbinds the old one, and a surface that
 * is already valid is reported right away.
 */
package com.cylara.acsdk.media.play;

import android.graphics.Rect;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.utils.Log;

/**
 * SurfaceView + OpenGL ES渲染
 */
public final class GLSurfaceViewPlayer extends GLESViewPlayer implements SurfaceHolder.Callback {

    /**
     * The bound view, or null when none is bound.
     */
    private SurfaceView videoView;

    public GLSurfaceViewPlayer(IMediaFilter output) {
        super("GLSurfaceViewPlayer", output);
    }

    @Override
    public void bindVideoView(View newView) {
        if (newView instanceof SurfaceView) {
            // Rebinding the same view does nothing; binding null or a non-SurfaceView removes the
            // callback.
            if (newView != videoView) {
                // The recursive call detaches the callback from the previous view before
                // switching.
                bindVideoView(null);
                videoView = (SurfaceView)newView;
                Log.info(TAG, "view=" + getViewDesciption());
                videoView.getHolder().addCallback(this);
                // Reports a surface that already exists at bind time, since its creation callbacks
                // may already have fired.
                createOutputSurfaceIfNeeded();
            }
        }
        else if (videoView != null){
            videoView.getHolder().removeCallback(this);
            videoView = null;
            Log.info(TAG, "view=" + getViewDesciption());
        }
    }

    @Override
    public void createOutputSurfaceIfNeeded() {
        if (videoView != null) {
            Surface surface = videoView.getHolder().getSurface();
            // A missing or invalid surface sends nothing; a later surfaceChanged call reports it.
            if (surface != null && surface.isValid()) {
                Rect r = videoView.getHolder().getSurfaceFrame();
                // 105: surface变化
                sendMessage(Message.obtain(null, ACTION_SURFACE_CHANGED, r.width(), r.height(), surface));
            }
        }
    }

    @Override
    public String getViewDesciption() {
        return MediaHelper2.getViewDesciption(videoView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int fmt, int width, int height) {
        Log.info(TAG, "surfaceChanged(%d, %d)", width, height);
        // Each change posts the holder's surface; handleSurfaceChanged attaches it only if valid.
        sendMessage(Message.obtain(null, ACTION_SURFACE_CHANGED, width, height, holder.getSurface()));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only logs; the output surface is attached when surfaceChanged arrives.
        Log.info(TAG, "surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info(TAG, "surfaceDestroyed()");
        // 106: surface销毁
        sendEmptyMessage(ACTION_SURFACE_DESTROYED);
    }
}
