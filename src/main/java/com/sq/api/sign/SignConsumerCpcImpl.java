/*
 * Signs a request by reading its body as JSON, building a normalized value string and sending the
 * result of HmacSHA256Util with identity headers. handleSign parses the body, where an empty body
 * counts as {}, inserts a t timestamp into an empty JSON object and rewrites the body.
 * buildSignHeaders then fills the headers and signs appTime, licence id, key and value string,
 * using one timestamp throughout. The key is the app key, except for URLs matched by
 * noNeedCheckTokenUrlList, which use the licence id. addHeader, spliceHttpParams,
 * onProvidePreSignText, onProvideEncryptSignText and getSignKey are the steps subclasses override.
 */
package com.sq.api.sign;

import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.core.ByteBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.util.LogUtil;
import com.sq.api.util.HmacSHA256Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费者签名
 */
public class SignConsumerCpcImpl implements ISignStrategy {

    /**
     * 不需要校验token的URL列表
     */
    public HashSet<String> noNeedCheckTokenUrlList = new HashSet<>();

    public SignConsumerCpcImpl() {
    }

    /**
     * The given set is stored, not copied, so later addNoNeedCheckTokenUrl calls also change the
     * caller's set.
     */
    public SignConsumerCpcImpl(HashSet<String> noNeedCheckTokenUrlList) {
        this.noNeedCheckTokenUrlList = noNeedCheckTokenUrlList;
    }

    /**
     * 生成签名请求头
     */
    private Map<String, String> buildSignHeaders(HttpRequest request, ApiConfig config, ApiSourceData data, Object jsonData, boolean isCheckToken, long assignTime) {
        String appLicenseId = config.getAppLicenseId();
        config.getAppKey();

        long time = assignTime;
        String appTime = time + "";

        Map<String, String> headers = new HashMap<>();
        //App 签名信息
        headers.put("APP_LICENSE_ID", appLicenseId);
        headers.put("APP_TIME", appTime);
        headers.put("USER_TOKEN", config.getUserToken());
        headers.put("OS", "android");
        headers.put("API_VERSION", config.getApiVersion());

        if (!TextUtils.isEmpty(config.getMobilePhoneUid())) {
            headers.put("MOBILE_PHONE_UID", config.getMobilePhoneUid());
        }

        // Subclass headers are added after the base ones, so they can replace them. No header
        // value is part of the signed text.
        addHeader(headers, config);

        String createStr = spliceHttpParams(jsonData);
        //加密key
        String signKey = getSignKey(request, config, data, isCheckToken);
        // Example: time 1000, licence id L, key K and value string 1&x%20y& give the pre-sign text
        // 1000LK1&x%20y&, which onProvideEncryptSignText then processes with K.
        String preEncodeText = onProvidePreSignText(request, config, new SignInfoEntity(appLicenseId, signKey, createStr, time));
        preEncodeText = onProvideEncryptSignText(signKey, preEncodeText);

        headers.put("SIGN", preEncodeText);
        return headers;
    }

    public void addHeader(Map<String, String> headers, ApiConfig apiConfig) {

    }

    /**
     * 获取 将http 请求参数，得到加密前的文本
     */
    public String spliceHttpParams(Object jsonData) {
        return ConsumerApiParamCpcUtil.getParameterValueSignString(jsonData);
    }

    /**
     * 获取加密前的文本
     */
    public String onProvidePreSignText(HttpRequest request, ApiConfig apiConfig, SignInfoEntity signInfoEntity) {
        // Joined with no separators. appTime comes first, so the long turns into its decimal
        // digits.
        return signInfoEntity.appTime + signInfoEntity.appLicenseId + signInfoEntity.signKey + signInfoEntity.paramsLinkStr;
    }

    /**
     * 对要加密的文本进行加密
     */
    public String onProvideEncryptSignText(String signKey, String text) {
        return HmacSHA256Util.hmacSHA256(signKey, text);
    }

