/*
 * Builds the parameter map for WebSocket authentication. It fills in a missing device id and
 * token, collects the non-empty fields and a timestamp, signs a copy with Crypto.md5BuildSignValue
 * keyed by the token plus mEnSk, stores the signature under "keyset", and then replaces every
 * non-empty value, the signature included, with its AES encryption under mEnSk.
 */
package com.zallevan.client.launch;

import android.text.TextUtils;

import com.zallevan.client.utils.SpUtils;
import com.cylara.utils.Crypto;
import com.cylara.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class WsHelper {

    // placeholder key bytes
    private static final byte[] SK = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00};

    /**
     * Computed once at class load from SK, and used both in the sign key and as the AES key.
     */
    private static String mEnSk = Tools.testString(SK);

    /**
     * When set, userPhoneId is left out of the parameters, and therefore out of the signature.
     */
    private static boolean mIsWsAuthOnlyDeviceId=false;

    public static void setWsAuthOnlyDeviceId(boolean isWsAuthOnlyDeviceId){
        mIsWsAuthOnlyDeviceId=isWsAuthOnlyDeviceId;
    }

    public static Map buildWsParams(String userId, String token, String deviceId, String userPhoneId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SpUtils.getBoxId(userPhoneId);
        }
        // A missing token is replaced, so "token" is always present and the sign key always starts
        // with a non-empty token.
        if (TextUtils.isEmpty(token)) {
            token = "YOUR_DEFAULT_TOKEN";
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        }
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(userPhoneId)) {
            if(!mIsWsAuthOnlyDeviceId) {
                params.put("userPhoneId", userPhoneId);
            }
        }
        params.put("timestamp", System.currentTimeMillis()+ "");

        com.cylara.utils.Log.info("WsHelper", "buildWsParams userId:" + userId + " deviceId:" + deviceId + " userPhoneId:" + userPhoneId);

        //sign
        String signKey = token + mEnSk;
        // The signature is computed over the plain values before "keyset" is added, so the
        // signature does not cover itself.
        String sign = Crypto.md5BuildSignValue(new HashMap<>(params), signKey, false, false);
        params.put("keyset", sign);

        // encrypt every non-empty value
        for (Map.Entry<String, String> entry :
                params.entrySet()) {
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                params.put(entry.getKey(), Crypto.aesEncrypt(mEnSk, value));
            }
        }
        return params;
    }

}
