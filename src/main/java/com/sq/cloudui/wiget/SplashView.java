/*
 * Builds a full-screen splash overlay on an Activity's window decor view, with a background layer,
 * a center image and a cover image set from resource ids or from Uris loaded through Glide.
 * Callers go through with(activity), which creates the view and returns a SplashSettingWith
 * builder whose setters forward to the view. apply() adds the view to the decor view, starts the
 * optional countdown and fires the start listener. The countdown runs in
 * InnerSplashCountDownTimer, which reads and decrements the view's mCountDownSeconds and calls
 * back when it finishes. Removal, either by clearAllSplashView or by the delayed task from
 * applyAutoDismiss, goes through removeSplashView, which detaches the view, cancels its timer and
 * notifies the dismiss listener.
 */
package com.sq.cloudui.wiget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.saas.SaasAssistant;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页的实现View.
 * 支持定制：  (图片可使用资源id或 Uri 方式设置)
 * 背景：可以是图片
 * 中心图片
 * 遮盖图片
 */
public class SplashView extends BaseWidgetView {
    private ImageView mIvSplashCenter;
    private View mViewSplashBg;
    private ImageView mIvSplashCover;
    /**
     * Created by setCountDownTimer and started only in apply(); it stays null when no countdown
     * was configured, and removeSplashView cancels it.
     */
    private InnerSplashCountDownTimer mSplashCountDownTimer;
    /**
     * Seconds left in the countdown. setCountDownTimer sets it, the timer's constructor reads it
     * once for the total duration, and each tick then decrements it.
     */
    private int mCountDownSeconds;
    private OnSplashCountDownFinishListener mOnSplashCountDownFinishListener;
    private OnSplashViewDismissListener mOnSplashViewDismissListener;

    public SplashView(@NonNull Context context) {
        super(context);
    }

