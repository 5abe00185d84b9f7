/*
 * Drives the server calls that ready a cloud phone and open a media stream to it, plus a cloud-app
 * request. Every call is a JSON POST whose endpoint name a subclass supplies. startStreamingFlow
 * reads the launch Bundle and picks one of two paths: apply for a phone, poll the apply result for
 * a deviceId, then check its status; or only check the status of the phone already bound.
 * requestOpenStreaming then fills in default keys, posts, and copies the response into the bundle
 * through assembleStreamBundle. The caller's Bundle is shared, mutable state: steps read and write
 * keys such as deviceId and checkPhoneStatus, and a marker left by a failed check changes the next
 * run's path. Retries recurse with a counter, a maximum and a sleep taken from
 * ConfigHelp.sConfigItem, and code 5551 sends a failure back up so the flow restarts from its
 * first step.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.LanguageConfig;
import com.zallevan.client.config.MachineRegionalConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.resp.RespDataBean;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.api.HttpResult;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.util.JsonUtil;
import com.sq.sdk.cloudgame.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply only the endpoint names; this class fixes the order of the steps, how each
 * response is read and when each step retries.
 */
public abstract class CpcStreamingApi extends CpcCommonApi {

    /**
     * Thrown when a phone apply fails, when apply-result polling runs out, and when open-streaming
     * returns no data; isNeedRetryInStep1 matches only this code, so startStreamingFlow restarts
     * on it and requestApplyPhone passes it up without retrying.
     */
    private static final int ERR_CODE_START_STREAMING_RETRY = 5551;    // 申请手机失败重试标识
    /**
     * Thrown by requestApplyCloudApp when the code is not "1" or the task id is 0; that method
     * then retries itself up to its maximum.
     */
    private static final int ERR_CODE_START_APPLY_CLOUD_APP_RETRY = 5552;    // 申请云app失败重试标识
    /**
     * Thrown by the result poll; requestApplyCloudApp rethrows it at once because the poll has
     * already used its own counter.
     */
    private static final int ERR_CODE_START_APPLY_CLOUD_APP_RESULT_RETRY = 5553;    // 申请云app结果失败重试标识

    /**
     * Start time in milliseconds, reset on every entry to startStreamingFlow including recursive
     * retries, so the logged cost covers only the latest attempt.
     */
    public long mAutoStreamStart = 0;

    /**
     * Each getApiName* result is the API name handed to apiPostJson for one step.
     */
    public abstract String getApiNameApplyCloudApp();

    public abstract String getApiNameApplyCloudAppResult();

    public abstract String getApiNameApplyPhone();

    public abstract String getApiNameApplyResult();

    public abstract String getApiNameOpenStreaming();

    public abstract String getApiNamePhoneStatus();

    public CpcStreamingApi(String host, HttpConfig.CloudEnv env, String projectId) {
        super();
        // TAG comes from the runtime class, so logs carry the subclass name; the static
        // assembleStreamBundle also reads TAG, which makes it a static field that each
        // construction sets.
        TAG = this.getClass().getSimpleName();
        this.mHost = host;
        this.mEnv = env;
        this.mProjectId = projectId;
    }

    public boolean startStreamingFlow(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // The attempt counter starts at 0; the maximum and the wait are the fail-retry settings.
        return startStreamingFlow(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount, ConfigHelp.sConfigItem.httpApiFailRetryInterval);
    }

    /**
     * type counts attempts already made, and -1 turns retrying off; if the thread's interrupt flag
     * is set the method returns false before any request and leaves the flag set.
     */
    private boolean startStreamingFlow(Bundle bundle, int type, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            Log.info(TAG, " =====isInterrupted==== ");
            return false;
        }
        mAutoStreamStart = System.currentTimeMillis();

