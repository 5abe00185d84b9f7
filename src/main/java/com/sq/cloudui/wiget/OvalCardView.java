/*
 * Draws a filled oval with a drop shadow on top of the view's normal drawing. All size, colour and
 * shadow values are read once from the OvalCardView styleable during construction. The oval is
 * centred horizontally and moved down by twice the shadow radius. Nothing is drawn while the oval
 * width or height is zero, which is the default.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sq.cloudui.R;
import com.sq.sdk.cloudgame.Utils;

public class OvalCardView extends View {

    /**
     * 椭圆形宽度
     */
    private float mOvalWidth;
    /**
     * 椭圆形高度
     */
    private float mOvalHeight;
    /**
     * 椭圆颜色
     */
    @ColorInt
    private int mOvalColor;
    /**
     * 椭圆阴影颜色
     */
    @ColorInt
    private int mOvalShadowColor;
    /**
     * 椭圆阴影偏移量
     */
    private float mOvalShadowDx;
    /**
     * 椭圆阴影偏移量
     */
    private float mOvalShadowDy;
    /**
     * 椭圆阴影半径
     */
    private float mOvalShadowRadius;
    /**
     * The rect and the paint are created once in init and reused in every draw call, so draw
     * allocates nothing.
     */
    private RectF mOvalRectF;
    private Paint mPaint;

    public OvalCardView(Context context) {
        this(context, null);
    }

    public OvalCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OvalCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OvalCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Used as the default shadow radius when the XML attribute is absent.
        mOvalShadowRadius = Utils.dip2px(context, 2);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OvalCardView);
        mOvalWidth = attributes.getDimension(R.styleable.OvalCardView_oval_width, 0f);
        mOvalHeight = attributes.getDimension(R.styleable.OvalCardView_oval_height, 0f);
        // Defaults are an opaque white oval with a grey shadow.
        mOvalColor = attributes.getColor(R.styleable.OvalCardView_oval_color, 0xFFFFFFFF);
        mOvalShadowColor = attributes.getColor(R.styleable.OvalCardView_oval_shadow_color, 0xff888888);
        mOvalShadowDx = attributes.getDimension(R.styleable.OvalCardView_oval_shadow_dx, 0f);
        mOvalShadowDy = attributes.getDimension(R.styleable.OvalCardView_oval_shadow_dy, 0f);
        mOvalShadowRadius = attributes.getDimension(R.styleable.OvalCardView_oval_shadow_radius, mOvalShadowRadius);
        attributes.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOvalRectF = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is drawn after super.draw, so it covers the background and anything the view
        // itself drew.
        super.draw(canvas);
        if (mOvalWidth <= 0 || mOvalHeight <= 0) {
            return;
        }
        float viewWidth = getWidth();

        // For example, a view 300 px wide with an oval 200 px wide gives a left of 50. A shadow
        // radius of 6 gives a top of 12, which leaves room for the shadow above the oval. The
        // shadow offsets do not enter this position.
        float ovalLeft = (viewWidth - mOvalWidth) / 2f;
        float ovalTop = mOvalShadowRadius * 2f;
        mPaint.setColor(mOvalColor);
        mOvalRectF.set(ovalLeft, ovalTop, ovalLeft + mOvalWidth, ovalTop + mOvalHeight);
        if (mOvalRectF.isEmpty()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShadowLayer(mOvalShadowRadius, mOvalShadowDx, mOvalShadowDy, mOvalShadowColor);
        canvas.drawOval(mOvalRectF, mPaint);
    }
}
