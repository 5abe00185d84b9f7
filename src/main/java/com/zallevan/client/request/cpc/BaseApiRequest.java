package com.zallevan.client.request.cpc;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.ApiErrorCode;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.api.ApiConfig;
import com.sq.api.ApiConfigManager;
import com.sq.api.HttpApiRequest;
import com.sq.api.HttpApiUtil;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.util.BundleUtil;
import com.sq.api.util.UrlUtil;
import com.sq.sdk.cloudgame.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of the CPC API requests: the common headers, signed JSON posts on the ApiConfig named by
 * getApiConfigId(), and the checks of the answers.
 */
public abstract class BaseApiRequest implements IApiRequest {
    public static String TAG = "BaseApiRequest";
    /**
     * Paths that are signed with the licence id instead of the user's key.
     */
    public static final HashSet<String> API_NO_NEED_TOKENS = new HashSet<>();

    protected String mHost;
    protected HttpConfig.CloudEnv mEnv;
    protected String mProjectId;
    protected Map<String, String> mGlobalHeaders = new HashMap<>();

    public abstract String getApiConfigId();

    /**
     * Headers of every request: trace ids, device and SDK facts and the grey release tag.
     */
    public void setCommonHeaderParams(Bundle params) {
        String traceId = params == null ? null : params.getString("traceId");
        mGlobalHeaders = HttpGreyRolloutCtrl.setRequestGreyRollout(new HashMap<String, String>(),
                TextUtils.isEmpty(traceId) ? UUID.randomUUID().toString() : traceId);
    }

    /**
     * The launch bundle names the phone userPhoneId and the session token; the API reads
     * userDeviceId and roomSession.
     */
    public void convertCommonParams(Bundle params) {
        if (Utils.isEmptyBundleValue(params, "userDeviceId") && !Utils.isEmptyBundleValue(params, "userPhoneId")) {
            params.putString("userDeviceId", params.getString("userPhoneId"));
        }
        if (Utils.isEmptyBundleValue(params, "roomSession") && !Utils.isEmptyBundleValue(params, "token")) {
            params.putString("roomSession", params.getString("token"));
        }
    }

    public void remoteUnlessParams(Bundle bundle) {
        RequestFactory.getPlayerRequest().removeExcessKeys(bundle);
    }

    /**
     * Posts the bundle as JSON and waits for the answer; null without a config.
     */
    public HttpResponse apiPostJson(String path, Bundle bundle) throws ForceCloseException {
        HttpResponse response = new HttpApiRequest.Builder()
                .setUrl(path)
                .setJson(BundleUtil.toJSONObject(bundle).toString())
                .build()
                .execute(ApiConfigManager.getInstance().getConfig(getApiConfigId()));
        if (response != null) {
            HttpGreyRolloutCtrl.setResponseGreyRollout(response.getHeaders());
        }
        return response;
    }

    /**
     * Posts the bundle as JSON in the background; the answer goes to the listener.
     */
    public Boolean syncApiPost(String path, Bundle bundle, OnHttpRequestListener listener) {
        HttpApiUtil.postJson(ApiConfigManager.getInstance().getConfig(getApiConfigId()), path,
                BundleUtil.toJSONObject(bundle).toString(), listener);
        return true;
    }

    /**
     * With a listener the answer goes to it and "" comes back; without one the body comes back.
     */
    public String actionApiHttpRequest(Bundle bundle, OnHttpRequestListener listener, String path) throws ForceCloseException {
        if (listener != null) {
            syncApiPost(path, bundle, listener);
            return "";
        }
        HttpResponse response = apiPostJson(path, bundle);
        return response == null ? null : response.getBodyByteString();
    }

    /**
     * A plain GET of a file under the API's base address.
     */
    public String httpDownloadStringFile(String path) {
        try {
            ApiConfig config = ApiConfigManager.getInstance().getConfig(getApiConfigId());
            return IRequest.downloadStringFile(UrlUtil.joinUrl(config == null ? mHost : config.getBaseUrl(), path));
        } catch (IOException e) {
            Log.error(TAG, "httpDownloadStringFile " + path + " " + e.getMessage());
            return "";
        }
    }

    public boolean checkBoolDataResult(String body) {
        try {
            return new JSONObject(body).optBoolean("data", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fails with a ForceCloseException when the session cannot go on: no answer, HTTP 401 or
     * another status than 200, an empty body, a refused token (code "-401") or one of the server's
     * error codes (ApiErrorCode, e.g. 1202 maintenance). Other codes are left to the caller.
     */
    public static void checkRespStartStreamingResult(HttpResponse response) throws ForceCloseException {
        if (response == null || response.getStatusCode() == -1) {
            throw new ForceCloseException(5021100, Utils.escapeString(String.valueOf(5021100), AppContext.get().getString(R.string.streamsdk_ui_connect_fail)));
        }
        int status = response.getStatusCode();
        if (status == 401) {
            throw new ForceCloseException(5021002, Utils.escapeString(String.valueOf(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_SERVER_INVALID_TOKEN), AppContext.get().getString(R.string.streamsdk_dialog_invalid_token_401)));
        }
        if (status != 200) {
            String error = status == 503 ? AppContext.get().getString(R.string.streamsdk_ui_connect_limiting)
                    : AppContext.get().getString(R.string.streamsdk_ui_connect_error) + "\n" + AppContext.get().getString(R.string.streamsdk_ui_append_status_code) + status;
            throw new ForceCloseException(5021101, Utils.escapeString(String.valueOf(5021101), error), String.valueOf(status));
        }
        String body = response.getBodyByteString();
        if (TextUtils.isEmpty(body)) {
            throw new ForceCloseException(5021102, AppContext.get().getString(R.string.streamsdk_dialog_empty_content));
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            throw new ForceCloseException(5021102, AppContext.get().getString(R.string.streamsdk_dialog_empty_content), "", body);
        }
        String code = json.optString("code");
        if ("-401".equals(code)) {
            throw new ForceCloseException(CloudAppClientInternal.TelriBexInnerConst.CLOUD_APP_INN_SERVER_INVALID_TOKEN, json.optString("message"), code, body);
        }
        if (ApiErrorCode.checkIsServerApiErrCode(json.optInt("code", 1))) {
            throw new ForceCloseException(5021102, Utils.escapeString(code, json.optString("message") + "\n"
                    + AppContext.get().getString(R.string.streamsdk_ui_append_status_code) + code, true), code, body);
        }
    }
}
