/*
 * Sizes the image view to the drawable's aspect ratio at the width it is offered. After a layout
 * that changes the bounds, it scales the image by width only, from the origin, so the image's top
 * edge meets the view's top.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MatrixTopImageView2 extends AppCompatImageView  {
    public MatrixTopImageView2(Context context) {
        super(context);
    }

    public MatrixTopImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatrixTopImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Rebuilds the image matrix from the current view width. A view 1080 px wide and a drawable
     * 1000 px wide give a scale of 1.08 on both axes.
     */
    private void adjustImagePosition() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float scale = (float) viewWidth / (float) drawableWidth;
        Matrix matrix = getImageMatrix();
        // The matrix comes from getImageMatrix and is reused, so it is reset first. Without the
        // reset, scales from earlier layouts would multiply together.
        matrix.reset(); // 重置Matrix
        matrix.postScale(scale, scale); // 缩放图片
        matrix.postTranslate(0, 0); // 平移图片，使其顶端对齐
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed, because the matrix depends only on the view width.
        if (changed) {
            adjustImagePosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The width is the spec's size whatever its mode, and the height spec is ignored.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounds up to keep the aspect ratio. For example, a width of 1080 and a 1000 x 500
            // drawable give a height of 540.
            int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
