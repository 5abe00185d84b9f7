/*
 * Builds and sends the JSON-bodied POST requests of the cloud-play client. Each endpoint method
 * resolves a resource path and passes it with a Bundle to sendGenericRequest. That method copies
 * the bundle, resolves the host from the static environment, fills request params, serializes them
 * into a JSON body and posts it with JSON headers. Signing helpers turn a parameter map into a
 * query string or JSON object carrying a timestamp "t" and an MD5 "sign" over the sorted, encoded
 * values. The static IRequest.mEnv is shared across calls and is set to SQC by whichever host
 * lookup first finds it null.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.utils.Utils;
import com.cylara.https.HttpHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header 中添加 "Content-Type" 等 JSON 相关字段，请求体为 JsonObject 数据格式
 */
public abstract class IRequestV2  extends IRequest {

    private static final String TAG = "IRequestV2";

    /**
     * Splits the comma-separated "rights" string into a JSON array of its parts, so "view,control"
     * becomes ["view","control"]. It returns null, not an empty array, when the key is missing or
     * empty.
     */
    private JSONArray getRights(Bundle bundle) {
        JSONArray jsonArray = null;
        String rightsStr = bundle.getString("rights");
        if (!TextUtils.isEmpty(rightsStr)) {
            jsonArray = new JSONArray();
            String[] arr = rightsStr.split(",");
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    jsonArray.put(arr[i]);
                }
            }
            Log.info(TAG, " rights array is " + jsonArray);
        }

        return jsonArray;
    }

    /**
     * Starts from buildHeader in ACCESS_TOKEN mode and adds the JSON content headers on top.
     * traceCode is copied from the bundle as is and is null when the bundle lacks it.
     */
    public Map<String, String> buildHeaderJson(Bundle bundle) {
        Map<String, String> headers = buildHeader(bundle, "ACCESS_TOKEN");
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Charset", "UTF-8");
        headers.put("traceCode", bundle.getString("traceCode"));
        return headers;
    }

    /**
     * Produces k1=v1&...&t=<millis>&sign=<digest>, where every value is URL-encoded and the
     * signature covers only the encoded values plus the timestamp, never the keys. For example,
     * {a="x y", b="2"} with t=123 gives the values x+y, 2 and 123, signed as "123&2&x+y", and a
     * query like "a=x+y&b=2&t=123&sign=..." whose pair order follows the map's iteration order.
     */
    public String buildParams(Map<String, String> params) {
        List<String> vs = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                if (v == null) {
                    v = "";
                }
                // An incoming sign entry is skipped, so it is neither signed itself nor sent
                // twice; the freshly computed sign is appended last.
                if (k.equals("sign")) {
                    continue;
                }

                // If encoding fails, the entry is left out of both the query and the signed
                // values, so the two stay consistent.
                try {
                    v = URLEncoder.encode(v, "UTF-8");
                    vs.add(v);
                    sb.append(k).append("=").append(v).append("&");
                } catch (Exception e) {
                    Log.error(k, e.toString());
                    e.printStackTrace();
                }
            }

        }
        // The timestamp is also signed, so the signature differs on every call even for identical
        // params. Adding it guarantees buildSignValueV2 never receives an empty list from here.
        String t = String.valueOf(System.currentTimeMillis());
        sb.append("t=").append(t).append("&");
        vs.add(t);
        t = buildSignValueV2(vs);
        // A failed digest yields an empty sign value rather than the text "null".
        if (t == null) {
            t = "";
        }
        sb.append("sign=").append(t);
        return sb.toString();
    }

    /**
     * Uses the same signing scheme as buildParams, but the encoded values, t and sign go into a
     * flat JSON object of strings instead of a query string.
     */
    public JSONObject buildParamsBodyJson(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        List<String> vs = new ArrayList<String>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                if (v == null) {
                    v = "";
                }
                if (k.equals("sign")) {
                    continue;
                }

                try {
                    v = URLEncoder.encode(v, "UTF-8");
                    vs.add(v);
                    jsonObject.putOpt(k, v);
                } catch (Exception e) {
                    Log.error(k, e.toString());
                    e.printStackTrace();
                }
            }

        }
        String t = String.valueOf(System.currentTimeMillis());
        jsonObject.putOpt("t", t);
        vs.add(t);
        t = buildSignValueV2(vs);
        if (t == null) {
            t = "";
        }
        jsonObject.putOpt("sign", t);
        Log.error(TAG, "======> buildParamsBody "+ jsonObject.toString());
        return jsonObject;
    }

    /**
     * Builds the same object as buildParamsBodyJson, with URL-encoded values and the t timestamp,
     * but adds no sign field; getSdkConfigInit uses it.
     */
    public JSONObject buildParamsBodyJsonNotSignValue(Map<String, String> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                if (v == null) {
                    v = "";
                }
                if (k.equals("sign")) {
                    continue;
                }

                try {
                    v = URLEncoder.encode(v, "UTF-8");
                    jsonObject.putOpt(k, v);
                } catch (Exception e) {
                    Log.error(k, e.toString());
                    e.printStackTrace();
                }
            }

        }
        String t = String.valueOf(System.currentTimeMillis());
        jsonObject.putOpt("t", t);
        Log.error(TAG, "======> buildParamsBodyJsonNotSignValue "+ jsonObject.toString());
        return jsonObject;
    }

    /**
     * 这里是按字符串排序
     */
    public String buildSignValueV2(List<String> params) {
        // String.compareTo orders by UTF-16 code unit, so digits sort before letters and "10"
        // sorts before "9". The caller's list is sorted in place.
        if (params.size() > 1) {
            Collections.sort(params, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
        }
        StringBuilder builder = new StringBuilder();
        // Element 0 is read unconditionally, so the list must not be empty; both signing callers
        // add the timestamp first. Values are joined with & and carry no keys.
        builder.append(params.get(0));
        for (int i = 1; i < params.size(); i++) {
            builder.append("&").append(params.get(i));
        }
        Log.info("BSV-2 ", builder.toString());
        MessageDigest messageDigest;
        String result = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the values built here are URL-encoded
            // text or digits, so they are plain ASCII.
            messageDigest.update(builder.toString().getBytes());
            // Tools.byteArrayToString turns the 16-byte digest into text. Any failure is logged
            // and leaves result null, which the callers replace with an empty string.
            result = Tools.byteArrayToString(messageDigest.digest());
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This and the other thin endpoint wrappers only pick an API path from resources and delegate
     * to sendGenericRequest, returning the raw response body.
     */
    public String captureScreenshot(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_capture_screenshot), bundle);
    }


    public String createShare(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_create_share), bundle);
    }

    public String finishShare(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_finish_share), bundle);
    }

    public String getAvailableDevices(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context,context.getResources().getString(R.string.api_get_available_devices),bundle);
    }
    /**
     * Returns the response unchanged, but throws AcsPlayerException carrying the whole response
     * when a "data" object is present and either its status is not 50 or its url is empty. An
     * empty response, or one without a data object, passes through unchecked.
     */
    public String getCaptureScreenshotUrl(Context context, Bundle bundle) throws AcsPlayerException, UnsupportedEncodingException, JSONException {
        Log.info(TAG, " do pollingGetCaptureScreenshotUrl getCaptureScreenshotUrl ");
        String reponse = sendGenericRequest(context, context.getResources()
                .getString(R.string.api_get_room_screenshot_url), bundle);
        if (!TextUtils.isEmpty(reponse)) {
            JSONObject jsonObject = new JSONObject(reponse);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {

                int status = data.optInt("status");
                String url = data.optString("url");

                if (status != 50 || TextUtils.isEmpty(url)) {
                    throw new AcsPlayerException(reponse);
                }
            }
        }
        return reponse;
    }


    public String getDevicesShareList(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_get_devices_sharing_list), bundle);
    }

    /**
     * Targets the host from getServerHostV2 with the given path; timeout is in milliseconds.
     */
    public HttpHelper.HttpRequest getHttpRequestV2(Context context, String url, int timeout) {
        return buildHttpRequest(context, getServerHostV2(context), url, timeout);
    }

    /**
     * Never throws: any failure, including network or JSON errors, is printed and "{}" is
     * returned, so callers can always parse the result.
     */
    public String getInstallBlackList(Context context, Bundle bundle) {
        try {
            return sendGenericRequest(context, context.getResources().getString(R.string.api_get_install_black_list), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public String getLogUploadObsUrl(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        Log.info(TAG, " do getLogUploadUrl ");
        return sendGenericRequest(context, context.getResources().getString(R.string.api_client_get_log_upload_url), bundle);
    }

    /**
     * Defaults to the reconnect token-check path.
     */
    public String getPlayerLicenseVerify(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return getPlayerLicenseVerify(context, context.getString(R.string.api_check_token_reconnect),bundle);
    }

    /**
     * Posts a signed JSON body with fkMemberId, pkg and token under a 5000 ms timeout and returns
     * only the response's "data" object as text. The member id is the bundle's memberId, falling
     * back to getMemId().
     */
    public String getPlayerLicenseVerify(Context context,String url, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        Log.info(TAG, "getPlayerLicenseVerify bundle keys " + bundle.keySet());
        String fkMemberId = bundle.getString("memberId",getMemId());
        HttpHelper.HttpRequest request = getHttpRequestV2(context, url, 5 * 1000);

        android.util.Log.i(TAG,"getPlayerLicenseVerify memberId " + fkMemberId);
        request.params.put("fkMemberId", fkMemberId);
        request.params.put("pkg", bundle.getString("pkgName"));
        request.params.put("token", bundle.getString("token"));
        request.body = buildParamsBodyJson(request.params).toString().getBytes("UTF-8");

        // Headers are built from the stored mBundle, not the bundle argument, so traceCode and
        // whatever buildHeader reads come from the instance's state.
        request.headers = buildHeaderJson(mBundle);
        // After serialization the values exist only in the JSON body.
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        // The response is checked by checkHttpResult before it is parsed.
        checkHttpResult(result);
        JSONObject jsob = new JSONObject(result.rspContent).optJSONObject("data");
        return jsob.toString();
    }

    /**
     * Sends tenantId, imei and mac in an unsigned JSON body that still carries t, and returns the
     * response's "data" object as text.
     */
    public String getSdkConfigInit(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        Log.info(TAG, "getSdkConfigInit bundle " + bundle.toString());
        String tenantId = bundle.getString("memberId",getMemId());
        HttpHelper.HttpRequest request = getHttpRequestV2(context, context.getResources().getString(R.string.api_client_sdk_config_init), 5 * 1000);

        request.params.put("tenantId", tenantId);
        // The device identifiers are best effort. If getImei throws, mac is skipped too, and the
        // request still goes out with tenantId alone.
        try {
            request.params.put("imei", Utils.getImei());
            request.params.put("mac", Utils.getMacAddress());
        }catch (Exception e){
            e.printStackTrace();
        }
        request.body = buildParamsBodyJsonNotSignValue(request.params).toString().getBytes("UTF-8");
        request.headers = buildHeaderJson(mBundle);
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);
        JSONObject jsob = new JSONObject(result.rspContent).optJSONObject("data");
        return jsob.toString();
    }

    /**
     * Resolves the host as the string resource named access_url_extra_service_<env> plus
     * getSCApplicationId(context); env "xyz", for example, looks up access_url_extra_service_xyz.
     * A null environment is first set to SQC in the shared static field. An empty env value or a
     * failed lookup leaves the SQC resource as the host.
     */
    public String getServerHostV2(Context context) {
        if(IRequest.mEnv == null){
            IRequest.mEnv = HttpConfig.CloudEnv.SQC;
        }
        String env = IRequest.mEnv.getValue();
        String host = context.getResources().getString(R.string.access_url_extra_service_sqc);
        try {
            int resId = Utils.getStringIdByName(context, "access_url_extra_service_" + (TextUtils.isEmpty(env) ? HttpConfig.CloudEnv.SQC.getValue() : env));
            host = context.getResources().getString(resId);
        }catch (Exception e){
            e.getMessage();
        }

        host = host + getSCApplicationId(context);
        Log.info(TAG, "getHost " + host);

        return host;
    }

    /**
     * Issues a GET rather than a POST, with only tenantId as a parameter, to a host built as in
     * sendGenericRequest. It returns the response's "data" value as text, or an empty string when
     * that value is absent.
     */
    public String getServiceAlertInfo(Context context, Bundle bundle) throws JSONException {
        if(IRequest.mEnv == null){
            IRequest.mEnv = HttpConfig.CloudEnv.SQC;
        }
        String env = IRequest.mEnv.getValue();
        Log.info(TAG, "getServiceAlertInfo Env " + env + ", mMemberId = "+getMemId());
        int resId = Utils.getStringIdByName(context, "access_url_extra_service_" + env);
        String hostPrefix = context.getResources().getString(resId);
        HttpHelper.HttpRequest request = buildHttpRequest(context,
                (TextUtils.isEmpty(hostPrefix) ? context.getResources().getString(R.string.access_url_extra_service_sqc) : hostPrefix) + getSCApplicationId(context), context.getString(R.string.api_get_alert_message), 5 * 1000);
        request.params.put("tenantId", getMemId());
        HttpHelper.HttpResult result = HttpHelper.get(request);
        checkHttpResult(result);
        JSONObject jsob = new JSONObject(result.rspContent);
        Object obj = jsob.opt("data");
        return obj != null ? obj.toString() : "";
    }

    public String getShareDevicesReconnect(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_share_devices_check_reconnect), bundle);
    }

    public String getShareList(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_get_sharing_list), bundle);
    }


    public String getSharingDevices(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_get_sharing_devices), bundle);
    }

    public String getShearedDevices(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources().getString(R.string.api_get_sheared_devices), bundle);
    }


    /**
     * Opens a stream on a shared device. It fills authFeature and devType only when they are
     * absent, and always overwrites serviceType: 30 when isUseRTSA() is true, otherwise 10.
     */
    public void openSharedDevice(Context context, Bundle bundle) throws AcsPlayerException, UnsupportedEncodingException, JSONException {
        if(!bundle.containsKey("authFeature")){
            // These defaults are written into the caller's bundle, so they persist after the call.
            bundle.putString("authFeature","cloudapp");
        }
        if(!bundle.containsKey("devType")){
            bundle.putString("devType","android-sdk");
        }
        if(RequestFactory.isUseRTSA())
            bundle.putInt("serviceType",30);
        else
            bundle.putInt("serviceType",10);
        String reponse = sendGenericRequest(context, context.getResources()
                .getString(R.string.api_sheared_device_openstream), bundle);
        JSONObject jsonObject = new JSONObject(reponse);
        JSONObject data = jsonObject.optJSONObject("data");
        // Unlike the other wrappers this returns nothing; the outcome is kept only through
        // assembleStreamBundle on the caller's bundle and the merge of that bundle into mBundle.
        assembleStreamBundle(bundle, jsonObject);
        mBundle.putAll(bundle);
    }


    /**
     * Overwrites any tenantId already in the caller's bundle with getMemId().
     */
    public String  reportObsLogRecord(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        bundle.putString("tenantId",getMemId());
        return sendGenericRequest(context, context.getResources().getString(R.string.api_client_report_obs_save_log_record), bundle);
    }

    /**
     * Recovery from a busy state reruns the full open flow, including the serviceType choice.
     */
    @Override
    public void restartAfterBusy(Context context, Bundle bundle) throws AcsPlayerException, UnsupportedEncodingException, JSONException {
        openSharedDevice(context, bundle);
    }

    /**
     * Rewrites the comma list in "rights" in place as JSON array text, so "a,b" becomes ["a","b"],
     * because sendGenericRequest parses that key as a JSON array.
     */
    public String roomRightGrant(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        JSONArray array = getRights(bundle);
        bundle.putString("rights", array.toString());
        return sendGenericRequest(context, context.getResources()
                .getString(R.string.api_room_right_grant), bundle);
    }

    public String roomRightRefresh(Context context, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        return sendGenericRequest(context, context.getResources()
                .getString(R.string.api_room_right_refresh), bundle);
    }

    /**
     * Central POST path: it works on a copy of the bundle, so removeExcessKeys and the token
     * handling leave the caller's bundle untouched. It then builds the URL, params, JSON body and
     * headers, posts with a 5000 ms timeout, and returns the raw response once checkHttpResult has
     * run.
     */
    public String sendGenericRequest(Context context, String reqApi, Bundle bundle) throws UnsupportedEncodingException, JSONException {
        final Bundle requestBundle = new Bundle(bundle);
        removeExcessKeys(requestBundle);
        if (Utils.checkUseAuthToken(requestBundle)) {
            // The entry accessToken is saved under originalAccessToken before getAuthToken runs,
            // so that value stays available in the request bundle.
            requestBundle.putString("originalAccessToken", requestBundle.getString("accessToken"));
            getAuthToken(context, requestBundle);
        }
        if(IRequest.mEnv == null){
            IRequest.mEnv = HttpConfig.CloudEnv.SQC;
        }
        String env = IRequest.mEnv.getValue();
        Log.info(TAG, "sendGenericRequest Env " + env + ", reqApi " + reqApi + ", bundle keys " + requestBundle.keySet());
        // Unlike getServerHostV2, no exception from this resource lookup is caught here; only an
        // empty resource string falls back to the SQC host.
        int resId = Utils.getStringIdByName(context, "access_url_extra_service_" + env);
        String hostPrefix = context.getResources().getString(resId);
        String apiHost = (TextUtils.isEmpty(hostPrefix) ?
                context.getResources().getString(R.string.access_url_extra_service_sqc)
                : hostPrefix) + getSCApplicationId(context);

        HttpHelper.HttpRequest request = buildHttpRequest(context,
                apiHost, reqApi, 5 * 1000);
        parseBundleRequestParams(requestBundle, request);
        JSONObject jsonObject = buildJsonParams(request.params, requestBundle.getString("secretKey"), requestBundle);
        String rights = requestBundle.getString("rights");
        // rights must be JSON array text, as roomRightGrant produces. It is stored as a real array
        // and replaces any rights key already in the object.
        if (!TextUtils.isEmpty(rights)) {
            JSONArray array = new JSONArray(rights);
            jsonObject.putOpt("rights", array);
        }
        request.body = jsonObject.toString().getBytes("UTF-8");
        Log.info(TAG, " body == " + jsonObject);

        request.headers = buildHeaderJson(requestBundle);
        // The params are cleared because their values are now in the body.
        request.params = null;
        HttpHelper.HttpResult result = HttpHelper.post(request);
        checkHttpResult(result);
        return result.rspContent;
    }
}
