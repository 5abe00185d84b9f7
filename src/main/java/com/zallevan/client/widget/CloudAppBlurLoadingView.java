/*
 * Shows a blurred screenshot behind a rotating spinner and caption while the stream loads. The
 * base class calls notifyStartLoading, which forwards to this class's public onStartLoading; that
 * method is separate from the base's private one of the same name. If no screenshot is set, the
 * spinner appears at once; otherwise it is posted to appear after mShowLoadingDelay.
 * onFinishLoading cancels the rotation, removes that pending post and hides the spinner and
 * caption.
 */
package com.zallevan.client.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallevan.client.utils.Utils;
import com.sq.sdk.cloudgame.R;

/**
 * 云游戏的模糊加载图
 */

public class CloudAppBlurLoadingView extends BaseStartLoadingView {
    /**
     * Separate from the base's private TAG, and used only by this class's android.util.Log calls.
     */
    private static final String TAG = "CloudAppBlurLoadingView";
    private ImageView mScreenThumb;
    private ImageView mLoadingImage;
    private TextView mLoadingText;
    private ObjectAnimator mRotationObjectAnimator;
    private Bitmap mBlurBitmap;
    /**
     * 2000 ms wait before the spinner appears over a screenshot.
     */
    private long mShowLoadingDelay = 2 * 1000;
    /**
     * Posted on mLoadingImage and removed in onFinishLoading, so a finish that comes before the
     * delay stops the spinner from ever appearing.
     */
    private Runnable mAction = new Runnable() {
        @Override
        public void run() {
            doLoadingAnimation();
        }
    };

    public CloudAppBlurLoadingView(@NonNull Context context) {
        super(context);
    }

    public CloudAppBlurLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudAppBlurLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 执行加载动画
     */
    private void doLoadingAnimation() {
        // Starts a new endless one-second rotation on each call, cancelling any earlier one first.
        mLoadingImage.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        if (mRotationObjectAnimator != null) {
            mRotationObjectAnimator.cancel();
        }
        mRotationObjectAnimator = ObjectAnimator.ofFloat(mLoadingImage, "rotation", 0, 360);
        mRotationObjectAnimator.setDuration(1 * 1000);
        mRotationObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mRotationObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mRotationObjectAnimator.start();
    }

    @Override
    public void findViews(View contentView) {
        // Runs from the base constructor. The three view fields have no initializers, so the
        // values assigned here survive construction.
        initViews(contentView.getContext(), contentView);
    }

    @Override
    public Bitmap getBlurBackgroundBitmap() {
        // Returns the last image shown by setScreenThumb, blurred or not; it is null before any
        // call.
        return mBlurBitmap;
    }

    @Override
    public int getLayoutResId() {
        // This layout must contain screen_thumb, loading_image and loading_text, which initViews
        // looks up.
        return R.layout.streamsdk_blur_view_loading;
    }

    public long getShowLoadingDelay() {
        return mShowLoadingDelay;
    }

    /***
     * 初始化界面显示
     */
    public void initViews(Context context, View root) {
        mScreenThumb = root.findViewById(R.id.screen_thumb);
        mLoadingImage = root.findViewById(R.id.loading_image);
        mLoadingText = root.findViewById(R.id.loading_text);
    }

    @Override
    public void notifyEndLoading() {
    }
    @Override
    public void notifyLoadingProgress(float fValue, int progress) {
    }
    @Override
    public void notifyStartLoading() {
        onStartLoading();
    }
    @Override
    public void notifyStopLoading() {
    }
    @Override
    public void onFinishLoading() {
        // Replaces the base hook. It stops the rotation and hides the spinner and caption, but
        // leaves the thumbnail visible.
        if (mRotationObjectAnimator != null) {
            mRotationObjectAnimator.cancel();
        }
        mLoadingImage.setVisibility(INVISIBLE);
        mLoadingText.setVisibility(INVISIBLE);
        mLoadingImage.removeCallbacks(mAction);
    }

    public void onStartLoading() {
        // A null drawable means no screenshot has been set, so the spinner starts without waiting.
        if (mScreenThumb.getDrawable() == null) {
            doLoadingAnimation();
        } else {
            // 有截图时延迟显示加载动画
            mLoadingImage.postDelayed(mAction, mShowLoadingDelay);
        }
    }

    /**
     * 设置当前图
     */
    public void setScreenThumb(Bitmap screenBitmap) {
        // Null when the layout has no view with this id; the call is then ignored.
        if (mScreenThumb == null) {
            Log.e(TAG, "The mScreenThumb has not init return");
            return;
        }
        //做一些模糊效果
        Bitmap bitmap = Utils.blur(getContext(), screenBitmap, 24.0f);
        if (bitmap != null) {
            mScreenThumb.setImageBitmap(bitmap);
            mBlurBitmap = bitmap;
        } else {
            mScreenThumb.setImageBitmap(screenBitmap);
            mBlurBitmap = screenBitmap;
        }
    }

    /***
     * 设置loading 从开始到出现的时间
     * @param delay 设置显示加载圈等待的时间
     */
    public void setShowLoadingDelay(long delay) {
        // Read on each onStartLoading call, so it must be set before loading starts to take
        // effect.
        this.mShowLoadingDelay = delay;
    }

    /***
     * 设置当前图
     * @param screenThumFile
     * {@link #setScreenThumb(Bitmap)}
     */
    public void setScreenThumb(final String screenThumFile) {
        // Returns early for a null or empty path and leaves any current thumbnail in place.
        if (TextUtils.isEmpty(screenThumFile)) {
            Log.d(TAG, " setScreenThumb screenThumbPath is null");
            return;
        }
        // decodeFile returns null when the file cannot be read or decoded, and that null is passed
        // on unchanged.
        Bitmap screenBitmap = BitmapFactory.decodeFile(screenThumFile);
        setScreenThumb(screenBitmap);
    }
}
