/*
 * Connects a SurfaceView to input handling. Key events go to mInputAdapter and touches to this
 * object. Each valid surface size is pushed to AcsInput.viewUpdate and matchWndSize.
 */
package com.cylara.acsdk.media.play;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

public final class SurfaceViewInput extends BaseViewInput implements SurfaceHolder.Callback {

	public SurfaceViewInput() {
		super("SurfaceViewInput");
	}

	@Override
	public void bindVideoView(View view) {
		if (view instanceof SurfaceView) {
			if (view != videoView) {
				bindVideoView(null);
				videoView = view;
				((SurfaceView)videoView).getHolder().addCallback(this);
				videoView.setOnKeyListener(mInputAdapter);
				videoView.setOnTouchListener(this);
			}
			// Runs even when the same view is bound again, so the current size is pushed at once;
			// the null holder is unused.
			surfaceChanged(null, 0, videoView.getWidth(), videoView.getHeight());
		}
		else if (videoView != null) {
			((SurfaceView)videoView).getHolder().removeCallback(this);
			videoView.setOnKeyListener(null);
			videoView.setOnTouchListener(null);
			videoView = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Skips zero sizes, such as getWidth() returning 0 before layout.
		if (width > 0 && height > 0) {
			AcsInput.viewUpdate(width, height);
			matchWndSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
