/*
 * Adapts the inherited device request flows to the client API backend. It supplies the path for
 * each request, normalizes Bundle parameters, and refreshes the headers and credentials of the
 * ApiConfig registered under clientapi before most requests go out. The getters for apply, apply
 * result, readiness, open streaming and cloud app re-read PlayerLauncher's launch mode on each
 * call and switch between the cloud game and cloud phone sets in Apis, so the mode must be settled
 * before a flow starts. Most request methods call setCommonHeaderParams and then hand the bundle
 * to an inherited method. A few check ids first, or reshape the parameters and the response.
 */
package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.cpc.CpcShareDevicesApi;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.sign.SignClientApiCpcImpl;
import com.sq.sdk.cloudgame.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overrides supply paths and parameter handling; the request flows themselves run in the
 * CpcShareDevicesApi methods reached through super.
 */
public class ClientApiReqImpl extends CpcShareDevicesApi implements IClientApiReq {

    public ClientApiReqImpl(String globalHost, HttpConfig.CloudEnv cloudEnv, String deviceModel) {
        super(globalHost, cloudEnv, deviceModel);
        // Assigned after the superclass constructor has returned, so any log line written during
        // that constructor still carries the earlier TAG value.
        TAG = "ClientApiReq";
    }

    private boolean checkUseTempToken(Bundle bundle) {
        final String accessToken = bundle.getString("accessToken", "");
        final String secretKey = bundle.getString("secretKey", "");
        boolean ret = TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(secretKey);
        Log.info(TAG, " checkUseTempToken = " + ret);
        return ret;
    }

    @Override
    public String getApiConfigId() {
        // Key under which init registers the ApiConfig and setCommonHeaderParams looks it up
        // again, so both must keep using this same value.
        return "clientapi";
    }

