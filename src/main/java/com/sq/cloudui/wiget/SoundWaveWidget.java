/*
 * Draws a row of rounded bars that swell and shrink in a looping wave to show voice playback.
 * onMeasure lays the bars out to fit the measured width and creates the ValueAnimator once, and
 * each animator tick runs WaveAnimatorListener, which changes the bar heights and calls invalidate
 * so that onDraw repaints them with alpha fading towards both ends. start() can be called before
 * measuring: it sets a flag, and initAnimator starts playback once the animator exists. stop()
 * ends the animator and detaches the listener, and the next start() rebuilds the bars and
 * reattaches it.
 */
package com.sq.cloudui.wiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放进度的语音波形图动画控件
 */
public class SoundWaveWidget extends View {
    private static final String TAG = "SoundWaveWidget";
    private int mWaveItemWidth = 20; // Item宽度
    private int mWaveItemHeight; // Item高度
    private int mWaveItemSpace = 20; // 间隔
    private int mRectFMinHeight; // 每个RectF的最小高度
    /**
     * Read from soundViewAutoPlay; when true, attaching to a window calls start().
     */
    private boolean mIsAutoPlay; // 是否可自动播放、
    private final Paint paint = new Paint();
    private ValueAnimator mValueAnimator; // 动画发生器
    private WaveAnimatorListener mWaveAnimatorListener;
    private List<Item> mItemList = new ArrayList<>(); // 每个波形item（矩形）
    /**
     * Height change applied to each edge of a bar per step, set to one twentieth of the measured
     * height, so a bar's height changes by a tenth of the view height per step.
     */
    private float mDistance;
    private boolean mIsStop = false;
    private int mWaveItemColor; // Item颜色
    private boolean mNeedExecuteStart; // 是否需要执行动画开始（当他在未得到测量长度而没有创建valueAnimator时就需要执行）

    public SoundWaveWidget(Context context) {
        this(context, null);
    }

