/*
 * Builds a floating control bar for a streamed session: a button that slides partly off the left
 * edge when idle and expands into a row holding profile, latency and screenshot controls. A
 * main-looper Handler drives the slide: MSG_SHOW_BUTTON moves the root to x = 0 and schedules
 * MSG_HIDE_BUTTON three seconds later, which pushes it 20 dp left. The flags mShown and mExpand
 * are shared by the touch, click and handler paths, and an expanded menu stops hides from being
 * scheduled. setProfile turns a latency string into a band that picks text and icon colors, and
 * the profile popup passes the chosen item to CloudAppClient.setProfile.
 */
package com.zallevan.client.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.MoveTouchListener;
import com.zallevan.client.utils.Utils;
import com.sq.sdk.cloudgame.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class HorizontalControlLayout extends FrameLayout {

    private static final int MSG_SHOW_BUTTON = 0x00;
    private static final int MSG_HIDE_BUTTON = 0x01;
    /**
     * Delay in milliseconds, 3000, between showing the button and sliding it back.
     */
    private static final int HIDE_BUTTON_INTERVAL = 3 * 1000;
    private View mRootView;
    private ViewGroup mFloatMenuContainer;
    private ImageView mFloatMenu;
    private TextView mFloatQuit;
    private TextView mFloatRtt;
    private TextView mFloatProfile;
    private TextView mFloatShare;

    /**
     * True after a show message has run and false after a hide; dragging is allowed only while it
     * is true.
     */
    private AtomicBoolean mShown = new AtomicBoolean(false);
    /**
     * True while the menu row is open; it stops the auto-hide from being scheduled and makes a
     * root click collapse rather than expand.
     */
    private AtomicBoolean mExpand = new AtomicBoolean(false);

    private PopupWindow mPopupWindow;
    /**
     * Profile item currently highlighted in the popup; set to the auto item when the popup is
     * first built.
     */
    private View mSelectedView;

    /**
     * Last latency band applied; null until the first setProfile call, so the first call always
     * sets the colors.
     */
    private RTT mRtt;

    /**
     * Bound to the main looper, so the animations and view changes below run on the UI thread
     * wherever the messages are sent from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_BUTTON:
                    ObjectAnimator.ofFloat(mRootView, "x", 0).setDuration(300).start();
                    mShown.set(true);
                    // Every show re-arms the three-second hide, unless the menu is expanded.
                    sendHideMessage();
                    break;
                case MSG_HIDE_BUTTON:
                    // Leaves the button 20 dp off-screen with the rest still visible; the next
                    // click sees x < 0 and shows it again.
                    ObjectAnimator.ofFloat(mRootView, "x", -Utils.dip2px(getContext(), 20)).setDuration(300).start();
                    mShown.set(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Full width of the menu container, measured on the first expand and reused to animate both
     * opening and closing; -1 means not yet measured.
     */
    private int mContainerWidth = -1;


    private void initViews(Context context) {
        // With this layout passed as the parent, inflate returns that parent, so mRootView is this
        // layout itself and its x is what the handler animates.
        mRootView = View.inflate(context, R.layout.streamsdk_view_horizontain_control, this);
        mFloatMenuContainer = mRootView.findViewById(R.id.float_menu_container);
        mFloatMenu = mRootView.findViewById(R.id.float_menu);
        mFloatQuit = mRootView.findViewById(R.id.float_quit);
        mFloatRtt = mRootView.findViewById(R.id.float_rtt);
        mFloatProfile = mRootView.findViewById(R.id.float_profile);
        mFloatShare = mRootView.findViewById(R.id.float_share);
        View capture = mRootView.findViewById(R.id.float_capture);

        mFloatProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfilePop();
            }
        });

        mRootView.setOnTouchListener(new MoveTouchListener(true) {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false while the button is tucked lets the view's own touch handling
                // run, so a tap reaches the click listener instead of starting a drag.
                if (!mShown.get()) {
                    return false;
                }
                return super.onTouch(view, motionEvent);
            }

            @Override
            public void reLayout(View view) {
                // When the drag listener calls reLayout, the button is shown again at once and the
                // hide timer restarts.
                hideButton();
            }

            @Override
            public void onMove(View view, float left, float top) {
                super.onMove(view, left, top);
                // Cancels the pending hide so the button does not slide away during a drag.
                mHandler.removeMessages(MSG_HIDE_BUTTON);
            }
        });

        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                float x = mRootView.getX();
                Log.d(TAG, "LEFT === " + x);
                // A negative x means the button is tucked, so the first click only shows it; later
                // clicks open or close the menu.
                if (x < 0) {
                    mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
                    return;
                }
                if (!mExpand.get()) {
                    showMenuItem();
                } else {
                    hideMenuItem();
                }
            }
        });

        capture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "==== Capture === ");
                // Screenshot is two steps: the capture request, then, on its success, a polling
                // call for the image URL. Progress from each step is passed to
                // CloudAppRequestHelper with its own listener, and results and errors are only
                // logged.
                CloudAppClient.requestCaptureScreenshot(null, new IRequestListener() {
                    @Override
                    public void onProgress(String message, float progress) {
                        CloudAppRequestHelper.sendRequest(this, message, progress);
                    }

                    @Override
                    public void onSuccess(String result) {
                        com.cylara.utils.Log.info("HorizontalControlLayout", "requestCaptureScreenshot success  " + result);
                        CloudAppClient.pollingGetCaptureScreenshotUrl(new IRequestListener() {
                            @Override
                            public void onProgress(String message, float progress) {
                                CloudAppRequestHelper.sendRequest(this, message, progress);
                            }

                            @Override
                            public void onSuccess(String result) {
                                com.cylara.utils.Log.info("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl success  " + result);
                            }

                            @Override
                            public void onError(String error) {
                                com.cylara.utils.Log.info("HorizontalControlLayout", "pollingGetCaptureScreenshotUrl failed  " + error);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        com.cylara.utils.Log.info("HorizontalControlLayout", "requestCaptureScreenshot failed " + error);

                    }
                });
            }
        });

    }

    /**
     * Clears every pending message, queues an immediate show, which arms a delayed hide itself,
     * then arms a delayed hide here as well.
     */
    private void hideButton() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(MSG_SHOW_BUTTON);
        sendHideMessage();
    }

    /**
     * Collapses the menu. The container fades to 0.2 alpha while its width shrinks from
     * mContainerWidth to 0 over 500 ms, then it is set GONE. Meanwhile the menu icon fades out,
     * switches to the control image and fades back in, 300 ms for each step.
     */
    private void hideMenuItem() {
        if (!mExpand.get()) {
            return;
        }
        // The animations are posted to the container's queue, but the flag reset and hideButton
        // below run at once, before they start.
        mFloatMenuContainer.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "width  is " + mContainerWidth);
                AnimatorSet alphaSet = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatMenuContainer, "alpha", 1f, .2f);
                // Changes the layout width on each frame rather than scaling, so the container is
                // laid out again at every step, for example from 240 px down to 0.
                ValueAnimator width = ValueAnimator.ofInt(mContainerWidth, 0);
                width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        final ViewGroup.LayoutParams layoutParams = mFloatMenuContainer.getLayoutParams();
                        layoutParams.width = (int) animator.getAnimatedValue();
                        mFloatMenuContainer.setLayoutParams(layoutParams);
                    }
                });
                alphaSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFloatMenuContainer.setVisibility(View.GONE);
                    }
                });
                alphaSet.play(alpha).with(width);
                alphaSet.setDuration(500L);
                alphaSet.start();

                AnimatorSet set = new AnimatorSet();
                final ObjectAnimator alphaClose = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 1f, 0f);
                alphaClose.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mFloatMenu.setImageResource(R.drawable.streamsdk_float_menu_control);
                    }
                });
                final ObjectAnimator alphaContrl = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 0f, 1f);
                set.play(alphaClose).before(alphaContrl);
                set.setDuration(300);
                set.start();

            }
        });
        // Cleared before hideButton so that sendHideMessage is not blocked and the auto-hide timer
        // runs again.
        mExpand.set(false);
        hideButton();
    }

    /**
     * Opens the menu: the icon fades out, switches to the close image and fades back in, while the
     * container grows from width 0 to mContainerWidth and fades from 0.2 to full alpha over 500
     * ms.
     */
    private void showMenuItem() {
        if (mExpand.get()) {
            return;
        }
        // INVISIBLE keeps the container in the layout while it is hidden, which the width read in
        // the posted runnable depends on for the first expand.
        mFloatMenuContainer.setVisibility(View.INVISIBLE);

        AnimatorSet set = new AnimatorSet();
        final ObjectAnimator alphaHide = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 1f, 0f);
        alphaHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFloatMenu.setImageResource(R.drawable.streamsdk_ic_float_close);
            }
        });
        final ObjectAnimator alphaShow = ObjectAnimator.ofFloat(mFloatMenu, "alpha", 0f, 1f);
        set.play(alphaHide).before(alphaShow);
        set.setDuration(300);
        set.start();

        mFloatMenuContainer.post(new Runnable() {
            @Override
            public void run() {
                // Measured only once; later expands reuse it, since after a collapse the
                // container's layout width has been animated down to 0.
                if (mContainerWidth <= 0) {
                    mContainerWidth = mFloatMenuContainer.getWidth();
                }
                Log.i(TAG, "width  is " + mContainerWidth);
                AnimatorSet alphaSet = new AnimatorSet();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(mFloatMenuContainer, "alpha", .2f, 1f);
                ValueAnimator width = ValueAnimator.ofInt(0, mContainerWidth);
                width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        final ViewGroup.LayoutParams layoutParams = mFloatMenuContainer.getLayoutParams();
                        layoutParams.width = (int) animator.getAnimatedValue();
                        mFloatMenuContainer.setLayoutParams(layoutParams);
                    }
                });
                alphaSet.play(alpha).with(width);
                alphaSet.setDuration(500);
                alphaSet.start();
                // Made visible only after the width animation has started, so the container first
                // shows at its starting width and alpha instead of its full size.
                mFloatMenuContainer.setVisibility(View.VISIBLE);
            }
        });
        mExpand.set(true);
        // Drops pending show and hide messages so the bar stays out while the menu is open; the
        // flag set above also stops sendHideMessage from arming a new hide.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Schedules the auto-hide only while the menu is collapsed; a call during expansion does
     * nothing.
     */
    private void sendHideMessage() {
        if (mExpand.get()) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTON, HIDE_BUTTON_INTERVAL);
    }

    private static final String TAG = "HorizontalControlLayout";

    public void toggle() {
        // Runs the same path as a tap on the root: show it if tucked, otherwise open or close the
        // menu.
        mRootView.callOnClick();
    }

    public boolean isExpand() {
        return mExpand.get();
    }

    /**
     * Moves the highlight to the tapped item, copies its label to the profile button, maps its id
     * to profile index 0 to 3 in the order auto, speed, normal, high, and closes the popup. An id
     * outside those four still updates the label and highlight but sends no profile.
     */
    private OnClickListener mProfileClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mSelectedView != null && view != mSelectedView) {
                mSelectedView.setSelected(false);
            }
            mSelectedView = view;
            mSelectedView.setSelected(true);
            mFloatProfile.setText(((TextView) view).getText().toString());
            int id = view.getId();
            if (id == R.id.profile_auto) {
                CloudAppClient.setProfile(0);
            } else if (id == R.id.profile_speed) {
                CloudAppClient.setProfile(1);
            } else if (id == R.id.profile_normal) {
                CloudAppClient.setProfile(2);
            } else if (id == R.id.profile_high) {
                CloudAppClient.setProfile(3);
            }
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    };

    private void showProfilePop() {
        // The popup and its listeners are built only on the first call and reused afterwards, so
        // the selection survives closing and reopening; the auto item starts selected.
        if (mPopupWindow == null) {
            View contentView = View.inflate(getContext(), R.layout.streamsdk_layout_profile_list, null);
            TextView profileAuto = contentView.findViewById(R.id.profile_auto);
            TextView profileSpeed = contentView.findViewById(R.id.profile_speed);
            TextView profileNormal = contentView.findViewById(R.id.profile_normal);
            TextView profileHight = contentView.findViewById(R.id.profile_high);

            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //点击外部popueWindow消失
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);

            profileAuto.setOnClickListener(mProfileClickListener);
            profileSpeed.setOnClickListener(mProfileClickListener);
            profileNormal.setOnClickListener(mProfileClickListener);
            profileHight.setOnClickListener(mProfileClickListener);
            profileAuto.setSelected(true);
            mSelectedView = profileAuto;
        }
        // Centres the popup under the profile button, assuming the popup is 80 dp wide: x offset =
        // -(80 dp - button width) / 2. For example, with 80 dp = 240 px and a 120 px button, the
        // popup shifts 60 px left.
        mPopupWindow.showAsDropDown(mFloatProfile, -(Utils.dip2px(getContext(), 80) - mFloatProfile.getWidth()) / 2, 0);
    }


    public HorizontalControlLayout(Context context) {
        this(context, null);
    }

    public HorizontalControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the child views and listeners always exist once
     * construction returns.
     */
    public HorizontalControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Reads the rtt field from a JSON string, for example "85ms" or "1s", converts it to
     * milliseconds, shows the raw text, and changes colors only when the band changes. A missing
     * field or a value with no unit gives 0 ms and the NICE band. Bad JSON or a non-numeric value
     * throws before the text is set; the exception is printed and the view stays unchanged.
     */
    public void setProfile(String string) {
        try {
            final JSONObject jsonObject = new JSONObject(string);
            String rtt = jsonObject.optString("rtt");
            long rttMS = 0;
            // "ms" is tested first because it also contains "s"; the order stops "85ms" being read
            // as seconds. "2s" becomes 2000 ms.
            if (rtt.contains("ms")) {
                rttMS = Long.valueOf(rtt.replace("ms", ""));
            } else if (rtt.contains("s")) {
                rttMS = Long.valueOf(rtt.replace("s", "")) * 1000;
            }
            Log.i(TAG, "=====rttMS=====" + rttMS);
            mFloatRtt.setText(rtt);
            RTT rttEnum = getRtt(rttMS);
            // Returns early when the band has not changed, so the colors are set only on a band
            // change.
            if (rttEnum == mRtt) {
                return;
            }
            mRtt = rttEnum;
            int color = getRttColor(mRtt);
            mFloatRtt.setTextColor(color);
            // On API 23 and later the TextView's compound-drawable tint is used; before that, only
            // the top drawable, index 1, is tinted through DrawableCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFloatRtt.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(mFloatRtt.getCompoundDrawables()[1], ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bands: below 100 ms is NICE, 100 to 200 inclusive is SLOW, and anything above is BAD; for
     * example 150 gives SLOW and 201 gives BAD.
     */
    private  RTT getRtt(long rtt) {
        if (rtt < 100) {
            return RTT.NICE;
        }
        if (rtt >= 100 && rtt <= 200) {
            return RTT.SLOW;
        }
        return RTT.BAD;
    }

    /**
     * Returns one fixed color for each band, using the BAD color for any band that is neither NICE
     * nor SLOW.
     */
    private int getRttColor(RTT rtt) {
        if (RTT.NICE == rtt) {
            return Color.parseColor("#2691FF");
        }
        if (RTT.SLOW == rtt) {
            return Color.parseColor("#F09536");
        }
        return Color.parseColor("#F50000");
    }


    /**
     * Latency bands produced by getRtt; they choose the latency text and icon color.
     */
    public enum RTT {
        NICE, SLOW, BAD,
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending show and hide messages so no animation runs after detach. The handler is
        // kept for use after re-attach.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the text returned by CloudAppClient.share as plain text through a system chooser
     * titled with the share string.
     */
    private void share() {
        CloudAppClient.share();
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, CloudAppClient.share());
        getContext().startActivity(Intent.createChooser(textIntent, getContext().getString(R.string.streamsdk_ui_share)));
    }


}
