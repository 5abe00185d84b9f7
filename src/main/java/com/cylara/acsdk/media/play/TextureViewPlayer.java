/*
 * Decodes onto a bound TextureView, using the MCVideoDecoder base. getSurface wraps the view's
 * SurfaceTexture in a new Surface on every call. Texture callbacks drive the decoder: availability
 * posts postResetCodec(true), a size change posts postResetCodec(), and destruction sends
 * ACTION_RELEASE only while resetCount is zero or less. Each callback is also forwarded to the
 * output filter when that filter implements SurfaceTextureListener.
 */
package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.media.codec.MCVideoDecoder;
import com.cylara.utils.Log;

/**
 * 本地的MediaCodec解码播放器
 */
public final class TextureViewPlayer extends MCVideoDecoder implements TextureView.SurfaceTextureListener {

	private TextureView videoView;
    private TextureView.SurfaceTextureListener mListener;

	public TextureViewPlayer(IMediaFilter filter) {
		super("TextureViewPlayer", filter);
	}

	@Override
	public void bindVideoView(View view) {
		if (view instanceof TextureView) {
			if (view != videoView) {
				// Unbinding first removes the old view's listener and clears mListener.
				bindVideoView(null);
				videoView = (TextureView)view;
				Log.info(TAG, "view=" + getViewDesciption());
				videoView.setSurfaceTextureListener(this);
                IMediaFilter filter = mOutputFilter;
                if (filter instanceof TextureView.SurfaceTextureListener) {
                    mListener = (TextureView.SurfaceTextureListener)filter;
                }

				// If the texture already exists, its availability callback has already fired, so a
				// valid surface triggers a reset here.
				Surface surface = getSurface();
				if (surface != null && surface.isValid()) {
					postResetCodec();
				}
				// This Surface was made only for the check, so it is released right away.
				if (surface != null) {
					surface.release();
				}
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
	public Surface getSurface() {
        Surface surface = null;
		if (videoView != null) {
            SurfaceTexture surfaceTexture = videoView.getSurfaceTexture();
            if (surfaceTexture != null) {
                // Each call creates a new wrapper that the caller then holds.
                surface = new Surface(surfaceTexture);
            }
		}
		return surface;
	}

	@Override
	public String getViewDesciption() {
		return MediaHelper2.getViewDesciption(videoView);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.info(TAG, "onSurfaceTextureAvailable(%d, %d)", width, height);
        postResetCodec(true);
        if (mListener != null) mListener.onSurfaceTextureAvailable(surface, width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		Log.info(TAG, "onSurfaceTextureDestroyed(), resetCount:" + resetCount);
		// With a positive resetCount, no release message is sent.
		if (resetCount <= 0) {
			sendEmptyMessage(ACTION_RELEASE);
		}
		// The filter decides whether the view releases the texture; with no filter, true lets the
		// view release it.
		return mListener != null ? mListener.onSurfaceTextureDestroyed(surface) : true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.info(TAG, "onSurfaceTextureSizeChanged(%d, %d)", width, height);
        postResetCodec();
        if (mListener != null) mListener.onSurfaceTextureSizeChanged(surface, width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mListener != null) mListener.onSurfaceTextureUpdated(surface);
	}
}