    public SoundWaveWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context, attrs);
    }

    /**
     * 接收属性
     */
    private void initWidget(Context context, @Nullable AttributeSet attrs) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoundView);
            mWaveItemSpace = typedArray.getDimensionPixelSize(R.styleable.SoundView_soundViewItemSpace, SizeUtil.dp2px(getContext(), 4));
            mWaveItemWidth = typedArray.getDimensionPixelOffset(R.styleable.SoundView_soundViewItemWidth, SizeUtil.dp2px(context, 3));
            mWaveItemHeight = typedArray.getDimensionPixelOffset(R.styleable.SoundView_soundViewItemHeight, SizeUtil.dp2px(context, 16));
            mWaveItemColor = typedArray.getColor(R.styleable.SoundView_soundViewItemColor, Color.GRAY);
            mIsAutoPlay = typedArray.getBoolean(R.styleable.SoundView_soundViewAutoPlay, false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建每个矩形集合
     */
    private void computeGenWaveRectList() {
        mItemList.clear();
        int width = getMeasuredWidth(); // 总宽度
        int height = getMeasuredHeight(); // 总高度
        // Fits as many bar-plus-gap slots as possible after one leading gap; for example width
        // 300, bar 10 and gap 20 give (300-20)/30 = 9 bars.
        int numCount = (width - mWaveItemSpace) / (mWaveItemWidth + mWaveItemSpace); //总共can装的下的个数
        // Centres the row: those 9 bars use 9*10+9*20-20 = 250 px, so the first bar starts at
        // (300-250)/2 = 25.
        float itemLeftMargin = (width - (numCount * mWaveItemWidth + numCount * mWaveItemSpace - mWaveItemSpace)) / 2f; // 动态计算空白距离
        for (int i = 0; i < numCount; ++i) {
            // Every bar starts at the minimum height, centred vertically, and is marked as
            // growing.
            RectF rf = new RectF(
                    itemLeftMargin,// 左
                    height / 2 - mRectFMinHeight / 2, // 上
                    itemLeftMargin + mWaveItemWidth,  // 右
                    height / 2 - mRectFMinHeight / 2 + mRectFMinHeight // 下
            );
            Item item = new Item(rf, true);
            mItemList.add(item);
            itemLeftMargin = rf.right + mWaveItemSpace;
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimator() {
        // The animator is built only once, so its range and duration keep the bar count from the
        // first measure that produced any bars.
        if (mValueAnimator != null) {
            return;
        }
        int size = mItemList.size();
        if (size == 0) {
            return;
        }
        mValueAnimator = ValueAnimator.ofInt(0, size);
        // Each whole animated value lasts 100 ms, so one cycle over 10 bars takes 1 second and
        // then repeats without end.
        mValueAnimator.setDuration(size * 100L); // 每个item 100毫秒
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setInterpolator(new LinearInterpolator()); // 线性插值器
        mWaveAnimatorListener = new WaveAnimatorListener();
        mValueAnimator.addUpdateListener(mWaveAnimatorListener);
        // Carries out a start() request that arrived before the animator existed.
        if(mNeedExecuteStart){
            start();
        }
    }

    /**
     * 重置画笔等绘制资源
     */
    private void resetDrawResource() {
        // Runs on every draw so the paint always has the current color and a fresh alpha.
        paint.reset();// 重置
        paint.setColor(mWaveItemColor); // 画笔颜色
        paint.setAntiAlias(true); // 消除锯齿
        paint.setDither(true); // 防抖
        paint.setStyle(Paint.Style.FILL); // 实心
        paint.setStrokeJoin(Paint.Join.ROUND); //让交汇处是圆角
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        if (mIsAutoPlay) {
            // Before the first measure the animator does not exist yet, so this only marks the
            // start as pending.
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        // Stops the animation and detaches its listener when the view leaves the window.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 进行画图,canvas负责画图，paint负责颜色，RectF 确定大小 rx ry 确定圆角
        resetDrawResource();
        int listSize = mItemList.size();
        float center = listSize / 2f; // 中间值
        float radio = mWaveItemWidth / 2f;
        for (int i = 0; i < listSize; ++i) {
            Item item = mItemList.get(i);
            // Alpha rises to full at the middle and falls towards both ends; with 10 bars (center
            // 5), bar 0 gets 51, bars 4 and 5 get 255, and bar 9 gets 51.
            if (i < center) {
                paint.setAlpha((int) ((i + 1) * 255 / center));
            } else {
                paint.setAlpha((int) ((listSize - i) * 255 / center));
            }
            canvas.drawRoundRect(item.rectF, radio, radio, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // A wrap_content width fits 12 bars; for example bar 3 px and gap 4 px give 12*7-4 = 80
        // px.
        if (widthMode == MeasureSpec.AT_MOST) { // 默认
            widthSize = 12 * (mWaveItemWidth + mWaveItemSpace) - mWaveItemSpace;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = mWaveItemHeight * 2;
        }
        setMeasuredDimension(widthSize, heightSize);

        // These values depend on the measured size, so they are set after setMeasuredDimension and
        // before the bars are rebuilt.
        mRectFMinHeight = mWaveItemHeight / 2; // 每个Item的最小高度
        mDistance = (getMeasuredHeight() / 10f) / 2f;
        // Each measure pass rebuilds every bar at minimum height, which resets any heights reached
        // by the animation.
        computeGenWaveRectList();
        initAnimator();
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // Pause or resume only on a real change, and only once an animator exists.
        if (oldVisibility == visibility) {
            return;
        }
        if (mValueAnimator == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            mValueAnimator.resume(); // 继续
        } else {
            mValueAnimator.pause(); // 暂停
        }
    }

    /**
     * 启动动画
     */
    public void start() {
        if (mValueAnimator == null) {
            mNeedExecuteStart = true;
            return;
        }
        // After stop() the listener was removed and the bars may be mid-wave, so the bars are
        // rebuilt and the listener is reset and reattached before restarting.
        if (mIsStop) {
            computeGenWaveRectList(); // 重新生成矩形
            mWaveAnimatorListener.reset();
            mValueAnimator.addUpdateListener(mWaveAnimatorListener);
            mIsStop = false;
        }
        mValueAnimator.start();
        mNeedExecuteStart = false;
    }

    /**
     * 停止动画
     */
    public void stop() {
        // Set even when no animator exists yet, so the later start() also goes through the rebuild
        // path.
        mIsStop = true;
        if (mValueAnimator == null) {
            return;
        }
        mValueAnimator.end();
        mValueAnimator.removeUpdateListener(mWaveAnimatorListener);
    }

    /**
     * 每个波形图
     */
    private static class Item {
        private RectF rectF;
        /**
         * True while the bar is growing; it flips at the view height and at the minimum height.
         */
        private boolean isAddMode; // 是否为放大阶段

        public Item(RectF rectF, boolean isAddMode) {
            this.rectF = rectF;
            this.isAddMode = isAddMode;
        }
    }

    /**
     * 语音波形监听器
     */
    private class WaveAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * The last animated value handled; ticks that repeat it are skipped, so the bars change
         * only once per whole value.
         */
        private int mAniValue = -1; // 以此控制填充动画
        /**
         * Once it is set, every bar moves on every new value until reset() clears it.
         */
        private boolean mIsFillMode = false; //填充阶段为true;

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            if (mAniValue == value) {
                //去掉重复
                return;
            }
            mAniValue = value;
            int listSize = mItemList.size(); // 列表尺寸
            if (listSize == 0) {
                return;
            }
            int midIndexTemp = value % listSize; // 结果
            // A non-zero value that divides evenly maps to the full count; for 10 bars, value 10
            // gives 10 rather than 0, which makes startWave 1 and turns fill mode on.
            int midIndex = (midIndexTemp == 0 && value != 0) ? listSize : midIndexTemp; //对于边界的纠正，非零值整除时取列表长度
            float startWave = midIndex / (float) listSize;
            if (startWave >= 1) {
                mIsFillMode = true;
            }
            if (mIsFillMode) {
                startWave = 1;
            }
            int startI = 0;
            if (!mIsFillMode) {
                // Outside fill mode only a middle band [startI, listSize - startI) moves. With 10
                // bars and value 4, startWave is 0.4, startI is (10*0.6)/2 = 3, and bars 3 to 6
                // change.
                startI = (int) ((listSize * (1 - startWave)) / 2f);
                listSize = listSize - startI;
                // When the band is empty, for example value 0 with 10 bars (startI 5, end 5), it
                // is widened to the single bar at index 4.
                if (startI == listSize) {
                    startI -= 1;//反转特殊边界
                }
                if (startI < 0) {
                    startI = 0;//限制边界
                }
            }

            int viewHeight = getMeasuredHeight();

            int i = startI;

            for (; i < listSize; ++i) {
                Item item = mItemList.get(i);
                RectF rectF = item.rectF;
                float itemHeight = rectF.height();
                if (item.isAddMode) {
                    // A growing bar switches to shrinking once it reaches the view height, and a
                    // shrinking bar switches back at the minimum height; the switch is checked
                    // before this step's move.
                    if (itemHeight >= viewHeight) {
                        item.isAddMode = false;
                    }
                } else {
                    if (itemHeight <= mRectFMinHeight) {
                        item.isAddMode = true;
                    }
                }
                if (item.isAddMode) {
                    //放大
                    rectF.top -= mDistance;
                    rectF.bottom += mDistance;
                } else {
                    //缩小
                    rectF.top += mDistance;
                    rectF.bottom -= mDistance;
                }
            }

            Log.d(TAG, "onAnimationUpdate" + mAniValue + ", " + startWave);
            // The last seen value is cleared at the end of each cycle, so a later tick with the
            // same value is not skipped as a duplicate.
            if (mAniValue == mItemList.size()) {
                mAniValue = -1;
            }
            invalidate();

        }

        /**
         * 重置动画
         */
        public void reset() {
            // Also clears fill mode, so the wave again spreads out from the centre after a
            // restart.
            mAniValue = -1;
            mIsFillMode = false;
        }
    }

}