    public SplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(@NonNull Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashView(@NonNull Context context, @Nullable AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 清除页面所有SplashView
     *
     */
    public static void clearAllSplashView(Activity activity) {
        // Exceptions here, such as a failed cast of the decor view, are printed and swallowed, so
        // callers get no exception.
        try {
            // This is the same decor view that SplashSettingWith.apply() adds splash views to, and
            // only its direct children are searched.
            final ViewGroup contentLayout = (ViewGroup) activity.getWindow().getDecorView();
            if (contentLayout.isInLayout()) {
                //如果此时正在布局中, 加入主线程队列中等布局完成再清除
                contentLayout.post(() -> clearAllSplashViewInternal(contentLayout));
            } else {
                //正常布局则直接清除
                clearAllSplashViewInternal(contentLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除页面所有SplashView
     *
     */
    private static void clearAllSplashViewInternal(ViewGroup contentLayout) {
        // Matches are collected first and removed in a second pass, because removing while
        // indexing children would shift later children down and skip the one after each removed
        // view.
        List<SplashView> splashViews = new ArrayList<>();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            final View view = contentLayout.getChildAt(i);
            if (view instanceof SplashView) {
                splashViews.add((SplashView) view);
            }
        }
        for (SplashView splashView : splashViews) {
            removeSplashView(contentLayout, splashView);
        }
    }

    /**
     * 移除这个splashView
     *
     */
    private static void removeSplashView(ViewGroup mContentLayout, SplashView splashView) {
        // The view is detached first, and then the countdown is cancelled so its finish callback
        // is not delivered for a removed view. The dismiss listener is therefore called with a
        // view that already has no parent.
        mContentLayout.removeView(splashView);
        if (splashView.mSplashCountDownTimer != null) {
            splashView.mSplashCountDownTimer.cancel();
        }
        if (splashView.mOnSplashViewDismissListener != null) {
            splashView.mOnSplashViewDismissListener.onSplashViewDismiss(splashView);
        }
    }

    /**
     * Nothing is added to the window until apply() or applyAutoDismiss() is called on the returned
     * builder.
     */
    public static SplashSettingWith with(Activity activity) {
        return new SplashSettingWith(activity);
    }

    @Override
    protected void findViews(View rootView) {
        //消费点击事件, 不传递给下层
        setOnClickListener(v -> {

        });
        mViewSplashBg = findViewById(R.id.bp_iv_splash_bg);
        mIvSplashCenter = findViewById(R.id.bp_iv_splash_center);
        mIvSplashCover = findViewById(R.id.bp_iv_splash_cover);

        TextView tvBrandAppName = findViewById(R.id.tv_brand_app_name);
        SystemUtils.applyAppIcon(findViewById(R.id.iv_brand_app_icon));
        SystemUtils.applyAppName(tvBrandAppName);
        // The experience marker and the brand container are visible only when
        // SaasAssistant.isEnable() returns false. setHideBottomBrand can later hide the container
        // but cannot show it again.
        findViewById(R.id.bp_iv_splash_experience).setVisibility(SaasAssistant.isEnable() ? View.GONE : View.VISIBLE);
        findViewById(R.id.bp_brand_tag_container).setVisibility(SaasAssistant.isEnable() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_spashview_layout;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * 设置 背景层的背景图片
     *
     */
    public SplashView setBgLayerBackgroundImage(@DrawableRes int resId) {
        mViewSplashBg.setBackgroundResource(resId);
        return this;
    }

    /**
     * 设置 背景层的背景图片
     *
     */
    public SplashView setBgLayerBackgroundImage(Uri uri) {
        // The request is bound to this view through Glide.with(View). The loaded drawable becomes
        // the layer's background, and onLoadCleared does nothing, so the last background stays in
        // place.
        Glide.with(this)
                .load(uri)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mViewSplashBg.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        return this;
    }


    /**
     * 设置中心图片
     *
     */
    public void setCenterImage(@DrawableRes int resId) {
        mIvSplashCenter.setImageResource(resId);
    }

    /**
     * 设置中心图片
     *
     */
    public void setCenterImage(Uri uri) {
        Glide.with(this)
                .load(uri)
                .into(mIvSplashCenter);
    }

    /**
     * 设置遮盖图片
     *
     */
    public void setCoverImage(@DrawableRes int resId) {
        mIvSplashCover.setImageResource(resId);
    }

    /**
     * 设置遮盖图片
     *
     */
    public void setCoverImage(Uri uri) {
        Glide.with(this)
                .load(uri)
                .into(mIvSplashCover);
    }

    /**
     * 更新倒计时秒数的显示
     *
     */
    public void updateCountDownSecondText(int leftSec) {
        //默认啥都不做, 子类可以继承或自定义实现
    }

    /**
     * 设置是否隐藏底部品牌的展示
     *
     */
    protected void setHideBottomBrand(boolean hideBottomBrand) {
        // Only true has an effect; false leaves whatever visibility findViews chose based on
        // SaasAssistant.
        if (hideBottomBrand) {
            findViewById(R.id.bp_brand_tag_container).setVisibility(View.GONE);
        }
    }

    /**
     * 设置启动遮罩的消失监听
     *
     */
    private void setOnSplashViewDismissListener(OnSplashViewDismissListener onSplashViewDismissListener) {
        mOnSplashViewDismissListener = onSplashViewDismissListener;
    }

    /**
     * 设置启动页的倒计时 跟 倒计时完成的回调
     *
     * @param seconds                       倒计时秒数
     * @param onSplashCountDownFinishListener 倒计时完成的回调
     */
    private void setCountDownTimer(int seconds, OnSplashCountDownFinishListener onSplashCountDownFinishListener) {
        // This must run before apply(), because the timer built below reads mCountDownSeconds for
        // its total duration and apply() starts it only when that value is above zero.
        mCountDownSeconds = seconds;
        mOnSplashCountDownFinishListener = onSplashCountDownFinishListener;
        // Any earlier timer is cancelled so that two countdowns never run against the same
        // counter.
        if (mSplashCountDownTimer != null) {
            mSplashCountDownTimer.cancel();
        }
        // Shows the starting value at once; the timer's ticks then pass the values that follow.
        updateCountDownSecondText(seconds);
        mSplashCountDownTimer = new InnerSplashCountDownTimer(this);
    }

    /**
     * 倒计时完成的回调
     */
    public interface OnSplashCountDownFinishListener {
        void onSplashCountDownFinish(SplashView splashView);
    }

    /**
     * 启动页开始展示的回调
     */
    public interface OnSplashViewStartListener {
        void onSplashViewStart(SplashView splashView);
    }

    public interface OnSplashViewDismissListener {
        void onSplashViewDismiss(SplashView splashView);
    }

    /**
     * 启动页的配置构建者
     */
    public static class SplashSettingWith {
        private Activity mActivity;
        private SplashView mSplashView;
        private ViewGroup mContentLayout;
        private int mCountDownSeconds;
        private OnSplashViewStartListener mOnSplashViewStartListener;

        public SplashSettingWith(Activity activity) {
            mActivity = activity;
            // The SplashView is created in the constructor, so every builder setter configures it
            // before it is attached.
            mSplashView = new SplashView(activity);
            mContentLayout = (ViewGroup) activity.getWindow().getDecorView();
        }

        /**
         * 设置启动页自身的背景图片
         *
         */
        public SplashSettingWith setBgLayerBackgroundImage(@DrawableRes int resId) {
            // Unlike the Uri overload, this sets the SplashView's own background and not the
            // background layer view.
            mSplashView.setBackgroundResource(resId);
            return this;
        }

        /**
         * 设置 背景层的背景图片
         *
         */
        public SplashSettingWith setBgLayerBackgroundImage(Uri uri) {
            mSplashView.setBgLayerBackgroundImage(uri);
            return this;
        }

        /**
         * 设置是否隐藏底部品牌的展示
         *
         */
        public SplashSettingWith setHideBottomBrand(boolean hideBottomBrand) {
            mSplashView.setHideBottomBrand(hideBottomBrand);
            return this;
        }

        /**
         * 设置中心图片
         *
         */
        public SplashSettingWith setCenterImage(@DrawableRes int resId) {
            mSplashView.setCenterImage(resId);
            return this;
        }

        /**
         * 设置中心图片
         *
         */
        public SplashSettingWith setCenterImage(Uri uri) {
            mSplashView.setCenterImage(uri);
            return this;
        }

        /**
         * 设置遮盖图片
         *
         */
        public SplashSettingWith setCoverImage(@DrawableRes int resId) {
            mSplashView.setCoverImage(resId);
            return this;
        }

        /**
         * 设置遮盖图片
         *
         */
        public SplashSettingWith setCoverImage(Uri uri) {
            mSplashView.setCoverImage(uri);
            return this;
        }

        /**
         * 设置启动页 倒计时的秒数 跟 倒计时完成的回调
         *
         * @param seconds                       倒计时秒数
         * @param onSplashCountDownFinishListener 倒计时完成的回调
         */
        public SplashSettingWith setCountDownSeconds(int seconds, OnSplashCountDownFinishListener onSplashCountDownFinishListener) {
            mSplashView.setCountDownTimer(seconds, onSplashCountDownFinishListener);
            return this;
        }

        /**
         * 设置启动页开始展示的回调
         *
         */
        public SplashSettingWith setOnSplashViewStartListener(OnSplashViewStartListener onSplashViewStartListener) {
            mOnSplashViewStartListener = onSplashViewStartListener;
            return this;
        }

        /**
         * 设置启动遮罩的消失监听
         *
         */
        public SplashSettingWith setOnSplashViewDismissListener(OnSplashViewDismissListener onSplashViewDismissListener) {
            mSplashView.setOnSplashViewDismissListener(onSplashViewDismissListener);
            return this;
        }

        /**
         * 执行加上并自动开始的操作
         */
        public void apply() {
            // The view is added as the last child of the decor view, so it draws above the
            // activity content.
            mContentLayout.addView(mSplashView);
            // The timer runs only if setCountDownSeconds was given a positive value. With 0 or
            // less, the finish listener is never called.
            if (mSplashView.mSplashCountDownTimer != null && mSplashView.mCountDownSeconds > 0) {
                mSplashView.mSplashCountDownTimer.start();
            }
            // The start listener is called after the view is attached and after any countdown has
            // started.
            if (mOnSplashViewStartListener != null) {
                mOnSplashViewStartListener.onSplashViewStart(mSplashView);
            }
        }

        /**
         * 执行加上并自动开始的操作, 指定毫秒后自动移除
         */
        public void applyAutoDismiss(long notDismissMillis) {
            apply();
            // After the delay, the view is removed only if it is still attached to this decor
            // view. A splash already cleared by clearAllSplashView is therefore not removed again,
            // and its dismiss listener is not called a second time.
            mSplashView.postDelayed(() -> {
                if (mSplashView.getParent() == mContentLayout) {
                    removeSplashView(mContentLayout, mSplashView);
                }
            }, notDismissMillis);
        }
    }

    /**
     * Holds the view in a field that onFinish sets to null, so any callback after the finish does
     * nothing.
     */
    private static class InnerSplashCountDownTimer extends CountDownTimer {
        SplashView mSplashView;

        public InnerSplashCountDownTimer(SplashView splashView) {
            // The duration is mCountDownSeconds * 1000 ms, computed as an int before it is widened
            // to long, with a tick every 1000 ms; for example, 3 seconds gives 3000 ms.
            super(splashView.mCountDownSeconds * 1000, 1000);
            mSplashView = splashView;
        }

        @Override
        public void onFinish() {
            if (mSplashView != null && mSplashView.mOnSplashCountDownFinishListener != null) {
                mSplashView.mOnSplashCountDownFinishListener.onSplashCountDownFinish(mSplashView);
            }

            mSplashView = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mSplashView != null) {
                // The post-decrement passes the current count and then lowers it by one, so
                // starting from 3 the successive ticks pass 3, then 2, and so on.
                mSplashView.updateCountDownSecondText(mSplashView.mCountDownSeconds--);
            }
        }
    }
}