        Log.info(TAG, "startStreaming BEGIN " + bundle.toString());
        Log.info(TAG, "startStreaming start  = " + mAutoStreamStart);
        try {
            // Bundle.getInt gives 0 for a missing key, so an absent bindStatus counts as unbound.
            int bindStatus = bundle.getInt("bindStatus");
            String gamePkgName = bundle.getString("pkgName");
            // The same uid choice, userPhoneId first and userId second, is made in
            // assembleStreamBundle, where licenses are pushed into the cache checked here.
            String uid = bundle.getString("userPhoneId");
            if (TextUtils.isEmpty(uid)) {
                uid = bundle.getString("userId");
            }
            boolean isCacheExist = PlayerLicenseCache.getInstance().checkIsExistLicense(gamePkgName, uid);

            boolean isTelriBex = "telribex".equals(bundle.getString("cloud_type"));
            boolean isPhoneStatusError = false;
            if (bundle.containsKey("checkPhoneStatus")) {
                // Any other stored status, such as 3, leaves isPhoneStatusError false, so the next
                // run checks the same phone again.
                int rc = bundle.getInt("checkPhoneStatus", -1);
                // checkTelriBexStatus stores "checkPhoneStatus" when it returns false. Status 2
                // and server code 70003 match here, so the next run of the flow applies for a new
                // phone instead of checking the old one again.
                isPhoneStatusError = rc == 2 || rc == 70003 || rc == 5021208;
            }

            boolean isGoPhoneApply = false;
            if (isTelriBex) {
                // && binds tighter than ||, so a stored phone error forces an apply whatever the
                // bind and cache state. Example: telribex, bindStatus 0 and no cached license
                // gives apply; bindStatus 1 gives a status check. Outside telribex,
                // guajiModeStatus 1 also turns the apply off.
                isGoPhoneApply = bindStatus == 0 && !isCacheExist || isPhoneStatusError;
            } else {
                int guajiModeStatus = bundle.getInt("guajiModeStatus", 0);
                isGoPhoneApply = (bindStatus == 0 && !isCacheExist && guajiModeStatus != 1) || isPhoneStatusError;
            }
            Log.info(TAG, "AndyFlow startStreaming isTelriBex " + isTelriBex + ", bindStatus " + bindStatus
                    + ", isCacheExist " + isCacheExist + ", guajiModeStatus = "
                    + bundle.getInt("guajiModeStatus", 0) + ", isPhoneStatusError " + isPhoneStatusError
                    + ", isGoPhoneApply " + isGoPhoneApply);

            boolean isCheckPhoneOk = false;
            if (isGoPhoneApply) {
                isCheckPhoneOk = requestApplyPhone(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount, ConfigHelp.sConfigItem.httpApiFailRetryInterval);
            } else {
                // bindStatus 50 checks at once; any other value waits one loop interval before the
                // status call.
                if (bindStatus != 50) {
                    Thread.sleep(ConfigHelp.sConfigItem.httpApiLoopInterval);
                }
                isCheckPhoneOk = requestCheckTelriBexStatus(bundle);
            }

            long used = System.currentTimeMillis() - mAutoStreamStart;
            Log.info(TAG, "AndyFlow end of startStreamingFlow costTime " + used + "ms, deviceId "
                    + bundle.getString("deviceId") + ", isCheckPhoneOk " + isCheckPhoneOk);

            // Only the apply path is traced, always with code 200; the outcome is carried in the
            // message text.
            if (isGoPhoneApply) {
                ElkOtherTracer.getInstance().markTracer(bundle, "requestApplyPhone",
                        200L, "requestApplyPhone result" + isCheckPhoneOk
                                + ", costTime " + used);
            }

            // Dropping the license makes isCacheExist false on the next run, so an unbound phone
            // (bindStatus 0) goes through apply again.
            if (!isCheckPhoneOk) {
                PlayerLicenseCache.getInstance().removeLicense(bundle);
            }

            return isCheckPhoneOk;
        } catch (Exception e) {
            Log.info(TAG, "startStreamingFlow catch exception " + e);
            // Only code 5551 restarts here, and the license is dropped first. With maxCount 3,
            // type runs 0, 1, 2, 3, which is four runs in all. A failure from a deeper call is
            // reported by that call and passes through this return unreported.
            if (isNeedRetryInStep1(e)) {
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                if (-1 != type && type < maxCount) {
                    int count = ++type;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("looping startStreamingFlow count is %d maxCount is %d", count, maxCount));
                    return startStreamingFlow(bundle, type, maxCount, onceWait);
                }
            }

