/*
 * Implements a full-screen loading overlay: it inflates a subclass layout into itself, drives a
 * timed progress animation that reports percentages to subclass hooks, and fades itself out when
 * loading ends. Control runs from startLoading to the private onStartLoading, which shows the
 * view, calls notifyStartLoading and starts the progress animator. In fast-launch mode the
 * animator pauses at 99% until onFinishLoading marks the stream as started and resumes it, after
 * which it jumps to 100%. finishLoading (also reached from back) starts an alpha fade whose end
 * hides the view, calls notifyEndLoading and sends a message to mHandler. The two atomic flags are
 * shared between those public calls and the animator's update listener.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 程序一启动时，客户自定义游戏的加载控件的基类.
 */
public abstract class BaseStartLoadingView extends FrameLayout {
    /**
     * Receives message 5013 once the fade-out ends; while null, no message is sent.
     */
    public Handler mHandler;
    /**
     * Replaced in initView by the runtime class's simple name, so subclass logs carry their own
     * name.
     */
    private String TAG = "BaseStartLoadingView";
    /**
     * Recreated on every startProgressAnimation call and counts from 0 up to mProgressMaxMillis.
     */
    private ValueAnimator mProgressAnimator;
    private boolean mIsLoading;
    /**
     * Top value of the progress animator. Its run time is this minus 200, so 2000 gives an 1800 ms
     * animation. A value below 200 gives a negative duration, which ValueAnimator rejects with an
     * exception.
     */
    private int mProgressMaxMillis = 2000;
    /**
     * Length in ms of the alpha fade run by stopLoadingAnimation.
     */
    private int mStopDuration = 100;
    /**
     * When true, progress holds at 99% until the stream starts. When false, startLoading begins
     * the fade-out right away.
     */
    private boolean mFastLaunch = true;
    //进度条循环频率, 100毫秒
    private final int PROGRESS_TIMESTAMP = 100;
    /**
     * Set by onFinishLoading and cleared by startLoading. The update listener reads it to choose
     * between pausing at 99% and jumping to 100%.
     */
    private volatile AtomicBoolean mPlayerIsStreaming = new AtomicBoolean(false);
    /**
     * Records that the animator is paused at 99%, so it is paused only once. onFinishLoading and
     * onError clear it.
     */
    private volatile AtomicBoolean mPaused = new AtomicBoolean(false);
    /**
     * Throttle timestamp compared with uptime. It is only ever 0, so progress is reported once
     * uptime exceeds 100 ms.
     */
    private long mLastProgressTime;

