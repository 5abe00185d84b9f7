/*
 * Signs an app request by rebuilding its body as a flat JSON object with a t timestamp and an
 * MD5-based sign field, then adding token, device, user and JSON content headers. handleSign takes
 * params, Bundle and secret key from ClientApiSourceData, or parses them from the existing body.
 * It passes them to buildJsonParams, which calls buildSignValue, then sets the new body and
 * buildHeaderJson's headers. The Bundle supplies accessToken, userPhoneId, userId, traceCode,
 * secretKey and rights across these steps.
 */
package com.sq.api.sign;

import android.os.Bundle;
import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.core.ByteBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.util.LogUtil;
import com.sq.api.util.BundleUtil;
import com.cylara.utils.AppContext;
import com.sq.api.util.DeviceUtil;
import com.sq.api.util.JSONObjectUtil;
import com.zallevan.client.utils.Signer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App 签名工具类
 */
public class SignClientApiImpl implements ISignStrategy {

    private static final String TAG = "SignClientApiImpl";

    /**
     * tokenKey names the header that carries the bundle's accessToken, sent as an empty string
     * when absent. userId falls back to the config only when the bundle lacks it, and USER_ID is
     * left out when the result is empty. phone_id falls back to the device id.
     */
    public Map<String, String> buildHeader(ApiConfig config, Bundle bundle, String tokenKey) {
        Map<String, String> header = new HashMap<>();
        header.put(tokenKey, bundle.getString("accessToken", ""));
        String userPhoneId = bundle.getString("userPhoneId", "");
        String userId = bundle.getString("userId", config.getUserId());
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = DeviceUtil.getDeviceId(AppContext.get());
        }
        header.put("phone_id", userPhoneId);
        if (!TextUtils.isEmpty(userId)) {
            header.put("USER_ID", userId);
        }
        // Uses the configured OS name, or "android" when none is set.
        header.put("os", TextUtils.isEmpty(config.getOsName()) ? "Android".toLowerCase(Locale.ROOT) : config.getOsName());
        header.put("traceCode", bundle.getString("traceCode"));
        return header;
    }

    public Map<String, String> buildHeaderJson(ApiConfig config, Bundle bundle) {
        Map<String, String> header = buildHeader(config, bundle, "ACCESS_TOKEN");
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json");
        header.put("Charset", "UTF-8");
        header.put("traceCode", bundle.getString("traceCode"));
        return header;
    }

    /**
     * Every value except a "sign" entry is copied into the body as a string, with null becoming
     * "", so numbers and nested objects lose their JSON types. The URL-encoded form goes into the
     * signed list.
     */
    public JSONObject buildJsonParams(ApiConfig config, Map<String, Object> dataMap, String secretKey, Bundle bundle) throws JSONException {
        List<String> signParams = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        if (dataMap != null && !dataMap.isEmpty()) {
            //获取要加密的字符串
            for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue() != null ? entry.getValue() + "" : "";
                if (!key.equals("sign")) {
                    try {
                        signParams.add(URLEncoder.encode(val, "UTF-8"));
                        jsonObject.putOpt(key, val);
                    } catch (Exception e) {
                        LogUtil.error(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        // t goes into both the body and the signed list, which guarantees buildSignValue at least
        // one element to read.
        String t = String.valueOf(System.currentTimeMillis());
        jsonObject.putOpt("t", t);
        signParams.add(t + "");
        String signVal = buildSignValue(config, signParams, secretKey, bundle);
        jsonObject.putOpt("sign", signVal != null ? signVal : "");
        return jsonObject;
    }

    /**
     * Example: values ["2","x+y","1000"] sort to ["1000","2","x+y"], and with userId U,
     * userPhoneId P and key K the MD5 input is "1000&2&x+y&U&P&K". userId and userPhoneId come
     * straight from the bundle, without buildHeader's fallbacks, and a missing one is appended as
     * "null".
     */
    public String buildSignValue(ApiConfig config, List<String> signParams, String secretKey, Bundle bundle) {
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = bundle.getString("secretKey");
        }
        //排序
        if (signParams.size() > 1) {
            Collections.sort(signParams, new Comparator<String>() {
                @Override
                public int compare(String v1, String v2) {
                    return v1.compareTo(v2);
                }
            });
        }
        StringBuilder combinedTypeParam = new StringBuilder();
        combinedTypeParam.append(signParams.get(0));
        //拼接未加密的签名字符串
        for (int i = 1; i < signParams.size(); i++) {
            combinedTypeParam.append("&");
            combinedTypeParam.append(signParams.get(i));
        }
        StringBuilder combinedType = combinedTypeParam.append("&").append(bundle.getString("userId")).append("&")
                .append(bundle.getString("userPhoneId")).append("&").append(secretKey);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android. On failure
            // null is returned and the caller writes an empty sign.
            md5.update(combinedType.toString().getBytes());
            return Signer.bytesToHexString(md5.digest());
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleSign(HttpRequest request, ApiConfig config, ApiSourceData data) throws JSONException {
        Map<String, Object> params = null;
        Bundle bundle = null;
        String secretKey = null;
        // Source data of another type stops signing and leaves the request unchanged. A null one
        // is treated like missing params.
        if (data instanceof ClientApiSourceData) {
            ClientApiSourceData clientData = (ClientApiSourceData) data;
            params = clientData.getParams();
            bundle = clientData.getBundle();
            secretKey = clientData.getSecretKey();
        } else if (data != null) {
            LogUtil.w(TAG, "client api sign' source data class not match! " + data);
            return;
        }
        // Without params, the current body is parsed and used for both params and bundle. If
        // parsing fails, a missing bundle becomes an empty one and the new body carries only t and
        // sign.
        if (params == null) {
            try {
                JSONObject jsonObject = new JSONObject(request.getBodyByteString());
                params = JSONObjectUtil.toMap(jsonObject);
                bundle = BundleUtil.fromJsonObject(jsonObject);
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                if (bundle == null) {
                    bundle = new Bundle();
                }
            }
        }

        JSONObject jsonObject = this.buildJsonParams(config, params, secretKey, bundle);
        // rights is added after the signature is computed, so it is sent but not signed. A
        // malformed value throws JSONException out of handleSign.
        String rightsStr = bundle.getString("rights");
        if (!TextUtils.isEmpty(rightsStr)) {
            jsonObject.putOpt("rights", new JSONArray(rightsStr));
        }

        request.setBody(new ByteBody(jsonObject.toString().getBytes(StandardCharsets.UTF_8)));
        request.putHeaders(buildHeaderJson(config, bundle));
    }
}
