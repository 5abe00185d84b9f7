/*
 * Sends the open-API requests declared in IOpenApiReq through the shared HTTP layer, all under the
 * config id "openapi". init builds an ApiConfig from the cached top domain, or the constructor
 * host, and registers it. setCommonHeaderParams rebuilds that config on demand and pushes the
 * global headers into it, while setCommonHeaderSignKey writes the bundle's secretKey into the same
 * config as its app key. Each request method applies one of these two header setups and may narrow
 * the bundle to the fields its endpoint needs. With a listener it hands off to syncApiPost and
 * returns ""; without one it posts synchronously and returns the body text.
 */
package com.zallevan.client.request.cpc.openapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.DomainNameCache;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.BaseApiRequest;
import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.sign.SignOpenApiCpcImpl;

import org.json.JSONObject;

public class OpenApiReqImpl extends BaseApiRequest implements IOpenApiReq {


    /**
     * Only stores the values; no ApiConfig exists until init runs or setCommonHeaderParams
     * triggers it. Until then setCommonHeaderSignKey finds no config and silently skips setting
     * the app key.
     */
    public OpenApiReqImpl(String host, HttpConfig.CloudEnv env, String projectId) {
        TAG = this.getClass().getSimpleName();
        mHost = host;
        mEnv = env;
        mProjectId = projectId;
    }


