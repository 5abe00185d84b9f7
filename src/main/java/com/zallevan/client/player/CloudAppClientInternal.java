/*
 * Routes events from the streaming player to the app's CloudAppClient.Callback on the main thread,
 * and forwards the app's commands to the player, the control service and the per-device message
 * socket. Producer methods post a message id to CALLBACK_HANDLER, which is bound to the main
 * Looper. UI_CALLBACK then switches on that id and calls a doCallback method, and each of those
 * talks to mCallback only when one is set. All state is static and shared: the listener, three
 * atomic flags that make the failure, trace and termination callbacks fire at most once per
 * session, a buffered displayChanged message and the last parsed video resolution.
 * setInternalConfig resets these flags and pushes launch options into the native config, so it
 * should run before a launch. Failures go through callbackFailure, which asks RetryHelper whether
 * to retry quietly or report a final failure.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppBizType;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkFailureTracer;
import com.zallevan.client.trace.ElkProfileTracer;
import com.zallevan.client.utils.DomainChecker;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.OBSUploader;
import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.player.AcsConst;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudAppClientInternal {
    private static final String TAG = "CloudAppClientInternal";

    /**
     * Shared keys, codes and defaults. In this file, CLOUD_APP_INN_SERVER_INVALID_TOKEN is
     * remapped in doCallbackFailure, the two APK install codes are compared as strings in
     * parseExtMessage, and the original access token key is written in setInternalConfig.
     */
    public static final class TelriBexInnerConst {

        public static final String CLOUD_APP_LAUNCH_KEY_ORIGINAL_ACCESS_TOKEN = "originalAccessToken";

        public static final int CLOUD_APP_INN_NORMAL_RETRY_COUNT = 3;
        public static final int CLOUD_APP_INN_HTTP_RETRY_COUNT = 3;

        public static final int CLOUD_APP_INN_ASYNC_TASK_NOT_FINISH = 15003;
        public static final int CLOUD_APP_INN_CODE_STOP_STREAMING = 10001;
        public static final int CLOUD_APP_INN_BACKUP_NOT_FINISH = 10023;
        public static final int CLOUD_APP_INN_SERVER_INVALID_TOKEN = 502401;
        public static final int CLOUD_APP_INN_HTTP_LIMITING = 503;

        public static final int CLOUD_APP_INN_CODE_DEVICE_EXPIRED = 10002;
        public static final int CLOUD_APP_INN_CODE_AFK_FINISH = 60110013;
        //无效连接
        public static final int CLOUD_APP_INN_CODE_INVALID_CONNECTION = 60110014;
        //游戏因运营下架
        public static final int CLOUD_APP_INN_CODE_GAME_DISCONTINUED = 60110015;
        //游戏因停服运维中
        public static final int CLOUD_APP_INN_CODE_MAINTENANCE = 60110017;
        public static final int CLOUD_APP_INN_PERMISSION_REQUEST = 10003;
        public static final int CLOUD_APP_SERVER_IDLE = 10008;
        public static final String CLOUD_APP_LAUNCH_KEY_CLIENT_ID = "clientId";
        public static final int CLOUD_APP_INN_AUTO_STREAM_RETRY_COUNT = 3;

        public static final int CLOUD_APP_INN_APK_INSTALLED = 60120001;
        public static final int CLOUD_APP_INN_APK_INSTALL_FAILED = 60120002;

        /**
         * These four switches are public, static and non-final, so any code can flip them at
         * runtime. Nothing in this file reads them.
         */
        public static boolean USE_CLIENT_TOKEN = true;
        public static boolean IS_CPC_API = true;
        public static boolean IS_POOL_API = true;
        public static boolean AUTO_STREAM_ASYNC = true;

        public static final String CLOUD_APP_SP_INSTALL_BLACK_LIST = "cloud_app_sp_install_black_list";

        public static final int DEFAULT_IDLE_TIME = 0;

        public static final int DEFAULT_DECODE_CONFIG_HEIGHT = 1080;

        public static final int DEFAULT_DECODE_CONFIG_WIDTH = 1920;


        public static final String CLOUD_APP_SP_DEFAULT_I18_EN_DOWNLOAD_TIME = "default_i18_en_download_time";
        public static final String CLOUD_APP_SP_DEFAULT_I18_CN_DOWNLOAD_TIME = "default_i18_cn_download_time";

        public static final String CLOUD_APP_SP_DEFAULT_I18_EN = "default_i18_en";
        public static final String CLOUD_APP_SP_DEFAULT_I18_CN = "default_i18_cn";

        /**
         * The member keys are String.format patterns: format("%s_i18_cn", "abc") gives
         * "abc_i18_cn". The default keys are fixed names with no placeholder.
         */
        public static final String CLOUD_APP_SP_MEMBER_I18_CN = "%s_i18_cn";
        public static final String CLOUD_APP_SP_MEMBER_I18_EN = "%s_i18_en";
        public static final String CLOUD_APP_SP_MEMBER_I18_EN_DOWNLOAD_TIME = "%s_i18_en_download_time";
        public static final String CLOUD_APP_SP_MEMBER_I18_CN_DOWNLOAD_TIME = "%s_i18_cn_download_time";

        public static final String CLOUD_APP_LAUNCH_KEY_CODEC_ID = "codec_id";

        /**
         * Counts seconds, not milliseconds: 7 * 60 * 60 * 24 = 604800.
         */
        public static final long ONE_WEEK = 7 * 60 * 60 * 24L;
    }

    /**
     * 成功消息
     */
    private static final int MSG_CALLBACK_SUCCESS = 30000;

    /**
     * 失败消息
     */
    private static final int MSG_CALLBACK_FAILURE = 30002;


    /**
     * 动作消息
     */
    private static final int MSG_CALLBACK_ACTION_MESSAGE = 30010;

    /**
     * 定时回调消息
     */
    private static final int MSG_CALLBACK_TICK = 30004;


    /**
     * 交互消息
     */
    private static final int MSG_CALLBACK_EXT_MESSAGE = 30003;

    /**
     * 退出消息
     */
    private static final int MSG_CALLBACK_TERMINATED = 30001;

    /**
     * 空闲状态消息
     */
    private static final int MSG_CALLBACK_IDLE = 30007;

    /**
     * Slot状态消息
     */
    private static final int MSG_CALLBACK_SLOTS = 30005;

    /**
     * These ids share one switch with the raw player ids (11, 1201 to 1217, 7000 and 7001). A new id
     * must not collide with any of them.
     */
    private static final int MSG_CALLBACK_ACQUIRE_CTRL = 300060;

    /**
     * Posted by callbackPermissionRequestToUi. The obj is the request text, which goes to
     * onPermissionRequest unchanged.
     */
    private static final int MSG_CALLBACK_PERMISSION_REQUEST = 300061;
    /**
     * Posted by callbackPermissionResultToUi, carrying the result text for onPermissionResult.
     */
    private static final int MSG_CALLBACK_PERMISSION_RESULT = 300070;

    /**
     * Screenshot更新消息
     */
    private static final int MSG_CALLBACK_SCREENSHOT_UPDATE = 30009;

    /**
     * Screenshot权限失败消息
     */
    private static final int MSG_CALLBACK_SCREENSHOT_AUTHFAILED = 30012;

    /**
     * Posted by callbackHttpResponse. The response string is handed to onHttpResponse on the main
     * thread.
     */
    private static final int MSG_CALLBACK_HTTP_RESPONSE = 300080;

    /**
     * Screenshot失败消息
     */
    private static final int MSG_CALLBACK_SCREENSHOT_FAILED = 30013;

    /**
     * 重试消息
     */
    private static final int MSG_CALLBACK_RETRYING = 30014;

    /**
     * The payload is a JSON string in which "code" 1 means success. Any other code, an empty
     * payload or unparsable text is reported as a reboot failure.
     */
    private static final int MSG_CALLBACK_REBOOT_MESSAGE = 300090;


    /**
     * Build.MODEL values for which setInternalConfig turns off decoder optimization through
     * AcsConfigEx.vdecOptimize(0). The double-brace initializer creates an anonymous ArrayList
     * subclass that is filled once at class load.
     */
    private static final List<String> SPECIAL_DEVICES = new ArrayList<String>() {
        {
            add("YAL-AL10");
        }
    };

    /**
     * The single app listener. Every doCallback method returns quietly when it is null, and
     * UI_CALLBACK returns at once, so messages posted before setCallback are lost rather than
     * queued.
     */
    private static CloudAppClient.Callback mCallback;

    /**
     * Holds a displayChanged message that arrived while the launch bundle's "isStreaming" flag was
     * not yet true. doCallbackSuccess delivers it right after onSuccess and clears it, so the app
     * never sees a display change before the session is reported as started.
     */
    private static String mDisplayChangedMsgBeforeFirstFrame = null;

    /**
     * A "WxH" string written by parseVideo and read by parseProfile as the "resolution" key.
     * recycle does not clear it, so it keeps the last session's value until the next parseVideo.
     */
    private static String mVideoProfile;

    /**
     * Makes doCallbackFailure end the launch cost trace only once per session. recycle sets it
     * back to false.
     */
    private static volatile AtomicBoolean mFailureTraceUploaded = new AtomicBoolean(false);

    /**
     * Becomes true once a final failure callback has been delivered. Later failures are then
     * dropped, and doCallbackTerminated only calls onTerminated while this is true.
     */
    private static volatile AtomicBoolean mCallbackInvoked = new AtomicBoolean(false);

    /**
     * Ensures onTerminated fires at most once per session. isTerminated exposes it, and recycle
     * clears it.
     */
    private static volatile AtomicBoolean mTerminalCallbackInvoked = new AtomicBoolean(false);

    /**
     * Starts true and is never changed in this file. It makes acquireCtrl(String, String, String)
     * use the control service rather than the player's room call.
     */
    private static volatile AtomicBoolean useServiceControl = new AtomicBoolean(true);

    /**
     * The cloud type last applied by setClient2CloudOptions. It is written before setAuthOptions
     * runs.
     */
    public static String sCloudType = "telribex";

    /**
     * Passes a null activity, so the tick is posted to the main thread instead of being delivered
     * synchronously.
     */
    public void callbackTick(long tickMs) {
        callbackTick(null, tickMs);
    }


    /**
     * Passes a null activity and parses on the caller's thread. Unlike the posted path, nothing
     * here is moved to the main thread.
     */
    public void parseExtMessage(String message) {
        parseExtMessage(null, message);
    }


    /**
     * Runs on the main thread for CALLBACK_HANDLER. getUiCallback also hands it out, which
     * explains why raw player message ids appear beside the SDK ids. Every path returns false, so
     * a Handler that uses it still runs its own handleMessage afterwards.
     */
    private static final Handler.Callback UI_CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no listener, every message is ignored. This includes MSGID_UI_TERMINATE, so
            // handleTermination is skipped as well.
            if (CloudAppClientInternal.getCallback() == null) {
                return false;
            }
            switch (msg.what) {
                // arg1 carries the error code and obj the message text, as packed by
                // callbackFailureToUi.
                case MSG_CALLBACK_FAILURE:
                    doCallbackFailure(msg.arg1, (String) msg.obj);
                    break;
                case MSG_CALLBACK_SUCCESS:
                    doCallbackSuccess();
                    break;
                case MSG_CALLBACK_PERMISSION_REQUEST:
                    doCallbackPermissionRequest((String) msg.obj);
                    break;
                case MSG_CALLBACK_PERMISSION_RESULT:
                    doCallbackPermissionResult((String) msg.obj);
                    break;
                // For example, {"code":1} gives onRebootSuccess, {"code":0,"message":"busy"} gives
                // onRebootFailed("busy"), and a missing code reads as -1, which also counts as
                // failed. Text that is not JSON throws, and the exception message becomes the
                // failure text.
                case MSG_CALLBACK_REBOOT_MESSAGE:
                    try {
                        if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
                            doCallbackRebootOnFailed(AppContext.get().getString(R.string.streamsdk_ui_reboot_failed));
                        } else {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (1 == jsonObject.optInt("code", -1)) {
                                doCallbackRebootOnSuccess(jsonObject.toString());
                            } else {
                                doCallbackRebootOnFailed(jsonObject.optString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        doCallbackRebootOnFailed(e.getMessage());
                    }
                    break;
                case MSG_CALLBACK_ACQUIRE_CTRL:
                    doCallbackAcquireCtrl((String) msg.obj);
                    break;
                case MSG_CALLBACK_HTTP_RESPONSE:
                    doCallbackHttpResponse((String) msg.obj);
                    break;
                case MSG_CALLBACK_ACTION_MESSAGE:
                    doCallbackActionMessage((String) msg.obj);
                    break;
                // 11 is the player's own extra message (AcsPlayerService.onExtMessage).
                case 11:
                // Player id 11 and the SDK's own ext id share one parser, always with a null
                // activity.
                case MSG_CALLBACK_EXT_MESSAGE:
                    parseExtMessage(null, (String) msg.obj);
                    break;
                case MSG_CALLBACK_TICK:
                    // obj must be a boxed Long, which callbackTickToUi produces by autoboxing its
                    // long. A value of any other type would throw ClassCastException here.
                    doCallbackTick(null, (long) msg.obj);
                    break;
                case MSG_CALLBACK_TERMINATED:
                    doCallbackTerminated();
                    break;
                case MSG_CALLBACK_IDLE:
                    doCallbackIdle();
                    break;
                case MSG_CALLBACK_SCREENSHOT_UPDATE:
                    doCallbackScreenshotUpdate((String) msg.obj);
                    break;
                case MSG_CALLBACK_SCREENSHOT_FAILED:
                    doCallbackScreenshotFailed((String) msg.obj);
                    break;
                case MSG_CALLBACK_SCREENSHOT_AUTHFAILED:
                    doCallbackScreenshotAuthFailed((String) msg.obj);
                    break;
                case MSG_CALLBACK_RETRYING:
                    // callbackRetrying always boxes an Integer. The null branch falls back to the
                    // last code RetryHelper recorded.
                    doCallbackRetrying(msg.obj == null ? RetryHelper.getInstance().getLastRetryCode() : (int) msg.obj);
                    break;
                case MSG_CALLBACK_SLOTS:
                    doCallbackSlot((String) msg.obj);
                    break;
                case AcsConst.MSGID_UI_SHOW_PROFILE:
                    doCallbackProfile(msg.obj);
                    break;
                case AcsConst.MSGID_UI_EXTPUSH_MESSAGE:
                    // Only caches the resolution through parseVideo. No app callback is made for
                    // this message.
                    parseVideo(msg.obj.toString());
                    break;
                case AcsConst.MSGID_UI_ORIENTATION:
                    // An arg1 of 1 stays 1, and any other value, such as 0 or 2, becomes 0.
                    doCallbackOrientation(getPlayerOrientation(msg.arg1));
                    break;
                case AcsConst.MSGID_UI_EXIT_CONFIRM:
                    doCallbackExitConfirm();
                    break;
                case AcsConst.MSGID_UI_TERMINATE:
                    Object obj = msg.obj;
                    int errCode = msg.arg1;
                    // When arg1 is 7001, nothing is done here; the log text says that path already
                    // has its own callback. Any other code is handled only if the connection never
                    // succeeded: handleTermination first, then onTerminated(false).
                    if (7001 == errCode) {
                        Log.info(TAG, "MSGID_UI_TERMINATE -> MSGID_UI_PAUSE_TIMEOUT has callback not do sth.");
                    } else {
                        Log.info(TAG, String.format("===handleTermination code is %s , message is %s== retrying is %s  setup state is %s ", errCode, obj, RetryHelper.getInstance().isRetrying(), AcsPlayerService.instance().isSetupState()));
                        if (!AcsPlayerService.instance().connectSuccess()) {
                            AcsPlayerService.instance().handleTermination(errCode, null == obj ? "" : String.valueOf(obj));
                            AcsPlayerService.instance().onTerminated(false);
                        }
                    }
                    break;
                case AcsConst.MSGID_UI_PROFILE_CHANGED:
                    doCallbackChangeProfileResult(msg.obj);
                    break;
                // Both timeouts go through callbackFailure, not straight to the UI, so RetryHelper
                // can still choose a silent retry. 7000 maps to 5021017 with the background
                // timeout text. 7001 maps to 5021019 with the payload text, or the poor network
                // text when obj is null.
                case 7000: // MSGID_UI_PAUSE_TIMEOUT
                    Log.info(TAG, "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                    callbackFailure(5021017, AppContext.get().getResources().getString(R.string.background_timeout));
                    break;
                case 7001:
                    obj = msg.obj;
                    callbackFailure(5021019, null == obj ? AppContext.get().getResources().getString(R.string.poor_network) : obj.toString());
                    break;

            }
            return false;
        }
    };

    /**
     * Static fields initialize in the order they appear, so this must stay below UI_CALLBACK or it
     * would be built with a null callback. Because it is bound to the main Looper, every ToUi
     * method may be called from any thread.
     */
    private final static Handler CALLBACK_HANDLER = new Handler(Looper.getMainLooper(), UI_CALLBACK);

    /**
     * Folds the player's value into two states: 1 stays 1, and everything else is 0.
     */
    public static int getPlayerOrientation(int orientation) {
        return orientation != 1 ? 0 : 1;
    }


    /**
     * The handler side calls recycle before onSuccess, so a successful connection reopens the
     * once-per-session failure and termination gates.
     */
    public static void callbackSuccessToUi() {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_SUCCESS).sendToTarget();
    }


    /**
     * Calls the listener directly on the caller's thread, unlike the ToUi methods.
     */
    public static void callbackConnectedSuccess() {
        Log.info(TAG, "======= callbackConnectedSuccess begin======");
        if (null == mCallback) {
            return;
        }
        mCallback.onConnectedSuccess();
        Log.info(TAG, "======= callbackConnectedSuccess end======");
    }


    /**
     * arg2 is filled with -1 and never read by UI_CALLBACK.
     */
    public static void callbackFailureToUi(int errCode, String message) {
        Log.info(TAG, " callbackFailureToUi  " + errCode);
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_FAILURE, errCode, -1, message).sendToTarget();
    }


    public static void callbackActionMessageToUi(String message) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_ACTION_MESSAGE, message).sendToTarget();
    }


    public static void callbackTickToUi(long tickMs) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_TICK, tickMs).sendToTarget();
    }

    /**
     * Runs on the caller's thread. parseProfile returns null only for null or empty input, so any
     * non-empty text reaches onProfileReceived, followed by a profile trace marked with 200L.
     */
    public static void callbackProfile(String profile) {
        JSONObject jsonObject = parseProfile(profile);
        if (jsonObject == null) {
            return;
        }
        if (null != mCallback) {
            mCallback.onProfileReceived(jsonObject.toString());
            ElkProfileTracer.getInstance().markTracer(RequestFactory.getPlayerRequest().getBundle(), "onProfileReceived", 200L, jsonObject, profile);
        }

    }

    public static void callbackExtMessageToUi(String message) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_EXT_MESSAGE, message).sendToTarget();
    }


    /**
     * With an activity, onExpiredTick runs synchronously on this thread with that activity.
     * Without one, the tick is posted and later delivered with a null activity.
     */
    public static void callbackTick(Activity activity, long tickMs) {
        if (activity != null) {
            doCallbackTick(activity, tickMs);
        } else {
            callbackTickToUi(tickMs);
        }
    }


    public static void callbackScreenshotUpdateToUi(String update) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_SCREENSHOT_UPDATE, update).sendToTarget();
    }


    public static void callbackScreenshotFailedToUi(String deviceId) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_SCREENSHOT_FAILED, deviceId).sendToTarget();
    }


    public static void callbackScreenshotAuthFailedToUi(String deviceId) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_SCREENSHOT_AUTHFAILED, deviceId).sendToTarget();
    }

    public static void callbackSlotsInfoToUi(String slotsInfo) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_SLOTS, slotsInfo).sendToTarget();
    }


    public static void callbackIdleToUi() {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_IDLE).sendToTarget();
    }


    /**
     * Tears down the session helpers first and posts the message last. The teardown runs even when
     * no listener is set, and the queued message only reaches onTerminated if
     * doCallbackTerminated's gate allows it.
     */
    public static void callbackTerminatedToUi() {
        SpUtils.exit();
        PlayerLicenseCache.getInstance().fini();
        TelriBexMsgHandler.instance().start();
        IPlayerEx.boxid();
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_TERMINATED).sendToTarget();
    }


    public static void callbackRetrying(int errCode) {
        // The int is boxed to an Integer and unboxed again in the MSG_CALLBACK_RETRYING case.
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_RETRYING, errCode).sendToTarget();
    }


    /**
     * Overwrites three launcher keys with fixed values and ignores a null bundle.
     */
    public static void genLauncherBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("pkgName", "android");
        bundle.putString("config", "");
        bundle.putString("config_pkg_name", "");
    }

    /**
     * roomMemberRole 1 gives "slave", and any other value, including a missing key (getInt gives
     * 0), gives "master". putOpt skips null values, so a missing memberId or clientGroupCode
     * simply leaves that key out.
     */
    private static void addExtras(Bundle input, JSONObject jsonObject) throws JSONException {
        jsonObject.putOpt("memberId", RequestFactory.getPlayerRequest().getMemId());
        jsonObject.putOpt("clientGroupCode", input.getString("clientGroupCode"));
        jsonObject.putOpt("clientId", input.getInt("roomMemberRole") == 1 ? "slave" : "master");
        jsonObject.putOpt("localIME", input.getBoolean("userLocalIME", false));
    }


    public static void setInternalConfig(Bundle userInputConfig) {
        setInternalConfig(userInputConfig, null);
    }


    /**
     * userInputConfig must not be null, since it is read at once. recycle runs first so a new
     * session starts with cleared once flags and retry state. The bundle version falls back to a
     * fixed string when CloudAppClient.mSdkVersion is empty.
     */
    public static void setInternalConfig(Bundle userInputConfig, CloudAppBizType cloudAppBizType) {
        //重置重试与回调状态
        recycle();
        AppMain.bundleVersion(TextUtils.isEmpty(CloudAppClient.mSdkVersion) ? "9.1.46" : CloudAppClient.mSdkVersion);
        Serializable playerType = userInputConfig.getSerializable("player_type");
        // instanceof is already false for null, so only a real PlayerType changes RequestFactory.
        if (playerType != null && playerType instanceof PlayerType) {
            Log.info(TAG, " playerType is " + playerType);
            RequestFactory.setPlayerType((PlayerType) playerType);
        }
        if (SPECIAL_DEVICES.contains(Build.MODEL)) {
            Log.info(TAG, String.format("special device is %s , disable vdecOptimize", Build.MODEL));
            AcsConfigEx.vdecOptimize(0);
        }
        if (Utils.checkUseAuthToken(userInputConfig)) {
            // When Utils.checkUseAuthToken agrees, the current accessToken is copied under the
            // originalAccessToken key.
            userInputConfig.putString(TelriBexInnerConst.CLOUD_APP_LAUNCH_KEY_ORIGINAL_ACCESS_TOKEN, userInputConfig.getString("accessToken"));
        }
        // A null biz type is stored as NORMAL's value.
        userInputConfig.putInt("bizType", (cloudAppBizType == null ? CloudAppBizType.NORMAL : cloudAppBizType).getValue());
        IPlayerEx.frameAspect(Utils.getSupportAspect());
        IPlayerEx.defaultProfileGroup(3);
        // Must come after the frameAspect call above, because setClient2CloudOptions switches the
        // aspect to 1 when the extras request app_keepalive. Swapping the two would undo that
        // override.
        setClient2CloudOptions(userInputConfig, false);

        removeProfileJson();

        AcsPlayerService.instance().setStop(false);
    }

    /**
     * Deletes profile.json under the config root only when it exists as a directory. A regular
     * file of that name is kept.
     */
    private static void removeProfileJson() {

        //profile.json 为目录时将其删除
        String path = AcsConfig.getRootpath() + File.separator + "profile.json";
        File f = new File(path);
        boolean isDir = f.isDirectory();
        Log.info(TAG, " profile is dir = " + isDir);
        if (f.exists() && isDir) {
            // f.delete() is evaluated as a log argument, so the deletion happens inside this log
            // call. Removing the line would also stop the deletion.
            Log.info(TAG, " file isDirectory  %s , delete profile  is %s ", f.isDirectory(), f.delete());
        }
    }


    /**
     * Replaces any earlier listener. Passing null silences every callback from then on.
     */
    public static void setCallback(CloudAppClient.Callback callback) {
        mCallback = callback;
    }

    public static CloudAppClient.Callback getCallback() {
        return mCallback;
    }


    public static boolean isPlaying() {
        return AcsPlayerService.instance().isPlaying();
    }

    public static Handler.Callback getUiCallback() {
        return UI_CALLBACK;
    }

    /**
     * Clears the three once-per-session flags, RetryHelper and DomainChecker. It is called by
     * setInternalConfig and by doCallbackSuccess, so a failure after a successful connection can
     * be reported again.
     */
    public static void recycle() {
        Log.info(TAG, "--- recycle ---");
        mFailureTraceUploaded.set(false);
        mCallbackInvoked.set(false);
        mTerminalCallbackInvoked.set(false);
        RetryHelper.getInstance().reset();
        DomainChecker.reset();
    }



    /**
     * The code is recorded first, so needReconnect can see it through getLastRetryCode. Under RTSA
     * the player is stopped with terminate(false) before the decision is made. On the retry path
     * nothing is posted and only a log line is written. 5021201 always skips retry, so for example
     * an interrupt goes straight to onInterrupted.
     */
    public static void callbackFailure(int errCode, String msg) {
        RetryHelper.getInstance().markErrorCode(errCode, msg);
        if (RequestFactory.isUseRTSA()) {
            AcsPlayerService.instance().terminate(false);
        }
        if (RetryHelper.getInstance().needReconnect(RetryHelper.getInstance().getLastRetryCode()) && RetryHelper.getInstance().canRetry() && errCode != 5021201) {
            Log.info(TAG, " callbackFailure need retry " + errCode);
        } else {
            callbackFailureToUi(errCode, msg);
            AcsPlayerService.instance().terminate(true);
        }
    }


    /**
     * recycle comes first so the once flags start clear for this session. Setting "isStreaming"
     * after onSuccess makes later displayChanged messages pass straight through parseExtMessage.
     * The buffered one is flushed last.
     */
    private static void doCallbackSuccess() {
        recycle();
        Log.info(TAG, "======= doCallbackSuccess begin======");
        if (null == mCallback) {
            return;
        }
        mCallback.onSuccess();
        PlayerLauncher.getInstance().getLaunchBundle().putBoolean("isStreaming", true);
        Log.info(TAG, "DisplayChangedMsg BeforeFirstFrame " + CloudAppClientInternal.mDisplayChangedMsgBeforeFirstFrame);
        if (!TextUtils.isEmpty(CloudAppClientInternal.mDisplayChangedMsgBeforeFirstFrame)) {
            mCallback.onExtMessageReceived(null, CloudAppClientInternal.mDisplayChangedMsgBeforeFirstFrame);
            mDisplayChangedMsgBeforeFirstFrame = null;
        }
        Log.info(TAG, "======= doCallbackSuccess end======");
    }

    private static void doCallbackOrientation(int orientation) {
        if (null == mCallback) {
            return;
        }
        mCallback.onOrientationChange(orientation);
    }

    /**
     * The class lock guards the check-then-set on the flags, so get and set need no compareAndSet.
     * The trace ends before the listener check, so it is recorded even when no callback is set or
     * one was already delivered.
     */
    private static void doCallbackFailure(int errCode, String msg) {
        synchronized (CloudAppClientInternal.class) {
            if (!mFailureTraceUploaded.get()) {
                mFailureTraceUploaded.set(true);
                LaunchCost.endTraceCostTime(PlayerLauncher.getInstance().getLaunchBundle(), false, errCode, msg);
            }
            if (null == mCallback || mCallbackInvoked.get()) {
                Log.info(TAG, String.format("=== doCallbackFailure mCallback is %s , mCallbackInvoked is %s", mCallback, mCallbackInvoked.get()));
                return;
            }
            Log.info(TAG, String.format("=== doCallbackFailure code is %s , message is %s== retrying is %s state is %s", errCode, msg, RetryHelper.getInstance().isRetrying(), AcsPlayerService.instance().isSetupState()));
            // 502401 is reported as 5021002. For example, onFailure(5021002, escaped message) is
            // called, and the app never sees 502401.
            if (TelriBexInnerConst.CLOUD_APP_INN_SERVER_INVALID_TOKEN == errCode) {
                Log.info(TAG, String.format(" format %s to %s ", 502401, 5021002));
                errCode = 5021002;
            }
            if (7000 == errCode) {
                Log.info(TAG, "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                errCode = 5021017;
                // The message is replaced by the localized background timeout text, escaped with
                // the new code.
                msg = Utils.escapeString(String.valueOf(errCode), AppContext.get().getResources().getString(R.string.background_timeout));
            }
            if (7001 == errCode) {
                Log.info(TAG, "UIERR_LOADING_TIMEOUT callbackFailure");
                errCode = 5021019;
                msg = Utils.escapeString(String.valueOf(errCode), msg);
            }
            // Special codes choose their own callback. 5021008 gives onUserExit, 5021201 gives
            // onInterrupted, 5021306 gives onUpdateTopBackupDomainName, and every other code gives
            // onFailure plus a failure trace.
            if (5021008 == errCode) {
                mCallback.onUserExit();
            }else if(5021201 == errCode){
                Log.info(TAG, "User interrupted callback");
                mCallback.onInterrupted(errCode,Utils.escapeString(String.valueOf(errCode), msg));
            }else {
                Log.info(TAG, "isPlaying state  no handle , code is " + errCode);
                Log.info(TAG, "is mCallbackInvoked " + mCallbackInvoked.get());
                if (mCallbackInvoked.get()) {
                    return;
                }
                Log.info(TAG, String.format("mCallback.onFailure code is %s message is %s callback is %s", errCode, msg, mCallback));
                if (5021306 == errCode) {
                    mCallback.onUpdateTopBackupDomainName(errCode, Utils.escapeString(String.valueOf(errCode), msg));
                } else {
                    mCallback.onFailure(errCode, Utils.escapeString(String.valueOf(errCode), msg));
                    ElkFailureTracer.getInstance().markTracer(PlayerLauncher.getInstance().getLaunchBundle(), isPlaying(), String.valueOf(errCode), msg);
                }
            }
            // Set on every path that gets this far, so later failures and the termination gate
            // treat the session as already reported.
            mCallbackInvoked.set(true);
            // Clearing the flag means a later displayChanged message is buffered instead of
            // delivered.
            PlayerLauncher.getInstance().getLaunchBundle().putBoolean("isStreaming", false);
        }
    }

    private static void doCallbackRebootOnSuccess(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onRebootSuccess();
    }

    /**
     * Receives either the localized text, the JSON "message" value or an exception message from
     * UI_CALLBACK's reboot case.
     */
    private static void doCallbackRebootOnFailed(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onRebootFailed(msg);
    }

    private static void doCallbackPermissionRequest(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onPermissionRequest(msg);
    }
    private static void doCallbackPermissionResult(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onPermissionResult(msg);
    }

    private static void doCallbackAcquireCtrl(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onAcquireCtrl(msg);
    }


    private static void doCallbackHttpResponse(String msg) {
        if (null == mCallback) {
            return;
        }
        mCallback.onHttpResponse(msg);
    }

    private static void doCallbackActionMessage(String message) {
        if (null != mCallback) {
            mCallback.onActionMessage(message);
        }
    }

    /**
     * Runs on the caller's thread and returns the app's answer, or false when no listener is
     * registered.
     */
    public static boolean doCallbackApplyCloudAppPermission(PermissionListener listener, String... permList) {
        if (null == mCallback) {
            return false;
        }
        return mCallback.onCloudAppPermissionRequest(listener, permList);
    }

    /**
     * Expects JSON with "action" and "message". Known actions map to types 0 to 5. Any other
     * action, including a missing one, falls through to the default branch, which parses "message"
     * as JSON itself. Any exception, from invalid outer JSON to a non-JSON inner message, is
     * logged and dropped without a callback.
     */
    public static void parseExtMessage(Activity activity, String msg) {

        Log.info(TAG, " doParseExtMessage " + msg);
        if (mCallback == null) {
            Log.info(TAG, "=== doParseExtMessage mCallback is null return ");
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            String message = json.optString("message");
            int type = -1;
            String action = json.optString("action");
            Log.info(TAG, "=== doParseExtMessage action is " + action);
            // optString returns "" for a missing key, so action is never null here and the string
            // switch cannot throw.
            switch (action) {
                case "cpPayment":
                    type = 0;
                    break;
                case "displayChanged":
                    type = 1;
                    break;
                case "platformMessage":
                    type = 2;
                    break;
                case "extraMessage":
                    type = 3;
                    break;
                case "maintenance":
                    type = 4;
                    break;
                case "reboot_progress":
                    type = 5;
                    break;
            }
            switch (type) {
                case 0:
                    mCallback.onPayment(activity, msg);
                    break;
                case 1:
                    // getBoolean gives false when the key is absent, so before the first success
                    // the message is buffered.
                    if (PlayerLauncher.getInstance().getLaunchBundle().getBoolean("isStreaming")) {
                        mDisplayChangedMsgBeforeFirstFrame = null;
                        mCallback.onExtMessageReceived(activity, msg);
                    } else {
                        // Only the latest early message is kept; an earlier one is overwritten.
                        mDisplayChangedMsgBeforeFirstFrame = msg;
                    }
                    break;
                case 2:
                    try {
                        // The "message" field is itself a JSON string with code, message and pkg.
                        // Codes are compared as strings: "60120001" gives onApkInstalled(pkg), and
                        // "60120002" uploads a report and then calls onApkInstallFailed. Errors
                        // are caught here, so a bad payload ends quietly.
                        JSONObject platformJson = new JSONObject(message);
                        String code = platformJson.optString("code");
                        String detailMsg = platformJson.optString("message");
                        String pkg = platformJson.optString("pkg");
                        if (String.valueOf(TelriBexInnerConst.CLOUD_APP_INN_APK_INSTALLED).equals(code)) {
                            mCallback.onApkInstalled(pkg);
                        }
                        if (String.valueOf(TelriBexInnerConst.CLOUD_APP_INN_APK_INSTALL_FAILED).equals(code)) {
                            Log.debug(TAG, "sendInstallFailedMessage", platformJson);
                            OBSUploader.sendInstallFailedMessage(null, pkg, message);
                            mCallback.onApkInstallFailed(pkg, detailMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // The whole outer JSON goes to the player service, and no app callback is
                    // made.
                    AcsPlayerService.instance().handleExtraMessage(json);
                    break;
                case 4:
                case 5:
                    // These two actions pass the full raw text, while the default branch passes
                    // only the inner message string.
                    mCallback.onExtMessageReceived(activity, msg);
                    break;
                default:

                    // For example,
                    // {"action":"x","message":"{\"action\":\"getLocalUploadList\",\"data\":\"...\"}"}
                    // syncs the upload list using the launch bundle's userPhoneId. Any other inner
                    // action forwards only the inner message text to the app.
                    JSONObject messageJsonObject = new JSONObject(message);
                    if ("getLocalUploadList".equals(messageJsonObject.optString("action"))) {
                        OBSUploader.syncLauncherUploadList(RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId"), messageJsonObject.optString("data"));
                    } else {
                        mCallback.onExtMessageReceived(activity, message);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.info(TAG, "=== doParseExtMessage error " + e.getMessage());
        }
    }

    /**
     * onTerminated fires only after a failure was delivered this session (mCallbackInvoked) and
     * only once. A session that succeeded and was never reported as failed does not reach it.
     */
    private static void doCallbackTerminated() {
        Log.info(TAG, " ======mTerminalCallbackInvoked====== " + mTerminalCallbackInvoked.get());
        if (null == mCallback) {
            return;
        }
        if (mCallbackInvoked.get() && !mTerminalCallbackInvoked.get()) {
            mTerminalCallbackInvoked.set(true);
            mCallback.onTerminated();
            PlayerLauncher.getInstance().getLaunchBundle().putBoolean("isStreaming", false);
        }
    }


    private static void doCallbackScreenshotUpdate(String update) {
        if (null == mCallback) {
            return;
        }
        if (TextUtils.isEmpty(update)) {
            return;
        }
        // The format is "deviceId,payload". "d1,abc" gives onScreenshotUpdate("d1", "abc"), and
        // "d1,abc,def" drops "def". Input with no comma is dropped.
        String[] s = update.split(",");
        if (s == null || s.length < 2) {
            return;
        }
        String deviceId = s[0];
        //重启消息判断
        if (RebootHelper.getInstance().isDeviceRebooting(deviceId)) {
            return;
        }
        mCallback.onScreenshotUpdate(s[0], s[1]);
    }


    public static boolean isScreenshotSocketRunning(String deviceId) {
        // True only when the message handler is active and that device's connection is up.
        if (TelriBexMsgHandler.instance().isActive() && TelriBexMsgHandler.instance().isSpecifyDevConnected(deviceId)) {
            return true;
        }
        return false;
    }


    private static void doCallbackScreenshotFailed(String deviceId) {
        if (null == mCallback) {
            return;
        }
        // An empty device id is dropped, while onScreenshotAuthFailed below forwards any id, even
        // an empty one.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        mCallback.onScreenshotFailed(deviceId);
    }


    /**
     * 获取权限失败
     */

    private static void doCallbackScreenshotAuthFailed(String deviceId) {
        if (null == mCallback) {
            return;
        }
        mCallback.onScreenshotAuthFailed(deviceId);
    }


    private static void doCallbackIdle() {
        if (null == mCallback) {
            return;
        }
        mCallback.onUserIdle();
    }


    private static void doCallbackTick(Activity activity, long tipMs) {
        if (null == mCallback) {
            return;
        }
        // tipMs is passed through unchanged along with the activity, which is null on the posted
        // path.
        mCallback.onExpiredTick(activity, tipMs);
    }


    private static void doCallbackRetrying(int errCode) {
        if (null == mCallback) {
            return;
        }
        mCallback.onRetry(errCode);
    }


    private static void doCallbackSlot(String slots) {
        if (null == mCallback) {
            return;
        }
        mCallback.onRoomInfoUpdate(slots);
    }

    /**
     * Normalizes "key: value" pairs into a JSON object. For example, "fps: 28.0, wifi: 35ms, raw:
     * x" becomes "fps: 28.0, rtt: 35ms, raw: x" and then {"fps":"28","rtt2":"70","rtt":"35"}. A
     * resolution cached by parseVideo is added at the end.
     */
    public static JSONObject parseProfile(String profile) {
        if (TextUtils.isEmpty(profile)) {
            return null;
        }

        // The replacement covers the whole string, keys and values alike. When lowercase "wifi" is
        // present, an uppercase "WIFI" is left as it is; the same holds for "4g" and "4G".
        if (profile.contains("wifi")) {
            profile = profile.replace("wifi", "rtt");
        } else {
            if (profile.contains("WIFI")) {
                profile = profile.replace("WIFI", "rtt");
            }
        }

        if (profile.contains("4g")) {
            profile = profile.replace("4g", "rtt");
        } else {
            if (profile.contains("4G")) {
                profile = profile.replace("4G", "rtt");
            }
        }

        String[] profiles = profile.split(",");
        JSONObject result = new JSONObject();
        for (String s : profiles) {
            if (-1 != s.indexOf(":")) {
                // Only the first two parts are used, so "a:b:c" stores "b". A piece like "key:"
                // splits to one part, throws ArrayIndexOutOfBounds and is skipped by the catch.
                String[] keyVal = s.split(":");
                try {
                    final String key = keyVal[0].replace(" ", "");
                    final String val = keyVal[1].replace(" ", "");
                    if ("raw".equals(key)) {
                        continue;
                    }
                    String value = val;
                    if ("fps".equals(key)) { // 处理fps=28.0
                        int index = value.indexOf(".");
                        if (-1 != index) {
                            value = value.substring(0, index);
                        }
                    }
                    if ("rtt".equals(key)) {
                        // "35ms" becomes "35" and rtt2 "70". If nothing numeric is left, parseInt
                        // throws, so rtt2 is omitted while rtt is still stored as "".
                        value = value.replaceAll("\\D", "");
                        try {
                            result.putOpt("rtt2", String.valueOf(Integer.parseInt(value) * 2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A repeated key overwrites the earlier one, since putOpt replaces the
                    // mapping.
                    result.putOpt(key, value);
                } catch (Exception ignored) {

                }
            }
        }

        // 分辨率由 parseVideo 解析得到
        if (!TextUtils.isEmpty(mVideoProfile)) {
            try {
                result.putOpt("resolution", mVideoProfile);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return result;
    }

    /**
     * For example, {"player":{"profile":{"video":"a,1280,720"}}} gives "1280x720". A missing
     * object, or fewer than three fields, throws inside the try and leaves the previous
     * mVideoProfile in place.
     */
    public static void parseVideo(String profile) {
        // player.profile.video 以逗号分隔，第 2、3 项为宽和高
        try {
            JSONObject jsonObject = new JSONObject(profile);
            String video = jsonObject.optJSONObject("player").optJSONObject("profile").optString("video");
            String[] split = video.split(",");
            mVideoProfile = String.format("%sx%s", split[1], split[2]);
        } catch (Exception e) {
            Log.info(TAG, "parseVideo data error: " + e.getMessage());
        }
    }


    /**
     * An empty auth clears both native keys and ignores args.
     */
    public static void setAuthOptions(String auth, String args) {
        if (TextUtils.isEmpty(auth)) {
            AcsConfig.nativePutInfo("authFeature", null);
            AcsConfig.nativePutInfo("authArgs", null);
        } else {
            AcsConfig.nativePutInfo("authFeature", auth);
            AcsConfig.nativePutInfo("authArgs", args);
        }
    }

    /**
     * Reapplies only the aspect and profile group. It does not reset the flags or push launch
     * options, unlike the overloads that take a bundle.
     */
    public static void setInternalConfig() {
        IPlayerEx.frameAspect(Utils.getSupportAspect());
        IPlayerEx.defaultProfileGroup(3);
    }

    public static void setInputIdle(int t) {
        Log.info(TAG, "======== idleTime ========" + t);
        // Seconds are turned into milliseconds as a long so large inputs cannot overflow. For
        // example, 30 gives 30000, and 3000000 gives 3000000000, which is clamped to
        // Integer.MAX_VALUE.
        long idleCount = t * 1000L;

        Log.info(TAG, "======== idleCount ========" + idleCount);

        IPlayerEx.inputIdle(idleCount <= Integer.MAX_VALUE ? (int) idleCount : Integer.MAX_VALUE);
    }

    public static void setKeepingTime(int t) {
        setKeepingTime(t, null);
    }

    public static void setKeepingTime(int t, IRequestListener requestListener) {
        Log.info(TAG, "=========setKeepingTime============" + t);
        try {
            JSONObject object = new JSONObject();
            object.put("action", "adjustKeepingTime");
            // Only two values reach the player: 0 for t <= 0, and otherwise 60 whatever t is (t =
            // 300 still sends 60). The real t goes to setAFKTime below, which runs even if posting
            // to the player failed.
            object.put("keeping_time", t <= 0 ? 0 : 60);
            IPlayer.player().postExtendData(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerLauncher.getInstance().setAFKTime(t, 0, requestListener);

    }

    public static void setProfile(int level) {
        // Valid levels are 0 to 3 inclusive. Anything else is ignored without notice.
        if (level < 0 || level > 3) {
            return;
        }
        IPlayer.player().setProfileGroup(level);
    }

    public static void updateScreenShot(boolean on) {
        updateScreenShot(on, null);
    }

    public static void updateScreenShot(boolean on, String deviceId) {
        TelriBexMsgHandler.instance().updateScreenShot(on ? 1 : 0, deviceId);
    }

    public static void sendExtMessageToCloud(String data) {
        ExtendHandler.sdk2cloudappMessage(data);
    }


    public static void sendExtMessageToCloud(String message, String deviceId) {
        // With no device id, or while the stream is playing, only the stream channel is used.
        // Otherwise the message goes through the stream channel and is also sent on that device's
        // socket.
        if (TextUtils.isEmpty(deviceId) || isPlaying()) {
            sendExtMessageToCloud(message);
        } else {
            ExtendHandler.sdk2cloudappMessage(message);
            TelriBexMsgHandler.instance().sendExtendMessage(message, deviceId);
        }
    }


    public static void startGame(String pkg) {
        ExtendHandler.startGame(pkg);
    }


    public static void grantCtrl(int... slots) {
        ExtendHandler.grantCtrl(slots);
    }

    public static void acquireCtrl(String authId, String uid, String uname) {
        // The service path uses the auth and user arguments. The player path ignores them and
        // issues a plain room request.
        if(useServiceControl.get()){
            AcsPlayerService.instance().acquireCtrl(authId, uid, uname);
        }else{
            IPlayer.player().roomAcquireCtrl();
        }
    }

    public static void countermandCtrl(String authId, String... ids) {
        AcsPlayerService.instance().countermandCtrl(authId, ids);
    }


    public static void sendActionMessage(String code, JSONObject data) {
        try {
            // An empty code sends data unchanged. Otherwise it is wrapped as
            // {"type":code,"data":data}, and because JSONObject.put removes the key for a null
            // value, a null data leaves only "type".
            if (TextUtils.isEmpty(code)) {
                ExtendHandler.sendExtraMessage(data);
            } else {
                JSONObject result = new JSONObject();
                result.put("type", code);
                result.put("data", data);
                ExtendHandler.sendExtraMessage(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void grantCtrl(String uid, String... ids) {
        AcsPlayerService.instance().grantCtrl(uid, ids);
    }

    /**
     * 控制流渲染
     */
    public static void pauseStreaming(boolean isPaused) {
        AcsPlayerService.instance().pause(isPaused);
        // On resume an I-frame is requested so decoding can restart from a full frame instead of
        // waiting for the next one.
        if (!isPaused) {
            IPlayer.player().reqIframe();
        }
    }

    public static void connectDevices(JSONObject info, int serverPort) {
        TelriBexMsgHandler.instance().setup(info, serverPort);
    }

    public static void auditCtrl(String authId, String ownerId, int flag, String ctrlees) {
        AcsPlayerService.instance().auditCtrl(authId, ownerId, flag, ctrlees);
    }


    public static boolean sendExtraMessageOnScreenShotSocket(String deviceId, JSONObject extra) {
        // Returns false without sending when that device's socket is not connected, so the caller
        // can fall back to another channel.
        if (!isScreenshotSocketRunning(deviceId)) {
            Log.info(TAG, "isScreenshotSocketRunning false " + deviceId);
            return false;
        }
        TelriBexMsgHandler.instance().sendExtraMsgToCloudService(extra, deviceId);
        return true;
    }

    public static boolean sendExtendMessageOnScreenShotSocket(String deviceId, String extendMessage) {
        // Same gate as sendExtraMessageOnScreenShotSocket, but sends extend text instead of extra
        // JSON.
        if (!isScreenshotSocketRunning(deviceId)) {
            Log.info(TAG, "isScreenshotSocketRunning false " + deviceId);
            return false;
        }
        TelriBexMsgHandler.instance().sendExtendMessage(extendMessage, deviceId);
        return true;
    }


    public static void disconnectDevices() {
        TelriBexMsgHandler.instance().release();
    }

    public static void sendKeyEvent(int keyCode) {
        AcsInputEx.sendKeyEvent(keyCode);
    }

    public static void sendInputEvent(byte[] data, int length) {
        AcsInputEx.sendInputEvent(data, length);
    }

    public static void acquireCtrl() {
        IPlayer.player().roomAcquireCtrl();
    }


    public static void callbackRebootToUi(String message) {
        Log.info(TAG, "callbackRebootToUi == " + message);
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_REBOOT_MESSAGE, message).sendToTarget();
    }
    public static void callbackPermissionRequestToUi(String message) {
        // Posts two messages to the same Looper, so the app gets onAcquireCtrl and then
        // onPermissionRequest with the same text, in that order.
        callbackAcquireCtrlToUi(message);
        Log.info(TAG, "callbackPermissionRequestToUi == " + message);
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_PERMISSION_REQUEST, message).sendToTarget();
    }

    public static void callbackPermissionResultToUi(String message) {
        Log.info(TAG, "callbackPermissionResult == " + message);
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_PERMISSION_RESULT, message).sendToTarget();
    }

    public static void callbackAcquireCtrlToUi(String message) {
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_ACQUIRE_CTRL, message).sendToTarget();
    }

    public static void callbackHttpResponse(String response) {
        Log.info(TAG, "callbackHttpResponse == " + response);
        CALLBACK_HANDLER.obtainMessage(MSG_CALLBACK_HTTP_RESPONSE, response).sendToTarget();
    }


    public static boolean isTerminated() {
        // True only after onTerminated has fired this session. recycle resets it.
        return mTerminalCallbackInvoked.get();
    }

    public static void senInnerMsg(int msgid, Object obj) {
        AcsPlayerService.instance().uiMessage(msgid, obj);
    }

    public static void setClient2CloudOptions(Bundle bundle, boolean isCachedLaunch) {
        // Bundle.getString with a default returns "" only when the key is missing or null. A
        // present value is used as it stands.
        String extra = bundle.getString("app_extras", "");
        String encodeStr = "";
        if (!TextUtils.isEmpty(extra)) {
            try {
                // When parsing fails, extra is never reassigned, so the raw app_extras text is
                // encoded unchanged without the added fields.
                JSONObject jsonObject = new JSONObject(extra);
                addExtras(bundle, jsonObject);
                if (jsonObject.optBoolean("app_keepalive", false)) {
                    IPlayerEx.frameAspect(1);
                }
                extra = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without app_extras, a fresh object gets the addExtras fields, auth "cloudapp" and
            // cachedToken 1 or 0 from isCachedLaunch.
            JSONObject jsonObject = new JSONObject();
            try {
                addExtras(bundle, jsonObject);
                jsonObject.putOpt("auth", "cloudapp");
                jsonObject.put("cachedToken", isCachedLaunch ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            extra = jsonObject.toString();
        }
        // Encodes with the platform default charset and NO_WRAP, so the result is a single Base64
        // line with no newline.
        encodeStr = Base64.encodeToString(extra.getBytes(), Base64.NO_WRAP);
        // An explicitly empty cloud_type is kept as "", and setAuthOptions then clears both native
        // auth keys instead of setting them.
        String cloudType = bundle.getString("cloud_type", "telribex");
        sCloudType = cloudType;
        Log.info(TAG, "setClient2CloudOptions options is " + encodeStr + ", cloudType " + cloudType + ", isCachedLaunch " + isCachedLaunch);
        setAuthOptions(cloudType, encodeStr);
    }


    public static void stopScreenRecord() {
        try {
            JSONObject extendData = new JSONObject();
            extendData.put("action", "stopScreenRecord");
            IPlayer.player().postExtendData(extendData);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /***
     * 开始录屏
     * @param uploadUrl  上传地址
     * @param headers    上传的HTTP请求头
     */
    public static void startScreenRecord(String uploadUrl, Map<String, String> headers) {
        // Headers are added as an "uploadHeader" object only when the map is non-empty. Any JSON
        // or player error is printed and the request is dropped.
        try {
            JSONObject extendData = new JSONObject();
            extendData.put("action", "startScreenRecord");
            extendData.put("uploadUrl", uploadUrl);
            if (headers != null && !headers.isEmpty()) {
                JSONObject headerJOb = new JSONObject();
                for (Map.Entry<String, String> stringStringEntry : headers.entrySet()) {
                    headerJOb.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
                extendData.put("uploadHeader", headerJOb);
            }
            IPlayer.player().postExtendData(extendData);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static void doCallbackChangeProfileResult(Object obj) {
        if (null == mCallback) {
            return;
        }
        String msg = "success";
        // Gives "success" or, for a String payload, "success : text". Payloads of other types are
        // ignored.
        if (obj != null && obj instanceof String) {
            msg = msg + " : " + obj;
        }
        mCallback.onProfileChangedResult(msg);
    }

    public static void saveExtMessageToFile(String message, String path) {
        // Null or empty messages are skipped. The text is Base64 encoded with NO_WRAP, and path is
        // sent as given.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject extendData = new JSONObject();
            extendData.put("action", "_extMessage2File");
            extendData.put("path", path);
            extendData.put("data", Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));
            IPlayer.player().postExtendData(extendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void doCallbackExitConfirm() {
        if (null == mCallback) {
            return;
        }
        mCallback.onExitConfirm();
    }

    private static void doCallbackProfile(Object obj) {
        // Reached from UI_CALLBACK, so unlike a direct callbackProfile call, the profile is parsed
        // and delivered on the main thread.
        if (obj == null) {
            return;
        }
        callbackProfile(obj.toString());
    }

    public static String getUserInfo() {
        JSONObject jsonObject = new JSONObject();
        // Reads the current slot from the player. putOpt leaves out null fields such as a missing
        // userId, and JSON errors leave a partly filled object.
        Slot slot = IPlayer.player().slotInfo();
        try {
            jsonObject.putOpt("uid", slot.userId);
            jsonObject.putOpt("id", slot.id);
            jsonObject.putOpt("admin", slot.admin);
            jsonObject.putOpt("enableControl", slot.hasCtrl());
            jsonObject.putOpt("hasAdmin", slot.hasAdmin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    public static void kickUsers(String... uids) {
        AcsPlayerService.instance().kickUsers(uids);
    }
    public static void kickAllUsers(){
        AcsPlayerService.instance().kickAllUsers();
    }

}