    /**
     * 获取加密key
     */
    public String getSignKey(HttpRequest request, ApiConfig config, ApiSourceData data, boolean isCheckToken) {
        // Token-checked URLs use the app key. Exempt URLs, and any URL when the app key is empty,
        // use the licence id.
        String appKey;
        if (isCheckToken) {
            appKey = config.getAppKey();
        } else {
            appKey = config.getAppLicenseId();
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = config.getAppLicenseId();
        }
        return appKey;
    }

    @Override
    public void handleSign(HttpRequest request, ApiConfig config, ApiSourceData data) {
        String requestStr = request.getBody().byteString();
        if (TextUtils.isEmpty(requestStr)) {
            requestStr = "{}";
        }
        Object jsonData = null;
        try {
            //请求体不一定是json对象，也可能是json数组
            if (requestStr.trim().startsWith("[")) {
                jsonData = new JSONArray(requestStr);
            } else {
                jsonData = new JSONObject(requestStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // One timestamp feeds the t parameter, the APP_TIME header and the signed text, so the
        // three always agree.
        long assignTime = System.currentTimeMillis();
        //自动添加t参数用于防止sign fail
        boolean isSuccess = checkAddNotEmptyParams(jsonData, "" + assignTime);
        // The body is rewritten only when t was inserted. getBytes() uses the platform default
        // charset.
        if (isSuccess) {
            LogUtil.d("auto add t param for avoid sign fail");
            requestStr = jsonData.toString();
            request.setBody(new ByteBody(requestStr.getBytes()));
        }

        request.putHeaders(buildSignHeaders(request, config, data, jsonData, isNeedCheckToken(config, request.getUrl()), assignTime));
    }

    /**
     * 参数为空时加入t参数
     *
     * @param timestamp t参数的值
     */
    private static boolean checkAddNotEmptyParams(final Object o, String timestamp) {
        // Only an empty JSONObject or Map gets t. Arrays, non-empty objects and null are left
        // alone and return false. A failure from put is rethrown unchecked.
        if (o == null) {
            return false;
        } else {
            try {
                if (o instanceof JSONObject) {
                    if (((JSONObject) o).length() == 0) {
                        ((JSONObject) o).put("t", timestamp);
                        return true;
                    }
                } else if (o instanceof Map) {
                    if (((Map) o).isEmpty()) {
                        ((Map) o).put("t", timestamp);
                        return true;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return false;
        }
    }

    /**
     * 判断是否需要验证token
     */
    public boolean isNeedCheckToken(ApiConfig config, String url) {
        // An empty URL counts as exempt, so it is signed with the licence id.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Both sides get a trailing '/' and are compared by suffix, so URL /api/login matches
        // entry api/login. The match does not respect path segments, so entry login also matches a
        // URL ending in /xlogin.
        if (!url.endsWith("/")) {
            url += "/";
        }
        for (String noNeedCheckTokenUrl : noNeedCheckTokenUrlList) {
            if (TextUtils.isEmpty(noNeedCheckTokenUrl)) {
                continue;
            }
            if (!noNeedCheckTokenUrl.endsWith("/")) {
                noNeedCheckTokenUrl += "/";
            }
            if (url.endsWith(noNeedCheckTokenUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 不需要校验token的url
     */
    public void addNoNeedCheckTokenUrl(String noNeedCheckTokenUrl) {
        if (TextUtils.isEmpty(noNeedCheckTokenUrl)) {
            return;
        }
        noNeedCheckTokenUrlList.add(noNeedCheckTokenUrl);
    }

    /**
     * 不需要校验token的url
     */
    public void addNoNeedCheckTokenUrl(HashSet<String> noNeedCheckTokenUrlList) {
        // A null set adds nothing.
        if (noNeedCheckTokenUrlList == null) {
            noNeedCheckTokenUrlList = new HashSet<>();
        }
        this.noNeedCheckTokenUrlList.addAll(noNeedCheckTokenUrlList);
    }

    /**
     * Returns the live set, so changing it changes which URLs skip the token check.
     */
    public HashSet<String> getNoNeedCheckTokenUrlList() {
        return noNeedCheckTokenUrlList;
    }
}