    @Override
    public String getApiNameApplyPhone() {
        // Evaluated on every call rather than once at construction, so the returned path follows
        // whatever launch mode PlayerLauncher reports at that moment.
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_APPLY_PHONE;
        } else {
            return Apis.ApiTelriBex.API_REQ_APPLY_PHONE;
        }
    }

    @Override
    public String getApiNameRoot() {
        return "/clientapi/cp/v1/user/device/cloudPhone/root";
    }

    @Override
    public String getApiNameOpenStreaming() {
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_OPEN_STREAMING;
        } else {
            return Apis.ApiTelriBex.API_REQ_OPEN_STREAMING;
        }
    }

    @Override
    public String getApiNamePhoneStatus() {
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_CHECK_CLOUD_PHONE_STATUS;
        } else {
            return Apis.ApiTelriBex.API_REQ_CHECK_CLOUD_PHONE_STATUS;
        }
    }

    @Override
    public String getApiNameApplyResult() {
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_GET_APPLY_RESULT;
        } else {
            return Apis.ApiTelriBex.API_REQ_GET_APPLY_RESULT;
        }
    }

    @Override
    public String getApiNameApplyCloudAppResult() {
        // Cloud game mode returns the /phone/game/apply/result path. This is not
        // ApiCloudGame.API_REQ_GET_APPLY_RESULT (/phone/cloud/game/apply/result), which
        // getApiNameApplyResult returns instead.
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_CLOUD_APP_APPLY_RESULT;
        } else {
            return Apis.ApiCloudApp.API_REQ_CLOUD_APP_APPLY_RESULT;
        }
    }

    @Override
    public String getApiNameApplyCloudApp() {
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            return Apis.ApiCloudGame.API_REQ_CLOUD_APP_APPLY;
        } else {
            return Apis.ApiCloudApp.API_REQ_CLOUD_APP_APPLY;
        }
    }

    @Override
    public String getApiNameDeviceMappingUrl(final String cloudType) {
        // Chooses by the cloudType argument, not by launch mode. Only the exact string cloudgame
        // selects the cloud game path; null, any other value or different letter case gets the
        // cloud phone path.
        return "cloudgame".equals(cloudType) ? Apis.ApiCloudGame.API_REQ_DEVICE_MAPPING : Apis.ApiTelriBex.API_REQ_DEVICE_MAPPING;
    }

    @Override
    public String getApiNameBlackWhiteListUrl() {
        return "/clientapi/member/group/blackAndWhitelist/api/list";
    }

    @Override
    public String getApiNameCheckAnnouncement() {
        return "/clientapi/cp/v1/user/device/checkIsMaintenance";
    }

    @Override
    public String getApiNameScreenshotUrl() {
        return "/clientapi/cp/v1/user/device/frequency/screenshot";
    }

    @Override
    public String getApiNameSaveLogRecord() {
        return "/clientapi/client/OBS/saveLogRecord";
    }

    @Override
    public String getApiNameUploadLogTempUrl() {
        return "/clientapi/client/OBS/getLogUploadUrl";
    }

    @Override
    public String getApiNameClassifyAsMobile() {
        return "/clientapi/cp/v1/switch/phone/mode/phone";
    }

    @Override
    public String getApiNameClassifyAsTablet() {
        return "/clientapi/cp/v1/switch/phone/mode/tablet";
    }

    @Override
    public String getApiNameRestart() {
        return "clientapi/cp/v1/user/device/restart";
    }

    @Override
    public String getApiNameGetTelriBexClassify() {
        return "/clientapi/cp/v1/switch/phone/mode/getMachineMode";
    }

    @Override
    public String getApiNameRenewalClientTokenUrl() {
        return "/clientapi/cp/v1/auth/renewal/client/token";
    }

    @Override
    public String getApiProfile() {
        return "/clientapi/v1/socProfile/getProfile";
    }

    @Override
    public String getApiSdkI18nLanguage(String path, String name) {
        // Both arguments are inserted as given; for example, path v1 and name en_US give
        // /clientapi/lang/v1/android_i18n_en_US.json.
        return String.format("/clientapi/lang/%s/android_i18n_%s.json", path, name);
    }

    /**
     * Synchronized like setCommonHeaderParams, which calls it when no config is registered yet.
     * The config is built from the current mHost, the base URL mHost followed by /sc/cp/, and the
     * AID and token from HttpConfig.
     */
    @Override
    public synchronized void init(boolean enableLog) {
        ApiConfigManager.getInstance().setConfig(
                new ApiConfig.Builder(getApiConfigId())
                        .setHost(mHost)
                        .setBaseUrl(mHost + Apis.APP_PREFIX_CLIENT_API)
                        .setAppLicenseId(HttpConfig.getAID())
                        .setAccessToken("YOUR_ACCESS_TOKEN")
                        .setUserToken(HttpConfig.getToken())
                        .setSignStrategy(new SignClientApiCpcImpl(API_NO_NEED_TOKENS))
                        .build());
    }

    @Override
    public String requestCheckPhoneInfo(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        // Headers are set from the full bundle first. With a listener, the post goes through
        // syncApiPost and the method returns an empty string, leaving the outcome to the listener.
        // Without one, it posts in place and passes the response to checkRespStartStreamingResult,
        // which may throw ForceCloseException. It then returns the body, or null when there is no
        // response.
        setCommonHeaderParams(bundle);
        String api = Apis.ApiTelriBex.API_REQ_CHECK_PHONE_INFO;
        if (PlayerLauncher.getInstance().isLaunchUseCloudGameMode()) {
            api = Apis.ApiCloudGame.API_REQ_CHECK_PHONE_INFO;
        }
        // Only userDeviceId goes into the request body, copied into a fresh Bundle rather than
        // posting the caller's bundle.
        Bundle tmp = new Bundle();
        tmp.putString("userDeviceId", bundle.getString("userDeviceId"));
        if (listener != null) {
            syncApiPost(api, tmp, listener);
            return "";
        }
        final HttpResponse response = apiPostJson(api, tmp);
        checkRespStartStreamingResult(response);
        return response != null ? response.getBodyByteString() : null;
    }

    @Override
    public boolean requestApplyPhone(Bundle bundle, int maxRetry, int maxRetryPeriodInMs, long readTimeOut) throws AcsPlayerException, ForceCloseException, InterruptedException {
        //check userphone id
        String userPhoneId = bundle.getString("userPhoneId");
        Log.info(TAG, "requestApplyPhone userPhoneId = " + userPhoneId);
        // Rejects an absent, empty or literal "null" userPhoneId with code 5021102 before any
        // request is made.
        if ("null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            throw new AcsPlayerException(5021102, AppContext.get().getString(R.string.streamsdk_dialog_api_msg_err_userphoneid_not_exist));
        }
        return super.requestApplyPhone(bundle, maxRetry, maxRetryPeriodInMs, readTimeOut);
    }

    @Override
    public String requestOpenStreaming(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        // Falls back to userPhoneId when userDeviceId is empty, so callers may supply either key.
        // This writes into the caller's bundle.
        if (Utils.isEmptyBundleValue(bundle, "userDeviceId")) {
            bundle.putString("userDeviceId", bundle.getString("userPhoneId"));
        }
        setCommonHeaderParams(bundle);
        return super.requestOpenStreaming(bundle);
    }

    @Override
    public boolean startStreamingFlow(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        setCommonHeaderParams(bundle);
        return super.startStreamingFlow(bundle);
    }

    @Override
    public String requestGetApplyResultInLoop(Bundle bundle, int maxRetry, int maxRetryPeriodInMs, long readTimeOut) throws AcsPlayerException, ForceCloseException, InterruptedException {
        return super.requestGetApplyResultInLoop(bundle, maxRetry, maxRetryPeriodInMs, readTimeOut);
    }

    @Override
    public String requestSharePlayApi(CloudShareApiType type, Bundle bundle, OnHttpRequestListener httpRequestListener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        // Applies the common headers, then passes the CloudShareApiType to shareApisEntry, which
        // makes the actual request.
        return shareApisEntry(type, bundle, httpRequestListener);
    }

    @Override
    public String requestApplyCloudApp(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException {
        if (Utils.isEmptyBundleValue(bundle, "userDeviceId")) {
            bundle.putString("userDeviceId", bundle.getString("userPhoneId"));
        }
        String result;
        // Only the device id and the package name are sent, with pkgName renamed to pkg.
        // Exceptions from the inherited call below are outside the try and propagate unchanged.
        Bundle params = new Bundle();
        params.putString("userDeviceId", bundle.getString("userDeviceId"));
        params.putString("pkg", bundle.getString("pkgName"));
        result = super.requestApplyCloudApp(params);
        Log.info(TAG, "End of requestApplyCloudApp result " + result);

        try {
            JSONObject json = new JSONObject(result);
            // Each top-level field of the response is copied into the caller's bundle through
            // CacheUtils.jsonToBundle, so the caller reads the apply result from its own bundle.
            bundle.putAll(CacheUtils.jsonToBundle(json));
            // If config is non-empty, the response's appOssTaskInfo object is embedded into it and
            // written back as text. For example, config {"a":1} with appOssTaskInfo {"t":2}
            // becomes {"a":1,"appOssTaskInfo":{"t":2}}. If the response has no appOssTaskInfo,
            // getJSONObject throws, the inner catch prints the trace, and config stays as it was.
            if (!Utils.isEmptyBundleValue(bundle, "config")) {
                try {
                    String config = bundle.getString("config");
                    JSONObject configObj = new JSONObject(config);
                    JSONObject configInfo = json.getJSONObject("appOssTaskInfo");
                    if (null != configInfo) {
                        configObj.put("appOssTaskInfo", configInfo);
                        bundle.putString("config", configObj.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        } catch (Exception e) {
            // A result that is not a JSON object, or any other exception from the merge, becomes
            // code 5021202. Its message comes from Utils.escapeString applied to the code and the
            // localized start-failed text.
            throw new AcsPlayerException(5021202,
                    Utils.escapeString(String.valueOf(5021202),
                            AppContext.get().getString(R.string.streamsdk_ui_dialog_start_game_failed)));
        }
    }

    @Override
    public String requestRestart(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqRestart(bundle, listener);
    }

    @Override
    public String requestGetTelriBexClassify(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqGetTelriBexClassify(bundle, listener);
    }

    @Override
    public String requestSwitchTelriBexClassify(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqSwitchTelriBexClassify(bundle, listener);
    }

    @Override
    public String requestSaveLogRecord(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqSaveLogRecord(bundle, listener);
    }

    @Override
    public String requestUploadLogTempUrl(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqUploadLogUrl(bundle, listener);
    }

    @Override
    public String requestNotifyScreenshot(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(bundle);
        return super.reqNotifyScreenshot(bundle, listener);
    }

    @Override
    public String requestRenewalToken(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        // Unlike most requests here, token renewal skips setCommonHeaderParams, so the stored
        // headers and ApiConfig credentials are left as they were for this call.
        return super.reqRenewalClientToken(bundle, listener);
    }

    @Override
    public String requestDeviceMapping(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        // A cloud_type the caller already set takes priority. Only an empty value is filled from
        // CloudAppClient.sCloudType.
        if (Utils.isEmptyBundleValue(params, "cloud_type")) {
            params.putString("cloud_type", CloudAppClient.sCloudType);
        }
        return super.reqDeviceMapping(params, listener);
    }

    @Override
    public String requestGetProfile(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return super.reqGetProfile(params, listener);
    }

    @Override
    public String requestDownloadLanguageFile(String path, String name, Bundle params) {
        // Downloads without setCommonHeaderParams and without a listener; the inherited method's
        // return value is passed back as is.
        return super.reqGetI18nLanguagePkg(path, name, params);
    }

    @Override
    public String requestBlackWhiteListApps(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return super.reqBlackWhiteList(params, listener);
    }

    @Override
    public String requestTelriBexRoot(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return super.reqTelriBexRoot(params, listener);
    }

    @Override
    public String requestSharedCheckDeviceInfo(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return reqGetShareUserDeviceInfo(params, listener);
    }

    @Override
    public String requestSharedCheckDeviceReady(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return reqCheckTelriBexStatus(params, listener);
    }

    @Override
    public String requestSharedOpenStreaming(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return reqShareOpenStreaming(params, listener);
    }

    @Override
    public String requestCheckAnnouncement(Bundle params, OnHttpRequestListener listener) throws ForceCloseException {
        setCommonHeaderParams(params);
        return super.reqCheckAnnouncement(params, listener);
    }

    /**
     * 查询设备状态
     */
    @Override
    public boolean requestCheckTelriBexStatus(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException {
        // deviceId defaults to an empty string. userPhoneId falls back to userDeviceId when empty,
        // and that fallback may be null, which TextUtils.isEmpty also treats as empty.
        String deviceId = bundle.getString("deviceId", "");
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = bundle.getString("userDeviceId");
        }
        Log.info(TAG, "AndyFlow checkPhoneStatus deviceId = " + deviceId + ", userPhoneId = " + userPhoneId);
        // If either id is empty or the literal "null", no request is made. The code 5021208 is
        // stored under checkPhoneStatus and false is returned, so the caller reads the reason from
        // the bundle.
        if (TextUtils.isEmpty(deviceId) || "null".equals(deviceId) || "null".equals(userPhoneId) || TextUtils.isEmpty(userPhoneId)) {
            bundle.putInt("checkPhoneStatus", 5021208);
            return false;
        }

        return super.requestCheckTelriBexStatus(bundle);
    }

    @Override
    public boolean requestRecordNewCodec(Bundle params) throws ForceCloseException {
        // Only converts the common parameters. Unlike setCommonHeaderParams, it pushes no headers
        // or credentials into the ApiConfig.
        convertCommonParams(params);
        return super.reqRecordNewCodec(params);
    }

    /**
     * Synchronized because it writes the shared mGlobalHeaders map and the registered ApiConfig,
     * and may call init.
     */
    @Override
    public synchronized void setCommonHeaderParams(Bundle params) {
        Log.info(TAG, "setCommonHeaderParams begin ");
        // Conversion runs before the inherited header setup, so both that setup and the
        // CLIENT_TOKEN line read the bundle after conversion.
        convertCommonParams(params);
        super.setCommonHeaderParams(params);
        // CLIENT_TOKEN is overwritten on every call with whatever accessToken the bundle holds at
        // that point.
        mGlobalHeaders.put("CLIENT_TOKEN", params.getString("accessToken"));

        ApiConfig config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
        // Registers the config on first use when init has not run yet, then looks it up again
        // under the same key.
        if (config == null) {
            Log.info(TAG, "apiConfig is null");
            init(HttpConfig.isEnableLog());
            config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
        }
        if (config != null) {
            // Pushes the whole header map, then overwrites each credential only when the bundle
            // has a non-empty value, so earlier credentials survive a bundle that omits them.
            // secretKey is stored as the app key.
            config.setGlobalHeaders(mGlobalHeaders);

            if (!Utils.isEmptyBundleValue(params, "userToken")) {
                config.setUserToken(params.getString("userToken"));
            }
            if (!Utils.isEmptyBundleValue(params, "userId")) {
                config.setUserId(params.getString("userId"));
            }
            if (!Utils.isEmptyBundleValue(params, "accessToken")) {
                config.setAccessToken(params.getString("accessToken"));
            }
            if (!Utils.isEmptyBundleValue(params, "secretKey")) {
                config.setAppKey(params.getString("secretKey"));
            }
        }
    }
}
