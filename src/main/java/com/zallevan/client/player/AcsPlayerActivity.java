/*
 * Runs the full-screen cloud streaming player screen. onCreate reads launch flags from the intent
 * extras, creates a Handler that sends messages to this activity's handleMessage, builds the
 * views, and binds the PlayerFragment to the AcsPlayerService singleton. It then retries once per
 * second until slot info carries a user id. Player messages then drive the loading animation,
 * orientation layout, user lists, countdown, profile text and error or exit dialogs. Key and
 * motion events go to the GamepadHandler first, and unconsumed keys go to the player when no view
 * has focus.
 */
package com.zallevan.client.player;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.notch.NotchScreenManager;
import com.zallevan.client.widget.AuthLayout;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.zallevan.client.widget.HorizontalControlLayout;
import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.player.AcsConst;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;
import com.ixdevia.client.playerextra.gamepad.GamepadHandler;

import org.json.JSONObject;

public final class AcsPlayerActivity extends FragmentActivity
        implements Handler.Callback, View.OnClickListener, GamepadHandler.Callback {
    private static final String TAG = "AcsPlayerActivity";
    private static final int GET_GAME_EXPIRED_TIME_INTERVAL = 60 * 1000;

    /**
     * Exit alert built by showExitAlert. It is never reset to null, so each activity instance
     * shows at most one such alert.
     */
    private AcsPlayerDialog mExitDialog;
    private TextView mAnchorShare;
    private TextView mAnchorExit;
    private LinearLayout mUserList; //用户列表
    private FrameLayout mUserContainer; //浮窗用户列表
    private AuthLayout mUserListPortrait; //竖屏显示用户列表
    private LinearLayout mLoadingProgressTextContainer;
    private BaseStartLoadingView mLoadingView;
    private TextView mProfileInfo;
    private Slot mUserInfo;

    private View mSpaceView;
    private TextView mTimeCountdown;
    private HorizontalControlLayout mMenuControlContainer;

    private PlayerFragment mPlayerFragment;
    /**
     * Time in milliseconds of the last back press that was not treated as an exit. Zero means none
     * yet.
     */
    private long mTickBackPressed = 0;

    private Handler mHandler;
    /**
     * Last orientation applied by handleOrientation. The initial -1 makes sure the first real
     * value is always applied.
     */
    private int mOrientation = -1;
    /**
     * Taken from the "fastLaunch" extra and passed to the loading view.
     */
    private boolean mFastLaunch = false;
    /**
     * From the "show_menu" extra. When false, showFloatMenu never makes the floating menu visible.
     */
    private boolean mShowMenu;
    /**
     * From the "show_profile" extra, and decides whether the profile text view is shown.
     */
    private boolean mShowProfile;
    /**
     * Confirm-to-exit dialog. Any previous one is dismissed before a new one is built.
     */
    private AcsPlayerDialog mAcsPlayerDialog;

    /**
     * handler to listen keyEvent for gamepad inputs.
     *
     */
    private GamepadHandler mGamepadHandler = null;

    /**
     * Package name from the "pkgName" extra, defaulting to "", passed to the GamepadHandler.
     */
    private String mCurrentPkg;

    /**
     * Loads the current and previous slot lists from shared preferences, where each is stored as
     * Base64-encoded JSON, and adds them to the portrait user list. It returns at once only when
     * both are empty.
     */
    private void checkSlotsInfo() {
        String slotsInfo = AppMain.getSharedPreferences().getString("slots_info", "");
        String slotsInfoOld = AppMain.getSharedPreferences().getString("slots_info_old", "");
        if (TextUtils.isEmpty(slotsInfo) && TextUtils.isEmpty(slotsInfoOld)) {
            return;
        }

        try {
            // If decoding or parsing fails, the stored raw string is kept and the parse below is
            // tried on it inside its own try block.
            slotsInfo = new JSONObject(new String(Base64.decode(slotsInfo.getBytes(), Base64.DEFAULT))).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            slotsInfoOld = new JSONObject(new String(Base64.decode(slotsInfoOld.getBytes(), Base64.DEFAULT))).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Log.info(TAG, "AuthLayout slotsInfo == " + slotsInfo);
        Log.info(TAG, "AuthLayout slotsInfoOld == " + slotsInfoOld);

        try {
            // Each list is added in its own try block, so bad data in one does not stop the other.
            if (!TextUtils.isEmpty(slotsInfo)) {
                Log.info(TAG, "AuthLayout slotsInfo  addUsers");
                mUserListPortrait.addUsers(new JSONObject(slotsInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(slotsInfoOld)) {
                Log.info(TAG, "AuthLayout slotsInfoOld  addUsersOld");
                mUserListPortrait.addUsersOld(new JSONObject(slotsInfoOld));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 双击退出
     *
     */
    private void exitBy2Click() {
        // A second press within 1500 ms of the stored time exits. For example, presses at t and
        // t+1000 end in terminate. A press at t+1700 shows no toast, because the gap is not over
        // 2000 ms, but it resets the time, so a press within 1500 ms after it exits.
        long tickCurrent = System.currentTimeMillis();
        if (mTickBackPressed > 0 &&
                tickCurrent - mTickBackPressed < 1500) {
            terminate(0);
        } else {
            // On the first press mTickBackPressed is 0, so the gap is the whole timestamp and the
            // toast is always shown.
            if (tickCurrent - mTickBackPressed > 2000) {
                Toast.makeText(this, getResources().getString(R.string.double_click2exit), Toast.LENGTH_SHORT).show();
            }
            mTickBackPressed = tickCurrent;
        }
    }

    /**
     * 根据旋转角度，来调整UI
     *
     */
    private void handleOrientation(int orientation) {
        // Repeated values are ignored, so a retry of initIdentity with the same orientation does
        // no layout work.
        if (orientation == mOrientation) {
            return;
        }

        mOrientation = orientation;

        Log.info(TAG, "mOrientation == " + mOrientation);

        // Value 1 hides the loading progress text. Every other value shows it.
        if (mOrientation == 1) {
            if (mLoadingProgressTextContainer != null) {
                mLoadingProgressTextContainer.setVisibility(View.GONE);
            }
        } else {
            if (mLoadingProgressTextContainer != null) {
                mLoadingProgressTextContainer.setVisibility(View.VISIBLE);
            }
        }

        // Centres the menu control vertically. For example, with a 1080 px screen and a 120 px
        // drawable, Y is 540 - 60 = 480. The negative X places it 20 dp past the left edge.
        mMenuControlContainer.setY(Utils.getScreenHeight(this) / 2
                - getResources().getDrawable(R.drawable.streamsdk_float_menu_control).getIntrinsicHeight() / 2);
        mMenuControlContainer.setX(-Utils.dip2px(this, 20));

    }

    private void initIdentity() {
        // Applies the orientation from the service's profile before the user info is read, so it
        // is also applied again on every retry.
        handleOrientation(AcsPlayerService.instance().vprofile().orientation);
        initUserInfo();
    }

    /**
     * Called only once user info is ready, so the share and exit anchors get no click listener
     * until then.
     */
    private void initOnClick() {
        mAnchorShare = findViewById(R.id.anchor_share);
        mAnchorExit = findViewById(R.id.anchor_exit);
        mAnchorShare.setOnClickListener(this);
        mAnchorExit.setOnClickListener(this);
    }

    private void initUserInfo() {
        mUserInfo = IPlayer.player().slotInfo();
        Log.info(TAG, String.format(" userinfo = %s begin ", mUserInfo));
        // Stays null or without a user id until the player has slot info. The retry is posted on
        // mHandler, so removing its callbacks in onDestroy stops the retry loop.
        if (mUserInfo == null || TextUtils.isEmpty(mUserInfo.userId)) {
            // 用户信息尚未就绪，稍后重试
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initIdentity();
                }
            }, 1000);
            return;
        }
        Log.info(TAG, String.format(" userinfo = %s end ", mUserInfo));
        // Passes the detached floating user list created in initView together with the handler.
        mUserListPortrait.setUserInfo(mHandler, mUserList, mUserInfo, null);
        checkSlotsInfo();
        initOnClick();
    }

    /**
     * Must run after mHandler is created, because the loading view receives the handler here.
     */
    private void initView() {

        mMenuControlContainer = (HorizontalControlLayout) findViewById(R.id.menu_control_container);
        mSpaceView = findViewById(R.id.space_view);
        mTimeCountdown = findViewById(R.id.time_countdown);

        mSpaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the empty area collapses an expanded menu and is consumed. Otherwise
                // the touch passes through.
                if (mMenuControlContainer.isExpand()) {
                    mMenuControlContainer.toggle();
                    return true;
                }

                return false;
            }
        });

        mPlayerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_player);
        // Binds the fragment to the service singleton, and this activity receives gamepad input
        // callbacks from it.
        mPlayerFragment.bindPlayer(AcsPlayerService.instance());
        mPlayerFragment.setCallback(this);
        mPlayerFragment.setFragmentListener(new PlayerFragment.FragmentListener() {
            @Override
            public void onPause() {
                /**
                 * 程序退到后台后屏蔽声音
                 *
                 */
                Utils.muteVoice(true);

            }

            @Override
            public void onResume() {
                // Restores the sound that was muted in onPause when the fragment comes back to the
                // foreground.
                Utils.muteVoice(false);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .show(mPlayerFragment).commit();

        mUserListPortrait = findViewById(R.id.user_list_portrait);

        // Inflated without a parent, so this floating user list is not part of the activity
        // layout.
        mUserContainer = (FrameLayout) View.inflate(this, R.layout.streamsdk_view_user_list,
                null);
        mUserList = mUserContainer.findViewById(R.id.user_list);

        mLoadingView = findViewById(R.id.loading_container);
        mLoadingView.setFastLaunch(mFastLaunch);
        Log.info(TAG, " ======setHandler===== ");
        mLoadingView.setHandler(mHandler);

        mLoadingProgressTextContainer = (LinearLayout) findViewById(R.id.loading_progress_text_container);

        mProfileInfo = findViewById(R.id.profile_info);
        // The profile text view is shown only when launched with "show_profile" true.
        mProfileInfo.setVisibility(mShowProfile ? View.VISIBLE : View.GONE);
        NotchScreenManager.getInstance().adjustDrawRect(mProfileInfo);
    }

    /**
     * 拉起 Activity
     *
     * @param data 默认数据
     */
    public static void invoke(Bundle data) {
        // Uses the application context, which has no task, so FLAG_ACTIVITY_NEW_TASK is needed.
        // onCreate reads the extras without a null check, so callers must pass a bundle.
        final Context context = AppContext.get();
        final Intent intent = new Intent(context, AcsPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Joystick and other generic motion go to the gamepad handler first. Events it does not
        // consume fall back to normal dispatch.
        if (mGamepadHandler != null && mGamepadHandler.dispatchGenericMotionEvent(event)) {
            return true;
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and volume keys always take normal dispatch, so back reaches onBackPressed and the
        // volume keys keep working. The method returns false for them, and they never reach the
        // gamepad handler or the player.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            super.dispatchKeyEvent(event);
            return false;
        }

        View focus = getCurrentFocus();

        // The focused view is captured before the gamepad handler sees the event.
        if (mGamepadHandler != null && mGamepadHandler.dispatchKeyEvent(event)) {
            return true;
        }

        // 没有焦点控件时，按键交给播放器处理
        return focus == null ? sendKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade transition each time the activity finishes, including through
        // terminate.
        this.overridePendingTransition(R.anim.streamsdk_fade_in,
                R.anim.streamsdk_fade_out);
    }

    /**
     * 使用默认配置返回资源
     *
     * @return the app's {@code Resources}
     */
    @Override
    public Resources getResources() {
        // Applies a fresh default Configuration on every call, so values such as font scale are
        // reset to the defaults. Every string and drawable lookup in this class goes through this.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 状态处理
     *
     * @param msg 消息
     * @return 是否有处理
     */

    @Override
    public boolean handleMessage(Message msg) {
        // For terminate messages, arg1 holds the error code and obj holds the message string.
        final int errorCode = msg.arg1;
        switch (msg.what) {
            case AcsConst.MSGID_UI_EXIT:
                Log.info(TAG, "MSGID_UI_EXIT");
                terminate(0);
                return true;
            case AcsConst.MSGID_UI_TERMINATE:
                String errorMessage = (String) (msg.obj);

                // A retry is chosen if either the last retry code or this termination code needs a
                // reconnect, and the RetryHelper still allows a retry.
                int code = RetryHelper.getInstance().getLastRetryCode();
                boolean handleRetry = (RetryHelper.getInstance().needReconnect(code)
                        || RetryHelper.getInstance().needReconnect(msg.arg1))
                        && RetryHelper.getInstance().canRetry();

                Log.info(TAG, String.format("===handleTermination code is %s , message is %s== retrying is %s " +
                                " setup state is %s ", errorCode, errorMessage, RetryHelper.getInstance().isRetrying(),
                        AcsPlayerService.instance().isSetupState()));

                // While retrying, no dialog is shown. Only when the connection has never succeeded
                // does the service handle the termination, and in either case the method returns
                // false.
                if (handleRetry) {
                    // 增加重试拦截，重试期间，吧挂断拦截掉
                    if (!AcsPlayerService.instance().connectSuccess()) {
                        AcsPlayerService.instance().handleTermination(errorCode, !TextUtils.isEmpty(errorMessage) ? String.valueOf(errorMessage) : "");
                        AcsPlayerService.instance().onTerminated(false);
                    }
                    Log.info(TAG, String.format(" retrying , no handle "));
                    return false;
                }

                // The failure is reported to the client callback before the UI check, so it is
                // reported even when the message is empty and no dialog appears.
                CloudAppClientInternal.callbackFailure(errorCode, errorMessage);
                Log.info(TAG, "MSGID_UI_TERMINATE" + msg.obj);
                if (TextUtils.isEmpty(errorMessage)) {
                    Log.info(TAG, "errorMessage is null" + msg.obj);
                    return false;
                }

                mLoadingView.onError(errorMessage);
                // Uses code -1, so confirming the alert calls terminate.
                showExitAlert(errorMessage);
                break;
            case AcsConst.MSGID_UI_ORIENTATION:
                Log.info("MSGID_UI_ORIENTATION", "" + msg.arg1);
                handleOrientation(msg.arg1);
                break;
            // Messages 11, 5 and 32 come as raw numbers from the player. 11 passes obj as text to
            // the ext-message parser, and 5 and 32 end loading in the same way as the first frame.
            case 11:
                CloudAppClientInternal.parseExtMessage(this, msg.obj.toString());
                break;
            case AcsConst.MSGID_UI_SLOTS_INFO:
                Log.info("MSGID_UI_SLOTS_INFO", "" + msg.obj);
                mUserListPortrait.addUsers((JSONObject) msg.obj);
                break;
            case AcsConst.MSGID_UI_SHOW_PROFILE:
                String info = (String) msg.obj;
                // The parsed profile JSON is shown both in the overlay text and in the floating
                // menu.
                JSONObject data = CloudAppClientInternal.parseProfile(info);
                CloudAppClientInternal.callbackProfile(info);
                mProfileInfo.setText(data.toString());
                mMenuControlContainer.setProfile(data.toString());
                break;
            case AcsConst.MSGID_UI_EXTPUSH_MESSAGE:
                CloudAppClientInternal.parseVideo(msg.obj.toString());
                break;
            case 5:
            case 32:
            case AcsConst.MSGID_UI_FIRST_FRAME:
                /** 结束开局动画 */
                mLoadingView.finishLoading();
                break;
            case AcsConst.MSGID_UI_EXIT_CONFIRM:
                terminate(0);
                break;
            case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_PERMISSION_REQUEST:

                try {
                    // Expects JSON with from.token and from.permissions.control. Only control
                    // equal to 1 is audited, and a missing object causes an exception that the
                    // catch below handles.
                    JSONObject rightsAuthorize = new JSONObject((String) msg.obj);

                    JSONObject fromJson = rightsAuthorize.optJSONObject("from");
                    String fromToken = fromJson.optString("token");
                    JSONObject permissionsJson = fromJson.optJSONObject("permissions");

                    int control = permissionsJson.optInt("control");

                    if (control == 1) {
                        CloudAppClient.rightsAudit("control", fromToken, 1, "AUDITOR");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 5012:
                // obj must hold a Long, which is unboxed here. It is the remaining time, shown in
                // the countdown text and reported to the client.
                long leftTime = (long) msg.obj;
                CloudAppClientInternal.callbackTick(this, leftTime);
                mTimeCountdown.setVisibility(View.VISIBLE);
                mTimeCountdown.setText(Html.fromHtml(String
                        .format(getString(R.string.streamsdk_ui_expired_time_text), Utils.getTimeString(leftTime))));
                break;
            case 5009:
                if (mTimeCountdown != null) {
                    mTimeCountdown.setVisibility(View.GONE);
                }
                break;
            case 5021006:
                // Uses a code other than -1, so confirming finishes the activity and reports this
                // code as a failure instead of calling terminate.
                showExitAlert(5021006,
                        getResources().getString(R.string.streamsdk_ui_expired_end));
                break;
            case 5013:
                showFloatMenu();
                break;
            case 5014:
                Log.info(TAG, "waiting reconnect");
                break;

            default:
                break;
        }
        // Every handled case other than the two early false returns above reports the message as
        // handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu callback may be null, and then the share and hold-streaming clicks do nothing.
        CloudAppClient.Callback callback = CloudAppClientInternal.getCallback();

        if ((id == R.id.anchor_share) || (id == R.id.float_share)) {
            if (callback != null) {
                callback.onMenuOnClick(this, 2000);
            }
        } else if (id == R.id.float_holdstreaming) {
            if (callback != null) {
                callback.onMenuOnClick(this, 2001);
            }
        } else if (id == R.id.float_root) {
            // The root request result is JSON. A toast appears only when the code is "1" or "200"
            // and data is true. A parse error shows "Root failed".
            CloudAppClient.root(1, new IRequestListener() {
                @Override
                public void onSuccess(String result) {
                    Log.info(TAG, "onSuccess result " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        if ("1".equals(code) || "200".equals(code)) {
                            boolean data = jsonObject.optBoolean("data");
                            if (data) {
                                // The listener may be called off the main thread, so toasts go
                                // through runOnUiThread.
                                showToastOnUIThread(message);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastOnUIThread("Root failed");
                    }
                }

                @Override
                public void onProgress(String token, float progress) {
                    // Here "this" is the listener itself, not the activity.
                    CloudAppRequestHelper.sendRequest(this, token, progress);
                }

                @Override
                public void onError(String response) {
                    Log.info(TAG, "onError " + response);
                    showToastOnUIThread(response);
                }
            });
        } else if (id == R.id.anchor_exit || id == R.id.audience_exit || id == R.id.float_quit) {
            showExitDialog();
        }
    }


    /**
     * 界面初始化
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.streamsdk_activity_acsplayer);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // Read without a null check, so the activity must be started with extras, as invoke does.
        Bundle bundle = getIntent().getExtras();

        mFastLaunch = bundle.getBoolean("fastLaunch", false);
        mShowMenu = bundle.getBoolean("show_menu", false);
        mShowProfile = bundle.getBoolean("show_profile", false);

        Log.info(TAG, "========mFastLaunch=====" + mFastLaunch);

        BSLog.setup();
        // Created before initView and initIdentity, which both use it.
        mHandler = new Handler(this);

        Log.info(TAG, "AcsPlayerActivity onCreate ");

        initView();
        initIdentity();
        startLoadingAnimation();
        mCurrentPkg = bundle.getString("pkgName", "");

        // Created last. Until then the dispatch methods skip the gamepad path because of their
        // null checks.
        mGamepadHandler = new GamepadHandler(AppContext.get(), mCurrentPkg, this);
    }

    /**
     * 界面销毁
     */

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // Removes the pending initIdentity retries and any other queued messages, so none run
            // against the destroyed views.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mLoadingView != null) {
            // Lets the loading view release its own resources.
            mLoadingView.onDetached();
        }
    }

    @Override
    public void onInputEvent(byte[] buf, int length) {
        // Raw gamepad input bytes from the GamepadHandler callback are sent straight to the
        // streaming input channel.
        AcsInputEx.sendInputEvent(buf, length);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Posted to the handler so the navigation is hidden after the resume pass has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.hideNavigation(getWindow());
            }
        });
    }

    /**
     * isDestroyed needs API 17.
     */
    @TargetApi(17)
    private void showExitAlert(final int code, final String message) {
        if (mExitDialog != null) {
            Log.warn(TAG, "Already pop exit dialog!");
            return;
        }

        // No dialog can be shown on a finishing or destroyed activity, so the alert is skipped.
        if (isFinishing() || isDestroyed()) {
            Log.warn(TAG, "Activity is not active, no handle");
            return;
        }

        mExitDialog = new AcsPlayerDialog.Builder(AcsPlayerActivity.this)
                .confirm(getResources().getString(R.string.streamsdk_dialog_know))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // Code -1 comes from the single-argument overload and stops the session.
                        // Other codes only finish the activity and then report the failure.
                        if (-1 == code) {
                            terminate(0);
                            return;
                        }
                        finish();
                        CloudAppClientInternal.callbackFailure(code, message);
                    }
                })
                .content(message)
                .cancelable(false)
                .build();

        mExitDialog.show();

    }

    /**
     * 弹出错误提示，确认后退出
     *
     */
    private void showExitAlert(final String message) {
        showExitAlert(-1, message);
    }

    private void showExitDialog() {
        showExitDialog(null);
    }

    private void showExitDialog(String message) {

        // Only one confirm dialog stays open. Each call replaces the earlier one.
        if (mAcsPlayerDialog != null) {
            mAcsPlayerDialog.dismiss();
        }

        String title = getResources().getString(R.string.streamsdk_dialog_title);

        String tip = getResources().getString(R.string.streamsdk_dialog_exit_tip);
        // With a null or empty message the default exit tip is used.
        String content = TextUtils.isEmpty(message) ? tip : message;

        mAcsPlayerDialog = new AcsPlayerDialog.Builder(AcsPlayerActivity.this)
                .icon(R.drawable.streamsdk_ic_bell_white)
                .title(title)
                .content(content)
                .cancel(getResources().getString(R.string.streamsdk_dialog_cancel))
                .confirm(getResources().getString(R.string.streamsdk_dialog_confirm))
                .confirmListener(new AcsPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        terminate(0);
                    }
                })
                .orientation(mOrientation)
                .build();

        mAcsPlayerDialog.show();
    }

    private void showFloatMenu() {
        // The menu is brought to the front even when it stays hidden.
        mMenuControlContainer.bringToFront();
        if (!mShowMenu) {
            return;
        }
        mMenuControlContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 在主线程中显示 Toast
     *
     */
    private void showToastOnUIThread(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {

                Context context = getApplicationContext();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 开始播放动画
     *
     */
    private void startLoadingAnimation() {
        mLoadingView.startLoading();
    }

    /**
     * Always reports the key as consumed once it has been forwarded to the player fragment.
     */
    private boolean sendKeyEvent(KeyEvent keyEvent) {
        mPlayerFragment.dispatchKeyEvent(keyEvent);
        return true;
    }

    /**
     * The code argument is not used. The session is stopped, and the activity finishes whatever
     * the stop call does.
     */
    private void terminate(int code) {
        /**
         * 停止ACS ， 停止不了也没办法，只能退出当前Acitivty
         *
         */
        CloudAppClient.stop();
        finish();
    }
}
