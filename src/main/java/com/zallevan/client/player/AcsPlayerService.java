/*
 * Runs one cloud-streaming player session on top of the player daemon. It turns native
 * notifications, player callbacks and errors into UI handler messages and CloudAppClientInternal
 * callbacks. A launch goes through callSuperLaunch, which turns the bundle's permissions into an
 * int, starts tracing and calls setup before the base launch; setup registers the room and
 * shortcut extension handlers. Errors and terminations go through uiPostTermination, which posts a
 * UI message unless in customize mode and then maps the code in handleTermination. onTerminated
 * either stops the session or schedules mRetryRunnable, which relaunches through PlayerLauncher or
 * AcsQueue. Room control actions run as LightService tasks and each reports one JSON result
 * through callbackHttpResponse.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.HttpRequester;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkConstants;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.OBSUploader;
import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.player.AcsConst;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.ElkHelper;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.player.AcsPlayerDaemon;
import com.cylara.acsdk.player.ChatInfo;
import com.cylara.acsdk.player.IPlayCallback;
import com.cylara.acsdk.player.IUICallback;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.utils.AppContext;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;
import com.ixdevia.client.playerextra.ExtraMessageHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AcsPlayerService extends AcsPlayerDaemon implements IPlayCallback, ExtraMessageHandler.Callback {

    private final String TAG = "AcsPlayerService";

    /**
     * Used instead of UI messages when the request bundle is in customize mode: it receives timer
     * ticks in sendTimerTick and extension messages in onExtMessage.
     */
    private final CloudAppClientInternal sqclient = new CloudAppClientInternal();

    // 默认UI handler，绑定主线程
    private Handler mDefaultUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on native notify code 14 and cleared on code 13; canTerminated returns its negation, so
     * it reports false from a 14 until the next 13.
     */
    private AtomicBoolean mTermSessionCalled = new AtomicBoolean(false);

    /**
     * Static, so every reference shares one flag. It is set true only on native notify code 13,
     * reset to false by handlePlayerLaunch and onTerminated, and read through connectSuccess().
     */
    private static volatile AtomicBoolean mConnectSuccess = new AtomicBoolean(false);

    /**
     * Static stop flag. Once stop() sets it, mRetryRunnable and doRetry terminate instead of
     * relaunching, until setStop(false) clears it.
     */
    private static volatile AtomicBoolean mStop = new AtomicBoolean(false);

    /**
     * Created on the main thread by a runnable that setup posts. Until that runnable has run,
     * handleExtraMessage and the delayed start in handleMessageHandlerStart do nothing.
     */
    private ExtraMessageHandler mExtraMessageHandler = null;

    /**
     * Cleared to false on every termination together with the connected flag.
     */
    private AtomicBoolean mAcquireCtrl = new AtomicBoolean(false);

    /**
     * Posted on the main-thread default handler by retry(). Each guard returns without
     * relaunching: when paused, when no retry code is recorded (-1), or when stopped, in which
     * case it also terminates. Before relaunching it copies the live request bundle into
     * mLastBundle, so doRetry can fall back to that copy if the request bundle is empty by then.
     */
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPaused()) {
                Log.info(TAG, " retry paused ");
                return;
            }
            // -1 means no retry reason is recorded; doRetry checks for the same value.
            int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
            if (-1 == lastRetryCode) {
                Log.info(TAG, " lastRetryCode  is -1 , no handle  ");
                return;
            }

            // A stop requested while this retry was pending wins: the session is terminated and no
            // relaunch happens.
            if (mStop.get()) {
                Log.info(TAG, " stop , no handle  ");
                terminate();
                return;
            }
            Bundle currentBundle = RequestFactory.getPlayerRequest().getBundle();
            Log.info(TAG, " RetryRunnable begin lastBundle " + currentBundle);

            // Created once and then reused. clear() before putAll keeps keys from an older
            // snapshot out of this one.
            if (null == mLastBundle) {
                mLastBundle = new Bundle();
            }
            mLastBundle.clear();
            mLastBundle.putAll(currentBundle);

            Log.info(TAG, " RetryRunnable  lastRetryCode " + lastRetryCode);
            // Works out the terminate-retry preference from the current error code and the last
            // retry code. The result is only reported to the client through callbackRetrying,
            // after the relaunch has started.
            int code = Rtsa2StreamHelper.getInstance().doTerminateRetryPrefer(RetryHelper.getInstance().getCurrentErrCode(), lastRetryCode);
            // setup(true) drops messages still queued on the UI handler and re-registers the
            // extension handlers before doRetry relaunches, so queued messages from the ended
            // session are not delivered.
            AcsPlayerService.instance().setup(true);
            doRetry();
            uiMessage(5014, null);
            CloudAppClientInternal.callbackRetrying(code);
        }
    };

    private Bundle mLastBundle;

    /**
     * Relaunches the session with a bundle marked retry=true. It repeats mRetryRunnable's three
     * guards, then takes the live request bundle if it is non-null and non-empty, and otherwise
     * the mLastBundle snapshot. The bundle's useQueue flag picks the path: PlayerLauncher.launch
     * directly, or AcsQueue.start against the current player fragment.
     */
    private void doRetry() {
        if (isPaused()) {
            Log.info(TAG, " doRetry retry paused ");
            return;
        }

        //取出上次重试信息
        int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
        if (-1 == lastRetryCode) {
            Log.info(TAG, " doRetry  lastRetryCode  is -1 , no handle  ");
            return;
        }

        if (mStop.get()) {
            Log.info(TAG, " doRetry stop , no handle  ");
            terminate();
            return;
        }

        //当重试时，标记开始时间
        Log.info(TAG, "PlayerLauncher doRetry start " + System.currentTimeMillis());
        // Resetting sStartTime makes the start-based cost log for the first key frame in
        // handleNativeNotify measure from this retry rather than from the first launch.
        PlayerLauncher.getInstance().sStartTime = System.currentTimeMillis();

        // A fresh Bundle is filled so that adding retry=true changes neither the request bundle
        // nor the snapshot.
        Bundle lastBundle = new Bundle();
        //如果有更新记录，走更新，没有就走上次
        if (RequestFactory.getPlayerRequest().getBundle() != null
                && RequestFactory.getPlayerRequest().getBundle().size() != 0) {
            lastBundle.putAll(RequestFactory.getPlayerRequest().getBundle());
        } else {
            lastBundle.putAll(mLastBundle);
        }

        Log.info(TAG, "doRetry IN");
        lastBundle.putBoolean("retry", true);
        Log.info(TAG, lastBundle.toString());
        String uid = lastBundle.getString("userId");
        String token = lastBundle.getString("token");
        String method = lastBundle.getString("method");
        Log.info(TAG, "method is " + method);
        lastBundle.putString("method", method);
        // A missing useQueue key counts as false, so such bundles always launch directly.
        if (!lastBundle.getBoolean("useQueue", false)) {
            PlayerLauncher.getInstance().launch(lastBundle);
        } else {
            AcsQueue.getInstance().start(Utils.getCurrentPlayerFragment(), lastBundle);
        }
    }

    /**
     * Starts the extra message handler on mHandler after 600 ms. The field is read when the delay
     * ends, not now, so a handler that setup creates in the meantime is still started. Without
     * mHandler nothing is scheduled. Called on resume and on native notify code 5.
     */
    private void handleMessageHandlerStart() {
        Log.info(TAG, Thread.currentThread().toString());
        if (null != mHandler) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mExtraMessageHandler != null) {
                        mExtraMessageHandler.onStart();
                    }
                }
            }, 600);
        }

    }

    /**
     * Returns the inherited mState, the same value as getState.
     */
    public int getLaunchState() {
        return mState;
    }

    /**
     * Holder idiom: the JVM initializes Holder, and so builds the singleton, on the first call to
     * instance(). Class initialization makes that happen once, even with several threads.
     */
    public static class Holder {
        public static final AcsPlayerService singleton = new AcsPlayerService();

        private Holder() {
        }
    }

    public static AcsPlayerService instance() {
        return Holder.singleton;
    }

    /**
     * Private so that instance() is the only way to get the service.
     */
    private AcsPlayerService() {
    }

    /**
     * Once the default handler is bound, the uiMessage overloads treat the UI handler as unset and
     * repost through the main thread.
     */
    public void bindDefaultHandler() {
        setUiHandler(mDefaultUIHandler);
    }

    /**
     * If no UI handler is bound, or only the default one, building and sending the message is
     * posted as a runnable to the main-thread default handler, so it happens on a later main-loop
     * turn. Otherwise the message goes straight to the inherited uiMessage(Message).
     */
    public void uiMessage(int what, Object content) {
        if (null == mUiHandler
                || mUiHandler == mDefaultUIHandler) {
            Log.info(TAG, " ========  not set ui handle ======= " + what);
            mDefaultUIHandler.post(() -> uiMessage(Message.obtain(null, what, content)));
            return;
        }
        uiMessage(Message.obtain(null, what, content));
    }

    /**
     * Same routing as the Object overload, but the message carries two ints instead of an object.
     */
    private void uiMessage(int what, int arg1, int arg2) {
        if (null == mUiHandler
                || mUiHandler == mDefaultUIHandler) {
            Log.info(TAG, " ========  not set ui handle ======= " + what);
            mDefaultUIHandler.post(() -> uiMessage(Message.obtain(null, what, arg1, arg2)));
            return;
        }
        uiMessage(Message.obtain(null, what, arg1, arg2));
    }

    /**
     * Skips the default-handler check that the immediate overloads make and always goes through
     * the inherited delayed send.
     */
    private void uiMessageDelayed(int what, long delay) {
        uiMessageDelayed(Message.obtain(null, what, null), delay);
    }

    @Override
    public void onDisplayChanged(int orientation) {
        // The orientation travels in arg1; arg2 is unused and set to 0.
        uiMessage(AcsConst.MSGID_UI_ORIENTATION, orientation, 0);
    }

    @Override
    public void onFrameChanged(boolean supportClarity) {
        // The boolean is packed into arg1 as 1 or 0, because this overload carries only ints.
        int support = 0;
        if (supportClarity) {
            support = 1;
        }
        uiMessage(AcsConst.MSGID_UI_FRAME_CHANGED, support, 0);
    }

    /**
     * On the first frame it retries pending uploads for the box, refreshes the cached request
     * bundle, starts token renewal when client tokens are in use, reports the connection to the
     * client and sets the input idle time. The last two calls each have their own try, so a
     * failure in one does not stop the other. The first-frame UI message is sent 100 ms later.
     */
    @Override
    public void onFirstFrame() {
        OBSUploader.reUpload(RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId"));
        // 更新缓存数据
        HttpRequester.updateBundle(RequestFactory.getPlayerRequest().getBundle());
        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            RenewalTokenHandler.start(-1, -1);
        }
        try {

            CloudAppClientInternal.callbackConnectedSuccess();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // idleTime defaults to 0 when the launch bundle lacks it. A null launch bundle throws
            // and is caught here.
            CloudAppClientInternal.setInputIdle(PlayerLauncher.getInstance().getLaunchBundle().getInt("idleTime", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        uiMessageDelayed(AcsConst.MSGID_UI_FIRST_FRAME, 100);
    }


    @Override
    public void onInitialized() {
    }

    @Override
    public void onUpdateNWInfo() {
    }

    @Override
    public void onFrame(int type, StreamSample sample) {
    }

    /**
     * Clears the connected and control flags before the retry decision, so connectSuccess()
     * already reports false while terminatedRetry runs. RetryHelper.onTerminate is called last,
     * after terminatedRetry has read the retry state.
     */
    public void onTerminated(final boolean allowRetry) {
        Log.error(TAG, " ****** onTerminated ******** ");
        PlayerLauncher.getInstance().onTerminated();
        mConnectSuccess.set(false);
        mAcquireCtrl.set(false);

        terminatedRetry(allowRetry);
        RetryHelper.getInstance().onTerminate();
    }

    @Override
    public void onTerminated() {
        // The player's no-argument callback always passes true.
        onTerminated(true);
    }

    /**
     * Offers the error to special handlers in order and stops at the first one that takes it:
     * CacheHelper's auth failure (posted as 5021301), Rtsa501Helper's 501 check (5021302),
     * Rtsa501Helper's repeated-login check (5021009 with the duplicated-user text), then
     * Rtsa2StreamHelper. Only errors that none of them take reach CacheHelper's launch-fail and
     * dangerous-code counters and are posted with their own code and message.
     */
    @Override
    public void onError(final int code, final String message) {
        Log.info(TAG, "onError " + code + ", message " + message);

        // args carries only the message; the code is passed to each helper separately.
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.msg = message;
        final AcsPlayerService service = this;
        // 鉴权失败
        if (CacheHelper.getInstance().onError321AuthFail(code, args)) {
            Log.info(TAG, " isCloud2SdkAutoStreamRetry true");
            service.uiPostTermination(5021301,
                    code + " : " + AppContext.get().getString(R.string.streamsdk_dialog_msg_auth_failed));
            return;
        }

        if (Rtsa501Helper.getInstance().onRtsa501Error(code, args)) {
            Log.info(TAG, " isRtsa501AutoStreamRetry true");
            service.uiPostTermination(5021302,
                    code + " : " + AppContext.get().getString(R.string.streamsdk_dialog_msg_auth_failed));
            return;
        }

        //媒体服重复登录
        if (Rtsa501Helper.getInstance().onRtsa116Error(code, args)) {
            service.uiPostTermination(5021009,
                    AppContext.get().getString(R.string.streamsdk_ui_dialog_duplicated_user));
            return;
        }

        // -1 means the helper did not take the error. A returned 5021303 or 5021304 is posted; any
        // other taken code returns without posting.
        int userRetryCode = Rtsa2StreamHelper.getInstance().onRtsaError(code, args);
        if (-1 != userRetryCode) {
            Log.info(TAG, " isNeedRtsa2Stream true code " + userRetryCode);
            if (userRetryCode == 5021303) {
                service.uiPostTermination(5021303,
                        "" + "rtsa2stream");
            } else if (userRetryCode == 5021304) {
                service.uiPostTermination(5021304,
                        TextUtils.isEmpty(message) ? AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed) : message);
            }
            return;
        }

        CacheHelper.getInstance().onError1004LaunchGameFail(code, args);
        CacheHelper.getInstance().onErrDangerousCodeFail(code);


        service.uiPostTermination(code, message);
    }

    /**
     * Both state 0 and state 5 count as released.
     */
    public boolean isReleaseState() {
        return mState == 5
                || mState == 0;
    }

    public boolean isSetupState() {
        Log.info(TAG, "state is " + mState);
        return mState == 1;
    }

    @Override
    public void onChatRoom(ChatInfo info) {
    }

    /**
     * Removes any pending retry first, so repeated calls keep only the latest one. It then
     * terminates and posts mRetryRunnable after delayMs. For example, two calls retry(e, 2000) one
     * second apart run the retry once, 2000 ms after the second call. errCode is only logged.
     */
    public void retry(int errCode, long delayMs) {
        Log.info(TAG, String.format(" errCode %s  request retry , delay is %s", errCode, delayMs));
        mDefaultUIHandler.removeCallbacks(mRetryRunnable);
        terminate(false);
        mDefaultUIHandler.postDelayed(mRetryRunnable, delayMs);
    }


    /**
     * Terminates, marks the retry state off, then decides using the last retry code: a retry is
     * preferred only if that code needs reconnecting and RetryHelper can still retry. Without a
     * retry it stops, posts the current error only when its code is positive and its message
     * non-empty, and reports termination to the client unless the code is -1. With a retry, a
     * backgrounded app saves the code to retry on resume; otherwise RetryHelper.retry runs now.
     */
    private void terminatedRetry(boolean allowRetry) {

        try {
            Log.error(TAG, " ======= terminatedRetry ======== ");
            terminate();
            RetryHelper.getInstance().setRetryState(false);
            int errCode = RetryHelper.getInstance().getLastRetryCode();
            boolean preferRetryMode = RetryHelper.getInstance().needReconnect(errCode) && RetryHelper.getInstance().canRetry();

            Log.info(TAG, "============onTerminated  retrying ============" + preferRetryMode + " errCode  == " + errCode);


            if (!preferRetryMode) {
                stop();
                int errorCode = RetryHelper.getInstance().getCurrentErrCode();
                String errMsg = RetryHelper.getInstance().getCurrentErrMsg();
                Log.info(TAG, String.format(" code is %s  , msg is %s ", errorCode, errMsg));
                if (errorCode > 0 && !TextUtils.isEmpty(errMsg)) {
                    uiPostTermination(errorCode, errMsg);
                }
                if (-1 != errCode) {
                    CloudAppClientInternal.callbackTerminatedToUi();
                } else {
                    Log.info(TAG, "============callbackTerminatedToUi error code is -1 ============");
                }

            } else {
                Log.info(TAG, " prefer retry isInBackground  " + RetryHelper.getInstance().isInBackground());
                if (RetryHelper.getInstance().isInBackground()) {
                    //后台，恢复后再处理retry
                    RetryHelper.getInstance().setErrCodeNeedRetryOnResume(errCode);
                } else {

                    RetryHelper.getInstance().retry();

                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onSendExtraMessage(JSONObject message) {
        ExtendHandler.sendExtraMessage(message);
    }

    /**
     * Only the message's data object is passed on; a message without one passes null. Nothing
     * happens until setup has created the handler.
     */
    public void handleExtraMessage(JSONObject message) {
        if (null != mExtraMessageHandler) {
            mExtraMessageHandler.onExtraMessage(message.optJSONObject("data"));
        }
    }

    /**
     * 房间/排队信息回调，保存并通知UI
     */
    private void onSlotsInfo(String slotsDetail) {
        // The raw detail is saved Base64-encoded under slots_info with a synchronous commit before
        // it is parsed, so it is stored even if the JSON is invalid. The parsed object then goes
        // to the UI and the raw string to the client.
        try {
            Log.info(TAG, "onSlotsInfo = " + slotsDetail);
            AppMain.getSharedPreferences().edit().putString("slots_info", Base64.encodeToString(slotsDetail.getBytes(), Base64.DEFAULT)).commit();
            JSONObject respJson = new JSONObject(slotsDetail);
            // The message is built by hand to set arg1, which is 1 here and 0 on the old path. It
            // goes straight to the inherited uiMessage(Message), skipping the default-handler
            // reposting of the overloads.
            Message msg = new Message();
            msg.obj = respJson;
            msg.what = AcsConst.MSGID_UI_SLOTS_INFO;
            msg.arg1 = 1;
            uiMessage(msg);
            CloudAppClientInternal.callbackSlotsInfoToUi(slotsDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 排队信息回调，老的接口
     */
    private void onSlotsInfoOld(String slotsDetail) {
        try {
            Log.info(TAG, "onSlotsInfo = " + slotsDetail);
            // A separate key keeps old-format and new-format slot info from overwriting each
            // other.
            AppMain.getSharedPreferences().edit().putString("slots_info_old", Base64.encodeToString(slotsDetail.getBytes(), Base64.DEFAULT)).commit();
            JSONObject respJson = new JSONObject(slotsDetail);
            // Only responses with code 2101 reach the UI; this old path never calls the client.
            if (2101 == respJson.optInt("code")) {
                Log.info(TAG, respJson.toString());
                Message msg = new Message();
                msg.obj = respJson;
                msg.what = AcsConst.MSGID_UI_SLOTS_INFO;
                msg.arg1 = 0;
                uiMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请控制权限的回调
     */
    private void onAcquireCtrl(String message) {
        CloudAppClientInternal.callbackAcquireCtrlToUi(message);
    }

    /**
     * 申请权限
     */
    private void onPermissionRequest(String message) {
        // A permission request goes both to the UI, as an inner-constant message, and to the
        // client callback.
        uiMessage(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_PERMISSION_REQUEST, message);
        CloudAppClientInternal.callbackPermissionRequestToUi(message);
    }

    /**
     * 申请结果
     */
    private void onPermissionResult(String message) {
        CloudAppClientInternal.callbackPermissionResultToUi(message);
    }

    /**
     * Sends a function call to the cloud app as JSON, for example
     * {"funcName":"setClientGroupCode","value":"g1"}. A null or empty code sends nothing.
     */
    private void postClientGroupCode(String clientGroupCode) {
        if (TextUtils.isEmpty(clientGroupCode)) {
            Log.info(TAG, " postClientGroupCode clientGroupCode is null ");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.putOpt("funcName", "setClientGroupCode");
            json.put("value", clientGroupCode);
            ExtendHandler.sdk2cloudappMessage(json.toString());
            Log.info(TAG, " postClientGroupCode is  " + json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the message handler left from the previous session and clears the connected flag
     * before the base launch, so a new launch never starts marked as connected. OBSUploader is
     * initialized from the launch bundle.
     */
    @Override
    public boolean handlePlayerLaunch(Bundle bundle) {
        TelriBexMsgHandler.instance().stop();
        mConnectSuccess.set(false);
        OBSUploader.init(bundle, null);
        return super.handlePlayerLaunch(bundle);
    }

    /**
     * Launches with a copy of the bundle whose string permissions are replaced by an int. When
     * IS_CPC_API is on and the method is start or direct, it gets makePermissions(true, true).
     * Otherwise a string containing control gets makePermissions(false, true), and anything else
     * gets 0. For example, "view,control" with method queue gives makePermissions(false, true).
     * ELK, trace logging and setup(true) come before the base launch.
     */
    public boolean callSuperLaunch(Bundle bundle) {
        String method = bundle.getString("method");

        boolean isVerifyTokenByTelribex = CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API
                && ("start".equals(method) || "direct".equals(method));
        Log.info(TAG, "LaunchFlow ===> go callSuperLaunch isVerifyTokenByTelribex " + isVerifyTokenByTelribex);

        // The copy leaves the caller's bundle with its string permissions, because the copy stores
        // an int under the same key.
        Bundle newBundle = new Bundle(bundle);
        if (isVerifyTokenByTelribex) {
            newBundle.putInt("permissions", Slot.makePermissions(true, true));
        } else {
            String permissionsBefore = bundle.getString("permissions", "");
            int per = 0;
            boolean hasPermission = !TextUtils.isEmpty(permissionsBefore);
            if (hasPermission && permissionsBefore.contains("control")) {
                per = Slot.makePermissions(false, true);
            }
            newBundle.putInt("permissions", per);
        }


        ElkHelper.setup(CloudAppClient.getChannel(), ElkConstants.getElkUrl());
        TraceLog.instance().start();
        // setup(true) runs before the base launch, so the extension handlers are registered and
        // the extra message handler creation is queued first.
        AcsPlayerService.instance().setup(true);
        ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.ACSDEMO_CALL_LAUNCH, newBundle,
                200, "callSuperLaunch");
        return super.launch(newBundle);
    }

    /**
     * The base class handles the pause first. Pauses are traced; a resume also restarts the extra
     * message handler after its 600 ms delay and is traced.
     */
    @Override
    public void handlePlayerPause(boolean pause, int errCode) {
        super.handlePlayerPause(pause, errCode);
        Log.info(TAG, "  =====handlePlayerPause=====  " + pause);
        if (pause) {
            ElkCpcStreamTracer.getInstance().markStreamingSteps(
                    ElkCpcStreamTracer.StreamingSteps.PAUSE,
                    Utils.getRequestBundle(),
                    errCode, "handlePlayerPause");
        } else {
            handleMessageHandlerStart();
            ElkCpcStreamTracer.getInstance().markStreamingSteps(
                    ElkCpcStreamTracer.StreamingSteps.RESUME,
                    Utils.getRequestBundle(),
                    errCode, "handlePlayerResume");
        }
    }

    /**
     * Token renewal is stopped and any pending launch cancelled before the base release runs.
     */
    @Override
    public void handlePlayerRelease() {
        if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN) {
            RenewalTokenHandler.stop();
        }
        PlayerLauncher.getInstance().cancel();
        super.handlePlayerRelease();

    }

    /**
     * Unlike release, the base handler runs first, then the pending launch, the queue and the
     * expiry timer are cancelled.
     */
    @Override
    public void handlePlayerTerminate() {
        super.handlePlayerTerminate();
        PlayerLauncher.getInstance().cancel();
        AcsQueue.getInstance().quitQueue();
        AcsExpiredTimer.getInstance().cancel();
    }

    /**
     * When UDP is forced, code -999 is posted as a termination and the base handler is skipped.
     * Otherwise the base handler sees every code first, then the listed codes get extra handling;
     * other codes reach only the base.
     */
    @Override
    public void handleNativeNotify(int prev, int current, AcsPlayer.AcsArgs args) {
        int code = args.code;
        Log.info(TAG, "handleNativeNotify code = " + code + ", value " + args.value + ", msg " + args.msg);
        if (PlayerLauncher.forceUdp() && code == -999) {
            uiPostTermination(args.code, null);
            return;
        }

        super.handleNativeNotify(prev, current, args);
        switch (code) {
            case 32:
                // Code 32 resets error and retry counters, reports the launch result to
                // RebootHelper and success to the client, and closes the launch cost trace at the
                // first key frame. Failures are caught so that the box id update and the timing
                // logs still run.
                try {
                    CacheHelper.getInstance().resetErrDangerousFailTimes();
                    RetryHelper.getInstance().reset();
                    RebootHelper.getInstance().onLaunchResult(PlayerLauncher.getInstance().getLaunchBundle());
                    CloudAppClientInternal.callbackSuccessToUi();
                    uiMessage(32, args.msg);

                    //key frame
                    LaunchCost.traceCostInPartKey(PlayerLauncher.getInstance().getLaunchBundle(), "recv_first_key_frame");
                    LaunchCost.endTraceCostTime(PlayerLauncher.getInstance().getLaunchBundle(), true, code, "Received key frame");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                OBSUploader.updateBoxId(RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId"));
                // doRetry resets only sStartTime, so after a retry the second log measures from
                // the retry while the first still uses sLaunchTime.
                Log.error(TAG, "[trace] PlayerLauncher cost time [FirstIFrame --> launch]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().sLaunchTime) + "ms");
                Log.error(TAG, "[trace] PlayerLauncher cost time [FirstIFrame --> start]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().sStartTime) + "ms");
                break;
            // Code 14 sets mTermSessionCalled, making canTerminated false; code 13 clears it and
            // sets the connected flag.
            case 14:
                mTermSessionCalled.set(true);
                break;
            case 13:
                mTermSessionCalled.set(false);
                mConnectSuccess.set(true);
                break;
            // Codec recording is requested for every method except direct; the client group code
            // is sent in both cases.
            case 15:
                Bundle b = Utils.getRequestBundle();
                if (!"direct".equals(b.getString("method"))) {
                    HttpApiDispatch.reqRecordCodec(b);
                }

                postClientGroupCode(b.getString("clientGroupCode"));
                break;
            // Standard bundles open AcsPlayerActivity; customized or fast-launch bundles only get
            // a UI message. In both cases the expiry timer starts from the launch bundle and the
            // game config is sent to the cloud.
            case 5:
                Bundle bundle = Utils.getRequestBundle();
                handleMessageHandlerStart();
                boolean vip = Utils.isCustomize(bundle);
                boolean fastLaunch = Utils.isFastLaunch(bundle);
                if (!vip && !fastLaunch) {
                    AcsPlayerActivity.invoke(bundle);
                } else {
                    uiMessage(5, args.msg);
                }
                //启动游戏后，启动计时器
                AcsExpiredTimer.getInstance().initTimer(PlayerLauncher.getInstance().getLaunchBundle());
                //发送游戏配置到云端
                PlayerLauncher.getInstance().sendGameConfigToCloud(bundle);

                break;
            case -992:
                uiPostTermination(code, R.string.poor_network);
                break;
            case 30:
                CloudAppClientInternal.callbackIdleToUi();
                break;
            case 20:
                uiMessage(AcsConst.MSGID_UI_SHOW_PROFILE, args.msg);
                break;
            case 11:
                // Codes 11, 2101 and 2103 carry their payload in args.msg and go to the extension
                // message, old slot info and acquire-control handlers.
                onExtMessage(args.msg);
                break;
            case 2101:
                onSlotsInfoOld(args.msg);
                break;
            case 2103:
                onAcquireCtrl(args.msg);
                break;
            default:
                break;
        }
    }

    // 将终止码转换为回调给客户端的错误码
    public void handleTermination(int code, String msg) {
        try {
            Log.info(TAG, "uiPostTermination CODE is " + code);
            // Each termination code maps to one client failure code. For example, -993 becomes
            // 5021100 and 1006 becomes 1012. Several codes share a target, and unlisted codes are
            // passed through unchanged.
            switch (code) {
                case -1000:
                    CloudAppClientInternal.callbackFailure(5021001, msg);
                    break;
                case -999:
                case -993:
                case -992:
                    CloudAppClientInternal.callbackFailure(5021100, msg);
                    break;
                case -989:
                    Log.info(TAG, " ACSERR_RTSA_ERROR ");
                    // -989 also removes the cached license for the launch bundle before reporting.
                    PlayerLicenseCache.getInstance().removeLicense(PlayerLauncher.getInstance().getLaunchBundle());
                    CloudAppClientInternal.callbackFailure(5021109, msg);
                    break;
                case 2: {
                    // Code 2 first asks for a screenshot, but only when the request bundle has
                    // both a screenshot callback URL and a phone id. compress is set to false only
                    // when the key is absent, so an explicit value is kept.
                    Bundle bundle = RequestFactory.getPlayerRequest().getBundle();
                    if (bundle != null && !TextUtils.isEmpty(bundle.getString("screenshot_callback_url"))
                            && !TextUtils.isEmpty(bundle.getString("userPhoneId"))) {
                        if (!bundle.keySet().contains("compress")) {
                            bundle.putBoolean("compress", false);
                        }
                        CloudAppClient.notifyScreenshot(bundle, null);
                    }
                    CloudAppClientInternal.callbackFailure(5021103, msg);
                    break;
                }
                case 17:
                    CloudAppClientInternal.callbackFailure(5021008, msg);
                    break;
                case 1001:
                    CloudAppClientInternal.callbackFailure(5021003, msg);
                    break;
                case 1018:
                    CloudAppClientInternal.callbackFailure(1018, msg);
                    break;
                case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_CODE_MAINTENANCE:
                    CloudAppClientInternal.callbackFailure(5021018, msg);
                    break;
                case 1003:
                    CloudAppClientInternal.callbackFailure(5021004, msg);
                    break;
                case 1004:
                    CloudAppClientInternal.callbackFailure(5021005, msg);
                    break;
                case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_CODE_STOP_STREAMING:
                    CloudAppClientInternal.callbackFailure(5021010, msg);
                    break;
                case 10002:
                    CloudAppClientInternal.callbackFailure(5021012, msg);
                    break;
                case -995:
                case -994:
                    CloudAppClientInternal.callbackFailure(5021104, msg);
                    break;
                case 1006:
                    CloudAppClientInternal.callbackFailure(1012, msg);
                    break;
                case 1007:
                case 1008:
                    CloudAppClientInternal.callbackFailure(5021106, msg);
                    break;
                case 1009:
                    CloudAppClientInternal.callbackFailure(5021105, msg);
                    break;
                case 1011:
                    // 1011 replaces the given message with the localized duplicated-user text.
                    CloudAppClientInternal.callbackFailure(5021009,
                            AppContext.get().getString(R.string.streamsdk_ui_dialog_duplicated_user));
                    break;
                case 1012:
                    CloudAppClientInternal.callbackFailure(1012, msg);
                    break;
                case 1013:
                    CloudAppClientInternal.callbackFailure(5021011, msg);
                    break;
                case 1014:
                    CloudAppClientInternal.callbackFailure(5021107, msg);
                    break;
                case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_CODE_AFK_FINISH:
                    CloudAppClientInternal.callbackFailure(5021013, msg);
                    break;
                case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_CODE_INVALID_CONNECTION:
                    CloudAppClientInternal.callbackFailure(5021014, msg);
                    break;
                case CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_CODE_GAME_DISCONTINUED:
                    CloudAppClientInternal.callbackFailure(5021016, msg);
                    break;
                default:
                    CloudAppClientInternal.callbackFailure(code, msg);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The code goes in arg1 and the text in obj. It is sent through the inherited
     * uiMessage(Message), without the default-handler reposting.
     */
    public void sendMessageToUi(int code, String msg) {
        uiMessage(Message.obtain(null, AcsConst.MSGID_UI_TERMINATE, code, 0, msg));
    }

    /**
     * Takes the code and origin code from an AcsPlayerException or ForceCloseException; any other
     * exception keeps 5021000 and no origin. A non-empty origin prefixes the message, so origin E7
     * with message timeout gives "[E7] timeout". A bound UI handler gets the message now; if only
     * the default handler is bound, it is sent 500 ms later; with no handler it becomes a -1000
     * termination with the connect-failed text.
     */
    public void sendTermination(Exception e) {
        int code = 5021000;
        String ori = "";
        try {
            if (e instanceof AcsPlayerException) {
                code = ((AcsPlayerException) e).getCode();
                if (!TextUtils.isEmpty(((AcsPlayerException) e).getOriginCode())) {
                    ori = ((AcsPlayerException) e).getOriginCode();
                }
            } else if (e instanceof ForceCloseException) {
                code = ((ForceCloseException) e).getErrCode();
                if (!TextUtils.isEmpty(((ForceCloseException) e).getOriginCode())) {
                    ori = ((ForceCloseException) e).getOriginCode();
                }
            }
        } catch (Exception ee) {
            Log.info(TAG, "sendTermination exception " + ee.getMessage());
        }
        try {

            String msg = e.getMessage();
            if (!TextUtils.isEmpty(ori)) {
                msg = "[" + ori + "] " + e.getMessage();
            }
            Log.info(TAG, "sendTermination code mUiHandler " + mUiHandler + " , mDefaultUIHandler " + mDefaultUIHandler);
            if (mUiHandler == null || mUiHandler == mDefaultUIHandler) {
                if (null == mDefaultUIHandler || mUiHandler == null) {
                    callSuperUiPostTermination(-1000, "[" + ori + "] " + AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                } else {
                    final int codeFinal = code;
                    final String msgFinal = msg;
                    mDefaultUIHandler.postDelayed(() -> sendMessageToUi(codeFinal, msgFinal), 500);
                }
            } else {
                sendMessageToUi(code, msg);
            }

        } catch (Exception ee) {
            Log.error(TAG, "sendTermination exception " + ee.getMessage());
        }

    }

    /**
     * With escape on, Utils' code-specific termination text replaces msg when there is one;
     * otherwise msg is escaped against the code as a string. Customize mode skips the UI message,
     * but handleTermination always runs, after the UI message when there is one.
     */
    public void uiPostTermination(int code, String msg, boolean escape) {
        Log.info(TAG, " STATE == " + mState + " code is " + code + " msg is " + msg + ", escape " + escape);
        if (escape) {
            String msgSpe = Utils.escapeTerminationString(code, msg);
            if (!TextUtils.isEmpty(msgSpe)) {
                msg = msgSpe;
            } else {
                msg = Utils.escapeString(String.valueOf(code), msg);
            }
        }

        //定制模式不通知UI，只走handleTermination回调
        if (!PlayerLauncher.getInstance().isCustomize()) {
            sendMessageToUi(code, msg);
        }
        handleTermination(code, msg);
    }

    /**
     * Escaping is always on for this overload.
     */
    public void uiPostTermination(int code, String msg) {
        AcsPlayerService.this.uiPostTermination(code, msg, true);
    }

    /**
     * Both overloads go to this class's uiPostTermination with escaping on; the int overload first
     * loads that string resource.
     */
    public void callSuperUiPostTermination(int code, String msg) {
        AcsPlayerService.this.uiPostTermination(code, msg);
    }

    public void callSuperUiPostTermination(int code, int msg) {
        AcsPlayerService.this.uiPostTermination(code, AppContext.get().getString(msg));
    }


    /**
     * Non-customized sessions show the time left through UI message 5012, boxed as a Long;
     * customized ones get it through the client's tick callback instead.
     */
    public void sendTimerTick(long left) {
        if (!Utils.isCustomize(RequestFactory.getPlayerRequest().getBundle())) {
            uiMessage(5012, Long.valueOf(left));
        } else {
            //发送到SDK的回调
            sqclient.callbackTick(left);
        }
    }

    /**
     * Kicks each token in its own LightService task, and each task reports one JSON response with
     * action visitorExit, the token in params and the boolean result. On failure, result becomes
     * false and message holds the exception text; fields set before the failure stay in the
     * response. An empty token list sends no request and no response.
     */
    public void kickUsers(final String... tokens) {
        for (final String token : tokens) {
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = false;
                    JSONObject json = new JSONObject();
                    try {
                        isSuccess = RequestFactory.getPlayerRequest().kickUser(AppContext.get(), token);
                        json.putOpt("action", "visitorExit");
                        JSONObject obj = new JSONObject();
                        obj.putOpt("token", token);
                        json.putOpt("params", obj);
                        json.putOpt("result", isSuccess);
                        json.putOpt("message", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            json.putOpt("result", false);
                            json.putOpt("message", e.getMessage());
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } finally {
                        // Sent from finally, so a task reports even when the request threw.
                        callbackHttpResponse(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Same per-token pattern as kickUsers, with action rightsCancel and the permission added to
     * params next to the token.
     */
    public void countermandCtrl(final String permission, final String... tokens) {
        for (final String token : tokens) {
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        boolean isSuccess = RequestFactory.getPlayerRequest().countermandCtrl(AppContext.get(), token, permission);
                        json.putOpt("action", "rightsCancel");
                        JSONObject obj = new JSONObject();
                        obj.putOpt("token", token);
                        obj.putOpt("permissions", permission);
                        json.putOpt("params", obj);
                        json.putOpt("result", isSuccess);
                        json.putOpt("message", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            json.putOpt("result", false);
                            json.putOpt("message", e.getMessage());
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    } finally {
                        callbackHttpResponse(json.toString());
                    }
                }
            });
        }
    }

    /**
     * Same per-token pattern, with action rightsAdd; the one permission string is sent for every
     * token.
     */
    public void grantCtrl(final String permission, final String... tokens) {
        for (final String token : tokens) {
            LightService.instance().execute(() -> {
                JSONObject json = new JSONObject();
                try {
                    boolean isSuccess = RequestFactory.getPlayerRequest().grantCtrl(AppContext.get(), token, permission);
                    json.putOpt("action", "rightsAdd");
                    JSONObject obj = new JSONObject();
                    obj.putOpt("token", token);
                    obj.putOpt("permissions", permission);
                    json.putOpt("params", obj);
                    json.putOpt("result", isSuccess);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } finally {
                    callbackHttpResponse(json.toString());
                }
            });
        }
    }

    /**
     * A single task closes the whole room and reports action roomClose with empty params.
     */
    public void kickAllUsers() {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    boolean isSuccess = RequestFactory.getPlayerRequest().kickAllUsers(AppContext.get());
                    json.putOpt("action", "roomClose");
                    JSONObject obj = new JSONObject();
                    json.putOpt("params", obj);
                    json.putOpt("result", isSuccess);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } finally {
                    callbackHttpResponse(json.toString());
                }
            }
        });
    }

    /**
     * Writes the new credentials into the live request bundle itself, then passes that bundle to
     * the HTTP requester cache and the license cache. It returns without changes if either value
     * is empty or there is no request or no bundle.
     */
    public void updateTokenAndSecret(String token, String secret) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
            Log.info(TAG, " updateTokenAndSecret the params is null return ");
            return;
        }

        if (null == RequestFactory.getPlayerRequest()) {
            Log.info(TAG, " ***** getPlayerRequest is null **** ");
            return;
        }

        Bundle bundle = RequestFactory.getPlayerRequest().getBundle();
        if (null == bundle) {
            Log.info(TAG, " ***** bundle is null **** ");
            return;
        }

        // 更新token
        bundle.putString("accessToken", token);
        bundle.putString("secretKey", secret);
        HttpRequester.updateBundle(bundle);
        PlayerLicenseCache.getInstance().updateUserLicense(bundle, bundle);
    }

    /**
     * The renewal request runs on a LightService worker; its result is not reported here.
     */
    public void renewalToken(final Bundle bundle) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                RequestFactory.getPlayerRequest().renewalToken(AppContext.get(), bundle);
            }
        });

    }

    /**
     * Removes a pending retry and sets the static stop flag, so a retry that has not yet reached
     * its stop check terminates instead of relaunching.
     */
    public void stop() {
        Log.info(TAG, " =======stop====== ");
        if (null != mDefaultUIHandler) {
            mDefaultUIHandler.removeCallbacks(mRetryRunnable);
        }
        mStop.set(true);
    }

    /**
     * mHandler is read once into a local, so the null check and getLooper use the same reference.
     */
    public Looper getLooper() {
        final Handler h = mHandler;
        if (null == h) {
            return null;
        }
        return h.getLooper();
    }

    //申请控制权限
    public void acquireCtrl(final String auditToken, final String permissions, final String rightOwner) {
        // Reports action rightsApply with auditToken, rightOwner and permissions echoed in params.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    boolean isSuccess = RequestFactory.getPlayerRequest().acquireCtrl(AppContext.get(), auditToken, permissions, rightOwner);
                    json.putOpt("action", "rightsApply");
                    JSONObject obj = new JSONObject();
                    obj.putOpt("auditToken", auditToken);
                    obj.putOpt("rightOwner", rightOwner);
                    obj.putOpt("permissions", permissions);
                    json.putOpt("params", obj);
                    json.putOpt("result", isSuccess);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } finally {
                    callbackHttpResponse(json.toString());
                }
            }
        });
    }

    //审核权限
    public void auditCtrl(final String auditToken, final String permissions, final int auditStatus, final String rightOwner) {
        // The audit token is echoed in params under the key applyToken, together with rightOwner,
        // permissions and the integer auditStatus.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    boolean isSuccess = RequestFactory.getPlayerRequest().auditCtrl(AppContext.get(), auditToken, permissions, auditStatus, rightOwner);
                    json.putOpt("action", "rightsAudit");
                    JSONObject obj = new JSONObject();
                    obj.putOpt("applyToken", auditToken);
                    obj.putOpt("rightOwner", rightOwner);
                    obj.putOpt("permissions", permissions);
                    obj.putOpt("auditStatus", auditStatus);
                    json.putOpt("params", obj);
                    json.putOpt("result", isSuccess);
                    json.putOpt("message", "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        json.putOpt("result", false);
                        json.putOpt("message", e.getMessage());
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } finally {
                    callbackHttpResponse(json.toString());
                }
            }
        });
    }

    //返回用户共享信息
    public String getSharedToken() {
        // Returns the bundle's roomSession only while playing; otherwise, or when the key is
        // missing, it returns an empty string.
        boolean playing = isPlaying();
        if (playing) {
            Bundle bundle = Utils.getRequestBundle();
            return bundle.getString("roomSession", "");
        }
        return "";
    }

    /**
     * 收到更新游戏房间里信息
     */
    private void registerRoomUpdateInfo() {
        // For each member whose token equals this slot's token, control follows
        // permissions.control: 1 turns it on, 0 off, and a missing value or missing permissions
        // falls back to setControlWhenBackendNoData with the member's admin flag. Other values,
        // such as 2, change nothing. The whole update is then passed on as slot info even if
        // parsing failed, because that call sits after the try.
        registerExtendHandler("roomUpdateInfo", new IAction<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.info(TAG, "roomUpdateInfo=" + jsonObject.toString());

                try {
                    Slot slot = IPlayer.player().slotInfo();
                    JSONArray members = jsonObject.getJSONArray("members");
                    int len = members.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = members.getJSONObject(i);
                        boolean admin = obj.optBoolean("admin");
                        String ownerToken = "";
                        if (admin) {
                            ownerToken = obj.optString("token");
                        }
                        String token = obj.optString("token");
                        if (!TextUtils.isEmpty(token) && token.equals(slot.token)) {
                            Log.info(TAG, " roomUpdateInfo update control " + token);
                            //1开 0关 -1 无数据
                            JSONObject permissions = obj.optJSONObject("permissions");
                            if (null != permissions) {
                                int authCode = permissions.optInt("control", -1);
                                if (authCode == 1) {
                                    AcsInputEx.setControllable(true);
                                } else if (authCode == 0) {
                                    AcsInputEx.setControllable(false);
                                } else if (authCode == -1) {
                                    //后端未返回control
                                    setControlWhenBackendNoData(admin);
                                }
                            } else {
                                //后端未返回permissions
                                setControlWhenBackendNoData(admin);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //更新info到系统内
                onSlotsInfo(jsonObject.toString());
            }
        });
    }

    /**
     * Admins are never restricted here. For others, control is turned off only when the cached
     * permissions value reads "0" as text, so both an int 0 and a string "0" match; any other
     * value leaves control unchanged.
     */
    private void setControlWhenBackendNoData(boolean admin) {
        if (!admin) {
            Bundle bo = SharedPlayer.getInstance().getCacheBundle();
            if ("0".equals("" + bo.get("permissions"))) {
                //关闭控制
                AcsInputEx.setControllable(false);
            }
        }
    }

    /**
     * 申请控制权限
     */
    private void registerRoomReqPerm() {

        // The raw request JSON goes to both the UI and the client through onPermissionRequest.
        registerExtendHandler("roomReqPerm", new IAction<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.info(TAG, "roomReqPerm=" + jsonObject.toString());
                //申请控制权限
                onPermissionRequest(jsonObject.toString());
            }
        });
    }

    /**
     * 权限申请结果
     */
    private void registerRoomRspPerm() {
        // The result JSON goes only to the client callback, not to the UI.
        registerExtendHandler("roomRspPerm", new IAction<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.info(TAG, "roomRspPerm=" + jsonObject.toString());
                onPermissionResult(jsonObject.toString());
            }
        });
    }

    /**
     * 创建快捷方式
     */
    private void registerCreateShortcut() {
        // The shortcut request is passed to the client as an action message.
        registerExtendHandler("createShortcut", new IAction<JSONObject>() {
            @Override
            public void execute(JSONObject jsonObject) {
                Log.info(TAG, jsonObject.toString());
                onActionMessage(jsonObject.toString());
            }
        });
    }

    /**
     * 创建快捷方式的message
     */
    private void onActionMessage(String message) {
        CloudAppClientInternal.callbackActionMessageToUi(message);
    }

    /**
     * 收到的扩展消息
     */
    private void onExtMessage(String message) {
        // Same split as sendTimerTick: UI message 11 for standard sessions, client parsing for
        // customized ones.
        Log.info("onExtMessage", "=======onExtMessage=======" + message);
        if (!Utils.isCustomize(RequestFactory.getPlayerRequest().getBundle())) {
            uiMessage(11, message);
        } else {
            //发送到SDK的回调
            sqclient.parseExtMessage(message);
        }
    }

    public void getGameExpiredTime() {
        final Handler h = mHandler;
        if (null == h) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The only call here that clears the stop flag set by stop(); retries relaunch only while it
     * is false.
     */
    public void setStop(boolean stop) {
        mStop.set(stop);
    }

    /**
     * False from native code 14 until the next code 13.
     */
    public boolean canTerminated() {
        return !mTermSessionCalled.get();
    }

    /**
     * Standard sessions get UI message 5021006 with payload 0; customized ones get a client
     * failure with the same code and the localized expired text.
     */
    public void sendEndExpired() {
        if (!Utils.isCustomize(RequestFactory.getPlayerRequest().getBundle())) {
            uiMessage(5021006, Integer.valueOf(0));
        } else {
            CloudAppClientInternal.callbackFailure(5021006, AppContext.get().getString(R.string.streamsdk_ui_expired_end));
        }
    }

    public boolean connectSuccess() {
        return mConnectSuccess.get();
    }

    public void hideExpired() {
        uiMessage(5009, Integer.valueOf(0));
    }

    /**
     * Drops queued UI messages, posts creation of the extra message handler to the main thread,
     * runs the base setup with this as callback and registers the four extension handlers. The
     * handler therefore exists only after the main loop runs that post.
     */
    public void setup(boolean setBundle) {
        if (null != mUiHandler) {
            //清除UI handler中未处理的消息
            mUiHandler.removeCallbacksAndMessages(null);
        }
        //默认handler在主线程
        mDefaultUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check keeps a single handler across repeated setup calls, such as each
                // retry.
                if (null == mExtraMessageHandler) {
                    mExtraMessageHandler = new ExtraMessageHandler(AppContext.get(), AcsPlayerService.this);
                }
            }
        });
        setup(this, null);
        registerRoomUpdateInfo();
        registerRoomReqPerm();
        registerRoomRspPerm();
        registerCreateShortcut();
    }

    public void setPlayTouchEventListener(final IUICallback callback) {
        // The wrapper checks the callback on every event, so passing null drops touch and key
        // events.
        IUICallback uicallback = new IUICallback() {
            @Override
            public void onTouch(View view, MotionEvent event) {
                if (null != callback) {

                    callback.onTouch(view, event);
                }
            }

            @Override
            public void onKey(View view, KeyEvent event) {
                if (null != callback) {

                    callback.onKey(view, event);
                }
            }
        };
        setUiCallback(uicallback);
    }

    public void uploadFile(String userPhoneId, String pkgName,
                           String filePath, String saveTargetDir,
                           FileMimeType mimeType, boolean queryCloudStorage, IRequestListener callback) {
        // Passes everything unchanged to OBSUploader, which reports through the given listener.
        OBSUploader.uploadFile(userPhoneId, pkgName, filePath, saveTargetDir, mimeType, queryCloudStorage, callback);
    }

    public int getState() {
        return mState;
    }

    /**
     * The client gets the first chance to handle the request; AppMain requests the permissions
     * itself only when the client does not.
     */
    @Override
    public void onPermissions(PermissionListener l, String... permissions) {
        boolean requestBySDK = CloudAppClientInternal.doCallbackApplyCloudAppPermission(l, permissions);
        Log.info(TAG, "onPermissions isCustom by uplayer " + requestBySDK);
        if (!requestBySDK) {
            //未被上层处理时，在这里请求权限
            AppMain.checkPermission(l, permissions);
        }
    }

    /**
     * Every room action result, from kick to audit, is reported to the client through this method.
     */
    private void callbackHttpResponse(String response) {
        CloudAppClientInternal.callbackHttpResponse(response);
    }
}
