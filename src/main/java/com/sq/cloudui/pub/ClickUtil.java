/*
 * Wraps click listeners so that taps closer together than a set interval are ignored. The with
 * overloads take a root and a minimum interval, which defaults to 1000 ms, and return a
 * ClickParams. The root can be a View, an Activity, or any object paired with a caller-supplied
 * view lookup. ClickParams then installs a throttling OnLimitClickListener on the root view or on
 * a child found by id. Each installed listener keeps its own last-click time, so throttling is per
 * view. A null root yields a ClickParams that ignores every later call.
 */
package com.sq.cloudui.pub;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.IdRes;

import java.util.Calendar;

public class ClickUtil {

    public static final long LIMIT_TIME_DEFAULT = 1000;

    /**
     * 限制重复点击
     * 单点击
     */
    public static ClickParams<View> with(View absView){
        return withInternal(absView, LIMIT_TIME_DEFAULT);
    }

    /**
     * Builds the id lookup from the root's own findViewById; a root that is neither View nor
     * Activity gets the inert null-root form, and its duration is dropped.
     */
    private static <R> ClickParams<R> withInternal(R r, long duration){
        if (r == null){
            return new ClickParams<>(null, LIMIT_TIME_DEFAULT, null);
        }

        ClickParams<R> result;
        if (r instanceof View){
            View absView = (View) r;
            result = withInternal(r, duration, new GetViewFunction() {
                @Override
                public <T extends View> T getView(int res) {
                    return absView.findViewById(res);
                }
            });
        } else if (r instanceof Activity){
            Activity activity = (Activity) r;
            result = withInternal(r, duration, new GetViewFunction() {
                @Override
                public <T extends View> T getView(int res) {
                    return activity.findViewById(res);
                }
            });
        } else {
            result = new ClickParams<>(null, LIMIT_TIME_DEFAULT, null);
        }
        return result;
    }

    public static ClickParams<View> with(View absView, long duration){
        return withInternal(absView, duration);
    }
    public static ClickParams<Activity> with(Activity activity){
        return withInternal(activity, LIMIT_TIME_DEFAULT);
    }
    public static ClickParams<Activity> with(Activity activity, long duration){
        return withInternal(activity, duration);
    }

    /**
     * 限制重复点击
     * 多点击
     */
    public static <R> ClickParams<R> with(R absRootView, GetViewFunction getViewFunction){
        return withInternal(absRootView, LIMIT_TIME_DEFAULT, getViewFunction);
    }

    public static <R> ClickParams<R> with(R absRootView, long duration, GetViewFunction getViewFunction){
        return withInternal(absRootView, duration, getViewFunction);
    }

    private static <R> ClickParams<R> withInternal(R absRootView, long duration, GetViewFunction getViewFunction){
        if (absRootView == null){
            return new ClickParams<>(null, LIMIT_TIME_DEFAULT, null);
        }
        return new ClickParams<>(absRootView, duration, getViewFunction);
    }

    @FunctionalInterface
    public interface GetViewFunction {
        <T extends View> T getView(@IdRes int res);
    }

    public static class ClickParams<R> {
        protected final R mAbsRootView;

        protected final long duration;

        protected final GetViewFunction mGetViewFunction;

        protected OnClickListener onClickListener;

        public ClickParams(R absRootView,long duration, GetViewFunction getViewFunction) {
            this.mAbsRootView = absRootView;

            this.duration = duration;

            this.mGetViewFunction = getViewFunction;
        }

        /**
         * view本身设置click
         * @param onClickListener
         */
        public void setOnClickListener(OnClickListener onClickListener) {
            // The listener is attached only when the root is a View; with an Activity root it is
            // stored but nothing is attached.
            this.onClickListener = onClickListener;

            View mainView = null;
            if (mAbsRootView instanceof View){
                mainView = (View) mAbsRootView;
            }

            if (mainView == null) return;

            // Null detaches whatever listener the view had, throttled or not.
            if (onClickListener == null){
                mainView.setOnClickListener(null);
                return;
            }
            // A fresh wrapper starts with a last-click time of 0, so its first tap passes for any
            // ordinary interval.
            OnLimitClickListener temp = new OnLimitClickListener(this);
            mainView.setOnClickListener(temp);
        }

        public ClickParams<R> setOnClickListener(@IdRes int resId, OnClickListener onClickListener) {
            if (mAbsRootView == null){//参数构建错误
                return this;
            }
            // An id that matches no view leaves things unchanged, and returning this lets several
            // ids be chained.
            View view = mGetViewFunction.getView(resId);
            if (view == null){
                return this;
            }
            // Each child gets its own ClickParams with the same interval, so its listener and
            // throttle timing are separate from the root's and from other children.
            ClickParams<View> params = new ClickParams<>(view, duration, mGetViewFunction);
            params.setOnClickListener(onClickListener);
            return this;
        }
    }

    private static class OnLimitClickListener<R> implements OnClickListener {
        /**
         * 用来存放上一次点击的时间
         */
        private long mLastClickTime;

        private final ClickParams<R> mParams;

        public OnLimitClickListener(ClickParams<R> params) {
            this.mParams = params;
        }

        /**
         * With 1000 ms, taps at 5000 and 5800 differ by 800, so the second is dropped; a tap at
         * 6001 differs by 1001 and fires, while exactly 1000 is still dropped because the test is
         * strict.
         */
        @Override
        public void onClick(View v) {
            // 获取当前点击的时间
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // 对当前点击的时间和上一次点击的时间的差值和我们设置好的时间间隔作比较
            if ((currentTime - mLastClickTime) > mParams.duration) { // 大于设定的时间间隔视为有效点击
                // 更新上一次点击的时间
                mLastClickTime = currentTime;

                // The time was already updated, so a tap while no listener is set still starts a
                // new interval.
                if (mParams.onClickListener == null){
                    return;
                }

                // 执行点击事件
                mParams.onClickListener.onClick(v);
            }
        }
    }
}
