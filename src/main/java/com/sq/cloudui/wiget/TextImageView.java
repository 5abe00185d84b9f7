/*
 * A TextView that draws its compound drawables at per-side sizes read from XML and can center its
 * content with padding. init reads a width and height for each side, defaulting to -1.
 * setDrawablesSize then passes the current drawables back through the overridden
 * setCompoundDrawables or setCompoundDrawablesRelative, which size each one with
 * applyCompoundDrawables before handing it to the superclass. setDrawableBounds turns a size pair
 * into bounds and fills a missing side from the intrinsic aspect ratio.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sq.cloudui.R;

public class TextImageView extends AppCompatTextView {

    /**
     * Pixel sizes per side from XML, or -1 when the attribute is absent; they stay 0 until init
     * has read them.
     */
    protected int mLeftWidth;
    protected int mLeftHeight;
    protected int mTopWidth;
    protected int mTopHeight;
    protected int mRightWidth;
    protected int mRightHeight;
    protected int mBottomWidth;
    protected int mBottomHeight;

    private boolean mIsShrinkHorizontalSpace;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void applyCompoundDrawables(@Nullable Drawable start, @Nullable Drawable top,
                                        @Nullable Drawable end, @Nullable Drawable bottom) {
        applyDrawableWithBounds(start, mLeftWidth, mLeftHeight);
        applyDrawableWithBounds(top, mTopWidth, mTopHeight);
        applyDrawableWithBounds(end, mRightWidth, mRightHeight);
        applyDrawableWithBounds(bottom, mBottomWidth, mBottomHeight);
    }

    private void applyDrawableWithBounds(Drawable drawable, int width, int height) {
        // A side is resized only when both its sizes are positive; an unset (-1) or zero value
        // leaves the drawable's existing bounds as they are.
        if (width > 0 && height > 0) {
            setDrawableBounds(drawable, width, height);
        }
    }

    /**
     * Fills only the null slots of drawables, in place, from the backup entry at the same index; a
     * null array on either side makes this a no-op.
     */
    private static void fillBackupDrawable(Drawable[] drawables, Drawable[] backupDrawables) {
        if (drawables == null) {
            return;
        }

        if (backupDrawables == null) {
            return;
        }
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] == null && i < backupDrawables.length) {
                drawables[i] = backupDrawables[i];
            }
        }
    }

    private final void setDrawablesSize() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable[] drawablesRelative = getCompoundDrawablesRelative();

        // Relative slots take precedence, and an empty start or end slot is filled from the
        // absolute left or right drawable, so drawables set either way are re-submitted and
        // resized.
        if (drawablesRelative != null) {
            fillBackupDrawable(drawablesRelative, drawables);
            setCompoundDrawablesRelative(drawablesRelative[0], drawablesRelative[1], drawablesRelative[2], drawablesRelative[3]);

        } else if (drawables != null) {
            fillBackupDrawable(drawables, drawablesRelative);
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray array = null;
        try {
            array = context.obtainStyledAttributes(attrs, R.styleable.TextImageView);

            mLeftWidth = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableLeftWidth, -1);
            mLeftHeight = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableLeftHeight, -1);

            mTopWidth = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableTopWidth, -1);
            mTopHeight = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableTopHeight, -1);

            mRightWidth = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableRightWidth, -1);
            mRightHeight = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableRightHeight, -1);

            mBottomWidth = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableBottomWidth, -1);
            mBottomHeight = array.getDimensionPixelOffset(R.styleable.TextImageView_drawableBottomHeight, -1);

            mIsShrinkHorizontalSpace = array.getBoolean(R.styleable.TextImageView_shrinkHorizontalSpace, false);

            setSelected(array.getBoolean(R.styleable.TextImageView_isSelect, false));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (array != null)
                array.recycle();
        }

        // Must follow the attribute reads: any drawable set before this point went through
        // applyCompoundDrawables while all sizes were still 0 and was skipped.
        setDrawablesSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured width 300, left width 40, right width unset (-1), text 100 px and
        // drawable padding 10 give 40 - 1 + 100 + 20 = 159, so each side gets (300 - 159) / 2 =
        // 70. If the content is wider than the measured width, the padding comes out negative.
        if (mIsShrinkHorizontalSpace) {
            float strWidth = getTextMetricsParamsCompat().getTextPaint().measureText(getText().toString());
            float width = mLeftWidth + mRightWidth + strWidth + getCompoundDrawablePadding() * 2;
            int padding = (int) ((getMeasuredWidth() - width) / 2);
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        applyCompoundDrawables(start, top, end, bottom);
        super.setCompoundDrawables(start, top, end, bottom);
    }

    @Override
    public void setCompoundDrawablesRelative(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        applyCompoundDrawables(start, top, end, bottom);
        super.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    protected final void setDrawableBounds(Drawable drawable, int w, int h) {
        if (drawable == null) {
            return;
        }
        double drawableW = drawable.getIntrinsicWidth();
        double drawableH = drawable.getIntrinsicHeight();

        double rate = drawableH / drawableW;

        // A side given as -1 takes the drawable's intrinsic size for that side.
        drawable.setBounds(0, 0, w == -1 ? (int) drawableW : w, h == -1 ? (int) drawableH : h);

        Rect bounds = drawable.getBounds();

        // If exactly one side is 0, it is derived from the other with the ratio: intrinsic 48x24
        // gives rate 0.5, so w 60 with h 0 becomes 60x30, and w 0 with h 24 becomes 48x24. If both
        // are 0, nothing changes.
        if (bounds.right != 0 || bounds.bottom != 0) {
            if (bounds.right == 0) {
                bounds.right = (int) ((double) bounds.bottom / rate);
                drawable.setBounds(bounds);
            }
            if (bounds.bottom == 0) {
                bounds.bottom = (int) ((double) bounds.right * rate);
                drawable.setBounds(bounds);
            }
        }
    }
}
