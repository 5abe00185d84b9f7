/*
 * Decodes onto the Surface of a bound SurfaceView, using the MCVideoDecoder base. Holder callbacks
 * drive the decoder: creation posts postResetCodec(true), a change posts postResetCodec(), and
 * destruction sends ACTION_RELEASE only while resetCount is zero or less.
 */
package com.cylara.acsdk.media.play;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.media.codec.MCVideoDecoder;
import com.cylara.utils.Log;

/**
 * 本地的MediaCodec解码播放器
 */
public final class SurfaceViewPlayer extends MCVideoDecoder implements SurfaceHolder.Callback {

	private SurfaceView videoView;

	public SurfaceViewPlayer(IMediaFilter filter) {
		super("SurfaceViewPlayer", filter);
	}

	@Override
	public void bindVideoView(View view) {
		if (view instanceof SurfaceView) {
			if (view != videoView) {
				bindVideoView(null);
				videoView = (SurfaceView)view;
				Log.info(TAG, "view=" + getViewDesciption());
				videoView.getHolder().addCallback(this);

				// If the view's surface is already valid, its creation callback has already fired
				// for earlier listeners, so a reset is posted here instead.
				Surface surface = getSurface();
				if (surface != null && surface.isValid()) {
					postResetCodec();
				}
			}
		}
		else if (videoView != null) {
			videoView.getHolder().removeCallback(this);
			videoView = null;
			Log.info(TAG, "view=" + getViewDesciption());
		}
	}

	@Override
	public Surface getSurface() {
		Surface surface = null;
		if (videoView != null) {
			// The holder returns a Surface object even before creation, so callers check
			// isValid().
			surface = videoView.getHolder().getSurface();
		}
		return surface;
	}

	@Override
	public String getViewDesciption() {
		return MediaHelper2.getViewDesciption(videoView);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.info(TAG, "surfaceChanged(%d, %d)", width, height);
		postResetCodec();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.info(TAG, "surfaceCreated()");
		postResetCodec(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.info(TAG, "surfaceDestroyed(), resetCount:" + resetCount);
		// With a positive resetCount, no release message is sent.
		if (resetCount <= 0) {
			sendEmptyMessage(ACTION_RELEASE);
		}
	}
}
