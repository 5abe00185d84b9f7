/*
 * Hosts one cloud phone session on screen. It takes the start config from the CloudSdk singleton,
 * registers itself there, and sets up the player fragment, loading view, float button, navigation
 * keys and optional danmaku layer. Each launch stops a session that has not been released, polls
 * until the player reports release, then starts the phone or opens it as a shared device. Menu
 * clicks go first to the caller's float UI listener and ICloudSdkListener, and the SDK runs its
 * own action, often through a confirm dialog, only for clicks the caller does not take. A
 * main-looper handler carries the float button reveal and the menu pause, and onDestroy clears it.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.AcsPlayerDialog;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.zallevan.client.widget.BlurHelper;
import com.zallevan.client.widget.CloudAppBlurLoadingView;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.FrameAspectType;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.R;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.widget.ILifecycleListener;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * The in-session screen of CloudSdk.start: it hosts the player, starts the session of the SDK's
 * start config in it, and shows the float button with the menu of FloatUIConfig and the menu's
 * dialogs (resolution, reboot, stop, relaunch, reset, finish).
 */
public class CloudPlayerActivity extends FragmentActivity implements Handler.Callback {
    /**
     * Intent extra; when true, every launch of this screen opens the phone as a shared device
     * instead of starting it.
     */
    public static final String EXTRA_SHARED = "sq_cloudplay_shared";
    /** A dialog left open this long pauses the player. */
    private static final int MSG_DIALOG_PAUSE = 0x500001;
    /**
     * One minute; the pause message is queued each time the menu opens.
     */
    private static final long DIALOG_PAUSE_DELAY = 60 * 1000L;
    /** The loading view asks for the float menu when its animation ends. */
    private static final int MSG_SHOW_FLOAT_MENU = 5013;
    /**
     * Values of dialogState; opening the menu sets it to the showing value.
     */
    private static final int DIALOG_STATE_NONE = 10;
    private static final int DIALOG_STATE_SHOWING = 11;
    /**
     * Milliseconds between release checks while an old session winds down.
     */
    private static final long RELEASE_CHECK_DELAY = 50L;
    /** The menu items the SDK runs when the caller does not take the click. */
    private static final int[] MENU_IDS = {
            R.id.sq_cloudplay_ctrl_panel_btn_reboot, R.id.sq_cloudplay_ctrl_panel_btn_resolution,
            R.id.sq_cloudplay_ctrl_panel_btn_exit, R.id.sq_cloudplay_ctrl_panel_btn_desktop,
            R.id.sq_cloudplay_ctrl_panel_btn_mute, R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar,
            R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify,
            R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture, R.id.sq_cloudplay_ctrl_panel_btn_share,
            R.id.sq_cloudplay_ctrl_panel_btn_samescreen, R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone,
            R.id.sq_cloudplay_ctrl_panel_btn_screenshot, R.id.sq_cloudplay_ctrl_panel_btn_shake,
            R.id.sq_cloudplay_ctrl_panel_btn_showrtt, R.id.sq_cloudplay_ctrl_panel_btn_sys_root};

    public String tag = "CloudPlayerActivity";
    public String userId;
    public String appId;
    public PlayerFragment playerFragment;
    public final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    public final AtomicInteger dialogState = new AtomicInteger(DIALOG_STATE_NONE);
    public Handler handler;
    public Dialog currentDialog;
    /** Minutes the phone's session is kept after a stop, handed to the client when multiplexing. */
    public int sessionTime;
    public boolean resolutionChanged;
    public View navigationBar;
    public MenuDismissListener dismissListener;

    private StartConfig startConfig;
    private boolean shared;
    private boolean muted;
    private View contentView;
    private ImageView floatButton;
    private BaseStartLoadingView loadingView;
    private DownloadEventBus danmakuBus;