    public BaseStartLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public BaseStartLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseStartLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView calls the abstract getLayoutResId and findViews while the subclass is still
        // being constructed. Subclass fields assigned in findViews must therefore have no
        // initializers, or those initializers would run afterwards and overwrite them.
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseStartLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Same setup as the three-argument constructor, for callers that also pass a style
        // resource.
        initView(context);
    }

    public static Bitmap blurBP(Context context, Bitmap bitmap, float radios) {
        return Utils.blur(context, bitmap, radios);
    }

    /**
     * 停止加载动画
     */
    private void delayStopAnimation() {
        // Starts the fade straight away; no delay is applied despite the name.
        stopLoadingAnimation();
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        TAG = getClass().getSimpleName();
        setBackgroundResource(getBackgroundResource());
        // Passing this as the root attaches the inflated children directly to this FrameLayout,
        // and the returned root is that same view.
        View root = inflate(context, getLayoutResId(), this);
        findViews(root);
    }

    /**
     * 判断当前progress是否循环
     */
    private boolean isInternalLoopProgress() {
        return SystemClock.uptimeMillis() - mLastProgressTime > PROGRESS_TIMESTAMP;
    }

    /**
     * 进入加载页
     */
    private void onStartLoading() {
        // The view is made visible before the subclass hook runs and before progress starts, so
        // the first progress callback reaches a shown view.
        setVisibility(View.VISIBLE);
        notifyStartLoading();
        startProgressAnimation();
    }

    /**
     * 通过handler发送显示悬浮菜单的消息
     */
    private void showFloatMenu() {
        if (mHandler != null) {
            mHandler.obtainMessage(5013).sendToTarget();
        }
    }

    /**
     * 开始属性动画
     */
    private void startProgressAnimation() {
        mProgressAnimator = ValueAnimator.ofInt(0, mProgressMaxMillis);
        mProgressAnimator.setDuration(mProgressMaxMillis - 200);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(19)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // The animator was built with ofInt, so the value is an Integer; after
                    // unboxing it is widened to float so the division below is not integer
                    // division. For example, 500 of 2000 gives fValue 0.25 and progress 25.
                    float value = (int) animation.getAnimatedValue();
                    float fValue = value / mProgressMaxMillis;
                    int progress = (int) (fValue * 100);
                    if (isInternalLoopProgress()) {
                        // The percentage is reported before the pause check, so 99 is delivered
                        // before the animator stops there.
                        notifyLoadingProgress(fValue, progress);
                        if (isFastLaunch()) {
                            progress = (int) ((value / mProgressMaxMillis) * 100);
                            // Example: value 1980 of 2000 gives progress 99. If the stream has not
                            // started and the animator is not already paused, it stops here until
                            // onFinishLoading resumes it.
                            if (progress >= 99
                                    && !mPlayerIsStreaming.get()
                                    && !mPaused.get()) {
                                mProgressAnimator.pause();
                                mPaused.set(true);
                                return;
                            } else {
                                // Once streaming, the animator jumps to its end. That fires one
                                // more update with fValue 1 and progress 100, and the fValue check
                                // keeps that update from jumping again. setCurrentFraction needs
                                // API 22; on older devices the animation simply runs to its
                                // natural end.
                                if (mPlayerIsStreaming.get() && fValue < 1) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        mProgressAnimator.setCurrentFraction(1);
                                    }
                                    mLastProgressTime = 0;
                                    Log.info(TAG, "onAnimationUpdate==> launched set 100 end ");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the subclass progress hook are printed here rather than
                    // thrown into the animation frame callback.
                    e.printStackTrace();
                }
            }
        });
        mProgressAnimator.start();
    }

    /**
     * 停止加载动画，并加入动画结束监听
     */
    private void stopLoadingAnimation() {
        // The subclass is notified before the fade begins, while the view is still fully opaque.
        notifyStopLoading();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f).setDuration(mStopDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hides the view first, then notifies the subclass, then asks the handler for the
                // float menu.
                setVisibility(GONE);
                notifyEndLoading();
                showFloatMenu();
                // The qualifier is needed: inside the adapter, an unqualified name would resolve
                // to the adapter's onAnimationEnd overloads and not to this view's no-argument
                // method.
                BaseStartLoadingView.this.onAnimationEnd();
            }
        });
        animator.start();
    }

    public void back() {
        try {
            Log.info(TAG, "----- loadingView back -----");
            // Stops the client first, then fades this view out, then reports failure code 5021201
            // with its escaped text and marks the launch as interrupted by the user. Any exception
            // stops the remaining steps and is printed.
            CloudAppClient.stop();
            finishLoading();
            CloudAppClientInternal.callbackFailure(5021201, Utils.escapeString(String.valueOf(5021201), "back"));
            PlayerLauncher.getInstance().userInterrupt();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 通知页面finishLoading
     */
    public void finishLoading() {
        // Clears the flag first, then runs the hook, which marks streaming and resumes a paused
        // animator, and only then starts the fade-out.
        this.mIsLoading = false;
        onFinishLoading();
        delayStopAnimation();
    }

    /***
     * @return 返回loadingView 所在 activity
     */
    public Activity getActivity() {
        Context context = getContext();
        // Walks the wrapper chain until it reaches an Activity. It returns null when the chain
        // ends without one, for example with an application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * @return 返回当前加载布局的LayoutId
     */
    public abstract int getLayoutResId();

    /***
     * @return 可用于作为背景的模糊图片
     */
    public Bitmap getBlurBackgroundBitmap() {
        // Subclasses that hold a blurred image return it; the default has none.
        return null;
    }

    /**
     * @return view的背景资源id
     */
    public int getBackgroundResource() {
        // Read once during construction by initView, so overriding it changes the background the
        // view starts with.
        return R.drawable.streamsdk_loading_background;
    }

    public boolean isFastLaunch() {
        return mFastLaunch;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * findView方法，该方法在inflate布局，加入到layout之中就会启动
     *
     * @param contentView 加入在layout中的view
     */
    public abstract void findViews(View contentView);

    /***
     * 当前view从layout中移除的时候，进行回调，如果需要在view remove从layout的时候做某些定制操作，可以重写此方法
     */
    public void onDetached() {
        // Cancelling stops further progress callbacks. No fade runs and the end hooks are not
        // called.
        this.mIsLoading = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    /***
     * 出错时结束加载并隐藏view
     */
    public void onError(String message) {
        // The message is not used. The view is hidden at once without the fade, and the pause flag
        // is reset for the next run.
        this.mIsLoading = false;
        this.setVisibility(View.GONE);
        // Cancel so the update listener stops firing for a hidden view.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mPaused.set(false);
    }

    /***
     * 广播通知进入了视频流
     */
    @TargetApi(19)
    public void onFinishLoading() {
        // Setting streaming before resuming lets the next update see the flag and jump to 100%.
        // resume has no effect if the animator was not paused.
        mPlayerIsStreaming.set(true);
        mPaused.set(false);
        if (isFastLaunch() && mProgressAnimator != null) {
            mProgressAnimator.resume();
        }
    }

    /**
     * 是否开启快速启动模式
     *
     * @param fastLaunch true 快速启动模式，进度到100后，如果没有完成连接就暂停，连接完成以后继续
     *                   false 非快速启动模式，进度没到100，完成了连接。连接完成也会继续播放，关掉调用finishLoading
     */
    public void setFastLaunch(boolean fastLaunch) {
        // Read by startLoading and by each progress update, so it should be set before
        // startLoading.
        this.mFastLaunch = fastLaunch;
    }

    /***
     * 设置handler，loadingView 将通过handler调用monitor提供的回调或做一些操作
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 设置可以加载的时长
     *
     * @param millis 加载的最大时长
     */
    public void setStartDuration(int millis) {
        // Takes effect the next time a progress animator is created, that is, on the next
        // startLoading.
        this.mProgressMaxMillis = millis;
    }

    /**
     * 设置停止播放的动画时长
     *
     * @param millis 动画的时长
     */
    public void setStopDuration(int millis) {
        this.mStopDuration = millis;
    }

    /**
     * 通知loadingView 开始加载
     */
    public void startLoading() {
        mIsLoading = true;
        // Clears any streaming state left from a previous run before the new animation starts.
        mPlayerIsStreaming.set(false);
        onStartLoading();
        // Outside fast-launch mode, the fade-out begins immediately after start. It lasts
        // mStopDuration ms and ends with the view gone.
        if (!isFastLaunch()) {
            delayStopAnimation();
        }
    }

    /***
     * 需要实现通知SDK 加载loadingView 已经开始
     */
    public abstract void notifyStartLoading();

    /***
     * 需要实现更新加载进度，提供会被定时调用
     *
     * @param fValue 0-1的表示百分比的浮点值
     * @param progress 表示百分比的整数值 （比如 20% -> 20）
     */
    public abstract void notifyLoadingProgress(float fValue, int progress);

    /***
     * 通知SDK 加载备开始的动画已经结束
     */
    public abstract void notifyStopLoading();

    /***
     * 通知loading的动画播放完，开始播放真正的view
     */
    public abstract void notifyEndLoading();
}
