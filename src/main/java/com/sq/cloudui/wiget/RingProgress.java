package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;

/**
 * Draws a circular progress ring: a full background circle and then a progress arc with round
 * caps. The outer radius comes from XML, or else from onMeasure as half the smaller measured side.
 * setProgress clamps the value to 0..1 and redraws. Below full progress, the arc is shortened so
 * that its round caps do not close the ring.
 */
public class RingProgress extends View {

    //圆环宽度
    private float mRingWidth;

    //圆环半径
    private float mRingOuterRadius;

    //圆环背景色
    @ColorInt
    private int mRingBg = 0xff353a53;
    /**
     * Progress arc colour. This initial value and the one for mRingBg are replaced in init by the
     * attribute value or its default, unless reading the attributes throws.
     */
    @ColorInt
    private int mRingProgressBg = 0xff67ff82;

    //进度条当前进度
    private float mProgress;

    //画笔
    private Paint mPaint;

    //圆环起始角度
    private int mRingStartAngle;

    public RingProgress(Context context) {
        this(context, null);
    }

    public RingProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Passes defStyleRes 0 straight to the four-argument View constructor instead of chaining
        // through this class's own constructor.
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs, defStyleAttr, 0);
    }

    public RingProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //TypedArray作用是读取RingProgress自定义属性
        TypedArray array = null;
        try {
            // The defaults are grey and green colours, a radius of 0 (worked out later in
            // onMeasure), a stroke width of 10 px and a start angle of -90. A start angle of -90
            // on drawArc is the 12 o'clock position. The progress read from XML is not clamped,
            // unlike in setProgress.
            array = context.obtainStyledAttributes(attrs, R.styleable.RingProgress, defStyleAttr, defStyleRes);
            mRingBg = array.getColor(R.styleable.RingProgress_ringBackground, Color.GRAY);
            mRingProgressBg = array.getColor(R.styleable.RingProgress_ringProgressBackground, Color.GREEN);
            mRingOuterRadius = array.getDimension(R.styleable.RingProgress_ringOuterRadius, 0);
            mRingWidth = array.getDimension(R.styleable.RingProgress_ringArcWidth, 10);
            mRingStartAngle = array.getInt(R.styleable.RingProgress_ringStartAngle, -90);
            mProgress = array.getFloat(R.styleable.RingProgress_ringProgress, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        float circleWidth = mRingOuterRadius * 2;
        float circleOffsetX = (width - circleWidth) / 2;
        float circleOffsetY = (height - circleWidth) / 2;
        // The arc rect is inset by half the stroke width, so the stroke stays inside the outer
        // radius. For example, a 200 x 200 view with radius 100 and width 10 gives the rect 5..195
        // on both axes.
        float ringTopLeftX = circleOffsetX + mRingWidth / 2;
        float ringTopLeftY = circleOffsetY + mRingWidth / 2;
        float ringBottomRightX = circleOffsetX + circleWidth - mRingWidth / 2f;
        float ringBottomRightY = circleOffsetY + circleWidth - mRingWidth / 2f;

        //绘制背景色
        mPaint.setColor(mRingBg);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mRingWidth);
        canvas.drawArc(ringTopLeftX, ringTopLeftY, ringBottomRightX, ringBottomRightY, 0, 360, false, mPaint);

        //绘制进度条
        mPaint.setColor(mRingProgressBg);
        // Round caps reach half a stroke past each end of the arc. Below full progress, the sweep
        // is therefore capped so that one stroke width of the circumference stays free. With a
        // diameter of 200 and a width of 10, the circumference is 628.3 and maxSweep is 618.3 /
        // 628.3 * 360, about 354.3 degrees. The circumference uses the outer diameter.
        float sweep = mProgress * 360;
        float totalCirclePerimeter = (float) (circleWidth * Math.PI);
        float rectOffset = mRingWidth;
        float maxSweep;
        if (mProgress >= 1) {
            maxSweep = sweep;
        } else {
            maxSweep = (totalCirclePerimeter - rectOffset) / totalCirclePerimeter * 360f;
            if (sweep > maxSweep) {
                sweep = maxSweep;
            }
        }
        canvas.drawArc(ringTopLeftX, ringTopLeftY, ringBottomRightX, ringBottomRightY, mRingStartAngle, sweep, false, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The radius is filled in only while it is still 0, as half of the smaller measured side.
        // Once set, later measure passes keep it, even if the size changes.
        if (mRingOuterRadius == 0) {
            if (measuredWidth > measuredHeight) {
                mRingOuterRadius = measuredHeight / 2f;
            } else {
                mRingOuterRadius = measuredWidth / 2f;
            }
        }
    }

    /**
     * Values outside 0..1 are clamped, for example 1.3 becomes 1, which draws the full 360
     * degrees. invalidate schedules a redraw with the new sweep.
     */
    public void setProgress(@FloatRange(from = 0, to = 1.0) float progress) {
        if (progress > 1) {
            progress = 1;
        } else if (progress < 0) {
            progress = 0;
        }
        mProgress = progress;
        invalidate();
    }

    public void setRingProgressBackground(@ColorInt int ringProgressBackground) {
        mRingProgressBg = ringProgressBackground;
        invalidate();
    }
}
