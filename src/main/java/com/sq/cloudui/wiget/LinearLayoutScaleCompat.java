/*
 * Scales the whole linear layout in landscape and resets the scale to 1 in portrait. The
 * constructor applies a first scale from the parent's height through handleScale. After that,
 * every onMeasure pass caps the height at getLandscapeHeight() and sets both scale axes from that
 * height and the measured height. Each measure pass overwrites the scale that handleScale set
 * earlier.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.sq.cloudui.util.SizeUtil;

/**
 * 横屏时对整体布局进行缩放
 */
public class LinearLayoutScaleCompat extends LinearLayoutCompat {

    public LinearLayoutScaleCompat(Context context) {
        this(context, null);
    }

    /**
     * Scale that the last onMeasure applied to both axes. It is 1 unless the orientation is
     * landscape and getLandscapeHeight() returns a non-zero height.
     */
    private float mScaleFactor = 1.0F;

    /**
     * In landscape, picks a scale that leaves the value SizeUtil.dp2px returns for 24 free out of
     * the parent's height. For example, a parent 1000 px high and an offset of 72 px give (1000 -
     * 72) / 1000 = 0.928. It returns without changing the scale if there is no parent yet or the
     * parent's height is not positive. In any other orientation it resets both axes to 1.
     */
    private void handleScale(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
                return;
            }

            float parentHeight = parent.getHeight();
            if (parentHeight <= 0) {
                return;
            }

            float scaleFactor = (parentHeight - SizeUtil.dp2px(getContext(), 24f)) / parentHeight;
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
        } else {
            setScaleX(1.0F);
            setScaleY(1.0F);
        }
    }

    public LinearLayoutScaleCompat(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutScaleCompat(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs once, with the resources' configuration at construction time; later scale changes
        // come only from onMeasure.
        handleScale(context.getResources().getConfiguration());
    }

    /**
     * Zero means no landscape height, which leaves the measure spec unchanged and the scale at 1.
     * A subclass can return a pixel height here to turn on the landscape cap and scaling.
     */
    protected int getLandscapeHeight() {
        return 0;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getLandscapeHeight();
        super.onMeasure(widthMeasureSpec, height != 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST) : heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The scale is the ratio of the target height to the measured height. For example, a
            // landscape height of 600 with a measured height of 500 gives 1.2. A zero target or a
            // zero measured height falls back to 1, so there is never a division by zero.
            if (height != 0 && measuredHeight > 0) {
                mScaleFactor = (float) height / measuredHeight;
            } else {
                mScaleFactor = 1.0F;
            }
        } else {
            mScaleFactor = 1.0F;
        }
        setScaleX(mScaleFactor);
        setScaleY(mScaleFactor);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
