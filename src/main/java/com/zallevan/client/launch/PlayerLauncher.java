/*
 * Launches a cloud streaming session on a background thread and offers calls that act on the
 * session's current request bundle. `launch` reads the bundle's "method" value and takes one of
 * four paths: join, start, share or direct. Each path ends in `AcsPlayerService.callSuperLaunch`
 * with a request bundle, or in a termination report. The start path checks phone info, tries a
 * cached license bundle, and on failure clears that cache entry and runs the full HTTP flow,
 * retrying by recursion up to a configured count. State is shared through the singleton, a static
 * executor, the bundle held by `RequestFactory`'s player request, and lifecycle flags set by
 * `onStart`, `onTerminated` and `userInterrupt`.
 */
package com.zallevan.client.launch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.player.Rtsa501Helper;
import com.zallevan.client.player.SharedPlayer;
import com.zallevan.client.request.HttpRequester;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.CpcApiRequestFactory;
import com.zallevan.client.speedshield.SpeedshieldManager;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.ElkCacheTracer;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.trace.ali.AliLogs;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.AppMain;
import com.cylara.utils.AppContext;
import com.cylara.utils.Crypto;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Launch state is held in instance fields, while the forced-UDP flag and
 * the executor are static and seen by every caller of `getInstance`.
 */
public class PlayerLauncher {

    private static final String TAG = "PlayerLauncher";
    /**
     * Static flag that is only written by `setForceUdp` and read by `forceUdp`; nothing else in
     * this class branches on it.
     */
    private static boolean mIsforceUdp = false;
    /**
     * Volatile so the double-checked locking in `getInstance` never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile PlayerLauncher mInstance;
    /**
     * Both `getInstance` and `launch` recreate this pool when it is null, shut down or terminated.
     * `cancel` calls `shutdownNow`, and a shut-down pool rejects new tasks.
     */
    private static ExecutorService mExecutorService;
    /**
     * True from `onStart` until `onTerminated` or `resetLifeCycleState`. `isTaskCanceled` only
     * reports a user cancel while this is true.
     */
    private boolean mIsStarted;
    /**
     * Starts true, so `isRecvTerminated` reports terminated before any session has started.
     */
    private boolean mIsOnTerminated = true;
    /**
     * Future of the most recently submitted launch task. Each `launch` overwrites it, so `cancel`
     * can only target the latest task this way, although `shutdownNow` also interrupts any others
     * still running in the pool.
     */
    private Future<?> mTask;
    //是否用户主动取消程序
    private boolean mUserInterrupt = false;
    /**
     * 当前启动云产品形态类型
     */
    private String mCurLaunchCloudModeType;
    /**
     * Written from outside this class. The gap between it and `sLaunchTime` is logged as the
     * start-to-launch cost when the task begins.
     */
    public long sStartTime;
    public long sLaunchTime;

    public static boolean forceUdp() {
        return mIsforceUdp;
    }

