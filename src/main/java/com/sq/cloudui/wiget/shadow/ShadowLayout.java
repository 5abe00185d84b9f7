/*
 * Draws a white rounded card with a soft grey shadow behind the children of a FrameLayout. The
 * constructor fixes the shadow width (6 dp) and corner radius (8 dp), turns on software rendering
 * for the shadow, and pads all sides by the shadow width. dispatchDraw paints the card inset by
 * that width and then the children on top.
 */
package com.sq.cloudui.wiget.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A white rounded card with a soft shadow around it; the children sit inside a margin of the
 * shadow's width (getShadowLimit).
 */
public class ShadowLayout extends FrameLayout {
    private final float mShadowLimit;
    private final float mCornerRadius;
    private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 3 this is 18 px of shadow and, on the next line, a 24 px corner
        // radius.
        mShadowLimit = 6 * density;
        mCornerRadius = 8 * density;
        mCardPaint.setColor(Color.WHITE);
        mCardPaint.setShadowLayer(mShadowLimit, 0, 0, 0x33000000);
        // Paint shadow layers on shapes are not drawn by hardware rendering on older Android
        // versions, so this view renders in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        // Truncated to whole pixels; for example, 6 × 2.625 = 15.75 gives 15 px of padding.
        int padding = (int) mShadowLimit;
        setPadding(padding, padding, padding, padding);
    }

    public float getShadowLimit() {
        return mShadowLimit;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The inset leaves room inside the view's bounds for the blurred shadow; drawing before
        // super.dispatchDraw puts the children above the card.
        canvas.drawRoundRect(mShadowLimit, mShadowLimit, getWidth() - mShadowLimit, getHeight() - mShadowLimit,
                mCornerRadius, mCornerRadius, mCardPaint);
        super.dispatchDraw(canvas);
    }
}
