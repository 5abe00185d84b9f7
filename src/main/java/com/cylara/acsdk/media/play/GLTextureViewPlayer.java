/*
 * Drives a GL-rendering player (the GLESViewPlayer base) from a bound TextureView. Each time the
 * view's SurfaceTexture becomes available or changes size, it is wrapped in a new Surface and
 * posted as ACTION_SURFACE_CHANGED with the width and height. Destruction posts
 * ACTION_SURFACE_DESTROYED. Every callback is also forwarded to the output filter when that filter
 * implements SurfaceTextureListener itself. Binding a different view always unbinds the previous
 * one first.
 */
package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.utils.Log;

/**
 * 内置的OpenGL渲染组件播放器。
 */
public final class GLTextureViewPlayer extends GLESViewPlayer implements TextureView.SurfaceTextureListener {

	private TextureView videoView;
    private TextureView.SurfaceTextureListener mListener;

    public GLTextureViewPlayer(IMediaFilter outputIMediaReceiver) {
		super("GLTextureViewPlayer", outputIMediaReceiver);
	}

	@Override
	public void bindVideoView(View view) {
		if (view instanceof TextureView) {
			if (view != videoView) {
				// Unbinding first clears the old view's listener and mListener, so the old view
				// stops calling in; with nothing bound this call does nothing.
				bindVideoView(null);
                videoView = (TextureView)view;
				Log.info(TAG, "view=" + getViewDesciption());
                // A TextureView holds a single SurfaceTextureListener, so this replaces any
                // listener set before.
                videoView.setSurfaceTextureListener(this);
                IMediaFilter filter = mOutputFilter;
                // mListener is set only when the filter implements the listener; otherwise it
                // stays null from the unbind above.
                if (filter instanceof TextureView.SurfaceTextureListener) {
                    mListener = (TextureView.SurfaceTextureListener)filter;
                }
                // If the view's texture already exists, its availability callback has already
                // fired, so the surface is posted now; otherwise this waits for
                // onSurfaceTextureAvailable.
                createOutputSurfaceIfNeeded();
			}
		}
		else if (videoView != null) {
			videoView.setSurfaceTextureListener(null);
            mListener = null;
            videoView = null;
			Log.info(TAG, "view=" + getViewDesciption());
		}
	}

	@Override
	public void createOutputSurfaceIfNeeded() {
        if (videoView != null) {
            SurfaceTexture surfaceTexture = videoView.getSurfaceTexture();
            if (surfaceTexture != null) {
                Surface surface = new Surface(surfaceTexture);
                if (surface.isValid()) {
                    // The message carries width in arg1, height in arg2 and the Surface in obj.
                    sendMessage(Message.obtain(null, ACTION_SURFACE_CHANGED, videoView.getWidth(), videoView.getHeight(), surface));
                }
            }
        }
	}

	@Override
	public String getViewDesciption() {
		return MediaHelper2.getViewDesciption(videoView);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.info(TAG, "onSurfaceTextureAvailable(%d, %d)", width, height);
        sendMessage(Message.obtain(null, ACTION_SURFACE_CHANGED, width, height, new Surface(surface)));
        if (mListener != null) mListener.onSurfaceTextureAvailable(surface, width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.info(TAG, "onSurfaceTextureDestroyed()");
        sendEmptyMessage(ACTION_SURFACE_DESTROYED);
		// The return value tells the view whether to release the SurfaceTexture: true with no
		// listener, otherwise the filter decides.
		return mListener != null ? mListener.onSurfaceTextureDestroyed(surface) : true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.info(TAG, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
        sendMessage(Message.obtain(null, ACTION_SURFACE_CHANGED, width, height, new Surface(surface)));
        if (mListener != null) mListener.onSurfaceTextureSizeChanged(surface, width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Frame updates post no message and are only forwarded.
        if (mListener != null) mListener.onSurfaceTextureUpdated(surface);
	}
}