    /**
     * Only the construction step is locked. The executor check below runs unlocked on every call,
     * so after a `cancel` the next caller gets a fresh pool.
     */
    public static PlayerLauncher getInstance() {
        if (null == mInstance) {
            synchronized (PlayerLauncher.class) {
                if (null == mInstance) {
                    mInstance = new PlayerLauncher();
                }
            }
        }
        // A pool left shut down by `cancel` is replaced here, so work submitted after
        // `getInstance` is not rejected.
        if (null == mExecutorService || mExecutorService.isTerminated() || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        return mInstance;
    }

    /**
     * Stores the bundle in the player request, asks it to join, then launches with `getBundle()`
     * rather than the argument, so any changes made during join take effect. Returns the launch
     * result. On an exception it returns false, and for exceptions other than
     * `InterruptedIOException` it first sends a termination.
     */
    private boolean joinImpl(Context context, Bundle bundle) {
        try {
            if (TextUtils.isEmpty(bundle.getString("pkgs"))) {
                // A missing or empty "pkgs" value defaults to "qcom.android" before the bundle is
                // logged and stored.
                bundle.putString("pkgs", "qcom.android");
            }
            Log.info(TAG, "joinImpl " + bundle.toString());
            bundle.getString("transportMode", "p2p");
            String playerType = bundle.getString("playerType", "-1");
            Log.info(TAG, "joinImpl playerType " + playerType);
            try {
                int playerValue = Integer.parseInt(playerType);
                // Only the values 1 and 2 change the player type. For example, "2" selects
                // `PlayerType.values()[2]`, while the default "-1", "0" or "3" leave the current
                // type. Non-numeric text throws inside this try and is only printed.
                if (playerValue > 0 && playerValue < 3) {
                    CloudAppClient.setPlayerType(PlayerType.values()[playerValue]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The bundle must be stored before `checkSwitch` and `join`, because the launch below
            // reads it back from the player request.
            RequestFactory.getPlayerRequest().putBundle(bundle);
            RequestFactory.checkSwitch(context);
            RequestFactory.getPlayerRequest().join(context);
            long startTime = System.currentTimeMillis();
            Log.info(TAG, " joinConnect  begin = " + startTime);
            boolean isLaunchSuccess = AcsPlayerService.instance().callSuperLaunch(RequestFactory.getPlayerRequest().getBundle());
            long endTime = System.currentTimeMillis();
            Log.info(TAG, String.format("joinConnect is %s ,  retry count %s ，cost is %s ", endTime, RetryHelper.getInstance().getRetryCount(), (endTime - startTime)));
            return isLaunchSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            // An interrupted I/O call is treated as a shutdown, such as one caused by `cancel`. It
            // returns false without posting a termination, so no error is shown for a cancelled
            // join.
            if (e instanceof InterruptedIOException) {
                Log.info(TAG, "shutdown ，no handle ");
                return false;
            }
            AcsPlayerService.instance().sendTermination(e);
        }
        return false;
    }

    /**
     * Recursive retry around the phone-info request. With `retryCount` 0 and `maxCount` 3,
     * failures are retried at counts 1, 2 and 3, with a sleep of `retryDelay` ms before each. That
     * allows up to four calls before `AcsPlayerException` 5021204 is thrown. Passing -1 disables
     * retries.
     */
    private boolean reqCheckPhoneInfo(Bundle bundle, int retryCount, int maxCount, long retryDelay)
            throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        try {
            Log.info(TAG, "reqCheckPhoneInfo start retryCount " + retryCount + ", maxCount " + maxCount);
            boolean isNotSameMode = HttpApiDispatch.reqCheckPhoneInfo(bundle);
            Log.info(TAG, "reqCheckPhoneInfo end retryCount " + retryCount + ", maxCount " + maxCount + ", isNotSameMode = " + isNotSameMode);
            return isNotSameMode;
        } catch (Exception e) {
            Log.error(TAG, "reqCheckPhoneInfo error: " + e.getMessage());
            // A `ForceCloseException` is rethrown at once and never retried.
            if (e instanceof ForceCloseException) {
                throw e;
            } else if (-1 == retryCount || retryCount >= maxCount) {
                throw new AcsPlayerException(5021204,
                        AppContext.get()
                                .getString(R.string.streamsdk_dialog_api_msg_getphoneinfo_failed), e.getMessage());
            } else {
                int newRetryCount = retryCount + 1;
                // An interrupt during this sleep throws `InterruptedException` out of the catch
                // block, which ends the retry loop.
                Thread.sleep(retryDelay);
                Log.info(TAG, String.format("looping  reqCheckPhoneInfo count is %d maxCount is %d", newRetryCount, maxCount));
                return reqCheckPhoneInfo(bundle, newRetryCount, maxCount, retryDelay);
            }
        }
    }

    /**
     * Returns 0 when the response's "result" is true. It returns 1 when the result is false with
     * "type" 2, after recycling the client and posting a termination dialog. It returns -1 for an
     * empty response or any other type. `startImplFromCache` treats 1 as already handled and -1 as
     * a fall back to the normal flow.
     */
    private int requestHttpLicenseVerify(Context context, Bundle bundle, int retryCount)
            throws UnsupportedEncodingException, InterruptedException, JSONException {
        Log.info(TAG, "[trace] requestHttpLicenseVerify begin ");
        String resp = RequestFactory.getPlayerRequest().getPlayerLicenseVerify(context, bundle);
        Log.info(TAG, "[trace] getPlayerLicenseVerify resp data = " + resp);
        // The trace records status 200 for every response that arrives, whatever its content,
        // together with the raw response text.
        ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_CHECK_PHONE_STATUS,
                bundle, 200, "getPlayerLicenseVerify result :: " + resp, "device/check/reconnect", retryCount);
        if (!TextUtils.isEmpty(resp)) {
            Log.info(TAG, " getPlayerLicenseVerify response ok ");
            JSONObject respJson = new JSONObject(resp);
            Log.info(TAG, "getPlayerLicenseVerify result " + respJson.toString());
            // `optBoolean` yields false when "result" is missing, so a response without it is
            // checked for type 2 below.
            if (respJson.optBoolean("result")) {
                Log.info(TAG, " getPlayerLicenseVerify available !!! ");
                return 0;
            } else {
                int type = respJson.optInt("type");
                if (type == 2) {
                    String msg = respJson.optString("msg");
                    // An empty server "msg" is replaced by the localized connect-error string, so
                    // the dialog always has text.
                    if (TextUtils.isEmpty(msg)) {
                        msg = AppContext.get().getResources().getString(R.string.streamsdk_ui_connect_error);
                    }
                    Log.info(TAG, " getPlayerLicenseVerify unavailable to show dialog ...");
                    // 回收资源
                    CloudAppClientInternal.recycle();
                    Thread.sleep(500);
                    AcsPlayerService.instance().callSuperUiPostTermination(5021200, msg);
                    return 1;
                }
                Log.info(TAG, " getPlayerLicenseVerify go autostream !!! ");
            }
        }
        return -1;
    }

    public static void setForceUdp(boolean isforceUdp) {
        mIsforceUdp = isforceUdp;
    }

    /**
     * Unlike `joinImpl`, this always overwrites "pkgs" with "pkgName", or "qcom.android" when that
     * is absent. It then branches on `IS_CPC_API` to the CPC or SQC sharing flow.
     */
    private boolean shareImpl(Context context, Bundle bundle)
            throws AcsPlayerException, ForceCloseException, UnsupportedEncodingException, InterruptedException, JSONException {
        LaunchCost.traceCostInPartKey(bundle, "http_autostream_begin");
        bundle.putString("pkgs", bundle.getString("pkgName", "qcom.android"));
        if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            // 走共享设备 SQC 流程
            return shareStartInSQC(context, bundle);
        } else {
            // 走共享设备 CPC
            return shareStartInCPC(context, bundle);
        }
    }

    /**
     * The original bundle is kept in `SharedPlayer`'s cache. `shareStreaming` gets a copy made by
     * `Bundle`'s copy constructor, so keys it adds do not appear in the cached or caller's bundle.
     * Exceptions are logged and rethrown, so the catch in `launch` reports them.
     */
    private boolean shareStartInCPC(Context context, Bundle bundle)
            throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        SharedPlayer.getInstance().setCacheBundle(bundle);
        long startTime = System.currentTimeMillis();
        boolean isShareOpenSuccess = false;
        Log.info(TAG, " shareStartInCPC  begin = " + startTime);
        Bundle entryBundle = new Bundle(bundle);
        try {
            isShareOpenSuccess = SharedPlayer.getInstance().shareStreaming(context, entryBundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.info(TAG, "shareStartInCPC Exception " + ex.getMessage());
            throw ex;
        }
        Log.info(TAG, " shareStartInCPC  isShareOpenSuccess " + isShareOpenSuccess);
        long endTime = System.currentTimeMillis();
        Log.info(TAG, String.format("shareStartInCPC is %s ,  retry count %s ，cost is %s ", endTime,
                RetryHelper.getInstance().getRetryCount(), (endTime - startTime)));
        return isShareOpenSuccess;
    }


    /**
     * Same shape as `joinImpl`, but it calls `openSharedDevice` and has no catch of its own.
     * Failures propagate to `launch`, which sends the termination.
     */
    private boolean shareStartInSQC(Context context, Bundle bundle)
            throws AcsPlayerException, UnsupportedEncodingException, JSONException {
        RequestFactory.getPlayerRequest().putBundle(bundle);
        RequestFactory.getPlayerRequest().openSharedDevice(context, bundle);
        long startTime = System.currentTimeMillis();
        Log.info(TAG, " shareStartInSQC  begin = " + startTime);
        boolean isShareOpenSuccess = AcsPlayerService.instance().callSuperLaunch(RequestFactory.getPlayerRequest().getBundle());
        long endTime = System.currentTimeMillis();
        Log.info(TAG, String.format("shareStartInSQC is %s ,  retry count %s ，cost is %s ", endTime,
                RetryHelper.getInstance().getRetryCount(), (endTime - startTime)));
        return isShareOpenSuccess;
    }

    /**
     * 云应用/云游戏模式，申请云端app操作
     *
     * @param fromTag 启动的来源标记，1: 缓存启动，0: 正常启动
     */
    private boolean startAppApplyForCloudApp(final Bundle bundle, final int fromTag)
            throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        // Only the cloudapp and cloudgame modes request an app; every other mode returns true
        // without a request. The apply is skipped only when "guajiModeStatus" is 1, the start
        // package equals "guajiModePkgName", and both flags are false. For example, status 1 with
        // matching packages and no flags returns true at once, while status 0 triggers the
        // request. The result is true when the response is non-empty.
        if (isLaunchUseCloudAppMode() || isLaunchUseCloudGameMode()) {
            int guajiModeStatus = bundle.getInt("guajiModeStatus");
            String guajiModePkgName = bundle.getString("guajiModePkgName");
            String startFromPkgName = bundle.getString("pkgName");
            // An empty or missing "pkgName" never counts as the same package, so the apply is
            // forced in that case.
            boolean isSameGuajiPkg = !TextUtils.isEmpty(startFromPkgName)
                    && startFromPkgName.equals(guajiModePkgName);
            // Set by `checkIsCloudModeInteraction` to true when the phone-info check reports a
            // mode change. That forces the apply even for a matching package in status 1.
            boolean enableModeInteraction = bundle.getBoolean("enable_mode_interaction", false);
            boolean isErr1104RetryGoAppApply = bundle.getBoolean("enableRetryGoAppApply", false);
            boolean isGoAppApply = guajiModeStatus != 1
                    || !isSameGuajiPkg || enableModeInteraction || isErr1104RetryGoAppApply;
            Log.info(TAG, "AndyFlow startAppApplyForCloudApp phone/info guajiModeStatus " + guajiModeStatus
                    + ", guajiModePkgName " + guajiModePkgName + ", startFromPkg " + startFromPkgName
                    + ", isSameGuajiPkg " + isSameGuajiPkg + ", isEnableModeInteraction " + enableModeInteraction
                    + ", isErr1104RetryGoAppApply " + isErr1104RetryGoAppApply + ", fromTag  " + fromTag
                    + ", isGoAppApply " + isGoAppApply);
            if (isGoAppApply) {
                String msg = (fromTag == 1 ? "startFromCache" : "startFromNormal")
                        + " guajiModePkgName = " + guajiModePkgName + ", guajiModeStatus = " + guajiModeStatus;
                ElkOtherTracer.getInstance().markTracer(bundle, "requestApplyCloudApp", fromTag, msg);

                // 申请云端app
                LaunchCost.traceCostInPartKey(bundle, "http_req_cloudapp_begin_cpc");
                String result = CpcApiRequestFactory.getInstance().getClientApiRequest().requestApplyCloudApp(bundle);
                Log.info(TAG, "startAppApplyForCloudApp result " + !TextUtils.isEmpty(result));
                LaunchCost.traceCostInPartKey(bundle, "http_req_cloudapp_end_cpc");
                return !TextUtils.isEmpty(result);
            }
        }
        return true;
    }

