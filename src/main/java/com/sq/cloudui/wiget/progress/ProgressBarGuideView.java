/*
 * Draws a horizontal progress bar with a gradient fill, followed by a formatted percentage label
 * to its right. Defaults are set first, then overridden by XML attributes, and then the paints are
 * built from the resulting values. onMeasure sizes the bar from the width spec and the label's
 * width, and onSizeChanged lays out the track and fill rectangles and the gradient shader. onDraw
 * paints the track, the fill and the label in that order, and setProgress accepts 0 to 100 and
 * redraws.
 */
package com.sq.cloudui.wiget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.SystemUtils;

public class ProgressBarGuideView extends View {

    /**
     * Percentage shown, from 0 to 100; it starts at 55 until setProgress changes it.
     */
    private int mProgress = 55;
    private int mWidth;
    private int mHeight;

    private Paint mPaint;
    private Paint mBackgroundPaint;
    private Paint mTxtPaint;

    private RectF mBarRectF;
    private RectF mBackgroundRectF;

    private int mStartColor;
    private int mEndColor;
    private float mTxtSize;
    private int mTxtColor;

    /**
     * Bar length in pixels; it starts at 161dp, but onMeasure replaces it whenever the width spec
     * is EXACTLY or AT_MOST.
     */
    private float mProgressBarWidth;
    private float mProgressBarHeight;
    private int mRadius;
    private float mDistance;
    /**
     * Pattern passed to String.format with mProgress as its single argument, both when measuring
     * and when drawing.
     */
    private String mTxtProgressTip;

    /**
     * Font descent captured in onMeasure and subtracted from the height, so the text baseline sits
     * where descenders end at the bottom edge.
     */
    private float mDescent;
    private int mBarBackgroundColor;

    public ProgressBarGuideView(Context context) {
        this(context, null);
    }

    public ProgressBarGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults must be set before the attributes are read, because each getter falls back to
        // the current field value.
        setDefaultValue(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarGuideView);
        mStartColor = typedArray.getColor(R.styleable.ProgressBarGuideView_progress_startColor, mStartColor);
        mEndColor = typedArray.getColor(R.styleable.ProgressBarGuideView_progress_endColor, mEndColor);
        // Checked with hasValue so that the sp-based default is kept when the attribute is absent.
        if (typedArray.hasValue(R.styleable.ProgressBarGuideView_progress_textSize)) {
            mTxtSize = typedArray.getDimension(R.styleable.ProgressBarGuideView_progress_textSize, mTxtSize);
        }
        mTxtColor = typedArray.getColor(R.styleable.ProgressBarGuideView_progress_textColor, mTxtColor);

        mRadius = typedArray.getDimensionPixelSize(R.styleable.ProgressBarGuideView_progress_radius, mRadius);
        mDistance = typedArray.getDimension(R.styleable.ProgressBarGuideView_progress_distance, mDistance);
        // keep the default tip when the attribute is not set
        String tipText = typedArray.getString(R.styleable.ProgressBarGuideView_progress_tipText);
        if (!TextUtils.isEmpty(tipText)) {
            // Appends a %s slot for the progress and an escaped literal percent sign, so a tip of
            // "Done " with progress 55 formats to "Done 55%".
            mTxtProgressTip = tipText + "%s%%";
        }

        typedArray.recycle();
        // Paints are created after attribute parsing so that they pick up the final text size and
        // colours.
        init();

    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBarRectF = new RectF();
        mBackgroundRectF = new RectF();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(mBarBackgroundColor);

        mTxtPaint = new Paint();
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setTextSize(mTxtSize);
        mTxtPaint.setTextAlign(Paint.Align.LEFT);
        mTxtPaint.setColor(mTxtColor);
    }

    private void setDefaultValue(Context context) {
        mStartColor = Color.parseColor("#ff007AFF");
        mEndColor = Color.parseColor("#FF8C66");
        // 9sp is converted to pixels with the display's font scaling.
        mTxtSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0F, getResources().getDisplayMetrics());
        mTxtColor = Color.parseColor("#FF7632");

        mProgressBarWidth = SystemUtils.dp2px(context, 161.0F);
        mProgressBarHeight = SystemUtils.dp2px(context, 2.0F);
        mRadius = SystemUtils.dp2px(context, 1.0F);
        mDistance = SystemUtils.dp2px(context, 6.0F);

        mBarBackgroundColor = Color.parseColor("#F5F5F5");

        mTxtProgressTip = getContext().getString(R.string.bp_ui_pbg_view_progress_tip);
    }

    @Override
    public void onDraw(Canvas canvas) {
        mBackgroundPaint.setColor(mBarBackgroundColor);
        // The track is drawn first so that the fill covers it.
        canvas.drawRoundRect(mBackgroundRectF, mRadius, mRadius, mBackgroundPaint);

        // At zero progress the fill is skipped entirely, leaving only the track.
        if (mProgress > 0) {
            float top = (mHeight - mProgressBarHeight) / 2.f;
            // Fill width is the progress fraction of the bar length; for example, 55 of 161dp
            // gives about 88.6dp. top centres the bar vertically.
            float right = ((float) mProgress / 100) * mProgressBarWidth;
            mBarRectF.set(0, top, right, mHeight - top);
            canvas.drawRoundRect(mBarRectF, mRadius, mRadius, mPaint);
        }

        mBackgroundPaint.setColor(mTxtColor);
        // The label starts mDistance past the bar's end.
        canvas.drawText(String.format(mTxtProgressTip, mProgress), mProgressBarWidth + mDistance, mHeight - mDescent, mTxtPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
        float txtHeight = fontMetrics.descent - fontMetrics.ascent;
        mDescent = fontMetrics.descent;
        // The label is measured with the progress current at measure time, so the view's width
        // follows that text.
        float txtWidth = mTxtPaint.measureText(String.format(mTxtProgressTip, mProgress));
        int w = 0;

        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // Under EXACTLY the given size becomes the bar length and the gap and label are added
        // beyond it. Under AT_MOST the whole size is used and the bar gets what remains after the
        // gap and label. Otherwise the default bar length is kept.
        if (mode == MeasureSpec.EXACTLY) {
            mProgressBarWidth = size;
            w = (int) (mProgressBarWidth + mDistance + txtWidth);
        } else if (mode == MeasureSpec.AT_MOST) {
            w = size;
            mProgressBarWidth = w - mDistance - txtWidth;
        } else {
            w = (int) (mProgressBarWidth + mDistance + txtWidth);
        }

        // Height fits whichever is taller, the bar or the text line.
        setMeasuredDimension(w, (int) (Math.max(mProgressBarHeight, txtHeight)));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        float top = (mHeight - mProgressBarHeight) / 2.f;
        mBackgroundRectF.set(0, top, mProgressBarWidth, mHeight - top);

        float right = ((float) mProgress / 100) * mProgressBarWidth;
        mBarRectF.set(0, top, right, mHeight - top);
        // The gradient runs from the left edge to the fill end computed here, so the start and end
        // colours sit at the fill's ends for the progress at this size.
        mPaint.setShader(new LinearGradient(0, mHeight / 2.f, right, mHeight / 2.f,
                mStartColor, mEndColor, Shader.TileMode.CLAMP));

    }

    /**
     * 设置进度
     *
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored without notice. Only invalidate is called, so
        // measurement is not repeated.
        if (progress >= 0 && progress <= 100) {
            mProgress = progress;
            invalidate();
        }
    }
}
