package com.sq.cloudui.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sq.cloudui.pub.bitmap.BitmapUtil;

/**
 * 当使用<code>Image Matrix</code>
 * 来动态适应图片的尺寸并将其居中显示时，<code>Image Matrix</code>的上边缘可能不会与<code>MatrixTopImageView</code>的上边缘对齐。
 * 这是因为在居中显示图片时，<code>Image
 * Matrix</code>会根据图片的尺寸和<code>ImageView</code>的尺寸计算出缩放比例和平移距离，以便将图片完全适应<code>ImageView</code>并居中显示。在这个过程中，图片的上边缘与<code>ImageView</code>的上边缘可能不一定对齐。
 * 为了确保<code>Image Matrix</code>的上边缘与<code>MatrixTopImageView</code>的上边缘对齐，您可以将ImageView的<code>android:scaleType</code>
 * 设置为<code>matrix</code>，以便手动控制图片的缩放和平移。然后，您可以根据图片的尺寸和<code>ImageView</code>的尺寸计算出合适的缩放比例和平移距离，以便使图片的上边缘与<code>ImageView</code>的上边缘对齐。
 */
public class MatrixTopImageView extends AppCompatImageView {
    public MatrixTopImageView(@NonNull Context context) {
        super(context);
    }

    public MatrixTopImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MatrixTopImageView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A recycled bitmap is not drawn at all. Exceptions from drawing are printed and
            // dropped, so that frame is simply not drawn.
            Drawable drawable = getDrawable();
            if (BitmapUtil.isBitmapDrawableRecycled(drawable)) {
                return;
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // This runs before super.setFrame, so getWidth still holds the old size; the new frame
        // size is used instead. If it is 0, the measured size is used.
        int viewWidth = r - l;
        int viewHeight = b - t;
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
        }
        if (viewWidth == 0 || viewHeight == 0)
            return super.setFrame(l, t, r, b);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.setFrame(l, t, r, b);
        }

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Fit the width first. If the image is then taller than the view, it stays top-aligned and
        // the bottom is cut off.
        float scale = viewWidth * 1f / drawableWidth;
        int scaledDrawHeight = (int) (drawableHeight * scale);
        Matrix matrix = getImageMatrix();
        if (scaledDrawHeight > viewHeight) {
            matrix.setScale(scale, scale, 0, 0);
        } else {
            // Otherwise fit the height and shift the image so the right edges meet, cutting from
            // the left. For example, view 1080x600 with image 1000x500: the scaled height 540
            // fits, so heightScale = 1.2, width 1200, shift -120.
            float heightScale = viewHeight * 1f / drawableHeight;
            matrix.setScale(heightScale, heightScale, 0, 0);
            matrix.postTranslate(viewWidth - drawableWidth * heightScale, 0);
        }
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
