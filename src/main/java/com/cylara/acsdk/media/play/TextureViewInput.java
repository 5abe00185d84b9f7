/*
 * Connects a TextureView to input handling. Key events go to mInputAdapter and touches to this
 * object. Valid sizes are pushed to AcsInput.viewUpdate and matchWndSize. Binding does not attach
 * this object as the view's SurfaceTextureListener.
 */
package com.cylara.acsdk.media.play;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.cylara.acsdk.core.AcsInput;

public final class TextureViewInput extends BaseViewInput implements TextureView.SurfaceTextureListener {

	public TextureViewInput() {
		super("TextureViewInput");
	}

	@Override
	public void bindVideoView(View view) {
		if (view instanceof TextureView) {
			if (view != videoView) {
				bindVideoView(null);
				videoView = view;
				videoView.setOnKeyListener(mInputAdapter);
				videoView.setOnTouchListener(this);
			}
			// Pushes the current size at once, even when the same view is bound again; the null
			// texture is unused.
			onSurfaceTextureSizeChanged(null, videoView.getWidth(), videoView.getHeight());
		}
		else if (videoView != null) {
			videoView.setOnKeyListener(null);
			videoView.setOnTouchListener(null);
			videoView = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Availability is handled the same as a size change.
		onSurfaceTextureSizeChanged(surface, width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// Skips zero sizes, such as a view that has not been laid out yet.
		if (width > 0 && height > 0) {
			AcsInput.viewUpdate(width, height);
			matchWndSize(width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the view release its SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