            // Defaults used for failures that are not AcsPlayerException, such as a JSONException
            // or an InterruptedException from a sleep inside the try.
            String errMsg = Utils.escapeString(String.valueOf(5021102),
                    AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            int errCode = 5021102;
            String reqInfo = "";
            if (e instanceof AcsPlayerException) {
                AcsPlayerException pe = (AcsPlayerException) e;
                // A numeric origin code is preferred. Example: "5021203:70003" from
                // requestApplyPhone fails parseInt, so getCode gives 5551 instead.
                if (!TextUtils.isEmpty(pe.getOriginCode())) {
                    try {
                        errCode = Integer.parseInt(pe.getOriginCode());
                    } catch (Exception exception) {
                        errCode = pe.getCode();
                    }
                } else {
                    errCode = pe.getCode();
                }
                errMsg = e.getMessage();
                reqInfo = BaseElkTracer.makeApiRespInfo(pe.getRequestUrl(), pe.getRequestHeaders(), pe.getRequestBody());
            }

            // Logs the failure with the attempt counter before rethrowing; Java's precise rethrow
            // keeps the declared exception types.
            ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_FAILED, bundle,
                    errCode, errMsg, reqInfo, type);
            throw e;
        }
    }

    /**
     * Builds a fresh request bundle instead of posting the launch bundle, so only the keys set
     * below reach the apply endpoint.
     */
    public boolean requestApplyPhone(Bundle bundle, int type, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException {
        Bundle applyPhoneBundle = new Bundle();
        long[] cloudRegionIds = bundle.getLongArray("cloudRegionIds");
        // The array is forwarded whole only if at least one id is positive. Example: [0, 12] is
        // sent as is, while [0, 0] is left out.
        if (cloudRegionIds != null && cloudRegionIds.length > 0) {
            for (long regionId : cloudRegionIds) {
                if (regionId > 0) {
                    applyPhoneBundle.putLongArray("cloudRegionIds", bundle.getLongArray("cloudRegionIds"));
                    break;
                }
            }
        }
        String userPhoneId = bundle.getString("userPhoneId");
        applyPhoneBundle.putString("userDeviceId", userPhoneId);
        applyPhoneBundle.putString("userPhoneId", userPhoneId);
        // 1 means cloud-app launch mode and 2 cloud-game mode, with cloud-app mode checked first;
        // 0 covers all other launches.
        applyPhoneBundle.putInt("startFlowBizType",
                PlayerLauncher.getInstance().isLaunchUseCloudAppMode() ? 1 : PlayerLauncher.getInstance().isLaunchUseCloudGameMode() ? 2 : 0);
        long machineRegionId = MachineRegionalConfig.getInstance().getTargetMachineLocation();
        // 0 stands for no target region, so the key is left out.
        if (machineRegionId != 0) {
            applyPhoneBundle.putLong("machineRegionId", machineRegionId);
        }

        // The post sits outside the try, so an exception it throws is not retried here and goes
        // straight to startStreamingFlow's catch.
        HttpResponse response = apiPostJson(getApiNameApplyPhone(), applyPhoneBundle);

        try {
            checkRespStartStreamingResult(response);

            String result = response.getBodyByteString();
            // Becomes "5021203:<server code>" once the body parses, and is carried as the
            // exception's origin code.
            String errCode = Integer.toString(5021203);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_dialog_api_msg_phone_apply_failed));
            if (!TextUtils.isEmpty(result)) {
                HttpResult httpResult = (HttpResult) JsonUtil.toBean(result, JsonUtil.getType(HttpResult.class, Boolean.class));
                String code = httpResult.getCode();
                errCode = errCode + ":" + code;
                // Success needs a successful HttpResult whose data is Boolean true; false, null or
                // any other type falls through to the 5551 throw.
                if (httpResult.isSuccess() && (httpResult.getData() instanceof Boolean) && (Boolean) httpResult.getData()) {
                    Log.info(TAG, " requestApplyPhone response success !");

                    // Polls with applyPhoneBundle, from which requestGetApplyResultInLoop removes
                    // machineRegionId.
                    String deviceId = requestGetApplyResultInLoop(applyPhoneBundle, 0, ConfigHelp.sConfigItem.httpApiLoopRetryMaxCount, ConfigHelp.sConfigItem.httpApiLoopInterval);
                    if (!TextUtils.isEmpty(deviceId)) {
                        Log.info(TAG, "AndyFlow requestGetApplyResultInLoop deviceId = " + deviceId);
                        // The deviceId goes into both the caller bundle and the launcher's launch
                        // bundle; the status check reads it from the caller bundle.
                        bundle.putString("deviceId", deviceId);
                        PlayerLauncher.getInstance().getLaunchBundle().putString("deviceId", deviceId);
                        // The status result becomes this method's result, so a false status is not
                        // retried here.
                        return requestCheckTelriBexStatus(bundle);
                    }
                }
            }

            // Code 5551 is thrown both for a non-success reply and for an empty body, so
            // startStreamingFlow restarts from step 1.
            throw new AcsPlayerException(ERR_CODE_START_STREAMING_RETRY, errMsg, errMsg, errCode).setRequestUrl(response.getUrl());
        } catch (Exception e) {
            // 5551 goes up unchanged. Any other AcsPlayerException, such as 5021205 from the
            // status check, reruns the whole apply with count in place of type.
            if (!isNeedRetryInStep1(e)) {
                if (e instanceof AcsPlayerException && -1 != type && type < maxCount) {
                    int count = ++type;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("looping  requestApplyPhone count is %d maxCount is %d", count, maxCount));
                    return requestApplyPhone(bundle, count, maxCount, onceWait);
                }
            } else {
                // 需要从第一步重试
                Log.info(TAG, "go to step1 retry");
            }

            throw e;
        }
    }

    // step 2 检查手机状态 true-可以进行下一步
    public boolean requestCheckTelriBexStatus(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // Runs step 2 with the fail-retry maximum and interval.
        return checkTelriBexStatus(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount, ConfigHelp.sConfigItem.httpApiFailRetryInterval);
    }

    /**
     * Returns true for status 1. Returns false when the phone must be re-applied or is in any
     * other state. Throws when the phone stays unavailable after the retries.
     */
    private boolean checkTelriBexStatus(Bundle bundle, int type, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException {
        try {
            // Clearing the old marker first means only this check's outcome is left on the bundle.
            if (bundle.containsKey("checkPhoneStatus")) {
                bundle.remove("checkPhoneStatus");
            }

            Bundle reqBundle = new Bundle();
            String deviceId = bundle.getString("deviceId", "");
            String userPhoneId = bundle.getString("userPhoneId", "");
            // userPhoneId is used when present; otherwise the bundle's userDeviceId is sent.
            String userDeviceId = TextUtils.isEmpty(userPhoneId) ? bundle.getString("userDeviceId") : userPhoneId;
            reqBundle.putString("deviceId", deviceId);
            reqBundle.putString("userDeviceId", userDeviceId);

            HttpResponse response = apiPostJson(getApiNamePhoneStatus(), reqBundle);
            checkRespStartStreamingResult(response);

            // The data field is parsed as RespDataBean, whose status picks the branch below.
            HttpResult httpResult = (HttpResult) JsonUtil.toBean(response.getBodyByteString(), JsonUtil.getType(HttpResult.class, RespDataBean.class));
            String errCode = Integer.toString(5021205);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_dialog_api_msg_phone_status_error));

            if (httpResult != null) {
                String orgErrCode = "";
                String orgErrMsg = "";
                if (httpResult.isSuccess()) {
                    RespDataBean phoneStatus = (RespDataBean) httpResult.getData();
                    if (phoneStatus != null) {
                        String status = phoneStatus.getStatus() + "";
                        int s = phoneStatus.getStatus();
                        switch (s) {
                            // Status 0 is checked again up to maxCount times; with maxCount 3 the
                            // phone is checked four times before the throw.
                            case 0: // 不可用
                                orgErrCode = status;
                                if (-1 != type && type < maxCount) {
                                    Log.info(TAG, "check deviceId " + bundle.getString("deviceId") + " status is 0 to retryCount " + type);
                                    Thread.sleep(onceWait);
                                    return checkTelriBexStatus(bundle, type + 1, maxCount, onceWait);
                                }

                                Log.error(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status is 0 and retry failed throw show dialog ");
                                // Code 5021205 is not 5551, so startStreamingFlow does not restart
                                // on it; requestApplyPhone, if it is the caller, retries its whole
                                // apply instead.
                                throw new AcsPlayerException(5021205, errMsg, orgErrMsg, orgErrCode).setRequestUrl(response.getUrl());
                            case 1: // 可用
                                Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status is true ");
                                return true;
                            case 2:
                            default:
                                // The stored status is read by startStreamingFlow on its next run;
                                // only 2 among these makes it apply for a new phone.
                                Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status return false,  status " + phoneStatus.getStatus());
                                bundle.putInt("checkPhoneStatus", phoneStatus.getStatus());
                                return false;
                        }
                    }
                } else {
                    // A non-success reply's own code and message are kept so that 10046 can be
                    // reported with them.
                    orgErrCode = httpResult.getCode();
                    orgErrMsg = httpResult.getMessage();
                    Log.info(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " status return false , orgErrCode = " + orgErrCode + ", " + orgErrMsg);
                    if ("70003".equals(orgErrCode)) {
                        // 重新申请
                        bundle.putInt("checkPhoneStatus", 70003);
                        return false;
                    } else if ("10046".equals(orgErrCode)) {
                        // 错误码：10046，需要弹框
                        Log.error(TAG, "AndyFlow check deviceId " + bundle.getString("deviceId") + " errCode is 10046 and retry failed throw show dialog ");
                        throw new AcsPlayerException(5021205, errMsg, orgErrMsg, orgErrCode).setRequestUrl(response.getUrl());
                    }
                    // Other codes return false with no marker, so the next run decides its path
                    // from bindStatus and the license cache alone.
                    return false;
                }
            }

            // Reached when the body does not parse into a result, or when it succeeds with null
            // data.
            Log.error(TAG, "AndyFlow requestCheckTelriBexStatus throw errCode " + errCode);
            throw new AcsPlayerException(5021205, errMsg, "", "").setRequestUrl(response.getUrl());
        } catch (Exception e) {
            // Only logs; the exception goes up unchanged.
            Log.info(TAG, "requestCheckTelriBexStatus throw e ");
            throw e;
        }
    }

    // step 3 获取 deviceId
    public String requestGetApplyResultInLoop(Bundle bundle, int type, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException {
        try {
            Log.info(TAG, "requestGetApplyResultInLoop " + type);

            // machineRegionId belongs only to the apply request, so it is removed before this
            // bundle is reused for polling.
            if (bundle.containsKey("machineRegionId")) {
                bundle.remove("machineRegionId");
            }
            remoteUnlessParams(bundle);

            HttpResponse response = apiPostJson(getApiNameApplyResult(), bundle);
            checkRespStartStreamingResult(response);

            String errCode = Integer.toString(5021203);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_dialog_api_msg_phone_apply_failed));
            String orgErr = "";
            String orgErrMsg = "";

            HttpResult httpResult = (HttpResult) JsonUtil.toBean(response.getBodyByteString(), JsonUtil.getType(HttpResult.class, RespDataBean.class));
            if (httpResult != null) {
                orgErr = httpResult.getCode();
                orgErrMsg = httpResult.getMessage();
                RespDataBean data = (RespDataBean) httpResult.getData();
                if (httpResult.isSuccess() && data != null) {
                    int status = data.getStatus();
                    String deviceId = data.getDeviceId();
                    orgErrMsg = data.getMessage();
                    // Status 2 counts only with a non-empty deviceId; status 2 without one keeps
                    // polling.
                    if (status == 2 && !TextUtils.isEmpty(deviceId)) {
                        //保存数据
                        PlayerLauncher.getInstance().getLaunchBundle().putString("deviceId", deviceId);
                        return deviceId;
                    }

                    // The status replaces the server code in any error built below.
                    orgErr = status + "";
                    if (status == 0) {
                        throw new AcsPlayerException(5021203, errMsg, orgErrMsg, orgErr).setRequestUrl(response.getUrl());
                    }
                }
            }

            // An unparsed body, a failed result or a pending status lands here; with maxCount 5
            // the result is polled six times before the throw.
            if (-1 != type && type < maxCount) {
                int count = ++type;
                Thread.sleep(onceWait);
                Log.info(TAG, String.format("looping requestGetApplyResultInLoop count is %d maxCount is %d", count, maxCount));
                return requestGetApplyResultInLoop(bundle, count, maxCount, onceWait);
            }

            Log.error(TAG, "UP exception failed");
            errCode = errCode + ":" + orgErr;
            // Code 5551 passes through requestApplyPhone and makes startStreamingFlow restart from
            // applying.
            throw new AcsPlayerException(ERR_CODE_START_STREAMING_RETRY, errMsg, orgErrMsg, errCode).setRequestUrl(response.getUrl());
        } catch (Exception e) {
            Log.info(TAG, e.getMessage());
            throw e;
        }

    }

    // step 4 申请音视频
    public String requestOpenStreaming(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        // Runs step 4 with the fail-retry maximum and interval.
        return requestOpenStreaming(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount, ConfigHelp.sConfigItem.httpApiFailRetryInterval);
    }

    private String requestOpenStreaming(Bundle bundle, int retryCount, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        try {
            Log.info(TAG, "AndyFlow requestOpenStreaming retryCount = " + retryCount + ", maxCount = " + maxCount
                    + ", onceWait = " + onceWait);

            // A missing orientation counts as 1, so appLandscape is false; only 0 sets it true.
            boolean appLandscape = bundle.getInt("orientation", 1) == 0;
            bundle.putBoolean("appLandscape", appLandscape);
            // pkg falls back to pkgs and then to "qcom.android"; shortcutLaunchApp forces
            // "qcom.android" even when pkg is set.
            if (!bundle.containsKey("pkg")) {
                bundle.putString("pkg", bundle.getString("pkgs", "qcom.android"));
            }
            if (bundle.getBoolean("shortcutLaunchApp", false)) {
                bundle.putString("pkg", "qcom.android");
            }
            // Defaults are filled only when absent, so the caller's values and any set on an
            // earlier attempt survive retries.
            if (!bundle.containsKey("frameAspect")) {
                bundle.putString("frameAspect", Utils.getSupportAspectString());
            }
            if (!bundle.containsKey("authFeature")) {
                bundle.putString("authFeature", bundle.getString("cloud_type", "telribex"));
            }

            if (!bundle.containsKey("protocolType")) {
                // Both RTSA player types send protocol 30; every other player sends 10.
                if (RequestFactory.getPlayerType() == PlayerType.PLAYER_RTSA_V3 || RequestFactory.getPlayerType() == PlayerType.PLAYER_RTSA) {
                    bundle.putInt("protocolType", 30);
                } else {
                    bundle.putInt("protocolType", 10);
                }
            }

            if (!bundle.containsKey("enableConnectInKeepingTime")) {
                bundle.putBoolean("enableConnectInKeepingTime", true);
            }

            remoteUnlessParams(bundle);

            HttpResponse response = apiPostJson(getApiNameOpenStreaming(), bundle);
            checkRespStartStreamingResult(response);

            String errCode = Integer.toString(5021206);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_dialog_api_msg_openstreaming_failed));
            // A malformed body throws JSONException; that is not an AcsPlayerException, so the
            // catch below does not retry it.
            JSONObject respJson = new JSONObject(response.getBodyByteString());
            String orgErr = respJson.optString("code");
            String orgErrMsg = respJson.optString("message");

            JSONObject data = respJson.optJSONObject("data");
            // Order matters: the codec step sets useHEVC and the profile is written before
            // assembleStreamBundle adds the stream keys.
            if (data != null) {
                getCategoryCodingRecord(bundle);

                downloadProfile(bundle);

                assembleStreamBundle(bundle, data);

                // 不记录 bundle 内容，其中含有流令牌
                Log.info(TAG, "openStreaming success ===>  " + bundle.keySet());

                // 下载配置多语言
                LanguageConfig.reqDownloadI18LanguageCfg(HttpConfig.getMemeberId());

                String reqInfo = BaseElkTracer.makeApiRespInfo(response);
                int respCode = response.getStatusCode();
                // A numeric server code is traced in place of the HTTP status; when it does not
                // parse, the HTTP status stays.
                try {
                    respCode = Integer.parseInt(orgErr);
                } catch (Exception ignored) {
                }
                ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO,
                        bundle, respCode, orgErrMsg, reqInfo, retryCount);
                // The raw data object goes back as a JSON string; the bundle already holds the
                // parsed keys.
                return data.toString();
            } else {
                errCode = errCode + ":" + orgErr;
                // Thrown with 5551, and also retried by this method's own catch, which retries
                // every AcsPlayerException.
                throw new AcsPlayerException(ERR_CODE_START_STREAMING_RETRY, errMsg, orgErrMsg, errCode).setRequestUrl(response.getUrl());
            }
        } catch (Exception e) {
            // reqInfo stays empty in this branch; AcsPlayerException is retried up to maxCount,
            // while other exceptions are traced with 5021206 and rethrown.
            String message = e.getMessage();
            String reqInfo = "";
            int code = 5021206;
            if (e instanceof AcsPlayerException) {
                AcsPlayerException pe = (AcsPlayerException) e;
                code = pe.getCode();
                if (-1 != retryCount && retryCount < maxCount) {
                    int count = ++retryCount;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("looping requestOpenStreaming count is %d maxCount is %d", count, maxCount));
                    return requestOpenStreaming(bundle, count, maxCount, onceWait);
                }
            }
            ElkCpcStreamTracer.getInstance().markStreamingAPIRequest(ElkCpcStreamTracer.StreamingSteps.API_REQ_OPEN_STREAMING_INFO,
                    bundle, code, message, reqInfo, retryCount);
            throw e;
        }
    }

    /**
     * Copies the open-streaming reply into the bundle. That covers the device, instance and token
     * keys, port maps, the member id and the external access data, and it caches the license when
     * the access data is complete.
     */
    public static void assembleStreamBundle(Bundle bundle, JSONObject data) throws JSONException {
        String uid = bundle.getString("userPhoneId");
        if (TextUtils.isEmpty(uid)) {
            uid = bundle.getString("userId");
        }
        Log.info(TAG, "assembleStreamBundle " + bundle.toString());
        // An absent deviceId writes an empty string over any earlier value in the bundle.
        String deviceId = data.optString("deviceId", "");
        bundle.putString("deviceId", deviceId);
        bundle.putString("instanceId", data.optString("instanceId", ""));
        String streamToken = data.optString("streamToken");
        // Shared sessions keep the token only under sharedStreamToken; other sessions store it as
        // both token and roomPlayerSession.
        if ("share".equals(bundle.getString("method"))) {
            bundle.putString("sharedStreamToken", streamToken);
        } else {
            bundle.putString("token", streamToken);
            bundle.putString("roomPlayerSession", streamToken);
        }

        if (data.has("portmaps")
                && !data.isNull("portmaps")
                && !TextUtils.isEmpty(data.getString("portmaps"))) {
            bundle.putString("portmaps", data.getString("portmaps"));
        }

        // When accessInfos is present it replaces portmaps. Example:
        // {"domainName":"d","serverPort":9000,"publicPort":30001} gains "publicIp":"d" and
        // "ports":[{"localPort":9000,"publicPort":30001}]; an item with publicPort > 0 but no
        // serverPort throws JSONException.
        if (data.has("accessInfos")
                && !data.isNull("accessInfos")
                && !TextUtils.isEmpty(data.getString("accessInfos"))) {
            String oldAccessInfos = data.getString("accessInfos");
            JSONArray oldJsonArr = new JSONArray(oldAccessInfos);
            for (int i = 0; i < oldJsonArr.length(); i += 1) {
                JSONObject portItem = oldJsonArr.getJSONObject(i);
                if (portItem.has("domainName")
                        && !portItem.isNull("domainName")
                        && !TextUtils.isEmpty(portItem.getString("domainName"))) {
                    portItem.put("publicIp", portItem.getString("domainName"));
                }
                if (portItem.has("publicPort")
                        && portItem.getInt("publicPort") > 0) {
                    JSONArray ports = new JSONArray();
                    JSONObject ipMap = new JSONObject();
                    ipMap.put("localPort", portItem.getInt("serverPort"));
                    ipMap.put("publicPort", portItem.getInt("publicPort"));
                    ports.put(ipMap);
                    portItem.put("ports", ports);
                }

            }
            String newAccessInfos = oldJsonArr.toString();
            Log.info(TAG, "assembleStreamBundle toNewAccessInfos " + newAccessInfos);
            bundle.putString("portmaps", newAccessInfos);
        }

        // org.json's optString turns a JSON null into the text "null", so the isNull check is what
        // rejects it.
        String memberId = data.optString("memberId", "");
        Log.info(TAG, "openstream memberId = " + memberId);
        if (!TextUtils.isEmpty(memberId)
                && !data.isNull("memberId")) {
            // The member id is also set globally on CloudAppClient, not just in this bundle.
            CloudAppClient.setMemberId(memberId);
            bundle.putString("memberId", memberId);
        }

        JSONObject external = data.optJSONObject("external");
        if (external != null) {
            // optString gives "" when the key is absent, so address.isEmpty below cannot meet
            // null.
            String address = external.optString("address");
            int aport = external.optInt("aport", 0);
            int atype = external.optInt("atype", 0);
            bundle.putString("address", address);
            bundle.putInt("aport", aport);
            bundle.putInt("atype", atype);
            try {
                // 免流端口映射
                PortsHelper.mappingStartCheckSimIspPorts(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // optLong gives 0 when the value is absent or not a number, so the key is set only
                // for a real id.
                long userDeviceShareRoomId = data.optLong("userDeviceShareRoomId");
                Log.info(TAG, "openStreaming userDeviceShareRoomId = " + userDeviceShareRoomId);
                if (userDeviceShareRoomId != 0) {
                    bundle.putString("userDeviceShareRoomId", String.valueOf(userDeviceShareRoomId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The license is pushed only when address, aport and uid are all present;
            // PlayerLicenseCache is the cache that startStreamingFlow checks.
            if (!address.isEmpty() && aport != 0 && !TextUtils.isEmpty(uid)) {
                Log.info(TAG, "openStreaming addUserPhoneInfo ");
                SpUtils.addUserPhoneInfo(uid, bundle.getString("address"),
                        bundle.getInt("aport"), deviceId);
                Log.info(TAG, "openStreaming pushLicense token ");
                PlayerLicenseCache.getInstance().pushLicense(uid, bundle);
            }
        }
    }

    /**
     * One call covers both the app request and polling for its result.
     */
    public String requestApplyCloudApp(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        return requestApplyCloudApp(bundle, 0, ConfigHelp.sConfigItem.httpApiFailRetryMaxCount, ConfigHelp.sConfigItem.httpApiFailRetryInterval);
    }

    /**
     * Polls with the cloud-game loop maximum and the loop interval.
     */
    public String requestApplyCloudAppResult(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        return requestApplyCloudAppResult(bundle, 0, ConfigHelp.sConfigItem.httpApiReqCloudGameLoopRetryMaxCount, ConfigHelp.sConfigItem.httpApiLoopInterval);
    }

    private String requestApplyCloudApp(Bundle bundle, int retryCount, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        try {
            String errCode = String.valueOf(5021202);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_ui_dialog_start_game_failed));
            HttpResponse response = apiPostJson(getApiNameApplyCloudApp(), bundle);
            checkRespStartStreamingResult(response);

            JSONObject respJson = new JSONObject(response.getBodyByteString());

            String code = respJson.optString("code");
            String message = respJson.optString("message");
            // data holds a task id; optLong gives 0 when it is absent or not a number, and 0
            // counts as failure.
            long data = respJson.optLong("data");
            if (!TextUtils.isEmpty(code)
                    && "1".equals(code)
                    && data != 0) {
                Log.info(TAG, "requestApplyCloudApp success and to loop get ApplyAppResult ... taskId " + data);
                // The result endpoint gets a fresh bundle holding only the task id.
                Bundle applyAppResultBundle = new Bundle();
                applyAppResultBundle.putLong("applyAppTaskId", data);

                // Waits httpStartLoopInterval before the first poll.
                Thread.sleep(ConfigHelp.sConfigItem.httpStartLoopInterval);
                // 获取结果
                return requestApplyCloudAppResult(applyAppResultBundle);
            }
            errCode = errCode + ":" + code;
            throw new AcsPlayerException(ERR_CODE_START_APPLY_CLOUD_APP_RETRY, errMsg, message, errCode).setRequestUrl(response.getUrl());
        } catch (Exception e) {
            if (e instanceof AcsPlayerException) {
                AcsPlayerException pe = (AcsPlayerException) e;
                int code = pe.getCode();
                if (code == ERR_CODE_START_APPLY_CLOUD_APP_RESULT_RETRY) { // 云游戏轮请求结果失败用固定轮询次数控制，无需上层再重试
                    Log.info(TAG, "requestApplyCloudAppResult fail, throw e");
                    throw e;
                }

                // Any other AcsPlayerException, including 5552 from this method, reruns the apply.
                if (-1 != retryCount && retryCount < maxCount) {
                    int count = ++retryCount;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("looping  requestApplyCloudApp count is %d maxCount is %d", count, maxCount));
                    return requestApplyCloudApp(bundle, count, maxCount, onceWait);
                }
            }

            throw e;
        }
    }

    /**
     * Status 2 returns the data. Status 1 keeps polling at the loop interval. Any other status
     * ends the polling. A code other than "1" switches to the fail-retry maximum and interval, and
     * since these go into the recursive call they hold for later attempts.
     */
    private String requestApplyCloudAppResult(Bundle bundle, int retryCount, int maxCount, long onceWait) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        try {
            String errCode = String.valueOf(5021202);
            String errMsg = Utils.escapeString(errCode, AppContext.get().getString(R.string.streamsdk_ui_dialog_start_game_failed));
            HttpResponse response = apiPostJson(getApiNameApplyCloudAppResult(), bundle);
            checkRespStartStreamingResult(response);

            JSONObject respJson = new JSONObject(response.getBodyByteString());

            String code = respJson.optString("code");
            String message = respJson.optString("message");
            JSONObject data = respJson.optJSONObject("data");
            if (!TextUtils.isEmpty(code)
                    && "1".equals(code)
                    && data != null) {
                Log.info(TAG, "requestApplyCloudAppResult success");
                int status = data.optInt("status");
                data.optString("message");
                // The status replaces the code, so the error reads "5021202:<status>".
                code = status + "";
                if (status == 2) { // 成功
                    Log.info(TAG, "requestApplyCloudAppResult success");
                    return data.toString();
                } else if (status == 1) { // 进行中
                    Log.info(TAG, "requestApplyCloudAppResult status = 1 continue loop in normal maxCount and sleep ");
                    onceWait = ConfigHelp.sConfigItem.httpApiLoopInterval;
                    // If polling runs out while the task is still in progress, the error shows the
                    // app-not-found text.
                    errMsg = AppContext.get().getString(R.string.streamsdk_dialog_app_not_found);
                } else {
                    // 其他状态，认为是失败
                    Log.info(TAG, "requestApplyCloudAppResult failed update retryCount and exit loop return");
                    // Example: with maxCount 10, retryCount becomes 11, 11 < 10 fails, and the
                    // catch throws at once.
                    retryCount = maxCount + 1;
                }
            } else {
                Log.info(TAG, "requestApplyCloudAppResult failed code = " + code);
                // retryCount is not reset, so if it already equals or exceeds the new maximum,
                // polling stops on this failure.
                maxCount = ConfigHelp.sConfigItem.httpApiFailRetryMaxCount;
                onceWait = ConfigHelp.sConfigItem.httpApiFailRetryInterval;
            }
            errCode = errCode + ":" + code;
            throw new AcsPlayerException(ERR_CODE_START_APPLY_CLOUD_APP_RESULT_RETRY, errMsg, message, errCode).setRequestUrl(response.getUrl());
        } catch (Exception e) {
            if (e instanceof AcsPlayerException) {
                // Only AcsPlayerException is retried here; a JSONException goes straight up.
                if (-1 != retryCount && retryCount < maxCount) {
                    int count = ++retryCount;
                    Thread.sleep(onceWait);
                    Log.info(TAG, String.format("In looping  requestApplyCloudAppResult count is %d maxCount is %d wait %d", count, maxCount, onceWait));
                    return requestApplyCloudAppResult(bundle, count, maxCount, onceWait);
                }
            }

            throw e;
        }
    }

    /**
     * True only for an AcsPlayerException with code 5551.
     */
    private static boolean isNeedRetryInStep1(Exception e) {
        if (e instanceof AcsPlayerException) {
            AcsPlayerException pe = (AcsPlayerException) e;
            int code = pe.getCode();
            String orgErr = pe.getMessage();
            if (ERR_CODE_START_STREAMING_RETRY == code) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取最近的用的编码方式
     */
    private void getCategoryCodingRecord(Bundle bundle) {
        // The last codec record is only logged and traced here.
        String codecId = reqGetLastCategoryCoding(bundle);
        Log.info(TAG, "getCategoryCodingRecord codecId = " + codecId);

        ElkOtherTracer.getInstance().markTracer(bundle, "getCategoryCodingRecord", 200L, codecId);

        if (!TextUtils.isEmpty(codecId) && !"null".equals(codecId)) {
            String.valueOf(32).equals(codecId);
        }

        // useHEVC depends only on whether this device can decode HEVC.
        boolean isSupportHevc = false;
        try {
            isSupportHevc = Utils.supportHevcDecode();
        } catch (Exception e) {
            ElkOtherTracer.getInstance().markTracer(bundle, "supportHevcDecode",
                    0L, "isSupportHevc " + false);
            isSupportHevc = false;
        }
        Log.info(TAG, "getCategoryCodingRecord useHevc == " + isSupportHevc);

        bundle.putBoolean("useHEVC", isSupportHevc);
    }

    /**
     * Returns true when skipped, when the reply is empty or when content is written; returns false
     * for empty content or any exception.
     */
    private boolean downloadProfile(Bundle launchBundle) {
        try {
            boolean isNotDownloadProfile = launchBundle.getBoolean("notDownloadProfile");
            Log.info(TAG, "downloadProfile isNotDownloadProfile == " + isNotDownloadProfile);
            if (isNotDownloadProfile) {
                return true;
            }

            String resp = reqGetProfile(launchBundle, null);
            if (!TextUtils.isEmpty(resp)) {
                JSONObject obj = new JSONObject(resp);
                JSONObject data = obj.optJSONObject("data");
                String jsonContent;
                // content is preferred; jsonContent is read only when content is absent.
                if (data.has("content")) {
                    jsonContent = data.optString("content");
                } else {
                    jsonContent = data.optString("jsonContent");
                }
                // The text "null" is rejected as well, since optString turns a JSON null into that
                // text.
                if (!TextUtils.isEmpty(jsonContent) && !"null".equals(jsonContent)) {
                    // The write result is only logged, so a failed write still returns true.
                    boolean rst = Utils.writeToFile(jsonContent, AcsConfig.getRootpath() + File.separator + "profile.json");
                    Log.info(TAG, "====== downloadProfile write complete======" + jsonContent + " write result ==" + rst);
                } else {
                    Log.info(TAG, "====== downloadProfile  content is  null ======");
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Log.info(TAG, "====== downloadProfile Exception ======" + e);
            e.printStackTrace();
        }

        return false;
    }

}