    public static void setResolutionChanged(CloudPlayerActivity activity, boolean changed) {
        activity.resolutionChanged = changed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sq_cloudplay_activity_player);
        contentView = findViewById(R.id.sq_cloudplay_root);
        // The handler runs on the main looper with this activity as its callback, so loading-view
        // and pause messages reach handleMessage on the UI thread.
        handler = new Handler(Looper.getMainLooper(), this);
        dismissListener = new MenuDismissListener(this);
        // Read once, so every later launch, refresh included, uses the same mode.
        shared = getIntent().getBooleanExtra(EXTRA_SHARED, false);
        // getStartConfig must not return null here, because the following lines and every init
        // method dereference startConfig.
        startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        ((CloudSdk) CloudSdk.getInstance()).setPlayerActivity(this);
        userId = startConfig.getUserId();
        appId = startConfig.getAppId();
        sessionTime = startConfig.getKeepingTime();

        playerFragment = new PlayerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.sq_cloudplay_player_container, playerFragment).commitNow();
        CloudAppClient.bindFragment(playerFragment, null);
        // The loading view is set up first so it holds the handler. The float button exists before
        // the loading view can reveal it. The lifecycle listener gets the content view only after
        // all layers are added.
        initLoadingView();
        initFloatButton();
        initNavigationBar();
        initDanmaku();
        ILifecycleListener lifecycle = startConfig.getLifecycleListener();
        if (lifecycle != null) {
            lifecycle.onCreate(contentView);
        }
        // The launch comes last, once every view it touches exists.
        launchWithConfig(startConfig);
    }

    private void initLoadingView() {
        loadingView = startConfig.getLoadingUIConfig() != null ? startConfig.getLoadingUIConfig().startLoadingView : null;
        if (loadingView == null) {
            loadingView = new CloudAppBlurLoadingView(this);
        }
        // A caller's view may still be inside an earlier screen's layout, and a view can have only
        // one parent, so it is detached before it is added here.
        if (loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        // Its messages land in this activity's handleMessage.
        loadingView.setHandler(handler);
        ((ViewGroup) findViewById(R.id.sq_cloudplay_loading_container)).addView(loadingView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The button's picture: the caller's drawable or resource, else the first network-state one,
     * else the SDK's own.
     */
    private void initFloatButton() {
        floatButton = findViewById(R.id.sq_cloudplay_float_btn);
        FloatUIConfig ui = floatUIConfig();
        if (ui.floatIconDrawable != null) {
            floatButton.setImageDrawable(ui.floatIconDrawable);
        } else if (ui.floatIconResId != 0) {
            floatButton.setImageResource(ui.floatIconResId);
        } else if (ui.floatBtnNetRTTImgDrawables != null && ui.floatBtnNetRTTImgDrawables.length > 0) {
            floatButton.setImageDrawable(ui.floatBtnNetRTTImgDrawables[0]);
        } else if (ui.floatBtnNetRTTImgResId != null && ui.floatBtnNetRTTImgResId.length > 0) {
            floatButton.setImageResource(ui.floatBtnNetRTTImgResId[0]);
        }
        // Size and margins apply only when given. The location must hold exactly two values, left
        // then top in pixels: {0, 300} puts the button at the left edge, 300 px down.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatButton.getLayoutParams();
        if (ui.floatBtnSize != null) {
            params.width = ui.floatBtnSize.getWidth();
            params.height = ui.floatBtnSize.getHeight();
        }
        if (ui.floatIconLocation != null && ui.floatIconLocation.length == 2) {
            params.leftMargin = ui.floatIconLocation[0];
            params.topMargin = ui.floatIconLocation[1];
        }
        floatButton.setLayoutParams(params);
        floatButton.setOnClickListener(v -> showFloatMenu());
        // Hidden unless the config opens it at once; otherwise MSG_SHOW_FLOAT_MENU from the
        // loading view shows it later.
        floatButton.setVisibility(ui.isAutoOpenFloatWindow ? View.VISIBLE : View.GONE);
    }

    /**
     * The phone's back, home and tasks keys, shown when the config opens the system bars.
     */
    private void initNavigationBar() {
        // The caller's layout is searched for the SDK's key ids, and bindClick skips any id it
        // lacks.
        int layout = floatUIConfig().customizeNaviBarLayoutResId != 0
                ? floatUIConfig().customizeNaviBarLayoutResId : R.layout.sq_cloudplay_navigation_bar;
        ViewGroup container = findViewById(R.id.sq_cloudplay_navigation_container);
        navigationBar = LayoutInflater.from(this).inflate(layout, container, false);
        container.addView(navigationBar);
        bindClick(navigationBar, R.id.sq_cloudplay_nav_back, v -> CloudAppClient.sendKeyBackEvent());
        bindClick(navigationBar, R.id.sq_cloudplay_nav_home, v -> CloudAppClient.sendKeyHomeEvent());
        bindClick(navigationBar, R.id.sq_cloudplay_nav_tasks, v -> CloudAppClient.sendKeyTasksEvent());
        navigationBar.setVisibility(startConfig.isOpenSysBarByStretchScreen() ? View.VISIBLE : View.GONE);
    }

    /**
     * With the caller's danmaku layout (its DanmakuView under sq_cloudplay_danmaku_view), live
     * comments scroll over the player.
     */
    private void initDanmaku() {
        int layout = floatUIConfig().danmukLayoutResId;
        // Without a danmaku layout, no layer and no bus are created, which is why onDestroy checks
        // danmakuBus for null.
        if (layout == 0) {
            return;
        }
        ViewGroup root = (ViewGroup) contentView;
        View danmaku = LayoutInflater.from(this).inflate(layout, root, false);
        // Index 1 places the layer above the root's first child and below the rest.
        root.addView(danmaku, 1);
        // The bus gets the caller's DanmakuView and the SDK's danmaku message array, and onDestroy
        // stops it.
        danmakuBus = new DownloadEventBus((DanmakuView) danmaku.findViewById(R.id.sq_cloudplay_danmaku_view),
                Arrays.asList(getResources().getStringArray(R.array.sq_cloudplay_danmaku_messages)));
    }

    /**
     * Missing ids are ignored, so custom layouts may leave out any key or menu item.
     */
    private static void bindClick(View root, int id, View.OnClickListener listener) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private FloatUIConfig floatUIConfig() {
        // When the caller gave no config, a fresh default one is returned, so callers never see
        // null and get the FloatUIConfig defaults.
        return startConfig.getFloatUIConfig() != null ? startConfig.getFloatUIConfig() : new FloatUIConfig();
    }

    /**
     * Starts (again) the session of {@code config} in this screen's player, with the resolution
     * the user chose before for this account.
     */
    public void launchWithConfig(StartConfig config) {
        // The new config replaces the current one, so refresh and later menu actions use it.
        startConfig = config;
        Log.i(tag, "launchWithConfig " + config.getUserPhoneId() + ", shared " + shared);
        // A session still starting or running ends first, so that the phone starts again.
        if (!AcsPlayerService.instance().isReleaseState()) {
            CloudAppClient.stop();
        }
        // Also called when nothing was running; the release check then passes at once and the
        // phone starts without delay.
        startWhenReleased(config);
    }

    /**
     * The ended session's teardown on the player's thread cancels the launcher's task, so the new
     * session starts only once the player is released.
     */
    private void startWhenReleased(StartConfig config) {
        // Checks again every RELEASE_CHECK_DELAY ms on the main handler; polling stops only when
        // the player reports release, or when onDestroy clears the handler.
        if (!AcsPlayerService.instance().isReleaseState()) {
            handler.postDelayed(() -> startWhenReleased(config), RELEASE_CHECK_DELAY);
            return;
        }
        // 0 keeps the screen's own aspect; a stored ordinal such as 2 (18:9) is set before the
        // launch.
        int frameAspect = SpConst.getSetResolutionState(this, userId);
        if (frameAspect != 0) {
            CloudAppClient.setSpecifyFrameAspect(false, frameAspect);
        }
        if (config.isOpenSysBarByStretchScreen()) {
            playerFragment.enableStretch(true);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        // Built after the aspect and stretch settings, from the current config, so a replaced
        // token pair is used.
        Bundle bundle = config.toBundle();
        if (shared) {
            CloudAppClient.openSharedDevice(playerFragment, bundle);
        } else {
            CloudAppClient.start(playerFragment, bundle);
        }
    }

    /**
     * Starts the same phone again, as after a reboot or a reset.
     */
    public void refresh() {
        launchWithConfig(startConfig);
    }

    public void setFrameAspect(FrameAspectType type) {
        // The enum ordinal is the client SDK's aspect number; for example, FRAME_ASPECT_20_9 gives
        // 3.
        CloudAppClient.setSpecifyFrameAspect(true, type.ordinal());
    }

    /**
     * A changed resolution takes effect on a new connection, when the config asks for it.
     */
    public void applyResolution(Activity activity, boolean changed) {
        // Nothing restarts unless both the change flag and the config's restart option are set.
        if (changed && floatUIConfig().enableRestartGameOnResolutionChanged) {
            refresh();
        }
    }

    /**
     * The first frame is there: the loading ends, and the phone's phone/tablet classify is checked.
     */
    public void onLaunchSuccess() {
        // The loading animation ends before the classify request, whose answer
        // ClassifyRequestListener handles.
        loadingView.finishLoading();
        Bundle bundle = startConfig.toBundle();
        CloudAppClient.getTelriBexClassify(bundle, new ClassifyRequestListener(this, startConfig));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both known messages are consumed; any other message is also reported as handled, without
        // any action.
        if (msg.what == MSG_SHOW_FLOAT_MENU) {
            floatButton.setVisibility(View.VISIBLE);
        } else if (msg.what == MSG_DIALOG_PAUSE) {
            // The player fragment is paused directly once the pause delay runs out.
            playerFragment.onPause();
        }
        return true;
    }

    public void showFloatMenu() {
        FloatUIConfig ui = floatUIConfig();
        int layout = ui.floatMenuLayoutResId != 0 ? ui.floatMenuLayoutResId : R.layout.sq_cloudplay_ctrl_panel;
        // Inflated without a parent, because the dialog becomes its container.
        View menu = LayoutInflater.from(this).inflate(layout, null);
        if (ui.floatMenuLayoutBackgroundResId != 0) {
            menu.setBackgroundResource(ui.floatMenuLayoutBackgroundResId);
        }
        // The SDK's ids and the caller's custom ids all go to the same click handler; ids missing
        // from the layout are skipped.
        for (int id : MENU_IDS) {
            bindClick(menu, id, this::onMenuItemClick);
        }
        if (ui.customizeViewIds != null) {
            for (int id : ui.customizeViewIds) {
                bindClick(menu, id, this::onMenuItemClick);
            }
        }
        Dialog dialog = new Dialog(this, R.style.AcsDialog);
        dialog.setContentView(menu);
        Window window = dialog.getWindow();
        // Without a configured gravity, the menu sits at the left edge, centred vertically.
        window.setGravity(ui.floatMenuGravity != 0 ? ui.floatMenuGravity : Gravity.START | Gravity.CENTER_VERTICAL);
        dialog.setOnDismissListener(dismissListener);
        // Stored before show, so the dismiss listener and showBlurBackground find this dialog.
        currentDialog = dialog;
        dialogShowing.set(true);
        dialogState.set(DIALOG_STATE_SHOWING);
        // Queued before show; the player pauses one minute later through handleMessage.
        handler.sendEmptyMessageDelayed(MSG_DIALOG_PAUSE, DIALOG_PAUSE_DELAY);
        dialog.show();
        // The blur is requested only when the config asks for it and the video view exists.
        if (ui.enableBlurBackground && playerFragment.getVideoView() != null) {
            BlurHelper.generateBlurScreenshot(this, playerFragment.getVideoView(), 25f, 4f, new BlurScreenshotHandler(this, this));
        }
    }

    /**
     * A menu click goes to the caller first; the SDK runs it only when the caller does not take it.
     */
    private void onMenuItemClick(View view) {
        FloatUIConfig ui = floatUIConfig();
        if (ui.floatUIEventListener != null) {
            // The float UI listener hears every click but cannot stop the SDK's action; only the
            // ICloudSdkListener answer can.
            ui.floatUIEventListener.clickedView(view);
        }
        ICloudSdkListener listener = startConfig.getListener();
        boolean handled = listener != null && listener.onMenuClick(this, view);
        // The menu closes whether or not the caller took the click.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        if (handled) {
            return;
        }
        int id = view.getId();
        if (id == R.id.sq_cloudplay_ctrl_panel_btn_reboot) {
            // Confirming reboots through RebootDialogListener, and cancelling only closes the
            // dialog.
            showConfirm(getString(R.string.sq_cloudplay_reboot_tip), new RebootDialogListener(this), Dialog::dismiss);
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_resolution) {
            new ResolutionDialog(this, R.layout.sq_cloudplay_ctrl_dialog_resolution, new ResolutionCallbackImpl(this, startConfig, contentView));
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_exit) {
            showStopDialog();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_desktop) {
            CloudAppClient.sendKeyHomeEvent();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_mute) {
            // The flag starts false, so the first click mutes and the next one unmutes.
            muted = !muted;
            CloudAppClient.muteVoice(muted);
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar) {
            // Flips the key bar from whatever state the config gave it.
            navigationBar.setVisibility(navigationBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify) {
            switchClassify();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture) {
            enterPictureInPictureMode(PipParamsFactory.createPipParamsBuilder().build());
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_sys_root) {
            CloudAppClient.root(1, new ToastListener());
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_screenshot) {
            // The CPC API takes no capture request: the phone is asked for its screenshot instead.
            Bundle bundle = startConfig.toBundle();
            // The bundle is a fresh copy from toBundle, so this extra key never reaches the
            // config.
            bundle.putString("userDeviceId", startConfig.getUserPhoneId());
            CloudAppClient.notifyScreenshot(bundle, new ToastListener());
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_shake) {
            shake();
        } else if (id == R.id.sq_cloudplay_ctrl_panel_btn_showrtt) {
            playerFragment.triggerDebugPanel();
        }
    }

    /**
     * The phone's accelerometer swings left, right and back to rest, as a shaken phone reports it.
     */
    private void shake() {
        AcsInput.SensorSample sample = new AcsInput.SensorSample();
        // Three samples in order, x at twice gravity, then minus twice gravity, then 0, each with
        // z held at gravity as for a phone lying flat.
        for (float x : new float[]{2 * SensorManager.GRAVITY_EARTH, -2 * SensorManager.GRAVITY_EARTH, 0}) {
            sample.from(Sensor.TYPE_ACCELEROMETER, new float[]{x, 0, SensorManager.GRAVITY_EARTH});
            IPlayer.player().sendSensorEvent(sample);
        }
    }

    /**
     * Marks the phone as the other classify (mobile / tablet); the answer of the classify check
     * that follows starts the phone again when it changed.
     */
    private void switchClassify() {
        Bundle bundle = startConfig.toBundle();
        // Flips the stored classify: "tablet" becomes "mobile", and anything else, null included,
        // becomes "tablet".
        bundle.putString("classify", "tablet".equals(SpConst.getTelriBexClassify(this, userId)) ? "mobile" : "tablet");
        CloudAppClient.switchTelriBexClassify(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                // After a successful switch, a fresh classify check runs with the current config.
                CloudAppClient.getTelriBexClassify(startConfig.toBundle(), new ClassifyRequestListener(CloudPlayerActivity.this, startConfig));
            }

            @Override
            public void onError(String error) {
                Log.w(tag, "switchTelriBexClassify " + error);
            }
        });
    }

    private void showConfirm(String content, CloudPlayerDialog.DialogListener confirm, CloudPlayerDialog.DialogListener cancel) {
        // No dialog is shown once the activity is closing, since a dialog cannot be shown on a
        // window that is going away.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AcsPlayerDialog.Builder builder = new AcsPlayerDialog.Builder(this)
                .content(content)
                .confirm(getString(R.string.sq_cloudplay_confirm))
                .confirmListener(confirm)
                .cancelable(cancel != null);
        // With a null cancel listener, the dialog is not cancelable and has no cancel button, so
        // confirm is its only button.
        if (cancel != null) {
            builder.cancel(getString(R.string.sq_cloudplay_cancel)).cancelListener(cancel);
        }
        builder.build().show();
    }

    public void showStopDialog() {
        showConfirm(getString(R.string.sq_cloudplay_exit_tip), new StopDialogListener(this), Dialog::dismiss);
    }

    public void showFailure(String message) {
        // The error also shows on the loading view; the dialog's one button finishes through
        // FinishDialogListener.
        loadingView.onError(message);
        showConfirm(message, new FinishDialogListener(this), null);
    }

    public void showInterrupted(String message) {
        // Confirming resets, and cancelling finishes.
        showConfirm(message, new ResetDialogListener(this), new FinishDialogListener(this));
    }

    public void showRelaunch() {
        showConfirm(getString(R.string.sq_cloudplay_relaunch_tip), new RelaunchDialogListener(this), new FinishDialogListener(this));
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: super is not called, and the stop dialog asks first.
        showStopDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ILifecycleListener lifecycle = startConfig.getLifecycleListener();
        if (lifecycle != null) {
            lifecycle.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILifecycleListener lifecycle = startConfig.getLifecycleListener();
        if (lifecycle != null) {
            lifecycle.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending release polls, pause messages and float menu messages, so none of them
        // runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        loadingView.onDetached();
        if (danmakuBus != null) {
            danmakuBus.stop();
        }
        ((CloudSdk) CloudSdk.getInstance()).setPlayerActivity(null);
        // The caller hears onDestroy last, after the SDK's own cleanup and unregistering.
        ILifecycleListener lifecycle = startConfig.getLifecycleListener();
        if (lifecycle != null) {
            lifecycle.onDestroy();
        }
    }

    /**
     * Closing the menu undoes its pause; while it shows, a blurred picture of the stream may be
     * its background.
     */
    public static final class MenuDismissListener extends DialogDismissListener {

        public MenuDismissListener(CloudPlayerActivity activity) {
            super(activity);
        }

        /**
         * The blurred bitmap is applied only while the menu is still showing; one that arrives
         * after the menu closed is ignored.
         */
        public void showBlurBackground(Activity host, Bitmap bitmap) {
            Dialog dialog = activity.currentDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable(host.getResources(), bitmap));
            }
        }
    }

    /**
     * Shows the message of a menu request's answer, or of its error.
     */
    private final class ToastListener implements IRequestListener {
        @Override
        public void onSuccess(String result) {
            show(result);
        }

        @Override
        public void onError(String error) {
            show(error);
        }

        private void show(String answer) {
            String message;
            try {
                // A JSON answer shows its message field, falling back to the whole text, so
                // {"message":"done"} shows done; a non-JSON answer shows as it is.
                message = new JSONObject(answer).optString("message", answer);
            } catch (Exception e) {
                message = answer;
            }
            String text = message;
            // Request answers may arrive off the UI thread, so the toast is posted to it.
            runOnUiThread(() -> Toast.makeText(CloudPlayerActivity.this, text, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * What the resolution dialog needs of this screen when the user confirms a choice.
     */
    public static final class ResolutionCallbackImpl implements ResolutionDialog.ResolutionCallback {
        public final CloudPlayerActivity activity;
        public final StartConfig startConfig;
        public final View contentView;

        public ResolutionCallbackImpl(CloudPlayerActivity activity, StartConfig startConfig, View contentView) {
            this.activity = activity;
            this.startConfig = startConfig;
            this.contentView = contentView;
        }
    }
}
