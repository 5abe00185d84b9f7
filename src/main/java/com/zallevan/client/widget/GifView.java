/*
 * Plays a GIF decoded with android.graphics.Movie, scaled down to fit the measure constraints and
 * centred in the view. onMeasure works out one scale factor and the measured size, and onLayout
 * turns these into the frame's top-left offset. Each onDraw maps the uptime elapsed since
 * movieStart onto a position in the looping movie, draws that frame and, while visible and not
 * paused, requests the next animation frame. The visibility callbacks update isVisible, which
 * stops or resumes this redraw loop. pause and play freeze the stored position and resume from it
 * by shifting movieStart.
 */
package com.zallevan.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.sdk.cloudgame.R;

/**
 * 展示GIF
 */

public class GifView extends View {
    /**
     * Holds -1 when the gif attribute is absent, and then no movie is decoded.
     */
    private int movieMovieResourceId = 0;  //gif的id
    private Movie movie = null;           //gif的实例
    private long movieStart = 0;          //起始时间
    private int currentAnimationTime = 0;  //当前动画作用时间
    private float movieLeft = 0.0f;        //画出的gif左上角x坐标
    private float movieTop = 0.0f;         //画出的gif左上角y坐标
    private float movieScale = 0.0f;       //缩放比例
    private int movieMeasuredMovieWidth = 0;   //gif缩放后的宽
    private int movieMeasuredMovieHeight = 0;  //gif缩放后的高


    /**
     * Volatile so that a value written on one thread is read by onDraw.
     */
    private volatile boolean isPaused = false;    //是否暂停
    private boolean isVisible = true;

    /**
     * Loop length used when Movie.duration() reports 0.
     */
    private final long DEFAULT_MOVIE_VIEW_DURATION = 2000;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setViewAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Draws the movie frame
     */
    private void drawMovieFrame(Canvas canvas) {
        // setTime chooses which frame the next draw renders.
        movie.setTime(currentAnimationTime);
        canvas.save();
        canvas.scale(movieScale, movieScale);
        // Because the canvas is scaled, the offsets are divided by the scale so the frame lands at
        // movieLeft and movieTop in view pixels. For example, 30 / 0.5 = 60 scaled units, which is
        // 30 on screen.
        movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
        canvas.restore();
    }

    private void invalidateView() {
        if (isVisible) {
            // onDraw is what requests each next frame, so skipping this while hidden stops the
            // loop until a visibility callback restarts it.
            postInvalidateOnAnimation();
        }
    }

    /**
     * 设置 view 的一些属性
     */
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The GIF frames are drawn on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Attributes that are not given in XML fall back to the Widget_GifView style.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget_GifView);
        movieMovieResourceId = array.getResourceId(R.styleable.GifView_gif, -1);
        isPaused = array.getBoolean(R.styleable.GifView_paused, false);
        array.recycle();

        if (movieMovieResourceId != -1) {
            // Decoded once here. If no resource is given, movie stays null: onDraw draws nothing
            // and onMeasure uses the suggested minimum size.
            movie = Movie.decodeStream(getResources().openRawResource(movieMovieResourceId));
        }


    }

    /**
     * Calculates the current position in the animation.
     */
    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        // 如果第一帧，记录起始时间
        if (movieStart == 0) {
            // Zero marks the first frame; play also rewrites this value.
            movieStart = now;
        }
        long dur = movie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIE_VIEW_DURATION;
        }

        // The modulo makes the animation loop. For example, 5300 ms elapsed with dur 2000 gives
        // 1300.
        currentAnimationTime = (int) ((now - movieStart) % dur);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (movie != null) {
            if (!isPaused) {
                // 更新动画时间
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView(); //通过invaildateView通知系统进行重绘
            } else {
                // While paused, the stored frame is redrawn without scheduling another.
                drawMovieFrame(canvas);  //重绘
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the frame. For example, a width of 300 with a measured width of 200 gives left =
        // 50.
        movieLeft = (getWidth() - movieMeasuredMovieWidth) / 2.0f;   //gif的左上角x坐标
        movieTop = (getHeight() - movieMeasuredMovieHeight) / 2.0f;  //gif的左上角y坐标

        isVisible = getVisibility() == VISIBLE;
    }

    /**
     * 计算宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            float scaleW = 1f, scaleH = 1f;
            // An UNSPECIFIED mode imposes no limit. The scale only ever shrinks the GIF and never
            // enlarges it.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }

            // The tighter axis decides the scale. For example, a 400x200 movie with 200x200 limits
            // gives scaleW = 2 and scaleH = 1, so movieScale = 0.5 and the measured size is
            // 200x100.
            movieScale = 1.0f / Math.max(scaleW, scaleH);
            movieMeasuredMovieWidth = (int) (movieWidth * movieScale);
            movieMeasuredMovieHeight = (int) (movieHeight * movieScale);

            setMeasuredDimension(movieMeasuredMovieWidth, movieMeasuredMovieHeight);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the redraw loop.
        isVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    /**
     * Pauses the animation of the GIF
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            invalidate();
        }
    }

    /**
     * Plays the animation of the GIF
     */
    public void play() {
        if (isPaused) {
            isPaused = false;

            // Shifts the start so that the elapsed time equals the frozen position. For example,
            // paused at 1300 with now = 10000 gives a start of 8700, so the next frame continues
            // at 1300.
            movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
            invalidate();
        }
    }

    public void setGif(int resId) {
        // A value of -1 is ignored. requestLayout is needed because the new GIF's size can change
        // the measured dimensions, and movieStart is kept, so playback continues from the current
        // elapsed time.
        if (resId != -1) {
            movie = Movie.decodeStream(getResources().openRawResource(resId));
            requestLayout();
            invalidate();
        }
    }
}
