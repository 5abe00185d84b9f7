/*
 * Signs an outgoing request and encrypts its body, and can decrypt the "data" field of the
 * response. handleSign reads the request body as a JSON object or array and builds headers whose
 * SIGN is an HMAC-SHA256 over the APP_TIME header, license id, app key and a parameter string. It
 * then replaces the body with the AES-encrypted original text wrapped as {"params": ...}.
 * handleResponseSign runs only when auto-decrypt is on; it decrypts a string "data" value with the
 * same key and writes it back as JSON where it parses. mBodyEncryptKey is the one key shared by
 * both directions.
 */
package com.sq.api.sign;

import android.text.TextUtils;

import com.sq.api.ApiConfig;
import com.sq.api.core.Body;
import com.sq.api.core.ByteBody;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.util.LogUtil;
import com.sq.api.util.AesUtil;
import com.sq.api.util.HmacSHA256Util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignOpenApiSpeedShieldImpl implements ISignStrategy, IResponseSignStrategy{
    public String mBodyEncryptKey;
    public boolean mIsAutoDecryptBodyData;

    public SignOpenApiSpeedShieldImpl(String bodyEncryptKey, boolean isAutoDecryptBodyData) {
        this.mBodyEncryptKey = bodyEncryptKey;
        this.mIsAutoDecryptBodyData = isAutoDecryptBodyData;
    }

    /**
     * The order is fixed: APP_TIME header, license id, app key, parameter string. For example
     * "1000", "L", "K" and "a=1" give "1000LKa=1".
     */
    private String buildSignPlainText(ApiConfig apiConfig, String paramsStr, Map<String, String> paramsHeaders) {
        String appKey = apiConfig.getAppKey();
        // APP_TIME must already be in the map; buildSignHeaders puts it there before signing, so
        // the header and the signed time are the same value.
        String appTime = paramsHeaders.get("APP_TIME");
        return appTime + apiConfig.getAppLicenseId() + appKey + paramsStr;
    }

    public HashMap<String, String> buildSignHeaders(ApiConfig apiConfig, Object bodyObj) {
        long appTime = System.currentTimeMillis();
        HashMap<String, String> headersParams = new HashMap<>();
        headersParams.put("APP_LICENSE_ID", apiConfig.getAppLicenseId());
        headersParams.put("APP_TIME", appTime + "");
        headersParams.put("SERVER_TOKEN", apiConfig.getUserToken());
        String userToken = apiConfig.getUserToken();
        if (!TextUtils.isEmpty(userToken)) {
            headersParams.put("SERVER_TOKEN", userToken);
        }
        headersParams.put("OS", "android");
        headersParams.put("CHECK_VERSION", "1");
        // Signing comes after every other header is set, because buildSignPlainText reads APP_TIME
        // back from this same map.
        String sign = buildSignText(apiConfig, bodyObj, headersParams);
        headersParams.put("SIGN", sign);
        return headersParams;
    }

    public String buildSignText(ApiConfig apiConfig, Object bodyObj, Map<String, String> paramsHeaders) {

        String paramsStr = ConsumerApiParamCpcUtil.getParameterValueSignString(bodyObj);
        String plainText = buildSignPlainText(apiConfig, paramsStr, paramsHeaders);
        // The app key is both the HMAC key and part of the signed text.
        String sign = HmacSHA256Util.hmacSHA256(apiConfig.getAppKey(), plainText);
        return sign;
    }

    public ByteBody encryptBody(ApiConfig apiConfig, String bodyObjStr)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses AES/ECB/PKCS5Padding with mBodyEncryptKey, and the Base64 result becomes the single
        // "params" field of the new JSON body.
        String encryptedData = AesUtil.getAesImpl(AesUtil.AES_ECB_PKCS5Padding).encryptB64(bodyObjStr, mBodyEncryptKey);
        HashMap<String, String> paramsMap = new HashMap<>(1);
        paramsMap.put("params", encryptedData);
        String paramsBody = new JSONObject(paramsMap).toString();
        return new ByteBody(paramsBody.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handleSign(HttpRequest basicApi, ApiConfig apiConfig, ApiSourceData apiSourceData)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Body itemBody = basicApi.getBody();

        String bodyObjStr;
        Object bodyObj = null;
        // An empty body is signed and encrypted as "{}".
        bodyObjStr = itemBody.byteString();
        if (TextUtils.isEmpty(bodyObjStr)) {
            bodyObjStr = "{}";
        }
        try {
            // Leading whitespace is ignored when deciding between array and object. On a parse
            // error bodyObj stays null, and signing and encryption still go ahead.
            if (bodyObjStr.trim().startsWith("[")) {
                JSONArray jsonArray = new JSONArray(bodyObjStr);
                bodyObj = jsonArray;
            } else {
                JSONObject jsonObject = new JSONObject(bodyObjStr);
                bodyObj = jsonObject;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature is computed over the parsed plaintext before the body is replaced by its
        // encrypted form. Reversing these steps would sign the ciphertext wrapper instead.
        HashMap<String, String> paramsHeaders = buildSignHeaders(apiConfig, bodyObj);
        basicApi.putHeaders(paramsHeaders);

        ByteBody enBody = encryptBody(apiConfig, bodyObjStr);
        basicApi.setBody(enBody);
    }

    @Override
    public void handleResponseSign(HttpRequest basicApi, ApiConfig apiConfig, HttpResponse res) {
        // A null response, or auto-decrypt being off, leaves the response untouched.
        if (res == null) {
            return;
        }
        if (!mIsAutoDecryptBodyData) {
            return;
        }
        String body = res.getBodyByteString();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            LogUtil.d("response body is not json str, ignore");
        }
        // A non-JSON response body is left as it is.
        if (jsonObject == null) {
            return;
        }
        Object dataObject = jsonObject.opt("data");
        // Only a string "data" value is treated as ciphertext; objects, numbers or a missing field
        // skip the rewrite.
        if (dataObject instanceof String) {
            String decData = "";
            try {
                decData = AesUtil.getAesImpl(AesUtil.AES_ECB_PKCS5Padding).decryptB64((String) dataObject, mBodyEncryptKey);
                decData = decData.trim();
                Object decDataJson = null;
                // The decrypted text is parsed only when it is wrapped in braces or brackets;
                // otherwise, or if parsing fails, the plain decrypted string replaces "data".
                if (decData.startsWith("{") && decData.endsWith("}")) {
                    try {
                        decDataJson = new JSONObject(decData);
                    } catch (JSONException e) {
                        LogUtil.d("response data is not json str");
                    }
                } else if (decData.startsWith("[") && decData.endsWith("]")) {
                    try {
                        decDataJson = new JSONArray(decData);
                    } catch (JSONException e) {
                        LogUtil.d("response data is not json array str");
                    }
                }
                if (decDataJson != null) {
                    jsonObject.put("data", decDataJson);
                } else {
                    jsonObject.put("data", decData);
                }
            } catch (Exception e) {
                // When decryption fails, "data" keeps its ciphertext and code 400, subCode -101
                // and an errMsg are added, so callers see a failure in the body rather than an
                // exception.
                try {
                    jsonObject.put("code", 400);
                    jsonObject.put("subCode", -101);
                    jsonObject.put("errMsg", "decrypt data field fail");
                } catch (JSONException e1) {
                    e.printStackTrace();
                }
            }
            // The body is rewritten whenever "data" was a string, including the failure case
            // above.
            ByteBody enBody = new ByteBody(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            res.setBody(enBody);
        }
    }

}
