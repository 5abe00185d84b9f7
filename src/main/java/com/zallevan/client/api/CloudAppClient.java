/*
 * Static entry point to the cloud-phone streaming SDK. init reads a Bundle of options into the
 * request factory, HTTP config, caches and player-view settings, and sets the process-wide
 * mInitOnce flag that most other methods check before doing anything. start, join, directStart and
 * openSharedDevice all pass through checkIsAlertServiceInfo, which checks the worker domain and
 * fetches a system announcement. It then uses a request code to choose startLaunch, joinLaunch,
 * shareLaunch or directLaunch, and each of these fills the bundle and hands it to AcsQueue or
 * PlayerLauncher. Most other methods forward to CloudAppClientInternal, AcsPlayerService,
 * HttpApiDispatch or OBSUploader. State shared between calls lives in the static fields here and
 * in the singletons they feed, and fini tears down helpers but leaves mInitOnce set.
 */
package com.zallevan.client.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.DomainNameCache;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.launch.UILauncher;
import com.zallevan.client.launch.WsHelper;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.AcsPlayerDialog;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CacheHelper;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.player.WsScreenshotHelper;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.speedshield.SpeedshieldManager;
import com.zallevan.client.trace.ElkConstants;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.trace.ElkUplayerTracer;
import com.zallevan.client.trace.TraceType;
import com.zallevan.client.trace.ali.AliLogs;
import com.zallevan.client.trace.logs.LogsObsUpload;
import com.zallevan.client.utils.ScreenMonitor;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.OBSUploader;
import com.zallevan.client.utils.upload.UploadWsClient;
import com.cylara.acsdk.AppMain;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.player.IUICallback;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.Crypto;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there are no instance fields, so callers always go through the class
 * name and share one SDK state per process.
 */
public final class CloudAppClient {

    /**
     * 默认为云手机，用于区分云类型
     */
    public static String sCloudType = "telribex";
    /**
     * 用于确认是否服务端进行灰度测试
     */
    public static boolean sServerGrayTest = false;

    /**
     * 云手机接口状态回调
     */
    public interface Callback {

        /**
         * The Callback reaches CloudAppClientInternal through setCallBack, which init calls on
         * every invocation, so each later init hands over the callback again.
         */
        void onSuccess();

        /**
         * updateBakTopDomainDomainNames calls this on the main looper with code 5021308 when
         * writing the backup top domains throws; launch-path failures in this class go through
         * CloudAppClientInternal.callbackFailureToUi instead.
         */
        void onFailure(int code, String message);

        void onInterrupted(int code, String message);

        void onConnectedSuccess();


        /**
         * 请求用户确认退出云手机串流
         */
        void onExitConfirm();

        /**
         * 云手机被销毁
         */
        void onTerminated();

        /**
         * 无输入超过设置的超时时间，通知给app
         * <p>
         * 调用setInputIdle(timeout)设置
         */
        void onUserIdle();

        /**
         * 云手机被用户退出
         */
        void onUserExit();

        /**
         * 退出重连中
         *
         * @param retryCount 当前是第几次重试
         */

        void onRetry(int retryCount);

        void onMenuOnClick(Activity activity, int menuBarId);

        void onExpiredTick(Activity activity, long leftSeconds);

        /**
         * 支付状态回调
         */
        void onPayment(Activity activity, String paymentInfo);

        /**
         * 截图更新
         *
         * @param imgPath 图片路径
         */
        void onScreenshotUpdate(String imgPath, String extraInfo);

        /**
         * 截图失败
         *
         * @param reason 失败原因
         */
        void onScreenshotFailed(String reason);


        void onScreenshotAuthFailed(String reason);

        void onOrientationChange(int orientation);

        /**
         * 安装某个软件成功
         */
        void onApkInstalled(String packageName);

        void onApkInstallFailed(String downloadUrl, String errorCode);

        void onSlotsInfo(String slotId);

        void onAcquireCtrl(String event);

        void onPermissionResult(String state);

        void onActionMessage(String message);

        void onRoomInfoUpdate(String message);

        void onProfileReceived(String profileInfo);

        void onProfileChangedResult(String profileInfo);

        void onHttpResponse(String json);

        void onExtMessageReceived(Activity activity, String sExtendMsg);

        boolean onCloudAppPermissionRequest(PermissionListener permissionListener, String... permission);

        /**
         * 文件下载成功回调
         */
        void onRestoreFilesDownloadComplete(String stat);

        /**
         * 文件下载失败回调
         */
        void onRestoreFilesDownloadFailure(Bundle info, String stat, String error);

        void onPermissionRequest(String permission);

        /**
         * 云手机重启成功
         */
        void onRebootSuccess();

        /**
         * 云手机重启失败
         */
        void onRebootFailed(String msg);

        void onUpdateTopBackupDomainName(int errorCode, String errorUrl);
    }

    /**
     * Set to true by the first init that gets a non-null context and bundle, and never cleared in
     * this class, not even by fini; hasInit returns it and it also guards the one-time AppContext
     * and AppMain setup.
     */
    private static boolean mInitOnce = false;
    /**
     * Written by init from "isH265" (default true) and by useHEVC; each launch path copies it into
     * the bundle as "useHEVC" when it runs, so a later change does not reach a bundle that was
     * already filled.
     */
    private static boolean mIsUseHEVC = false;
    /**
     * Set only by setSdkVersion; init uses it as the apiVersion fallback and version() prints it,
     * so without an earlier setSdkVersion call both see null.
     */
    public static String mSdkVersion;
    /**
     * Set only by setClientGroupCode; getSubChannel returns it for the log gate in the first init,
     * and checkIsAlertServiceInfo copies it into every launch bundle as "clientGroupCode" when it
     * is non-empty.
     */
    private static String mClientGroupCode;
    /**
     * Read only by version(), and only after init.
     */
    public static String mSdkFixPatchVersion;
    /**
     * Replaced with a new random UUID on every init and passed to AliLogs; fini sets it to null.
     */
    public static String sTraceIdProcess;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String TAG = "CloudAppClient";
    /**
     * Set by setChannel; init passes getChannel() to AliLogs, so the channel has to be set before
     * init to be seen there.
     */
    private static String sChannel;

    /**
     * Passes an empty Bundle, so every option takes its default: HEVC on, workspace under the
     * package's Documents directory, cloud_type unchanged, and no mtu or cache-limit override.
     */
    public static synchronized void init(Context context, Callback callback, HttpConfig.CloudEnv env, boolean enableLog) {
        init(context, callback, env, enableLog, new Bundle());
    }

