/*
 * Signs a request by adding headers whose SIGN value is an HMAC-SHA256 over the request's JSON
 * values. handleSign parses the body and adds a "t" timestamp when it is an empty object or map.
 * It then uses the URL to choose the sign key or the license id as the key. buildHeaders flattens
 * the params, builds the pre-sign text and signs it. Subclasses can change the extra headers, the
 * pre-sign text, the hash or the param string by overriding the hooks.
 */
package com.misafen.api.sign;

import android.text.TextUtils;

import com.misafen.api.ApiConfig;

import com.sq.api.core.util.LogUtil;
import com.sq.api.util.HmacSHA256Util;

import net.jalvovia.ByteArrayBody;
import net.jalvovia.HttpRequest2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSigner implements SignHandler {
    /**
     * URL endings whose requests sign with the license id instead of the sign key.
     */
    protected HashSet<String> noNeedCheckTokenUrlList = new HashSet<>();

    private Map buildHeaders(HttpRequest2 request, ApiConfig config, SignContext context, Object params, boolean needCheckToken, long timestamp) {
        String appLicenseId = config.getAppLicenseId();
        config.getSignKey();
        // One timestamp feeds APP_TIME, the signed text and any auto-added "t", so within a call
        // they always agree.
        String preSignData = "" + timestamp;
        Map<String, String> headers = new HashMap<>();
        headers.put("APP_LICENSE_ID", appLicenseId);
        headers.put("APP_TIME", preSignData);
        headers.put("USER_TOKEN", config.getUserToken());
        headers.put("OS", "android");
        headers.put("API_VERSION", config.getApiVersion());
        if (!TextUtils.isEmpty(config.getMobilePhoneUid())) {
            headers.put("MOBILE_PHONE_UID", config.getMobilePhoneUid());
        }

        // Subclass headers are added before SIGN is computed but are not part of the signed text.
        addHeader(headers, config);
        String signText = spliceHttpParams(params);
        String signKey = getSignKey(request, config, context, needCheckToken);
        String preSignText = onProvidePreSignText(request, config, new PreSignData(appLicenseId, signKey, signText, timestamp));
        String signedText = onProvideEncryptSignText(signKey, preSignText);
        headers.put("SIGN", signedText);

        return headers;
    }

    private static boolean addTimestampIfEmpty(Object p, String timestamp) {
            // Only an empty JSONObject or Map gains "t"; null, arrays and non-empty values stay
            // unchanged and return false.
            if (p == null) {
                return false;
            }
        try {
            if (p instanceof JSONObject) {
                if (((JSONObject) p).length() == 0) {
                    ((JSONObject) p).put("t", timestamp);
                    return true;
                }
            } else if (p instanceof Map){
                if (((Map) p).isEmpty()){
                    ((Map) p).put("t", timestamp);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addNoNeedCheckTokenUrl(HashSet<String> noNeedCheckTokenUrlList) {
        if (noNeedCheckTokenUrlList == null) {
            noNeedCheckTokenUrlList = new HashSet<>();
        }
        // A null set is treated as empty; entries are merged into the existing ones.
        this.noNeedCheckTokenUrlList.addAll(noNeedCheckTokenUrlList);
    }

    public HashSet<String> getNoNeedCheckTokenUrlList() {
        return noNeedCheckTokenUrlList;
    }

    public String getSignKey(HttpRequest2 request, ApiConfig config, SignContext context, boolean needCheckToken) {
        // For example, needCheckToken true with an empty sign key returns the license id, the same
        // key an exempt URL gets.
        String signKey = null;
        if (needCheckToken) {
            signKey = config.getSignKey();
        } else {
            signKey = config.getAppLicenseId();
        }

        if (TextUtils.isEmpty(signKey)) {
            signKey = config.getAppLicenseId();
        }

        return signKey;
    }

    @Override
    public void handleSign(HttpRequest2 request, ApiConfig config, SignContext context) {

        Object p = null;
        String jsonString = request.getBody().asString();
        // An empty body becomes "{}", so it parses and then gets the "t" field.
        if (TextUtils.isEmpty(jsonString)) {
            jsonString = "{}";
        }
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                String jsonStringTrim = jsonString.trim();
                if (jsonStringTrim.startsWith("[")) {
                    p = new JSONArray(jsonStringTrim);
                } else {
                    p = new JSONObject(jsonStringTrim);
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON leaves p null, so the signed param string is empty.
            e.printStackTrace();
        }

        long timestamp = System.currentTimeMillis();
        //check entity.t
        if (addTimestampIfEmpty(p, "" + timestamp)) {
            LogUtil.i("auto add t param for avoid sign fail");
            // The rewritten body carries the same "t" that gets signed: "{}" at time T becomes
            // {"t":"T"} with param string "T&".
            jsonString = p.toString();
            request.setBody(new ByteArrayBody(jsonString.getBytes()));
        }
        String url = request.getUrl();
        Map headerMap = buildHeaders(request, config, context, p, isNeedCheckToken(config, url), timestamp);
        request.addHeaders(headerMap);
    }

    public boolean isNeedCheckToken(ApiConfig config, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Both sides end in "/" before the plain suffix test, so entry "user/login" matches
        // ".../user/login" and ".../user/login/", and "login" also matches ".../relogin". An empty
        // URL counts as exempt.
        if (!url.endsWith("/")) {
            url += "/";
        }

        for (String noNeedCheckToken : noNeedCheckTokenUrlList) {
            if (TextUtils.isEmpty(noNeedCheckToken)) {
                continue;
            }

            if (!noNeedCheckToken.endsWith("/")) {
                noNeedCheckToken += "/";
            }

            if (url.endsWith(noNeedCheckToken)) {
                return false;
            }
        }

        return true;
    }

    protected void addHeader(Map<String, String> headerMap, ApiConfig apiConfig) {

    }

    public String onProvideEncryptSignText(String signKey, String preSignText) {
        return HmacSHA256Util.hmacSHA256(signKey, preSignText);
    }

    public String onProvidePreSignText(HttpRequest2 request, ApiConfig config, PreSignData preSignData) {
        // No separators: timestamp 5, license "L", key "K" and params "a&" give "5LKa&".
        return preSignData.timestamp + preSignData.appLicenseId + preSignData.signKey + preSignData.httpParams;
    }

    public String spliceHttpParams(Object p) {
        return SignParams.buildSignString(p);
    }

    public void addNoNeedCheckTokenUrl(String loginUri) {
        if (TextUtils.isEmpty(loginUri)) {
            return;
        }
        noNeedCheckTokenUrlList.add(loginUri);
    }
}