    //解析response 返回的client token
    public static String parseClientTempToken(HttpResponse response) {
        // Returns "" in every failure case: a null response, an empty body, a missing code, a code
        // other than 1, or missing data. A JSON error also yields "", including an absent
        // clientToken or clientSecretKey, because getString throws and the catch below falls
        // through. Example: a body of {"code":1,"data":{"clientToken":"a","clientSecretKey":"b"}}
        // yields {"accessToken":"a","secretKey":"b"}.
        try {
            if (response != null) {
                String bodyStr = response.getBodyByteString();
                if (!TextUtils.isEmpty(bodyStr)){
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    //成功：{"code":1,"data":{"clientToken":"...","clientSecretKey":"..."}}
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {//code == 1 请求成功
                            if (jsonObject.has("data")) {//返回data
                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                // Builds a new object so that the server's field names become
                                // accessToken and secretKey in the returned string.
                                JSONObject json = new JSONObject();
                                json.put("accessToken", jsonObject_data.getString("clientToken"));
                                json.put("secretKey", jsonObject_data.getString("clientSecretKey"));
                                String cloudToken = json.toString();
                                Log.info(TAG, " parse new cak successfully");
                                return cloudToken;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and control reaches the final return "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Does nothing when params is null, when secretKey is absent or empty, or when the "openapi"
     * config is not registered yet. Otherwise the key is set on the shared config object, so it
     * stays in effect for later requests that use this config.
     */
    private void setCommonHeaderSignKey(Bundle params) {
        if (null != params) {
            String secretKey = params.getString("secretKey", "");
            if (!TextUtils.isEmpty(secretKey)) {
                ApiConfig config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
                if (config != null) {
                    config.setAppKey(secretKey);
                }
            }
        }
    }

    @Override
    public synchronized void init(boolean enableLog) {
        // A non-empty cached top domain replaces mHost for good, so a later init keeps that host
        // even if the cache is empty by then.
        String topDomainName = DomainNameCache.getInstance().getLocalAvailableTopDomain();
        if (!TextUtils.isEmpty(topDomainName)) {
            mHost = topDomainName;
        }
        Log.info(TAG, "init topDomainName:" + topDomainName + ", mHost " + mHost);

        // Rebuilt from the current HttpConfig values on every call. The base URL is the host plus
        // "/mo/"; for example, host "h" gives "h/mo/".
        ApiConfig config = new ApiConfig.Builder(getApiConfigId())
                .setHost(mHost)
                .setBaseUrl(mHost + "/mo/")
                .setAppLicenseId(HttpConfig.getAID())
                .setApiVersion(HttpConfig.getApiVersion())
                .setUserToken(HttpConfig.getToken())
                .setMobilePhoneUid(HttpConfig.getMobilePhoneUid())
                .setSignStrategy(new SignOpenApiCpcImpl())
                .build();
        ApiConfigManager.getInstance().setConfig(config);
    }

    /**
     * 获取 SDKInit
     */
    @Override
    public String requestApiSdkInitConfig(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        // The SDK init, hot-fix, install-report and worker-domain requests use
        // setCommonHeaderParams, whose lazy init guarantees a config exists. The device, token,
        // user-id and registration requests use only setCommonHeaderSignKey.
        setCommonHeaderParams(params);
        // With a listener the method returns "" at once, ignoring syncApiPost's result. Without
        // one it posts synchronously and returns the body, or null when there is no response.
        if (callback != null) {
            syncApiPost(API_REQ_SDK_INIT_CONFIG, params, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_SDK_INIT_CONFIG, params);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestApiSdkHotFixVersionInfo(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderParams(params);
        if (callback != null) {
            syncApiPost(API_REQ_SDK_HOT_FIX_VERSION_INFO, params, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_SDK_HOT_FIX_VERSION_INFO, params);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestApiDestributeDevice(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        // The full params bundle is posted, so a secretKey entry in it is sent in the body as well
        // as set as the signing key.
        setCommonHeaderSignKey(params);
        if (callback != null) {
            syncApiPost(API_REQ_DISTRIBUTE_DEVICE, params, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_DISTRIBUTE_DEVICE, params);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestApiDeviceRecycle(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        // A fresh bundle is built so that only the two ids go to the server and nothing else from
        // params is posted.
        Bundle msg = new Bundle();
        msg.putString("userDeviceId", params.getString("userDeviceId"));
        msg.putString("userId", params.getString("userId"));
        if (callback != null) {
            syncApiPost(API_REQ_DEVICE_RECOVERY, msg, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_DEVICE_RECOVERY, msg);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    /**
     * pageSize 分页参数，固定为 50
     */
    @Override
    public String requestApiReqGetDeviceList(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        Bundle msg = new Bundle();
        msg.putString("userId", params.getString("userId"));
        msg.putInt("pageSize", 50);

        if (callback != null) {
            syncApiPost(API_REQ_GET_DEVICE_LIST, msg, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_GET_DEVICE_LIST, msg);
        if (response != null) {
            return response.getBodyByteString();
        }
        // Returns "" instead of null here, so a missing response looks the same as an empty body.
        return "";
    }

    @Override
    public String requestGetClientToken(Bundle params) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        Bundle msg = new Bundle();
        msg.putString("userId", params.getString("userId"));
        // There is no listener path: the call always blocks and returns the parsed credential
        // string, or "" on any failure.
        HttpResponse response = apiPostJson(API_REQ_GET_CLIENT_TOKEN, msg);
        return parseClientTempToken(response);
    }

    /**
     * 获取 CS 设备临时 token，结果通过回调返回
     */
    @Override
    public Boolean requestGetClientTokenSync(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        Bundle msg = new Bundle();
        msg.putString("userId", params.getString("userId"));
        // Returns syncApiPost's Boolean directly. The response reaches the listener unparsed,
        // unlike requestGetClientToken, which runs parseClientTempToken.
        return syncApiPost(API_REQ_GET_CLIENT_TOKEN, msg, callback);
    }

    @Override
    public String requestGetUserIdByPhoneNumber(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        Bundle bundle = new Bundle();
        // An absent phone number becomes "" and an absent region becomes "cn-hangzhou", so both
        // keys are always present in the request.
        bundle.putString("phoneNumber", params.getString("phoneNumber", ""));
        bundle.putString("regionCode", params.getString("regionCode", "cn-hangzhou"));
        if (callback != null) {
            syncApiPost(API_REQ_GET_USER_ID_BY_PHONE_NUMBER, bundle, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_GET_USER_ID_BY_PHONE_NUMBER, bundle);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestReportSdkInstallFixResult(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderParams(params);
        if (callback != null) {
            syncApiPost(API_REQ_REPORT_SDK_INSTALL_FIX_RESULT, params, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_REPORT_SDK_INSTALL_FIX_RESULT, params);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestApiUserRegistration(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderSignKey(params);
        if (callback != null) {
            syncApiPost(API_REQ_USER_REGISTRATION, params, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_USER_REGISTRATION, params);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public String requestGetUserWorkerDomainName(Bundle params, OnHttpRequestListener callback) throws ForceCloseException {
        setCommonHeaderParams(params);
        Bundle bundle = new Bundle();
        // Uses the common headers, not the sign key, and sends only userId, which defaults to "".
        bundle.putString("userId", params.getString("userId", ""));
        if (callback != null) {
            syncApiPost(API_REQ_GET_USER_WORKER_DOMAINNAME, bundle, callback);
            return "";
        }
        HttpResponse response = apiPostJson(API_REQ_GET_USER_WORKER_DOMAINNAME, bundle);
        if (response != null) {
            return response.getBodyByteString();
        }
        return null;
    }

    @Override
    public void setCommonHeaderParams(Bundle params) {
        // The base class fills mGlobalHeaders first. CLIENT_TOKEN is put afterwards, so it
        // replaces any value the base set under that key.
        super.setCommonHeaderParams(params);
        mGlobalHeaders.put("CLIENT_TOKEN", "YOUR_CLIENT_TOKEN");
        ApiConfig config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
        // When no config is registered yet, init builds one and the lookup is repeated. If it is
        // still null, the headers are not applied, but the caller goes on to post anyway.
        if (null == config) {
            Log.info(TAG, "apiConfig is null");
            init(HttpConfig.isEnableLog());
            config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
        }
        if (null != config) {
            config.setGlobalHeaders(mGlobalHeaders);
        }
    }

    @Override
    public String getApiConfigId() {
        // Init, both header setters and the post helpers all find their ApiConfig in
        // ApiConfigManager by this id, so changing it changes which config all of them use.
        return "openapi";
    }
}