    /**
     * 初始化SDK参数
     *
     * @param context    context
     * @param callback   状态回调
     * @param env        环境参数
     * @param enableLog  日志打印
     * @param initConfig 初始化参数
     */
    public static synchronized void init(Context context, Callback callback, HttpConfig.CloudEnv env, boolean enableLog, Bundle initConfig) {
        // A first call with a null context or bundle returns before mInitOnce is set, leaving the
        // SDK uninitialized and every gated method a no-op.
        if (context == null || initConfig == null) {
            return;
        }
        // Start time for the cost that is logged at the end and written back into initConfig as
        // "costTime".
        long costT1 = System.currentTimeMillis();
        BSLog.setup();
        Utils.getPublicIpAddress();
        // Read with a default of false, so the option is off unless the caller sets it.
        WsHelper.setWsAuthOnlyDeviceId(initConfig.getBoolean("wsAuthOnlyDeviceId", false));

        // The explicit default of true differs from Bundle's own default of false, so leaving out
        // the key turns HEVC on.
        boolean isH265 = initConfig.getBoolean("isH265", true);
        Log.info(TAG, "init useHevc = " + isH265);
        // No default is given, so a missing "enableStretch" reads as false; the value becomes the
        // third argument to PlayerFragment.initialize.
        boolean useLSurface = initConfig.getBoolean("enableStretch");
        String projectId = initConfig.getString("projectId");
        String memberId = initConfig.getString("memberId");
        boolean enableProgressBar = initConfig.getBoolean("enableProgressBar");
        boolean enable_share_tphd = initConfig.getBoolean("enable_share_tphd");
        // The default of -1 means "not set"; only a positive value reaches CacheHelper further
        // down.
        int errMaxTimes = initConfig.getInt("errMaxTimesClearCache", -1);
        sServerGrayTest = initConfig.getBoolean("serverApiGrayTest", false);
        boolean isNotNeedLoadLibsInAcs = initConfig.getBoolean("isNotNeedLoadLibsInAcs", false);
        HttpApiDispatch.setUseHttpApi(initConfig.getBoolean("integrate_use_direct_no_http", false));
        // An empty string counts as missing in the check below, and the default workspace path is
        // built from the context in that case.
        String workSpace = initConfig.getString("workspace");
        // Default workspace is the app's external Documents directory plus "/" plus the package
        // name, e.g. ".../Documents/com.example.app", or the internal one when external storage
        // is unavailable.
        if (TextUtils.isEmpty(workSpace) || Utils.isEmptyBundleValue(initConfig, "workspace")) {
            File documents = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (documents == null) {
                // new File only names the path getFilesDir()/Documents; nothing here creates the
                // directory.
                documents = new File(context.getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
            }
            // File.toString yields its path, so the result is the directory path, a slash, and
            // then the package name.
            workSpace = documents + "/" + context.getPackageName();
        }
        String mobilePhoneUid = initConfig.getString("mobilePhoneUid");
        // Pushed into PlayerLauncher on every init, including repeated ones, unlike the one-time
        // block below.
        boolean useForceUdp = initConfig.getBoolean("forceUdp");
        PlayerLauncher.setForceUdp(useForceUdp);

        Log.info(TAG, "workSpace is " + workSpace + ", forceUdp " + useForceUdp);

        // cloud_type changes only when supplied and otherwise keeps the previous value, default
        // "telribex".
        if (!Utils.isEmptyBundleValue(initConfig, "cloud_type")) {
            sCloudType = initConfig.getString("cloud_type");
        }
        // Defaults to 0 when absent; it is used only by RebootHelper.init.
        int screenshotInterval = initConfig.getInt("screenshotInterval");
        // These four run on every init, so calling init again updates the callback, environment,
        // project id and member id even though the one-time setup is skipped.
        setCallBack(callback);
        setEnv(env);
        RequestFactory.setProjectId(projectId);
        RequestFactory.getPlayerRequest().setMemberId(memberId);
        Log.info(TAG, "mInitOnce  " + mInitOnce + ",  sServerGrayTest " + sServerGrayTest + ", cloudType " + sCloudType);
        // Only the first successful init sets up AppContext, loads native libraries and calls
        // AppMain.init or setup; later calls skip this block even when they pass a different
        // workspace or log flag.
        if (!mInitOnce) {
            mInitOnce = true;
            AppContext.initialize(context);

            Log.info(TAG, "isNotNeedLoadLibsInAcs " + isNotNeedLoadLibsInAcs);
            // Setting isNotNeedLoadLibsInAcs skips AppMain.load here; hotLoadLibs is the other
            // method in this class that calls AppMain.load.
            if (!isNotNeedLoadLibsInAcs) {
                AppMain.load(context, null);
            }
            // 仅测试子渠道允许打开日志
            boolean subChannelTestFlag = !TextUtils.isEmpty(getSubChannel())
                    && (getSubChannel().contains("demo_") || getSubChannel().contains("sample_")
                    || getSubChannel().contains("_test"));
            // A true enableLog is lowered to the sub-channel test result. For example, a sub
            // channel of "sample_x" keeps logging on, while "prod" or null turns it off; a false
            // enableLog is never raised.
            if (enableLog) {
                enableLog = subChannelTestFlag;
                Log.info(TAG, "init mClientGroupCode " + getSubChannel() + ", isTestInnerPkg " + subChannelTestFlag + ", enableLog " + enableLog);
                // The caller's original flag picks this branch, so AppMain.init runs whenever
                // logging was requested, even if the sub-channel rule has just lowered the flag to
                // false.
                AppMain.init(context, new File(workSpace), enableLog);
            } else {
                AppMain.setup(context, new File(workSpace));
            }
        }

        // Runs on every init and applies the stretch and progress-bar options; the other three
        // arguments are fixed.
        PlayerFragment.initialize(true, false, useLSurface, true, enableProgressBar);
        // Each init resets the player type to PLAYER_ACS, so a setPlayerType call made before a
        // repeated init is overridden.
        RequestFactory.setPlayerType(PlayerType.PLAYER_ACS);
        mIsUseHEVC = isH265;
        // Writes screenShotTls=true to AppMain's preferences on every init, so an earlier
        // enableScreenShotTls(false) does not survive a re-init.
        enableScreenShotTls(true);
        int mtu = initConfig.getInt("mtu", -1);
        // The default of -1 and any zero or negative value leave AcsPlayer's MTU as it is.
        if (mtu > 0) {
            AcsPlayer.setmtu(mtu);
        }

        // Ali 日志上报
        sTraceIdProcess = UUID.randomUUID().toString();

        AliLogs.getInstance().init(context, getChannel(), sTraceIdProcess);

        String aid = initConfig.getString("aid");
        String ak = initConfig.getString("ak");
        String userToken = initConfig.getString("userToken");
        // Can be null when the key is absent; it is passed to HttpConfig.initConfig unchanged.
        String[] httpDomainNames = initConfig.getStringArray("httpDomainName");
        String userId = initConfig.getString("userId");

        // The cache is initialized before the background write below is queued, so the runnable
        // finds it ready.
        DomainNameCache.getInstance().init(context);
        //sdk外部设置backup域名
        String httpBakTopDomainName = initConfig.getString("bakTopDomainName");
        // The write runs on a LightService thread, so init returns before the backup domain is
        // cached, and a failure there is only logged.
        if (!TextUtils.isEmpty(httpBakTopDomainName)) {
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DomainNameCache.getInstance().setBakTopDomainNameToCache(httpBakTopDomainName);
                    } catch (Exception e) {
                        Log.info(TAG, "init setBakTopDomainNameToCache failed " + e.getMessage());
                    }
                }
            });
        }

        String apiVersion = initConfig.getString("apiVersion");
        // With neither "apiVersion" nor setSdkVersion given, apiVersion stays null here.
        if (TextUtils.isEmpty(apiVersion)) {
            apiVersion = mSdkVersion;
        }

        // The ELK domain changes only when the key holds a non-empty value.
        if (!Utils.isEmptyBundleValue(initConfig, "elkDomainName")) {
            ElkConstants.setElkDomain(initConfig.getString("elkDomainName"));
        }

        // A null env goes to SQC. On the first init, enableLog may already have been lowered by the
        // sub channel rule above; on later inits it is the caller's value.
        HttpConfig.initConfig(context, env == null ? HttpConfig.CloudEnv.SQC : env, httpDomainNames, aid, ak, userToken, projectId, memberId, enableLog, apiVersion, mobilePhoneUid);
        // Request code 0 with a null listener: an init-time check that nobody waits on, unlike the
        // launch-path check, which uses code 1 and a listener.
        HttpDomainHelper.getInstance().checkWorkerDomainAvailable(0, context, HttpConfig.getCurHost(), userId, null);

        // Request code 0 means a bundle without "init_chose_player_view" still sets the default
        // feature 101.
        checkPlayerView(0, initConfig);
        PlayerLicenseCache.getInstance().init(context);
        SpUtils.init(context);
        RebootHelper.getInstance().init(context, screenshotInterval);
        // Only when enable_share_tphd is set does AppMain get a 3000 ms launch delay.
        if (enable_share_tphd) {
            Log.info(TAG, "------- enableShareTphd setLaunchDelayed 3s -------");
            AppMain.getConfig().setLaunchDelayed(3000);
        }

        if (errMaxTimes > 0) {
            CacheHelper.getInstance().setErrClearCacheMaxTimes(errMaxTimes);
        }
        Log.info(TAG, "VERSION=" + version() + ", called init costTime " + (System.currentTimeMillis() - costT1));
        // This mutates the caller's initConfig so that the tracer on the next line sees the cost.
        initConfig.putLong("costTime", System.currentTimeMillis() - costT1);
        ElkOtherTracer.getInstance().markTracer(initConfig, "init", 200, "success");
    }

    public static void enableShadowVersionProtocol(final boolean enable) {
    }

    /**
     * Wires the fragment to the internal UI callback and the shared AcsPlayerService, and wraps
     * lifecycle events. A null fragment does nothing.
     */
    public static void bindFragment(PlayerFragment fragment, final PlayerFragment.FragmentListener lifeCycle) {
        if (!hasInit()) {
            return;
        }
        if (fragment != null) {
            fragment.setCallback(CloudAppClientInternal.getUiCallback());
            fragment.bindPlayer(AcsPlayerService.instance());
            fragment.setFragmentListener(new PlayerFragment.FragmentListener() {
                @Override
                public void onResume() {
                    // RetryHelper is notified first on each event (false on resume, true on
                    // pause); only after that is the caller's listener called, or the audio
                    // unmuted when there is none.
                    RetryHelper.getInstance().onActivityLifeCycle(false);
                    if (lifeCycle != null) {
                        lifeCycle.onResume();
                    } else {
                        CloudAppClient.muteVoice(false);
                    }
                }

                @Override
                public void onPause() {
                    RetryHelper.getInstance().onActivityLifeCycle(true);
                    if (lifeCycle != null) {
                        lifeCycle.onPause();
                    } else {
                        // With no caller listener, pausing the fragment mutes audio and resuming
                        // unmutes it.
                        CloudAppClient.muteVoice(true);
                    }
                }
            });
        }
    }

    /**
     * Releases only OBSUploader; other helpers are torn down by fini.
     */
    public static void release() {
        if (!hasInit()) {
            return;
        }
        OBSUploader.release();
    }

    public static void connectWsScreenshotAppRestart(Bundle bundle, List<String> screenshotsURls) {
        if (!hasInit()) {
            return;
        }
        WsScreenshotHelper.getInstance().startWsScreenshotConnect(bundle, screenshotsURls);
    }

    public static void updateScreenShot(boolean enable, JSONObject url, int screenShotPort, String user_id) {
        if (!hasInit()) {
            return;
        }
        // If a screenshot socket for user_id is already running, the stream is toggled through
        // updateScreenShot(enable, user_id); otherwise a connection is opened with url and port,
        // and enable is not used.
        if (CloudAppClientInternal.isScreenshotSocketRunning(user_id)) {
            Log.info(TAG, " updateScreenShot line1144" + user_id);
            updateScreenShot(enable, user_id);
        } else {
            Log.info(TAG, " connectDevices line1147");
            connectDevices(url, screenShotPort);
        }
    }


    /**
     * genLauncherBundle fills the bundle first; then the two-argument start adds cloud_type and
     * trace ids and takes the normal start route.
     */
    public static synchronized boolean startLauncher(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return false;
        }
        CloudAppClientInternal.genLauncherBundle(player);
        return start(fragment, player);
    }

    /**
     * 加入云手机
     */
    public static synchronized boolean join(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return false;
        }
        // "join" is stored before the checks. Returning true means only that the launch was handed
        // on; the real join happens later, through request code 1 and joinLaunch, after the domain
        // check.
        player.putString("method", "join");

        checkPlayerView(1, player);
        checkIsAlertServiceInfo(1, fragment, player, null);
        return true;
    }

    /**
     * 直接连接云手机
     */
    public static synchronized boolean directStart(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return false;
        }
        // Request code 3 sends this through directLaunch once the domain and announcement checks
        // are done.
        player.putString("method", "direct");
        checkPlayerView(1, player);
        checkIsAlertServiceInfo(3, fragment, player, null);
        return true;
    }

    /**
     * Final step of join: it fills the bundle and starts PlayerLauncher. "customize" is true only
     * when the fragment already carries a player.
     */
    public static void joinLaunch(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return;
        }
        // The HEVC choice is read now, at launch time, not when join was called.
        player.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.setInternalConfig(player);

        boolean isCustom = false;
        // Both the fragment and its player must be non-null to count as custom; a bare fragment is
        // treated like no fragment.
        if (fragment != null && fragment.getPlayer() != null) {
            isCustom = true;
        }
        boolean fastLaunch = player.getBoolean("fastLaunch", false);
        player.putBoolean("customize", isCustom);
        player.putString("method", "join");
        if (fragment == null) {
            // With no fragment, events go to the service's default handler.
            AcsPlayerService.instance().bindDefaultHandler();
        }
        // AcsPlayerActivity opens only for a fast launch without a custom player, and it opens
        // before PlayerLauncher.launch runs.
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.invoke(player);
        }
        PlayerLauncher.getInstance().launch(player);
    }

    /**
     * 开启云手机共享设备
     */
    public static synchronized boolean openSharedDevice(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return false;
        }
        // "share" is stored in the caller's bundle before cloning. The tracer and the rest of the
        // launch then use the clone, so the keys added later (clientGroupCode, useHEVC, customize)
        // stay off the caller's bundle.
        player.putString("method", "share");
        checkPlayerView(1, player);
        Bundle cloneBundle = new Bundle(player);
        ElkCpcStreamTracer.getInstance().markStreamingShareStart(cloneBundle);
        checkIsAlertServiceInfo(2, fragment, cloneBundle, null);

        return true;
    }

    /**
     * Final step of share. Besides launching, it merges the player bundle into RequestFactory's
     * request bundle so later requests carry the share parameters.
     */
    public static void shareLaunch(PlayerFragment fragment, Bundle player) {
        if (!hasInit()) {
            return;
        }
        player.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.setInternalConfig(player);

        boolean isCustom = false;
        if (fragment != null && fragment.getPlayer() != null) {
            isCustom = true;
        }
        boolean fastLaunch = player.getBoolean("fastLaunch", false);
        player.putBoolean("customize", isCustom);
        player.putString("method", "share");
        // fastLaunch and customize are put before putAll. The player bundle already holds the same
        // customize value, and any key it contains overwrites the value the request bundle had.
        Bundle requestBundle = RequestFactory.getPlayerRequest().getBundle();
        requestBundle.putBoolean("fastLaunch", fastLaunch);
        requestBundle.putBoolean("customize", isCustom);
        requestBundle.putAll(player);
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.invoke(player);
        }
        // setup(true) runs before the default handler is bound and before launch.
        AcsPlayerService.instance().setup(true);
        if (fragment == null) {
            AcsPlayerService.instance().bindDefaultHandler();
        }
        PlayerLauncher.getInstance().launch(player);
    }

    /**
     * 直接连接云手机
     */
    public static void directLaunch(PlayerFragment fragment, Bundle player) {
        // Final step of the direct route, reached from directStart via request code 3 or straight
        // from the direct shortcut in checkIsAlertServiceInfo.
        if (!hasInit()) {
            return;
        }
        player.putBoolean("useHEVC", mIsUseHEVC);
        //内部参数进行配置
        CloudAppClientInternal.setInternalConfig(player);

        boolean isCustom = false;
        if (fragment != null && fragment.getPlayer() != null) {
            isCustom = true;
        }
        boolean fastLaunch = player.getBoolean("fastLaunch", false);
        player.putBoolean("customize", isCustom);
        // This overwrites "method", so a join bundle diverted here by the direct shortcut is
        // launched as "direct".
        player.putString("method", "direct");

        android.util.Log.i(TAG, "[trace]  CloudAppClient.directLaunch fragment: " + fastLaunch + fragment + " customize: " + isCustom);
        //快速启动
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.invoke(player);
        }
        AcsPlayerService.instance().setup(true);
        if (fragment == null) {
            AcsPlayerService.instance().bindDefaultHandler();
        }
        PlayerLauncher.getInstance().launch(player);
    }

    /**
     * Final step of start (request code 0), and the only route that goes through AcsQueue rather
     * than PlayerLauncher directly. The body runs after a delay of 0 ms when the player service is
     * already released and 300 ms otherwise.
     */
    static void startLaunch(PlayerFragment fragment, final Bundle playerBundle, final CloudAppBizType type) {
        if (!hasInit()) {
            return;
        }
        Log.info(TAG, "[trace]  =====startLaunch==== " + AcsPlayerService.instance().getState());
        UILauncher.getInstance().executeDelay(() -> {
            // Runs inside the delayed task, so the HEVC value is read when the task fires, not
            // when startLaunch is called.
            playerBundle.putBoolean("useHEVC", mIsUseHEVC);
            //内部参数进行配置
            CloudAppClientInternal.setInternalConfig(playerBundle, type);

            // A default queue UI listener is installed only when the host has not set one with
            // setQueueListener.
            if (AcsQueue.getInstance().getQueueListener() == null) {
                setQueueListener(new CloudAppDefaultQueueUiListener());
            }

            if (fragment == null) {
                AcsPlayerService.instance().bindDefaultHandler();
            }
            Log.info(TAG, "[trace]  AcsQueue.getInstance().start ");
            AcsQueue.getInstance().start(fragment, playerBundle);
        }, AcsPlayerService.instance().isReleaseState() ? 0 : 300);
    }

    public static void connectDevices(JSONObject url, int screenShotPort) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.connectDevices(url, screenShotPort);
    }

    /**
     * Returns an empty string before init instead of a box id.
     */
    public static String getDeviceId() {
        if (!hasInit()) {
            return "";
        }
        return Utils.getBoxId();
    }

    public static String getUserInfo() {
        if (!hasInit()) {
            return "";
        }
        return CloudAppClientInternal.getUserInfo();
    }

    /**
     * Not gated, so it can return null both before and after init when setClientGroupCode was
     * never called.
     */
    public static String getSubChannel() {
        return mClientGroupCode;
    }

    public static void disconnectDevices() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.disconnectDevices();
    }

    public static boolean checkIsHasLicenseCache(String userPhoneId) {
        if (!hasInit()) {
            return false;
        }
        return PlayerLicenseCache.getInstance().isHasCacheByUserPhoneId(userPhoneId);
    }

    /**
     * A non-empty account removes only that phone's license, passed as "userPhoneId" in a new
     * bundle; a null or empty account clears every cached license.
     */
    public static void cleanCloudSdkCache(String account) {
        if (!hasInit()) {
            return;
        }
        if (!TextUtils.isEmpty(account)) {
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", account);
            PlayerLicenseCache.getInstance().removeLicense(bundle);
        } else {
            PlayerLicenseCache.getInstance().clearAllLicenseCache();
        }
    }


    /**
     * {@hide}
     * 获取SDK用户的渠道
     */
    public static String getChannel() {
        // A null or empty channel falls back to the fixed default name.
        if (TextUtils.isEmpty(sChannel)) {
            return "shenghecpcapp";
        }
        return sChannel;
    }

    public static void setChannel(String sChannel) {
        CloudAppClient.sChannel = sChannel;
    }

    public static boolean speedShieldCheck(final Bundle playerInfo, IRequestListener listener) {
        if (!hasInit()) {
            return false;
        }
        return SpeedshieldManager.getInstance().check(playerInfo, listener);
    }

    /**
     * Returns an empty string before init; afterwards it returns whatever token the player service
     * holds.
     */
    public static synchronized String share() {
        if (!hasInit()) {
            return "";
        }
        return AcsPlayerService.instance().getSharedToken();
    }

    /**
     * 上传文件
     *
     * @param userPhoneId 云手机
     * @param filePath    文件路径
     */
    public static final void uploadFile(String userPhoneId, String filePath, String saveTargetDir,
                                        FileMimeType fileMimeType, boolean queryCloudStorage, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        // The whole file is read on the calling thread to compute its MD5, and the hash goes into
        // the argument slot where the APK overload passes the package name.
        AcsPlayerService.instance().uploadFile(userPhoneId, Crypto.md5sum(new File(filePath)), filePath, saveTargetDir, fileMimeType,
                queryCloudStorage, listener);
    }

    /**
     * 上传apk文件
     *
     * @param userPhoneId 云手机
     * @param pkgName     apk包名
     */
    public static final void uploadFile(String userPhoneId, String pkgName, String filePath,
                                        boolean queryCloudStorage, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        // The APK overload passes a null target directory and fixes the type to FileMimeType.APK.
        AcsPlayerService.instance().uploadFile(userPhoneId, pkgName, filePath, null,
                FileMimeType.APK, queryCloudStorage, listener);
    }

    public static void updateHttpDomainName(String[] arrays) {
        HttpConfig.updateHttpDomainName(arrays);
    }

    /**
     * 更新备用top域名
     *
     * @param bakTopDomainNamesEncrypt 是加密的域名组
     * @param isNeedAutoCallLastStart  是否需要在更新完top域名后自动重新调用上次的start()
     */
    public static void updateBakTopDomainDomainNames(String bakTopDomainNamesEncrypt, boolean isNeedAutoCallLastStart) {
        if (!hasInit()) {
            return;
        }
        // Runs on a LightService thread, so the method returns at once; success and failure are
        // reported only through the replayed start or the onFailure callback.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.info(TAG, "updateBakTopDomainDomainNames bakTopDomainNamesEncrypt = " + bakTopDomainNamesEncrypt + ", isNeedAutoCallLastStart " + isNeedAutoCallLastStart);
                    DomainNameCache.getInstance().setBakTopDomainNameToCache(bakTopDomainNamesEncrypt);
                    //重试操作
                    Bundle lastBundle = HttpDomainHelper.getInstance().getLastTopDomainUnavailableBundle();
                    // A saved bundle exists only after a domain check failed with 5021306 and
                    // nothing cleared it since; a later successful domain check resets it to null.
                    if (isNeedAutoCallLastStart && lastBundle != null) {
                        ElkOtherTracer.getInstance().markTracer(lastBundle, "updateBakTopDomainDomainNames", 0, "auto call start() ");

                        // The replay goes through start, which assigns a new traceId, sets method
                        // to "start" and uses request code 0, whichever call first saved the
                        // bundle.
                        CloudAppClient.start(HttpDomainHelper.getInstance().getLastTopDomainUnavailableFragment(), lastBundle);
                    }
                } catch (Exception e) {
                    Log.info(TAG, "updateBakTopDomainDomainNames failed " + e.getMessage());
                    CloudAppClientInternal.recycle();
                    // This body runs on a background thread, so the failure callback is posted to
                    // the main looper.
                    new Handler(AppContext.get().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            CloudAppClientInternal.getCallback().onFailure(5021308, escapeString(Integer.toString(5021308), AppContext.get().getString(R.string.streamsdk_dialog_msg_update_top_domain_name_failed)));
                        }
                    });
                    ElkOtherTracer.getInstance().markTracer(HttpDomainHelper.getInstance().getLastTopDomainUnavailableBundle(), "domain-updateBakTopDomainDomainNames", 5021308, escapeString(Integer.toString(5021308), AppContext.get().getString(R.string.streamsdk_dialog_msg_update_top_domain_name_failed)));
                }
            }
        });
    }

    /**
     * Combines a numeric code string with a message; every failure report in this class uses this
     * format.
     */
    public static String escapeString(String code, String msg) {
        return Utils.escapeString(code, msg);
    }

    /**
     * 退出
     */
    public static void fini() {
        // fini leaves mInitOnce true, so hasInit keeps returning true and a later init skips the
        // one-time AppMain setup.
        if (!hasInit()) {
            return;
        }
        ElkOtherTracer.getInstance().markTracer(new Bundle(), "fini", 200, "success");
        Log.info(TAG, " ====== fini ======");
        SpUtils.exit();
        PlayerLicenseCache.getInstance().fini();
        UploadWsClient.clear();
        RebootHelper.getInstance().destroy();
        AliLogs.getInstance().fini();
        HttpApiDispatch.reset();
        CacheHelper.getInstance().resetErrDangerousFailTimes();
        ConfigHelp.fini();
        ScreenMonitor.getInstance().dispose();
        // Stays null until the next init creates a new process trace id.
        sTraceIdProcess = null;
    }

    /**
     * 检查域名可用性和系统公告，之后按 requestCode 启动：1 join，2 share，3 direct，其他 start
     */
    private static void checkIsAlertServiceInfo(int requestCode, PlayerFragment fragment, final Bundle player, final CloudAppBizType type) {
        if (!hasInit()) {
            return;
        }
        Log.info(TAG, " trace checkIsAlertServiceInfo begin ");
        // Runs before each launch attempt and again on every failure path below.
        CloudAppClientInternal.recycle();
        if (!TextUtils.isEmpty(mClientGroupCode)) {
            player.putString("clientGroupCode", mClientGroupCode);
        }
        //直接的业务场景下，直接不请求其他接口
        if (HttpApiDispatch.isUserOnboardHttpApi() && player.getBoolean("direct")) {
            directLaunch(fragment, player);
        } else {
            // May be null; HttpDomainHelper receives it unchanged together with the bundle's
            // userId.
            String httpDomainName = player.getString("httpDomainName");
            Log.info(TAG, " trace checkIsAlertServiceInfo httpDomainName " + httpDomainName);

            // Request code 1 with a listener; only onSuccess continues to the announcement
            // request.
            HttpDomainHelper.getInstance().checkWorkerDomainAvailable(1, AppContext.get(), httpDomainName, player.getString("userId"), new IRequestListener() {
                @Override
                public void onSuccess(String response) {
                    // Success clears any launch saved by an earlier 5021306 failure, so
                    // updateBakTopDomainDomainNames will not replay it.
                    HttpDomainHelper.getInstance().setLastTopDomainUnavailableBundle(null, null);
                    HttpApiDispatch.reqSystemAnnocument(player, new IRequestListener() {
                        @Override
                        public void onSuccess(String body) {
                            try {
                                Log.info(TAG, " trace checkIsAlertServiceInfo http response success ");
                                // An empty body means no announcement, so the launch goes ahead at
                                // once through the else branch.
                                if (!TextUtils.isEmpty(body)) {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int id = jsonObject.optInt("id");
                                    int warnType = jsonObject.optInt("warnType");
                                    String title = jsonObject.optString("title");
                                    String content = jsonObject.optString("content");
                                    Log.info(TAG, "warnType = " + warnType);
                                    // The dialog is anchored to the current activity, or to the
                                    // fragment's activity when there is none.
                                    Activity activity = Utils.getCurrentActivity();
                                    if (activity == null && fragment != null) {
                                        activity = fragment.getActivity();
                                    }
                                    Utils.showSystemServiceDialog(activity, title, content, new AcsPlayerDialog.DialogListener() {
                                        @Override
                                        public void onClick(AlertDialog dialog) {
                                            // warnType 1 blocks: the dialog closes and the host
                                            // activity finishes without any launch. Any other
                                            // value, including 0 for a missing field, launches
                                            // after the user taps the dialog.
                                            if (warnType == 1) {
                                                Log.info(TAG, " close dialog ");
                                                dialog.dismiss();
                                                Utils.releaseInternalAcsDialog();
                                                if (fragment != null && fragment.getActivity() != null) {
                                                    Log.info(TAG, " finish ");
                                                    fragment.getActivity().finish();
                                                }
                                            } else {
                                                dialog.dismiss();
                                                Utils.releaseInternalAcsDialog();
                                                // Request code to route: 1 join, 2 share, 3 direct,
                                                // anything else start with the given type.
                                                if (requestCode == 1) {
                                                    joinLaunch(fragment, player);
                                                } else if (2 == requestCode) {
                                                    shareLaunch(fragment, player);
                                                } else if (3 == requestCode) {
                                                    directLaunch(fragment, player);
                                                } else {
                                                    startLaunch(fragment, player, type);
                                                }

                                            }
                                        }
                                    });
                                } else {
                                    if (requestCode == 1) {
                                        joinLaunch(fragment, player);
                                    } else if (2 == requestCode) {
                                        shareLaunch(fragment, player);
                                    } else if (3 == requestCode) {
                                        directLaunch(fragment, player);
                                    } else {
                                        startLaunch(fragment, player, type);
                                    }
                                }
                            } catch (Exception e) {
                                // A body that is not JSON, or any other exception, still launches,
                                // so a malformed announcement never blocks a start.
                                e.printStackTrace();
                                if (requestCode == 1) {
                                    joinLaunch(fragment, player);
                                } else if (2 == requestCode) {
                                    shareLaunch(fragment, player);
                                } else if (3 == requestCode) {
                                    directLaunch(fragment, player);
                                } else {
                                    startLaunch(fragment, player, type);
                                }
                            }
                        }

                        @Override
                        public void onError(String reason) {
                            // If the reason is JSON with isBlock true, its code and message go to
                            // the UI and nothing launches; in every other case, including a reason
                            // that is not JSON, the launch proceeds.
                            Log.info(TAG, " trace checkIsAlertServiceInfo response error " + reason);
                            try {

                                JSONObject jsonObject = new JSONObject(reason);
                                //是否阻塞的判断
                                if (jsonObject.optBoolean("isBlock")) {
                                    Log.info(TAG, " trace checkIsAlertServiceInfo response error isBlock true return ");
                                    int statusCode = jsonObject.optInt("code");
                                    String msg = jsonObject.optString("message");
                                    CloudAppClientInternal.recycle();
                                    CloudAppClientInternal.callbackFailureToUi(statusCode, escapeString(String.valueOf(statusCode), msg));
                                    return;
                                }


                            } catch (Exception e) {
                                Log.info(TAG, " trace checkIsAlertServiceInfo response error Exception " + e.getMessage());
                            }

                            // The launch happens before the announcement failure is traced.
                            if (requestCode == 1) {
                                joinLaunch(fragment, player);
                            } else if (2 == requestCode) {
                                shareLaunch(fragment, player);
                            } else if (3 == requestCode) {
                                directLaunch(fragment, player);
                            } else {
                                startLaunch(fragment, player, type);
                            }

                            try {
                                if (!TextUtils.isEmpty(reason)) {
                                    JSONObject jsonObject = new JSONObject(reason);
                                    int statusCode = jsonObject.optInt("code");
                                    // optInt returns 0 for a missing code, so only an explicit -1
                                    // skips the trace. For example, {"code":0} is traced but
                                    // {"code":-1} is not.
                                    if (statusCode != -1) {
                                        ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.ANNOUNCEMENT, player, statusCode, reason);
                                    }
                                }
                            } catch (Exception e) {
                                Log.info(TAG, " trace checkIsAlertServiceInfo response error ");
                            }

                        }
                    });
                }

                @Override
                public void onError(String reason) {
                    try {
                        if (!TextUtils.isEmpty(reason)) {
                            JSONObject jsonObject = new JSONObject(reason);
                            int statusCode = jsonObject.optInt("code");
                            String msg = jsonObject.optString("message");
                            if (statusCode == 5021306) {
                                //domain不可用，先保存当前的fragment和bundle，便于更新域名后重新start
                                HttpDomainHelper.getInstance().setLastTopDomainUnavailableBundle(fragment, player);
                            }
                            CloudAppClientInternal.recycle();
                            CloudAppClientInternal.callbackFailureToUi(statusCode, escapeString(Integer.toString(statusCode), msg));

                            ElkOtherTracer.getInstance().markTracer(player, "domain-checkWorkerDomainAvailable", statusCode, escapeString(Integer.toString(statusCode), msg));
                        }
                    } catch (Exception e) {
                        Log.info(TAG, "checkWorkerDomainAvailable response error ");
                    }

                }
            });
        }
    }

    public static int getPlayerOrientation() {
        // Reads the orientation of the player service's current video profile and maps it through
        // CloudAppClientInternal.
        return CloudAppClientInternal.getPlayerOrientation(AcsPlayerService.instance().vprofile().orientation);
    }

    public static long getTargetMachineRegionId() {
        if (!hasInit()) {
            return 0;
        }
        // Returns 0 before init.
        return MachineRegionalConfig.getInstance().getTargetMachineLocation();
    }

    /**
     * Not gated, so it works before init; init calls it on every run anyway.
     */
    public static void setCallBack(final Callback callback) {
        CloudAppClientInternal.setCallback(callback);
    }

    public static void setEnv(HttpConfig.CloudEnv env) {
        RequestFactory.setEnv(env);
    }

    /**
     * True from the first successful init for the rest of the process, because nothing in this
     * class clears mInitOnce.
     */
    public static boolean hasInit() {
        return mInitOnce;
    }

    public static void setQueueListener(CloudAppQueueListener listener) {
        if (!hasInit()) {
            return;
        }
        AcsQueue.getInstance().setQueueListener(listener);
    }

    /**
     * A player type specified by the server wins. Both the user setting and RequestFactory receive
     * it, and the argument is then only logged.
     */
    public static void setPlayerType(PlayerType type) {
        if (!hasInit()) {
            return;
        }
        //如果后台指定了，则采用后台指定的
        Log.info(TAG, " setPlayerType " + type);
        // The check happens on each call, so a server type that arrives later takes effect only on
        // the next setPlayerType.
        if (ConfigHelp.sServerSpecifyPlayerType != null) {
            Log.error(TAG, "--------NOTE: use the server specify PlayerType ------");
            ConfigHelp.setUserSpecifyPlayerType(ConfigHelp.sServerSpecifyPlayerType);
            RequestFactory.setPlayerType(ConfigHelp.sServerSpecifyPlayerType);
        } else {
            ConfigHelp.setUserSpecifyPlayerType(type);
            RequestFactory.setPlayerType(type);
        }
    }

    /**
     * 保持使用时间
     *
     * @param minute 使用时间
     */
    public static void setKeepingTime(int minute) {
        // Passes a null listener, so the caller gets no result for the keep-alive request.
        setKeepingTime(minute, null);
    }

    public static void setKeepingTime(int minute, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.setKeepingTime(minute, listener);
    }

    /**
     * @param nUserInputIdleTimeout 空闲时间
     */
    public static void setInputIdle(int nUserInputIdleTimeout) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.setInputIdle(nUserInputIdleTimeout);
    }

    /**
     * 保存消息到云端文件
     *
     * @param message 消息内容
     * @param path    文件路径
     */
    public static void saveExtMessageToCloud(String message, String path) {
        if (!hasInit()) {
            return;
        }
        // A null or empty message is logged and dropped before any branch is chosen.
        if (TextUtils.isEmpty(message)) {
            Log.info(TAG, " message is empty");
            return;
        }
        try {
            // useCpcApi chooses the route: without CPC the message is saved through
            // CloudAppClientInternal, and with CPC it is sent as an action event.
            if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                CloudAppClientInternal.saveExtMessageToFile(message, path);
            } else {
                JSONObject msg = new JSONObject();
                msg.put("path", path);
                // The message bytes in the default charset are Base64-encoded without line breaks.
                // For example, "hi" becomes "aGk=".
                msg.put("data", Base64.encodeToString(message.getBytes(), Base64.NO_WRAP));
                Log.info(TAG, "saveExtMessageToCloud =" + msg);
                sendActionEvent("onSaveExtMsg2CloudFile", msg);
            }
        } catch (Exception e) {
            // A JSON or send failure is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }


    public static void sendActionEvent(final String type, JSONObject data) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendActionMessage(type, data);
    }

    /**
     * @param eventMsg 向Exe发送Msg数据
     */
    public static void sendExtMessageToCloud(String eventMsg) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendExtMessageToCloud(eventMsg);
    }

    /**
     * The message goes over the screenshot socket, so it can be sent without a running stream; the
     * boolean comes from CloudAppClientInternal, and false is also returned before init.
     */
    public static boolean sendExtraMsgToCloudAppInOffline(String message, String tag) {
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendExtendMessageOnScreenShotSocket(message, tag);
    }

    public static boolean sendExtraMsgToCloudServiceInOffline(String message, JSONObject jsonObject) {
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendExtraMessageOnScreenShotSocket(message, jsonObject);
    }

    /**
     * 发送模拟输入到安卓机器中
     *
     * @param data    InputEvent TouchEvent KeyEvent MotionEvent
     * @param length: data  length
     */
    public static void sendInputEvent(byte[] data, int length) {
        if (!hasInit()) {
            return;
        }
        // length is forwarded unchanged with the array and is not checked against data.length
        // here.
        CloudAppClientInternal.sendInputEvent(data, length);
    }

    /**
     * @param keyCode KeyEvent KeyCode
     */
    public static void sendKeyEvent(int keyCode) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(keyCode);
    }

    public static void sendKeyBackEvent() {
        if (!hasInit()) {
            return;
        }
        // Home and app switch below use the same sendKeyEvent route, each with a fixed Android key
        // code.
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_BACK);
    }

    public static void sendKeyHomeEvent() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_HOME);
    }

    public static void sendKeyTasksEvent() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
    }

    /**
     * 暂停、恢复串流
     *
     * @param pause 暂停传入true
     */
    public static void pauseStreaming(boolean pause) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.pauseStreaming(pause);
    }

    /**
     * HEVC的控制
     */
    public static void useHEVC(boolean isUseHEVC) {
        if (!hasInit()) {
            return;
        }
        Log.info(TAG, "useHEVC = " + isUseHEVC);
        // The value is read when the next launch fills its bundle; a later init resets it from
        // "isH265".
        mIsUseHEVC = isUseHEVC;
    }

    /**
     * @param mute : 启停声音
     */
    public static void muteVoice(boolean mute) {
        if (!hasInit()) {
            return;
        }
        // bindFragment calls this on pause and resume when the host gives no lifecycle listener.
        Utils.muteVoice(mute);
    }

    /**
     * 根据配置选择播放视图
     *
     * @param requestCode 0:init()时调用  1:start()/join()等接口调用
     * @param player      配置参数
     */
    public static void checkPlayerView(int requestCode, Bundle player) {
        // With the key present: 1 maps to feature 102, 2 to 106 and any other value to 101.
        // Without the key only init (code 0) sets 101, so a launch bundle without it keeps the
        // feature chosen earlier.
        boolean hasInitChoseValue = (player != null && player.containsKey("init_chose_player_view"));
        //有传入值时使用传入的
        if (hasInitChoseValue) {
            int value = player.getInt("init_chose_player_view");
            Log.info(TAG, "checkPlayerView use the value from uplayer " + value);
            switch (value) {
                case 1:
                    FilterManager.videoPlayFeature(102);
                    break;
                case 2:
                    FilterManager.videoPlayFeature(106);
                    break;
                default:
                    FilterManager.videoPlayFeature(101);
                    break;
            }
            //只有init的时候设置默认值
        } else if (requestCode == 0) {
            FilterManager.videoPlayFeature(101);
            Log.info(TAG, "init checkPlayerView use the default value 101");
        }
    }

    public static String version() {
        if (!hasInit()) {
            // Before init the result is SDK_HEADER and mSdkVersion only; with mSdkVersion unset it
            // ends in ", null".
            return SDK_HEADER + ", " + mSdkVersion;
        }
        // After init the AcsConfig version and the fix patch version are added.
        return SDK_HEADER + ", " + AcsConfig.version() + ", " + mSdkVersion + ", " + mSdkFixPatchVersion;
    }

    /**
     * 上传客户端日志
     */
    public static void uploadClientLogs(final Bundle bundle, final IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        String logFilePath = bundle.getString("logFilePath");
        Log.info(TAG, "uploadClientLogs logFilePath=" + logFilePath);
        // An empty path or the literal string "null" asks the server side to arrange the upload;
        // any other value uploads that file directly.
        if (TextUtils.isEmpty(logFilePath) || "null".equals(logFilePath)) {
            LogsObsUpload.requestUploadClientLogs(bundle, listener);
        } else {
            LogsObsUpload.uploadClientLogs(new File(logFilePath), bundle, listener);
        }
    }

    /**
     * The fixed first part of the string that version() returns.
     */
    private static final String SDK_HEADER = "9.1.46";

    public static final void cancelUploadFile(String userPhoneId, String pkgName) {
        cancelUploadFile(userPhoneId, pkgName, null);
    }

    /**
     * Unlike most gated methods, this tells the listener before init with an error JSON whose
     * isSuccess is false.
     */
    public static void cancelUploadFile(String userPhoneId, String pkgName, IRequestListener listener) {
        if (!hasInit()) {
            if (listener != null) {
                listener.onError("{\"isSuccess\":false,\"msg\": \"client sdk is not init\"}");
            }
            return;
        }
        OBSUploader.cancelUpload(userPhoneId, pkgName, listener);
    }

    public static final void invokeCloudShareApi(CloudShareApiType apiType, Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqCloudShareApi(apiType, bundle, listener);
    }

    /**
     * 启动云手机
     */
    public static synchronized boolean start(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // A missing or empty cloud_type is filled from sCloudType, which holds the last value
        // given to init or the built-in default.
        if (Utils.isEmptyBundleValue(bundle, "cloud_type")) {
            bundle.putString("cloud_type", sCloudType);
        }
        // Each start gets its own UUID, stored as both "traceCode" and "traceId";
        // requestCaptureScreenshot later reads "traceCode" from the request bundle.
        String traceId = UUID.randomUUID().toString();
        Log.info(TAG, " trace start  traceId== " + traceId + ", cloudType " + bundle.getString("cloud_type"));
        bundle.putString("traceCode", traceId);
        bundle.putString("traceId", traceId);
        LaunchCost.traceCostInPartKey(bundle, "start");
        try {
            // The progress bar setting is persisted only when the key is present, under
            // "fragmentEnableProgressBar" with asynchronous apply; an error there is logged and
            // start goes on.
            if (bundle.containsKey("enableProgressBar")) {
                boolean enableProgressBar = bundle.getBoolean("enableProgressBar");
                SharedPreferences.Editor mSharedPreEditor = AppMain.getSharedPreferences().edit();
                mSharedPreEditor.putBoolean("fragmentEnableProgressBar", enableProgressBar);
                mSharedPreEditor.apply();
            }
        } catch (Exception e) {
            Log.info(TAG, "start set enableProgressBar switch error ");
        }

        return start(fragment, bundle, null);
    }

    /**
     * 启动云手机
     */
    public static synchronized boolean start(PlayerFragment fragment, Bundle bundle, final CloudAppBizType type) {
        if (!hasInit()) {
            // The "NOT INIT" message goes into a copy, so the caller's bundle is not changed when
            // start is rejected.
            Bundle copyBundle = new Bundle(bundle);
            copyBundle.putString("message", "NOT INIT");
            ElkCpcStreamTracer.getInstance().markStreamingStart(copyBundle);
            return false;
        }

        // This overwrites any earlier "method", for example the one in a bundle replayed by
        // updateBakTopDomainDomainNames.
        bundle.putString("method", "start");
        Log.info(TAG, "PlayerLauncher start " + bundle.toString());
        checkPlayerView(1, bundle);
        // onStart runs before sStartTime is set, then the streaming start is traced, and only then
        // do the async checks begin.
        PlayerLauncher.getInstance().onStart();
        PlayerLauncher.getInstance().sStartTime = System.currentTimeMillis();
        ElkCpcStreamTracer.getInstance().markStreamingStart(bundle);
        // Request code 0 routes to startLaunch with the given biz type once the checks pass.
        checkIsAlertServiceInfo(0, fragment, bundle, type);
        return true;
    }

    public static void startGame(String gameJson) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.startGame(gameJson);
    }

    public static void startCpScript(String scriptJson) {
        if (!hasInit()) {
            return;
        }
        try {
            // A scriptJson that is not valid JSON is only printed, and nothing is sent.
            sendActionEvent("onStartCpScript", new JSONObject(scriptJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean tracerElk(TraceType type, String elkName, int code, String msg, String traceId, Bundle params) {
        if (!hasInit()) {
            return false;
        }
        // Returns true once the trace is handed to ElkUplayerTracer; false means only that init
        // has not happened.
        ElkUplayerTracer.getInstance().markTrace(type, elkName, code, msg, traceId, params);
        return true;
    }

    public static void rightsAdd(String action, String... eids) {
        if (!hasInit()) {
            return;
        }
        // Uses the grantCtrl overload that takes an action and ids, not the int-targets one used
        // by grantCtrl below.
        CloudAppClientInternal.grantCtrl(action, eids);
    }

    public static void acquireCtrl() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.acquireCtrl();
    }

    public static void grantCtrl(int... targets) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.grantCtrl(targets);
    }

    public static void updateTokenAndSecret(String token, String secret) {
        if (!hasInit()) {
            return;
        }
        AcsPlayerService.instance().updateTokenAndSecret(token, secret);
    }

    /**
     * 刷新token
     */
    public static synchronized void requestRenewalToken(Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        AcsPlayerService.instance().renewalToken(bundle);
    }

    public static void removeIconFromLauncher(String userPhoneId, String pkgName, String message, boolean showDialog) {
        if (!hasInit()) {
            return;
        }
        if (showDialog) {
            // showDialog only chooses which of the two OBSUploader install-failure calls is made.
            OBSUploader.sendInstallFailedMessageAndRemoveReload(userPhoneId, pkgName, message);
        } else {
            OBSUploader.sendInstallFailedMessage(userPhoneId, pkgName, message);
        }
    }

    public static void updateScreenShot(boolean start, String userId) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.updateScreenShot(start, userId);
    }

    /**
     * Builds {"action":"_cp_startGame"} and adds "pkg" and "authFeature" only when they are
     * non-empty; for example, ("com.a", null) sends just the action and pkg. It posts through
     * IPlayer directly, unlike the one-argument startGame.
     */
    public static void startGame(String pkg, String startApp) {
        if (!hasInit()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "_cp_startGame");
            if (!TextUtils.isEmpty(pkg)) {
                jsonObject.put("pkg", pkg);
            }
            if (!TextUtils.isEmpty(startApp)) {
                jsonObject.put("authFeature", startApp);
            }
            IPlayer.player().postExtendData(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void root(int isRoot, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        Bundle bundle = new Bundle();
        // isRoot is sent as the int "status" as given; nothing here limits it to 0 or 1.
        bundle.putInt("status", isRoot);
        HttpApiDispatch.reqTelriBexRoot(bundle, listener);
    }

    /**
     * 终止房间
     */
    public static void roomClose() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.kickAllUsers();
    }

    /**
     * 移除权限
     */
    public static void rightsCancel(String action, String... eids) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.countermandCtrl(action, eids);
    }

    public static void enableScreenShotTls(boolean enable) {
        // commit() writes synchronously, unlike the apply() in start; init always rewrites this to
        // true.
        AppMain.getSharedPreferences().edit().putBoolean("screenShotTls", enable).commit();
    }

    public static boolean isEnableScreenShotTls() {
        // Reads false when nothing was ever written.
        return AppMain.getSharedPreferences().getBoolean("screenShotTls", false);
    }

    public static final void useClientTokenApi(boolean auto) {
        // These four setters write static flags in TelriBexInnerConst directly with no init check;
        // IS_CPC_API is the one saveExtMessageToCloud reads.
        CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN = auto;
    }

    public static final void usePoolApi(boolean auto) {
        CloudAppClientInternal.TelriBexInnerConst.IS_POOL_API = auto;
    }

    public static final void useCpcApi(boolean auto) {
        CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API = auto;
    }

    public static final void useAsyncRequest(boolean auto) {
        CloudAppClientInternal.TelriBexInnerConst.AUTO_STREAM_ASYNC = auto;
    }

    /**
     * 请求云端截图
     */
    public static final void requestCaptureScreenshot(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        // Only a null bundle gets the defaults (ratio 0.5, quality 100, force true); a bundle from
        // the caller is used as given.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putDouble("compressRatio", 0.5);
            bundle.putInt("quality", 100);
            bundle.putBoolean("force", true);
        }
        // Session fields are copied from the current request bundle and overwrite any same-named
        // keys in the caller's bundle; its "token" is sent as "roomPlayerSession".
        Bundle token = RequestFactory.getPlayerRequest().getBundle();
        bundle.putString("traceCode", token.getString("traceCode"));
        bundle.putString("accessToken", token.getString("accessToken"));
        bundle.putString("secretKey", token.getString("secretKey"));
        bundle.putString("userId", token.getString("userId"));
        bundle.putString("userPhoneId", token.getString("userPhoneId"));
        bundle.putString("roomPlayerSession", token.getString("token"));
        HttpApiDispatch.reqCaptureScreenshot(bundle, listener);
    }

    /**
     * 轮询获取截图url
     */
    public static final void pollingGetCaptureScreenshotUrl(IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqPollingGetCaptureScreenshotUrl(listener);
    }

    public static final void notifyScreenshot(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqNotifyScreenshot(bundle, listener);
    }

    /**
     * 发送游戏配置到云端
     */
    public static void setGameConfigToCloudApp(String pkgName, String gameConfig) {
        if (!hasInit()) {
            return;
        }
        // If either argument is empty, nothing is sent and nothing is reported.
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(gameConfig)) {
            Bundle bundle = new Bundle();
            bundle.putString("config_pkg_name", pkgName);
            bundle.putString("config", gameConfig);
            PlayerLauncher.getInstance().sendGameConfigToCloud(bundle);
        }
    }

    public static boolean isPlaying() {
        if (!hasInit()) {
            return false;
        }
        // Returns false before init, the same as when no stream is playing.
        return CloudAppClientInternal.isPlaying();
    }

    public static boolean isTerminated() {
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.isTerminated();
    }

    public static void visitorExit(String... eids) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.kickUsers(eids);
    }

    public static void rightsApply(String action, String why, String returnData) {
        if (!hasInit()) {
            return;
        }
        // The arguments are reordered for CloudAppClientInternal as why, action, returnData;
        // rightsAudit does the same with result added.
        CloudAppClientInternal.acquireCtrl(why, action, returnData);
    }

    public static void rightsAudit(String action, String why, int result, String returnData) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.auditCtrl(why, action, result, returnData);
    }


    public static void setSdkVersion(String sdkVersion, String sdkFixPatchVersion) {
        // Not gated, so it is meant for use before init, which reads mSdkVersion as its apiVersion
        // fallback.
        mSdkVersion = sdkVersion;
        mSdkFixPatchVersion = sdkFixPatchVersion;
    }


    /**
     * This and the following device request methods forward the bundle and listener unchanged to
     * HttpApiDispatch; before init they return without calling the listener.
     */
    public static final void requestDeviceRenewal(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRenewal(bundle, l);
    }


    public static final void requestDeviceDistribute(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceDistribute(bundle, l);
    }

    public static final void requestDeviceRecycle(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRecycle(bundle, l);
    }

    public static final void requestDeviceFreeze(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceFreeze(bundle, l);
    }

    public static final void requestDeviceList(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceList(bundle, l);
    }

    public static final void requestUserPhoneIp(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqUserPhoneIp(bundle, l);
    }

    /**
     * These synchronized variants differ from the forwards above only by holding the class lock
     * during the call.
     */
    public static synchronized void requestTempAuthToken(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqTempAuthToken(bundle, listener);
    }

    public static synchronized void reqGetUserIdByPhoneNumber(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqGetUserIdByPhoneNumber(bundle, listener);
    }

    public static synchronized void requestReportSdkInstallFixResult(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqReportSdkInstallFixResult(bundle, listener);
    }

    /**
     * 重启云手机
     *
     * @param bundle
     */
    public static void reboot(Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqReboot(bundle);
    }

    public static void reboot() {
        if (!hasInit()) {
            return;
        }
        // Passes a null bundle to reqReboot.
        reboot(null);
    }

    public static void startScreenRecord(String mediaType, Map<String, String> params) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.startScreenRecord(mediaType, params);
    }

    public static void stopScreenRecord() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.stopScreenRecord();
    }

    public static synchronized void stop() {
        if (!hasInit()) {
            return;
        }
        // The player service stops and then terminates, and only after that is the internal dialog
        // released.
        AcsPlayerService.instance().stop();
        AcsPlayerService.instance().terminate();
        Utils.releaseInternalAcsDialog();
    }

    public static void reqUploadApp(String apkPath) {
        if (!hasInit()) {
            return;
        }
        OBSUploader.reUpload(apkPath);
    }

    public static void roomTransferAdmin(boolean fast) {
        if (!hasInit()) {
            return;
        }
        IPlayer.player().roomTransferAdmin(fast);

    }

    public static void roomRightGrant(Bundle bundle, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        // "rights" is taken from the caller's "permissions", and "visitorUid" from the request
        // bundle's own "token".
        Bundle b = RequestFactory.getPlayerRequest().getBundle();
        b.putString("rights", bundle.getString("permissions"));
        b.putString("visitorUid", b.getString("token"));
        HttpApiDispatch.reqRoomRightGrant(b, l);
    }


    public static void roomRightRefresh(String visitorUid, IRequestListener l) {
        if (!hasInit()) {
            return;
        }
        Bundle bundle = RequestFactory.getPlayerRequest().getBundle();
        // The bundle returned by RequestFactory gets the visitorUid before it goes to
        // reqRoomRightRefresh.
        bundle.putString("visitorUid", visitorUid);
        HttpApiDispatch.reqRoomRightRefresh(bundle, l);
    }


    public static void setClientGroupCode(String clientGroupCode) {
        // Not gated; it must run before the first init for the log gate, and before a launch for
        // "clientGroupCode" to be added to that launch.
        mClientGroupCode = clientGroupCode;
    }

    public static void setMemberId(String memberId) {
        // Updates both the player request and HttpConfig, the two places init fills with memberId.
        RequestFactory.getPlayerRequest().setMemberId(memberId);
        HttpConfig.setMemberId(memberId);
    }

    public static void setPlayerTouchEventListener(IUICallback listener) {
        AcsPlayerService.instance().setPlayTouchEventListener(listener);
    }

    public static void hotLoadLibs(Context context, File work) {
        // Independent of init and mInitOnce; it sets up AppContext and loads the libraries from
        // the given work directory.
        AppContext.initialize(context);
        AppMain.load(context, work);
    }

    public static void setProfile(int quality) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.setProfile(quality);
    }

    public static void setSpecifyFrameAspect(boolean isStreaming, int aspect) {
        if (!hasInit()) {
            return;
        }
        Log.info(TAG, "frameAspect:: setSpecifyFrameAspect isStreaming " + isStreaming + " aspect " + aspect);
        // The aspect is always stored through Utils; it is pushed to the live stream only when
        // isStreaming is true.
        Utils.setSpecifyFrameAspect(aspect);
        if (isStreaming) {
            ExtendHandler.setFrameAspect(aspect, null);
        }
    }

    public static void setSpecifyFrameAspect(boolean isStreaming, int width, int height) {
        if (!hasInit()) {
            return;
        }
        Log.info(TAG, "frameAspect:: setSpecifyFrameAspect isStreaming " + isStreaming + " w " + width + ", h " + height);
        // The stored value is converted from width and height by MediaInfo, while the live stream
        // receives the raw width and height.
        Utils.setSpecifyFrameAspect(MediaInfo.translateFrameAspect(width, height));
        if (isStreaming) {
            ExtendHandler.setFrameAspect(width, height);
        }
    }

    public static void setRtsa2StreamParams(boolean enable, int primaryValue, int secondaryValue) {
        if (!hasInit()) {
            return;
        }
        Rtsa2StreamHelper.getInstance().setParams(enable, primaryValue, secondaryValue);
    }

    public static void setUploadBandwidth(int bandwidth) {
        if (!hasInit()) {
            return;
        }
        // Writes OBSUploader's static bandwidth value directly; no range is checked here.
        OBSUploader.MAX_BAND_WIDTH = bandwidth;
    }

    public static void setUploadGlobalListener(IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        OBSUploader.setGlobalListener(listener);
    }

    public static void removeUploadGlobalListener(IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        OBSUploader.removeGlobalListener(listener);
    }

    public static Set<String> getUploadingList() {
        if (!hasInit()) {
            // Returns a new empty set before init, never null.
            return new HashSet<>();
        }
        return OBSUploader.getUploadingList();
    }

    public static void SyncAllUpload(Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        // A null bundle is replaced with an empty one before it reaches OBSUploader.
        OBSUploader.initSyncAllUpload(bundle == null ? new Bundle() : bundle);
    }

    public static synchronized void requestSdkLatestFixVersion(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqSdkLatestFixVersion(bundle, listener);

    }

    public static synchronized void requestRegisterUserId(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqRegisterUserId(bundle, listener);
    }

    public static void switchTelriBexClassify(Bundle bundle, IRequestListener listener) {
        String userPhoneId = bundle.getString("userPhoneId");

        // Works on a copy, so the caller's bundle is not changed.
        Bundle requset = new Bundle();
        requset.putAll(bundle);
        if (!TextUtils.isEmpty(userPhoneId)) {
            try {
                // A numeric userPhoneId is also sent as the long "userDeviceId". For example,
                // "12345" adds 12345, while "abc" is logged and the request is sent without it.
                requset.putLong("userDeviceId", Long.parseLong(userPhoneId));
            } catch (NumberFormatException e) {
                Log.debug(TAG, "switchTelriBexClassify param parse exception, + " + e.getMessage());
            }
        }
        HttpApiDispatch.reqSwitchTelriBexClassify(requset, listener);
    }

    public static synchronized void downloadBackupFiles(Bundle token) {

        if (!hasInit()) {
            return;
        }
        // PlayerLauncher receives the bundle as given; this class reads nothing from it.
        PlayerLauncher.getInstance().download(token);
    }

    public static void getTelriBexClassify(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqGetTelriBexClassify(bundle, listener);
    }

}
