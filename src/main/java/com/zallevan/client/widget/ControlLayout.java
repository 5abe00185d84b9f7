/*
 * A floating menu button that slides partly off the left edge after a spell without use and, when
 * tapped, expands a menu container that lives in the host Activity. A main-looper Handler drives
 * the sliding. MSG_SHOW_BUTTON moves this view to x = 0 and queues a delayed MSG_HIDE_BUTTON,
 * which shifts it 40dp to the left. Both messages are ignored while the menu is expanded. Dragging
 * the icon moves the container along with it, and a click either brings a slid-out button back or
 * toggles expand and collapse animations on the container. The container is looked up on attach,
 * and again on a drag if it is still null.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallevan.client.player.MoveTouchListener;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ControlLayout extends FrameLayout {
    /**
     * Message codes handled by mHandler; only these two are ever sent.
     */
    private static final int MSG_SHOW_BUTTON = 0;
    private static final int MSG_HIDE_BUTTON = 1;
    /**
     * Delay in milliseconds before a queued MSG_HIDE_BUTTON slides the button out.
     */
    private static final int HIDE_BUTTON_INTERVAL = 3000;    // 控制菜单的自动隐藏时间

    private ImageView mMenuControl;
    private AtomicBoolean mExpand = new AtomicBoolean(false); // 图标展开，收缩的控制变量。mExpand false， 收缩状态。
    private AtomicBoolean mShown = new AtomicBoolean(true); // 控制视图的显隐。mShown false，图标隐藏；true, 显示。

    private static final int ANIMATION_DURATION = 400;   // 图标展开动画的时长

    private View mRootView;           // 本视图
    /**
     * Set in initViews to 222dp converted to pixels; used to size the container and to centre it
     * vertically on the button.
     */
    private int mHeight;              // 菜单布局的高度
    /**
     * Set in initViews to 132dp in pixels and applied as the container's width when it expands.
     */
    private int mWidth;               // 菜单布局的宽度

    private ViewGroup mCurrentLayer;  // 菜单容器
    private AnimatorSet mAnimatorSet; //菜单展开的动画

    /**
     * Bound to the main looper, so the x animations always start on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_BUTTON: {
                    // While the menu is expanded, neither message moves the button, so the menu
                    // stays beside it.
                    if (!mExpand.get()) {
                        ObjectAnimator.ofFloat(ControlLayout.this, "x", 0).setDuration(300).start();
                        mShown.set(true);    //收起状态
                        // Re-arms the countdown, so a shown button slides out again after
                        // HIDE_BUTTON_INTERVAL.
                        sendHideMessage();
                    }
                }
                break;
                case MSG_HIDE_BUTTON: {
                    if (!mExpand.get()) {
                        // The resulting negative x is what the click listener tests to tell that
                        // the button is slid out.
                        ObjectAnimator.ofFloat(ControlLayout.this, "x", -Utils.dip2px(getContext(), 40)).setDuration(300).start();
                        mShown.set(false);    //收起状态
                    }
                }
                break;
            }
        }
    };

    public ControlLayout(@NonNull Context context) {
        this(context, null);
    }

    public ControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void changeMenuTint() {
        switchLayer();
    }

    /**
     * The fixed id that switchLayer passes to Activity.findViewById to find the menu container.
     */
    private int getLayerId() {
        int id = R.id.anchor_container;

        return id;
    }
    /**
     * Clears every pending show and hide message, shows the button at once and restarts the
     * auto-hide countdown.
     */
    private void hideButton() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
        sendHideMessage();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Turns off clipping of child drawing for this layout.
        setClipChildren(false);
        Context context = getContext();
        // Inflates the control layout with this view as its parent.
        mRootView = View.inflate(context, R.layout.streamsdk_view_control, this);
        mWidth = Utils.dip2px(context, 132);
        mHeight = Utils.dip2px(context, 222);

        mMenuControl = mRootView.findViewById(R.id.menu_control);
        mMenuControl.setOnTouchListener(new MoveTouchListener(true, this) {
            @Override
            public void onMove(View view, float x, float y) {
                super.onMove(view, x, y);
                // Looks up the container on the first drag if onAttachedToWindow has not set it
                // yet.
                if (mCurrentLayer == null) {
                    changeMenuTint();
                }
                // Centres the menu vertically on the button. For example, if y = 500, this view is
                // 100px tall and mHeight is 444px, the container's y is 500 + 50 - 222 = 328.
                mCurrentLayer.setY(y + getHeight() / 2 - mHeight / 2);
                mCurrentLayer.setX(x + Utils.dip2px(getContext(), 20));  //展开时，菜单栏左侧间距20dp
            }

            @Override
            public void reLayout(View view) {
                // Whenever MoveTouchListener calls reLayout, the button is shown and the hide
                // timer restarts.
                hideButton();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is slid out, this returns false so the drag listener consumes
                // nothing; the view's default handling then runs and the click listener can bring
                // it back.
                if (!mShown.get())
                    return false;
                return super.onTouch(v, event);
            }
        });

        mMenuControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own x, not the icon's; it is below zero only after MSG_HIDE_BUTTON
                // has run.
                float left = getX();
                Log.info("mMenuControl", "LEFT === " + left);
                if (left < 0) {
                    mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
                } else {
                    toggle();
                }
            }
        });
    }

    /**
     * 判断菜单是否展开
     *
     * @return 展开
     */
    public boolean isExpand() {
        return mExpand.get();
    }

    /**
     * 判断图标控制视图是否显示
     *
     * @return 是否显示
     */
    public boolean isShowing() {
        return mShown.get();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes the container reference each time this view is attached.
        changeMenuTint();
        // Starts the auto-hide countdown only for a button that is shown and collapsed.
        if (mShown.get() && !mExpand.get()) {
            sendHideMessage();
        }
    }

    /**
     * 发送延时隐藏MSG_HIDE_BUTTON
     */
    private void sendHideMessage() {
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTON, HIDE_BUTTON_INTERVAL);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        // Also sets the listener on the icon, because the icon's own touch and click listeners
        // would otherwise handle its long presses.
        super.setOnLongClickListener(l);
        mMenuControl.setOnLongClickListener(l);
    }

    /**
     * 图标右侧收缩动画
     */
    private void showCollapseAnimation() {
        if (!mExpand.get()) {
            return;
        }
        // Cancels any running expand set first, so two animator sets never drive the same scale
        // and alpha properties at once.
        AnimatorSet animatorSet = mAnimatorSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        ObjectAnimator collapseAnimX = ObjectAnimator.ofFloat(mCurrentLayer, "scaleX", 1f, 0f);
        ObjectAnimator collapseAnimY = ObjectAnimator.ofFloat(mCurrentLayer, "scaleY", 1f, 0f);
        ObjectAnimator collapseAlpha = ObjectAnimator.ofFloat(mCurrentLayer, "alpha", 1f, 0f);
        mCurrentLayer.setPivotX(0);
        // The left-middle pivot makes the menu shrink toward the button.
        mCurrentLayer.setPivotY(mCurrentLayer.getHeight() / 2);
        mAnimatorSet.setInterpolator(new OvershootInterpolator());
        mAnimatorSet.play(collapseAnimX).with(collapseAlpha).with(collapseAnimY);
        // Integer arithmetic gives 400 / 4 * 3 = 300 ms.
        mAnimatorSet.setDuration(ANIMATION_DURATION / 4 * 3);
        mAnimatorSet.start();
        // When the set ends, the container is made GONE and the button is shown again with a fresh
        // hide countdown.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mCurrentLayer != null) {
                    mCurrentLayer.setVisibility(GONE);
                }
                hideButton();
            }
        });

        // Cleared at once rather than at the end of the animation, so the next toggle expands and
        // handler messages take effect immediately.
        mExpand.set(false);
    }

    /**
     * 图标右侧展开动画
     */
    private void showExpandAnimation() {
        if (mExpand.get()) {
            return;
        }
        AnimatorSet animatorSet = mAnimatorSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        // The cast requires the container's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) mCurrentLayer.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        mCurrentLayer.setLayoutParams(layoutParams);
        mCurrentLayer.setVisibility(VISIBLE); //菜单显示在点击处
        // Uses the same centring rule as the drag handler, taken from this view's current
        // position.
        mCurrentLayer.setY(getY() + getHeight() / 2 - mHeight / 2);
        mCurrentLayer.setX(getX() + Utils.dip2px(getContext(), 20));  //展开时，菜单栏左侧间距20dp

        ObjectAnimator expandAnimX = ObjectAnimator.ofFloat(mCurrentLayer, "scaleX", 0, 1f);
        ObjectAnimator expandAnimY = ObjectAnimator.ofFloat(mCurrentLayer, "scaleY", 0, 1f);
        ObjectAnimator expandAlpha = ObjectAnimator.ofFloat(mCurrentLayer, "alpha", 0f, 1f);
        mCurrentLayer.setPivotX(0);
        // Uses mHeight rather than getHeight, because the new layout params may not have been laid
        // out yet.
        mCurrentLayer.setPivotY(mHeight / 2);
        mAnimatorSet.setInterpolator(new OvershootInterpolator());
        mAnimatorSet.play(expandAnimX).with(expandAlpha).with(expandAnimY);
        mAnimatorSet.setDuration(ANIMATION_DURATION / 4 * 3);
        mAnimatorSet.start();
        // Set at the start of the animation, so show and hide messages are ignored from now on.
        mExpand.set(true);
    }

    /**
     * 从所在Activity中查找菜单容器
     */
    private void switchLayer() {
        Context context = getContext();
        // The view's context must itself be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        mCurrentLayer = activity.findViewById(getLayerId());
    }

    /**
     * 图标点击接口，相当于mMenuControl的点击回调
     */
    public void toggle() {
        // Calls the expand or the collapse animation according to mExpand; each returns early if
        // the state already matches.
        if (!mExpand.get()) {
            showExpandAnimation();
        } else {
            showCollapseAnimation();
        }
    }
}