    /**
     * Entry point for the full flow: starts at retry count 0, with the maximum count and interval
     * taken from the shared SDK config.
     */
    private boolean startImpl(Context context, Bundle bundle)
            throws AcsPlayerException, ForceCloseException, IOException, InterruptedException, JSONException {
        SdkInitConfig.ConfigItem config = ConfigHelp.sConfigItem;
        return startImpl(context, bundle, 0, config.httpApiFailRetryMaxCount, config.httpApiFailRetryInterval);
    }

    /**
     * Tries a launch from a cached license for "pkgName" and "userPhoneId". A true result tells
     * `launch` to skip the full flow. It returns false when no entry exists, when duplicates
     * exist, when the cached bundle is null, or when the launch fails. Exceptions other than
     * `ForceCloseException` and `AcsPlayerException` are only logged and give false, so the full
     * flow runs next.
     */
    private boolean startImplFromCache(Context context, Bundle bundle)
            throws AcsPlayerException, ForceCloseException, UnsupportedEncodingException, InterruptedException, JSONException {
        boolean result = false;
        try {
            long startTime = System.currentTimeMillis();
            String pkgName = bundle.getString("pkgName");
            String userPhoneId = bundle.getString("userPhoneId");
            // The phone id is the cache key, and "userId" stands in for it when it is empty.
            if (TextUtils.isEmpty(userPhoneId)) {
                userPhoneId = bundle.getString("userId");
            }
            Log.info(TAG, "startImplFromCache userPhoneId = " + userPhoneId);
            boolean isExist = PlayerLicenseCache.getInstance().checkIsExistLicense(pkgName, userPhoneId);
            Log.info(TAG, "AndyFlow PlayerLicenseCache isExist = " + isExist);
            if (isExist) {
                // Duplicate cached bundles make the cache ambiguous. The attempt is traced with
                // status 400 and abandoned in favour of the full flow.
                boolean hasDuplicate = PlayerLicenseCache.getInstance().hasDuplicateBundles();
                Log.info(TAG, "PlayerLicenseCache hasDuplicate = " + hasDuplicate);
                if (hasDuplicate) {
                    Log.info(TAG, " PlayerLicenseCache hasDuplicateBundles ");
                    ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE_FAILED,
                            bundle, 400, "hasDuplicateBundles");
                    return false;
                }
                Bundle cacheBundle = PlayerLicenseCache.getInstance().getBundleFromCache(userPhoneId);
                if (cacheBundle != null) {
                    // The cached values are copied into a new bundle so the overlays below do not
                    // change the cached bundle object. Caller values for tracing, bind and guaji
                    // status, and profile settings then replace the cached ones. "launchDelayed"
                    // is forced to 0.
                    Bundle requestBundle = new Bundle();
                    requestBundle.putAll(cacheBundle);
                    // Tokens are settled, and the license cache updated, before the per-launch
                    // trace fields are copied in.
                    updateUserAuthToken(bundle, requestBundle);
                    requestBundle.putString("traceCode", bundle.getString("traceCode"));
                    requestBundle.putString("traceId", bundle.getString("traceId"));
                    requestBundle.putString("clientGroupCode", bundle.getString("clientGroupCode"));
                    requestBundle.putLong("traceCostTime", bundle.getLong("traceCostTime"));
                    requestBundle.putLong("launchDelayed", 0);
                    requestBundle.putInt("bindStatus", bundle.getInt("bindStatus"));
                    requestBundle.putInt("guajiModeStatus", bundle.getInt("guajiModeStatus"));
                    requestBundle.putString("guajiModePkgName", bundle.getString("guajiModePkgName"));
                    // Config and its package name are copied only when non-empty, so a launch
                    // without config keeps the cached values.
                    if (!TextUtils.isEmpty(bundle.getString("config"))) {
                        requestBundle.putString("config",
                                bundle.getString("config"));
                    }
                    if (!TextUtils.isEmpty(bundle.getString("config_pkg_name"))) {
                        requestBundle.putString("config_pkg_name",
                                bundle.getString("config_pkg_name"));
                    }
                    // These flags default to false when the caller omits them, so cached values
                    // for them never survive.
                    requestBundle.putBoolean("notDownloadProfile",
                            bundle.getBoolean("notDownloadProfile", false));
                    requestBundle.putString("profileJson",
                            bundle.getString("profileJson"));
                    requestBundle.putBoolean("userLocalIME",
                            bundle.getBoolean("userLocalIME", false));
                    //传递指定的网络运营商到拉流
                    if (bundle.containsKey("networkOperatorSpecified")) {
                        requestBundle.putString("networkOperatorSpecified",
                                bundle.getString("networkOperatorSpecified"));
                    }
                    boolean isLaunchSuccessFromCache = false;
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_begin_cpc");
                        // Caller type 1 marks the cache path; `startImpl` passes 0 for the full
                        // flow.
                        requestBundle.putInt("startStreamingFlowCallerType", 1);
                        isLaunchSuccessFromCache = CpcApiRequestFactory.getInstance().getClientApiRequest().startStreamingFlow(requestBundle);
                        Log.info(TAG, "startImplFromCache isLaunchSuccessFromCache = " + isLaunchSuccessFromCache);
                        LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_end_cpc");

                        // The cloud app is requested only after the streaming flow succeeds, with
                        // `fromTag` 1. A failed apply turns the whole cache launch into false.
                        if (isLaunchSuccessFromCache && (isLaunchUseCloudAppMode() || isLaunchUseCloudGameMode())) {
                            isLaunchSuccessFromCache = startAppApplyForCloudApp(bundle, 1);
                        }
                    } else {
                        final int ret = requestHttpLicenseVerify(context, requestBundle, 0);
                        Log.warn(TAG, "requestHttpLicenseVerify resp code  " + ret);
                        LaunchCost.traceCostInPartKey(bundle, "http_check_license");
                        // 已弹框终止时同样视为已处理，不再走正常拉流流程
                        result = ret != -1;
                        // Only code 0 continues to a launch. Code 1 leaves `result` true without
                        // launching, because the termination dialog has already been posted.
                        isLaunchSuccessFromCache = (ret != -1 && ret == 0);
                    }
                    Log.warn(TAG, "AndyFlow startStreamingFlow resp  " + isLaunchSuccessFromCache);
                    LaunchCost.traceCostInPartKey(bundle, "http_check_license");
                    if (isLaunchSuccessFromCache) {
                        Log.warn(TAG, "callSuperLaunch " + requestBundle.toString());
                        // 映射运营商端口信息
                        PortsHelper.mappingStartCheckSimIspPorts(requestBundle);
                        // 标识本次为缓存策略的拉流数据请求
                        requestBundle.putBoolean("cacheLaunch", true);
                        // The options are set with true here for the cache launch; `startImpl`
                        // passes false.
                        CloudAppClientInternal.setClient2CloudOptions(requestBundle, true);
                        result = AcsPlayerService.instance().callSuperLaunch(requestBundle);
                        Log.info(TAG, "===> getPlayerLicenseVerify callSuperLaunch result = " + result);
                        // On success the player request's bundle is replaced by `requestBundle`.
                        // Later reads through `getLaunchBundle`, `download` and `setAFKTime` then
                        // see the cached session values, and the cache entry is refreshed.
                        if (result) {
                            // 替换成缓存bundle
                            RequestFactory.getPlayerRequest().putBundle(requestBundle);
                            LaunchCost.traceCostInPartKey(bundle, "call_acs_player_launch_by_cache");
                            // 刷新缓存数据
                            PlayerLicenseCache.getInstance().updateUserLicense(bundle, requestBundle);
                        } else {
                            //缓存启动失败，同样标识false，走正常拉流流程
                            requestBundle.putBoolean("cacheLaunch", false);
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    Log.info(TAG, String.format("[trace] For Cache endConnect is %s , cost is %s ", endTime, (endTime - startTime)));
                    return result;
                }
            }
        } catch (Exception ex) {
            Log.info(TAG, "startImplFromCache error " + ex.getMessage());
            if (ex instanceof ForceCloseException || ex instanceof AcsPlayerException) {
                throw ex;
            }
        }
        return false;
    }

