/*
 * Loading view that shows only a circular progress drawable over the loading background. initViews
 * builds and styles the drawable and puts it in the image view. onStartLoading shows the view and
 * starts the drawable, and onFinishAnimationEnd stops it after the parent's own handling.
 */
package com.zallevan.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zallevan.client.utils.Utils;
import com.sq.sdk.cloudgame.R;

/**
 * 云游戏的简单加载图
 */

public class CloudAppSimpleLoadingView extends CloudAppLoadingView {

    private ImageView mLoadingImage;
    private CloudAppCircularProgressDrawable mCircularProgressDrawable;

    public CloudAppSimpleLoadingView(Context context) {
        this(context, null);
    }
    public CloudAppSimpleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CloudAppSimpleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {
        // Sets the background, inflates the layout and wraps a new drawable with a 3 dip stroke,
        // one colour and round caps.
        setBackgroundResource(R.drawable.streamsdk_loading_background);
        View root = View.inflate(context, R.layout.streamsdk_simple_view_loading, this);
        mLoadingImage = root.findViewById(R.id.loading_image);
        mCircularProgressDrawable = new CloudAppCircularProgressDrawable(context);
        mCircularProgressDrawable.setStrokeWidth(Utils.dip2px(context, 3));
        mCircularProgressDrawable.setColorSchemeColors(Color.parseColor("#386bf3"));
        mCircularProgressDrawable.setStrokeCap(Paint.Cap.ROUND);
        mLoadingImage.setImageDrawable(mCircularProgressDrawable);
    }

    @Override
    public void onStartLoading() {
        setVisibility(View.VISIBLE);
        // The null check covers a call before initViews has created the drawable.
        if (mCircularProgressDrawable != null) {
            mCircularProgressDrawable.start();
        }
    }

    @Override
    public void onFinishAnimationEnd() {
        // The parent's handling runs before the drawable is stopped.
        super.onFinishAnimationEnd();
        if (mCircularProgressDrawable != null) {
            mCircularProgressDrawable.stop();
        }
    }
}
