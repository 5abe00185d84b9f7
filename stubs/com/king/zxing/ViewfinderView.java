/*
 * STAND-IN for ZXingLite's ViewfinderView (see CameraScan): the scan frame over the preview,
 * drawn as a plain square outline.
 */
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
        mPaint.setColor(Color.GREEN);
    }

    /**
     * Draws only a green outline square; ZXingLite's view also draws a mask, corners and a moving
     * scan line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int size = (int) (Math.min(getWidth(), getHeight()) * 0.6f);
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, mPaint);
    }
}