    /**
     * Converts "idleBackgroundTime" from seconds to milliseconds and stores it as
     * "appIdleTimeout". A missing value or 0 means `Integer.MAX_VALUE`. For example, 300 becomes
     * 300000, and 3000000 gives 3000000000L, which is clamped to 2147483647. The multiplication is
     * done in long so it cannot overflow before the clamp.
     */
    private void updateBackgroundIdleTimeout(Bundle launchBundle) {
        int idleBackground = launchBundle.getInt("idleBackgroundTime");
        Log.info(TAG, "idleBackgroundTime = " + idleBackground);
        if (idleBackground == 0) {
            idleBackground = Integer.MAX_VALUE;
        } else {
            idleBackground = (int) Math.min(idleBackground * 1000L, Integer.MAX_VALUE);
        }
        // `commit` writes synchronously on the launch thread, so the value is stored before the
        // launch continues.
        AppMain.getSharedPreferences().edit().putInt("appIdleTimeout", idleBackground).commit();
    }

    /**
     * When the bundle uses an auth token, the cached values are loaded into the player request's
     * bundle and a fresh token is fetched. The new "accessToken" and "secretKey" are then copied
     * back into `requestBundle`, and the caller's token is kept as "originalAccessToken".
     * Otherwise the caller's token and key are copied as they are. Either way the license cache is
     * updated with the result.
     */
    private void updateUserAuthToken(Bundle bundle, Bundle requestBundle) {
        if (Utils.checkUseAuthToken(bundle)) {
            try {
                Bundle newBundle = RequestFactory.getPlayerRequest().getBundle();
                if (newBundle != null) {
                    // Clearing and refilling keeps the same bundle object the player request
                    // holds, so `getAuthToken` sees the cached values without a `putBundle` call.
                    newBundle.clear();
                    newBundle.putAll(requestBundle);
                } else {
                    newBundle = requestBundle;
                }
                newBundle.putString("originalAccessToken", bundle.getString("accessToken"));
                RequestFactory.getPlayerRequest().getAuthToken(AppContext.get());
                requestBundle.putString("originalAccessToken", bundle.getString("accessToken"));
                requestBundle.putString("accessToken", newBundle.getString("accessToken"));
                requestBundle.putString("secretKey", newBundle.getString("secretKey"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestBundle.putString("accessToken", bundle.getString("accessToken"));
            requestBundle.putString("secretKey", bundle.getString("secretKey"));
        }
        PlayerLicenseCache.getInstance().updateUserLicense(bundle, requestBundle);
    }

    /**
     * `shutdownNow` interrupts running tasks and stops the pool; the next `launch` or
     * `getInstance` builds a new one. `cancel(true)` interrupts the latest launch task as well.
     */
    public void cancel() {
        Log.info(TAG, " =====cancel==== " + AcsPlayerService.instance().getLaunchState());
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdownNow();
        }
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * Adds the current "roomSession", or "" when absent, from the player request's bundle. That
     * bundle must exist, so this is only valid after a launch has stored one.
     */
    public void download(Bundle bundle) {
        bundle.putString("roomSession", RequestFactory.getPlayerRequest().
                getBundle().getString("roomSession", ""));
        Utils.downloadBackupFiles(bundle);
    }

    public Bundle getLaunchBundle() {
        return RequestFactory.getPlayerRequest().getBundle();
    }

    public IRequest getRequest() {
        return RequestFactory.getPlayerRequest();
    }

    /**
     * Reads the bundle through `Utils.getRequestBundle`, while `isFastLaunch` reads
     * `RequestFactory`'s bundle directly.
     */
    public boolean isCustomize() {
        return Utils.isCustomize(Utils.getRequestBundle());
    }

    public boolean isFastLaunch() {
        return Utils.isFastLaunch(RequestFactory.getPlayerRequest().getBundle());
    }

    /**
     * 是否启动云应用
     */
    public boolean isLaunchUseCloudAppMode() {
        // The mode string comes from "cloud_type" at the start of each launch task. Before the
        // first launch it is null, so all three mode checks return false.
        Log.info(TAG, "isLaunchUseCloudAppMode mCurLaunchCloudModeType " + mCurLaunchCloudModeType);
        return !TextUtils.isEmpty(mCurLaunchCloudModeType)
                && "cloudapp".equals(mCurLaunchCloudModeType);
    }

    /**
     * 是否启动云游戏
     */
    public boolean isLaunchUseCloudGameMode() {
        Log.info(TAG, "isLaunchUseCloudGameMode mCurLaunchCloudModeType " + mCurLaunchCloudModeType);
        return !TextUtils.isEmpty(mCurLaunchCloudModeType)
                && "cloudgame".equals(mCurLaunchCloudModeType);
    }

    /**
     * 是否启动云手机（完整云手机产品形态）
     */
    public boolean isLaunchUseTelriBexMode() {
        Log.info(TAG, "isLaunchUseTelriBexMode mCurLaunchCloudModeType " + mCurLaunchCloudModeType);
        return !TextUtils.isEmpty(mCurLaunchCloudModeType)
                && "telribex".equals(mCurLaunchCloudModeType);
    }

    public boolean isRecvTerminated() {
        return mIsOnTerminated;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * True only when `userInterrupt` ran after `onStart`. `resetLifeCycleState` clears
     * `mIsStarted`, so it turns false after termination, and `onStart` clears the interrupt flag.
     */
    public boolean isTaskCanceled() {
        Log.info(TAG, " ===== isTaskCanceled ==== mUserInterrupt " + mUserInterrupt + ", mIsStarted " + mIsStarted);
        return mUserInterrupt && mIsStarted;
    }

    /**
     * Always returns true once the task is queued. The real outcome is reported from the worker
     * thread through `AcsPlayerService`, either by a launch or by `sendTermination`, because every
     * exception is caught inside the task.
     */
    public boolean launch(final Bundle bundle) {
        Log.info(TAG, "AndyFlow [trace] launch begin " + bundle.toString());
        // Recreated here too, because `cancel` may have shut the pool down since `getInstance` was
        // last called.
        if (null == mExecutorService || mExecutorService.isTerminated() || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mTask = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isLaunchSuccess = false;
                    final Context context = AppContext.get();
                    sLaunchTime = System.currentTimeMillis();
                    String method = bundle.getString("method");
                    // Set on the worker thread before any mode check. The blacklist request, the
                    // cloud app apply and the other mode queries all depend on it.
                    mCurLaunchCloudModeType = bundle.getString("cloud_type");
                    Log.error(TAG, "[trace] cost time [start --> launch]  " + (sLaunchTime - sStartTime) + "ms");
                    LaunchCost.traceCostInPartKey(bundle, "launch");
                    updateBackgroundIdleTimeout(bundle);
                    //配置i18n翻译内容
                    LanguageConfig.reqDownloadI18LanguageCfg(null);
                    //请求黑名单
                    boolean isEnableCallInstallBlackList = ConfigHelp.sConfigItem.isEnableCallInstallBlackList;
                    Log.info(TAG, "launch isEnableCallInstallBlackList = " + isEnableCallInstallBlackList
                            + ", mCurLaunchCloudModeType " + mCurLaunchCloudModeType);
                    // The install blacklist is requested when the shared config enables it, or
                    // always in "telribex" mode.
                    if (isEnableCallInstallBlackList || isLaunchUseTelriBexMode()) {
                        InstallBlackConfig.requestInstallBlackList(bundle);
                    }

                    if ("join".equals(method)) {
                        Log.info(TAG, "launch with JOIN ");
                        // The secret key is set before `joinImpl` so requests made during join can
                        // use it.
                        Utils.setSecretKey(bundle.getString("secretKey"));
                        isLaunchSuccess = joinImpl(context, bundle);
                    } else if ("start".equals(method)) {
                        Log.info(TAG, "launch with START ");
                        // Order on the start path: the Rtsa checks run first, then the phone-info
                        // mode check, which may fill "deviceId", clear the cache and set
                        // "enable_mode_interaction". The cache launch comes next, and the full
                        // flow runs only if that fails.
                        Rtsa501Helper.getInstance().onLaunchCheck();
                        Rtsa2StreamHelper.getInstance().onLaunchCheckRtsa2Stream(bundle);
                        // 检测状态
                        checkIsCloudModeInteraction(bundle);
                        // 先走缓存
                        Log.info(TAG, "[trace] =========== launch from cache begin =========");
                        isLaunchSuccess = startImplFromCache(context, bundle);
                        Log.info(TAG, "[trace] launch isLaunchFromCacheSuccess = " + isLaunchSuccess);
                        // 本次是否走缓存策略标识，分别放在源bundle和请求bundle中
                        bundle.putBoolean("cacheLaunch", isLaunchSuccess);
                        if (RequestFactory.getPlayerRequest().getBundle() != null) {
                            RequestFactory.getPlayerRequest().getBundle().putBoolean("cacheLaunch",
                                    isLaunchSuccess);
                        }
                        long startFromCacheDuration = System.currentTimeMillis() - sLaunchTime;
                        Log.error(TAG, "[trace] cost time [launch --> startFromCache]  " + startFromCacheDuration + "ms");
                        // Tracing errors are caught here so a reporting failure cannot abort the
                        // fall back to the full flow.
                        try {
                            ElkCacheTracer.getInstance().markTracer(bundle, "launch",
                                    isLaunchSuccess ? 1L : 0L, "isLaunchCacheSuccess " + isLaunchSuccess);
                            ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.LAUNCH_CACHE,
                                    bundle, 200, "CacheLaunch " + isLaunchSuccess, startFromCacheDuration);
                        } catch (Exception e) {
                            Log.error(TAG, "report ELK error " + e.getMessage());
                        }
                        Log.info(TAG, "[trace] =========== launch from cache end ========= ");
                        // 走正常拉流流程
                        if (!isLaunchSuccess) {
                            // The cached license is removed before the full flow so a stale or
                            // failed entry is not tried again on the next launch.
                            PlayerLicenseCache.getInstance().removeLicense(bundle);
                            Log.info(TAG, "trace launch go openstream " + bundle.toString());
                            Log.info(TAG, "IS_CPC_API " + CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API);
                            if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                                // On the non-CPC path, a retried launch refreshes the auth token
                                // first and then clears "retry" so a later launch does not refresh
                                // again. A first launch only sets the secret key. On the CPC path
                                // neither step is taken here.
                                if (bundle.getBoolean("retry", false)) {
                                    try {
                                        Log.info(TAG, "launch go autostream isFromDoRetry need update authToken first ");
                                        RequestFactory.getPlayerRequest().getAuthToken(AppContext.get(), bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 重置重试标识
                                    bundle.putBoolean("retry", false);
                                } else {
                                    Utils.setSecretKey(bundle.getString("secretKey"));
                                }
                            } else {
                                Log.info(TAG, " use cpc api");
                            }
                            isLaunchSuccess = startImpl(context, bundle);
                        }
                    } else if ("share".equals(method)) {
                        Log.info(TAG, "launch with SHARE ");
                        isLaunchSuccess = shareImpl(context, bundle);
                        // After a successful share it waits 2 s. If "permissions" contains
                        // "control", for example "view,control", the value is rewritten to exactly
                        // "control" and a room-right grant is requested. The grant result is only
                        // logged and does not change the launch result.
                        if (isLaunchSuccess) {
                            try {
                                Thread.sleep(2000);
                                String permissions = bundle.getString("permissions", "");
                                if (!TextUtils.isEmpty(permissions) && permissions.contains("control")) {
                                    bundle.putString("permissions", "control");
                                    CloudAppClient.roomRightGrant(bundle, new IRequestListener() {
                                        @Override
                                        public void onError(String error) {
                                            Log.info(TAG, "roomRightGrant onError" + error);
                                        }

                                        @Override
                                        public void onProgress(String message, float progress) {
                                            CloudAppRequestHelper.sendRequest(this, message, progress);
                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            Log.info(TAG, "roomRightGrant onSuccess" + result);
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if ("direct".equals(method)) {
                        // The direct path makes no HTTP launch requests. It stores the bundle,
                        // records the phone's address, "aport" and device id through `SpUtils`,
                        // and launches with the caller's bundle itself.
                        Log.info(TAG, "launch with DIRECT ");
                        RequestFactory.getPlayerRequest().putBundle(bundle);
                        SpUtils.addUserPhoneInfo(bundle.getString("userPhoneId"),
                                bundle.getString("address"),
                                bundle.getInt("aport"),
                                bundle.getString("deviceId"));
                        isLaunchSuccess = AcsPlayerService.instance().callSuperLaunch(bundle);
                        Log.error(TAG, "DIRECT callSuperLaunch " + isLaunchSuccess);
                    } else {
                        // A missing or unknown "method" ends the launch with termination code
                        // 5021001 and the invalid-params message.
                        AcsPlayerService.instance().callSuperUiPostTermination(5021001,
                                R.string.invalid_params);
                    }
                } catch (Exception e) {
                    // The termination is sent before tracing, so the user-facing result never
                    // waits on the report. `ForceCloseException` is traced with its error code and
                    // content. `AcsPlayerException` is traced with its code and request details.
                    // Anything else is traced as 400.
                    Log.error(TAG, "launch error " + e.getMessage());
                    AcsPlayerService.instance().sendTermination(e);
                    try {
                        // A copy is used so "request_info" is not added to the caller's bundle;
                        // the generic branch needs no extra key and passes the original.
                        Bundle param = new Bundle(bundle);
                        if (e instanceof ForceCloseException) {
                            param.putString("request_info", ((ForceCloseException) e).getExpContent());
                            ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.START_IMPL_EXCEPTION,
                                    param, ((ForceCloseException) e).getErrCode(), e.getMessage());
                        } else if (e instanceof AcsPlayerException) {
                            final String reqInfo = BaseElkTracer.makeApiRespInfo(((AcsPlayerException) e).getRequestUrl(),
                                    ((AcsPlayerException) e).getRequestHeaders(), ((AcsPlayerException) e).getRequestBody());
                            param.putString("request_info", reqInfo);
                            ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.START_IMPL_EXCEPTION,
                                    param, ((AcsPlayerException) e).getCode(), e.getMessage());
                        } else {
                            ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.START_IMPL_EXCEPTION,
                                    bundle, 400, e.getMessage());
                        }
                    } catch (Exception ex) {
                        Log.info(TAG, "launch elk report error " + ex.getMessage());
                    }
                }
            }
        });


        return true;
    }

    /**
     * Marks a session as started and clears the previous user interrupt and the retry helper's
     * counters, so `isTaskCanceled` starts false for the new session.
     */
    public void onStart() {
        mIsStarted = true;
        mIsOnTerminated = false;
        mUserInterrupt = false;
        RetryHelper.getInstance().resetOnTerminate();
    }

    public void onTerminated() {
        resetLifeCycleState();
    }

    /**
     * Leaves `mUserInterrupt` as it is; only the next `onStart` clears it.
     */
    public void resetLifeCycleState() {
        mIsOnTerminated = true;
        mIsStarted = false;
    }

    /**
     * 更新cp配置数据到云端
     */
    public void sendGameConfigToCloud(Bundle bundle) {
        // In "telribex" mode, config is sent only when "config_pkg_name" and "config" are both
        // non-empty, with "config_pkg_name" as the package. Other modes send "config" only after a
        // cache launch, using "pkgName". The config bytes use the platform default charset before
        // Base64 encoding, and any error is only printed.
        if (bundle != null) {
            try {
                Log.info(TAG, "sendGameConfigToCloud " + CloudAppClientInternal.sCloudType + ", " + bundle.toString());
                if ("telribex".equals(CloudAppClientInternal.sCloudType)) {
                    String configPkgNameExt = bundle.getString("config_pkg_name", "");
                    Log.info(TAG, "telribex CLOUD_APP_KEY_CONFIG_PKG values " + configPkgNameExt);
                    if (!TextUtils.isEmpty(configPkgNameExt)) {
                        String configExt = bundle.getString("config", "");
                        if (!TextUtils.isEmpty(configExt)) {
                            Log.info(TAG, "telribex sendGameConfigToCloud exec ");
                            JSONObject params = new JSONObject();
                            params.put("pkg", configPkgNameExt);
                            params.put("_cp_config", Crypto.base64Encode(configExt.getBytes()));
                            CloudAppClient.sendActionEvent("onUpdateCpConfig", params);
                        }
                    }
                } else if (bundle.getBoolean("cacheLaunch", false)) {
                    final String config = bundle.getString("config", "");
                    if (!TextUtils.isEmpty(config)) {
                        Log.info(TAG, "cloudapp sendGameConfigToCloud exec ");
                        JSONObject params = new JSONObject();
                        params.put("pkg", bundle.getString("pkgName"));
                        params.put("_cp_config", Crypto.base64Encode(config.getBytes()));
                        CloudAppClient.sendActionEvent("onUpdateCpConfig", params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAFKTime(final int time, final int type, final IRequestListener requestListener) {
        // Builds the AFK request from the current player request bundle, which must already exist.
        // "pkg" becomes "qcom.android" when "pkgName" is empty or exactly "android". "userPhoneId"
        // falls back to "userId", and the time is sent as a decimal string.
        final Bundle bundle = new Bundle();
        Bundle newBundle = RequestFactory.getPlayerRequest().getBundle();
        bundle.putString("accessToken", newBundle.getString("accessToken"));
        bundle.putString("secretKey", newBundle.getString("secretKey"));
        String pkgName = newBundle.getString("pkgName");
        bundle.putString("pkg", (TextUtils.isEmpty(pkgName) || "android".equals(pkgName)) ? "qcom.android" : pkgName);
        String userPhoneId = newBundle.getString("userPhoneId");
        bundle.putString("userPhoneId", TextUtils.isEmpty(userPhoneId) ? newBundle.getString("userId") : userPhoneId);
        bundle.putString("userId", newBundle.getString("userId"));
        bundle.putString("hangUpTime", String.valueOf(time));
        HttpRequester.setAFKTime(bundle, new IRequestListener() {
            @Override
            public void onError(String error) {
                Log.info(TAG, "========setAFKTime onError  retry max callback fail========");
                // Without a caller listener, the error goes to the SDK's failure callback with
                // code 5021015. Both routes are traced with that code.
                if (requestListener != null) {
                    requestListener.onError(error);
                } else {
                    CloudAppClientInternal.callbackFailure(5021015, error);
                }
                ElkOtherTracer.getInstance().markTracer(bundle,
                        "setAFKTime", 5021015L, "onError seconds =" + time);
            }

            @Override
            public void onProgress(String message, float progress) {
                CloudAppRequestHelper.sendRequest(this, message, progress);
            }

            @Override
            public void onSuccess(String result) {
                Log.info(TAG, "========setAFKTime onSuccess========" + result);
                // With a null listener, success is only traced with 200 and no callback is made.
                if (requestListener != null) {
                    requestListener.onSuccess(result);
                }
                ElkOtherTracer.getInstance().markTracer(bundle,
                        "setAFKTime", 200L, "onSuccess seconds =" + time);
            }
        });
    }

    /**
     * 上报profile部分trace数据
     */
    public void uploadProfileTrace(final JSONObject jsonObject) {
        // Every upload method runs on `LightService` so the caller's thread never waits on the
        // network. Failures are only printed, with no retry.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestFactory.getPlayerRequest().uploadProfileTrace(AppContext.get(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报statusTrace 部分数据
     */
    public void uploadStatusTrace(final String type, final JSONObject jsonObject) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestFactory.getPlayerRequest().uploadStatusTrace(AppContext.get(), type, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报一些trace数据
     */
    public void uploadTrace(final JSONObject jsonObject) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestFactory.getPlayerRequest().uploadTrace(AppContext.get(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报操作行为
     */
    public void uploadTraceBehaviorInfo(final JSONObject jsonObject) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestFactory.getPlayerRequest().uploadTraceBehaviorInfo(AppContext.get(), jsonObject);
                    AliLogs.getInstance().addLog(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void uploadTraceSudunInfo(final JSONObject jsonObject) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The caller's `JSONObject` is changed on the background thread:
                    // "topCpuUsageProcesses" is added when the speed-shield data is non-empty. The
                    // caller should not reuse the object at the same time.
                    String topCpuData = SpeedshieldManager.getTopCpuUsageProcesses();
                    if(!TextUtils.isEmpty(topCpuData)) {
                        jsonObject.put("topCpuUsageProcesses", topCpuData);
                    }
                    RequestFactory.getPlayerRequest().uploadTraceSudunInfo(AppContext.get(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void userInterrupt() {
        Log.info(TAG, " ===== userInterrupt ==== ");
        // `cancel` runs before the flag is set. `isTaskCanceled` reports true only if `onStart`
        // has already marked the session started.
        cancel();
        mUserInterrupt = true;
    }

    private void checkIsCloudModeInteraction(Bundle bundle)
            throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        // The check runs only with the CPC API and when "modeInteraction" is missing or true.
        final boolean enableInteractive = bundle.getBoolean("modeInteraction", true);
        Log.info(TAG, "--- checkIsCloudModeInteraction enableInteractive = " + enableInteractive);
        boolean isNeedPhoneInfoCheck = CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API && enableInteractive;
        if (isNeedPhoneInfoCheck) {
            // Reset to false before the request, so a stale true from an earlier launch cannot
            // survive if `reqCheckPhoneInfo` throws.
            bundle.putBoolean("enable_mode_interaction", false);
            LaunchCost.traceCostInPartKey(bundle, "http_check_phone_info_begin_cpc");
            boolean isNotSameMode = reqCheckPhoneInfo(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount,
                    ConfigHelp.sConfigItem.httpApiFailRetryInterval);
            Log.info(TAG, "--- End of reqCheckPhoneInfo phone/info" + "--- isNotSameMode = " + isNotSameMode);
            if (isNotSameMode) {
                boolean cacheHas = PlayerLicenseCache.getInstance().isHasCacheByUserPhoneId(bundle.getString("userPhoneId"));
                // When the mode changed and the caller gave no "deviceId", the cached device id is
                // borrowed first. That read must happen before `removeLicense` below deletes the
                // entry.
                if (Utils.isEmptyBundleValue(bundle, "deviceId") && cacheHas) {
                    Bundle cacheBundle = PlayerLicenseCache.getInstance().getBundleFromCache(bundle.getString("userPhoneId"));
                    if (cacheBundle != null && !Utils.isEmptyBundleValue(cacheBundle, "deviceId")) {
                        bundle.putString("deviceId", cacheBundle.getString("deviceId"));
                        Log.info(TAG, "phone/info result is the mode has been changed and the deviceId is NULL from upLayer, so replace it by cache");
                    }
                }
                // 模式不一致，清空该设备的缓存
                PlayerLicenseCache.getInstance().removeLicense(bundle);
            } else {
                // 当前共享状态
                int shareStatus = bundle.getInt("shareStatus", 0);
                Log.info(TAG, "checkIsCloudModeInteraction shareStatus = " + shareStatus);
                // When the mode is unchanged, the cache is still cleared if "shareStatus" differs
                // from the cached one. Both default to 0, so a missing value matches a cached 0.
                Bundle cacheBundle = PlayerLicenseCache.getInstance().getBundleFromCache(bundle.getString("userPhoneId"));
                if (cacheBundle != null) {
                    int cacheShareStatus = cacheBundle.getInt("shareStatus", 0);
                    if (shareStatus != cacheShareStatus) {
                        Log.info(TAG, "shareStatus is the mode has been changed, so clean cache");
                        // 共享状态改变时，清空缓存
                        PlayerLicenseCache.getInstance().removeLicense(bundle);
                    }
                }
            }
            // Becomes true only for a mode change. `startAppApplyForCloudApp` reads it to force
            // the cloud app request.
            bundle.putBoolean("enable_mode_interaction", isNotSameMode);
            LaunchCost.traceCostInPartKey(bundle, "http_check_phone_info_end_cpc");
        }
    }

    /**
     * Runs the full launch flow. When "useQueue" is false, it first makes HTTP requests: with the
     * CPC API it calls startStreamingFlow, requests the cloud app, opens streaming and stores the
     * updated bundle; otherwise it calls `checkSwitch` and `start`. It then sets the
     * client-to-cloud options and launches with the player request's bundle. Exceptions are logged
     * and rethrown to `launch`.
     */
    private boolean startImpl(Context context, Bundle bundle, int retryCount, int maxCount, long retryDelay)
            throws AcsPlayerException, ForceCloseException, IOException, InterruptedException, JSONException {
        try {
            Log.info(TAG, "AndyFlow [trace] startImpl retryCount " + retryCount);
            LaunchCost.traceCostInPartKey(bundle, "http_autostream_begin");
            bundle.putString("pkgs", bundle.getString("pkgName"));
            RequestFactory.getPlayerRequest().putBundle(bundle);
            // When "useQueue" is missing or true, no HTTP streaming requests are made here. The
            // launch uses the bundle just stored.
            if (!bundle.getBoolean("useQueue", true)) {
                if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                    LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_begin_cpc");
                    bundle.putInt("startStreamingFlowCallerType", 0);
                    boolean isSuccess = CpcApiRequestFactory.getInstance().getClientApiRequest().startStreamingFlow(bundle);
                    LaunchCost.traceCostInPartKey(bundle, "http_check_phone_status_end_cpc");
                    Log.info(TAG, "AndyFlow startImpl invoke startStreamingFlow isSuccess " + isSuccess);
                    if (!isSuccess) {
                        // If startStreamingFlow returns false, the call is retried by recursion,
                        // in the same way as `reqCheckPhoneInfo`. With `maxCount` 2 there are up
                        // to three calls before `AcsPlayerException` 5021207 is thrown; -1
                        // disables retries.
                        if (-1 == retryCount || retryCount >= maxCount) {
                            throw new AcsPlayerException(5021207,
                                    Utils.escapeString(String.valueOf(5021207),
                                            AppContext.get()
                                                    .getString(R.string.streamsdk_dialog_api_msg_phone_status_error)));
                        } else {
                            int newRetryCount = retryCount + 1;
                            Thread.sleep(retryDelay);
                            Log.info(TAG, String.format("startStreamingFlow return false and then looping startImpl count is %d " +
                                    "maxCount is %d", newRetryCount, maxCount));
                            // Each retry re-runs the whole method, including the trace marks and
                            // `putBundle`, with a count one higher.
                            return startImpl(context, bundle, newRetryCount, maxCount, retryDelay);
                        }
                    }
                    // 云应用/云游戏模式时，申请云端app
                    if (isLaunchUseCloudAppMode() || isLaunchUseCloudGameMode()) {
                        startAppApplyForCloudApp(bundle, 0);
                    }
                    LaunchCost.traceCostInPartKey(bundle, "http_openstreaming_begin_cpc");
                    CpcApiRequestFactory.getInstance().getClientApiRequest().requestOpenStreaming(bundle);
                    LaunchCost.traceCostInPartKey(bundle, "http_openstreaming_end_cpc");
                    // 替换为最新的bundle
                    RequestFactory.getPlayerRequest().putBundle(bundle);
                } else {
                    RequestFactory.checkSwitch(context);
                    RequestFactory.getPlayerRequest().start(context);
                }
            }
            long startTime = System.currentTimeMillis();
            Log.info(TAG, "startImpl startConnect  begin = " + startTime);
            LaunchCost.traceCostInPartKey(bundle, "http_autostream_end");
            // 设置Client2Cloud选项
            CloudAppClientInternal.setClient2CloudOptions(bundle, false);
            boolean isLaunchSuccess = AcsPlayerService.instance().callSuperLaunch(RequestFactory.getPlayerRequest().getBundle());
            long endTime = System.currentTimeMillis();
            Log.info(TAG, String.format("startImpl endConnect is %s ,  retry count %s ，cost is %s ", endTime,
                    RetryHelper.getInstance().getRetryCount(), (endTime - startTime)));
            LaunchCost.traceCostInPartKey(bundle, "call_acs_player_launch_autostream");
            return isLaunchSuccess;
        } catch (Exception e) {
            Log.info(TAG, "startImpl Exception " + e.getMessage());
            throw e;
        }
    }
}
