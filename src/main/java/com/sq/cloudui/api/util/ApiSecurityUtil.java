/*
 * Encrypts and decrypts the leaves of JSON trees with AES in a base64 text form, keyed by an app
 * key, and checks an HMAC-SHA256 signature on server responses. The tree methods recurse through
 * nested objects and arrays and replace values in place, so the returned object is the one passed
 * in. Encryption stops at the first failure by throwing, while decryption prints the error and
 * leaves that value as it was. The per-name variants touch only the listed top-level keys.
 */
package com.sq.cloudui.api.util;

import android.text.TextUtils;

import com.misafen.api.sign.SignParams;

import com.sq.api.core.util.LogUtil;
import com.sq.api.util.HmacSHA256Util;
import com.sq.cloudui.pub.AESUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议安全的相关处理工具类
 */
public class ApiSecurityUtil {
    /**
     * 对传入的json对象进行加密
     */
    public static Object encryptJSON(String appKey, Object obj) {
        // Only JSONObject and JSONArray are walked; any other value, including a plain string, is
        // returned unchanged.
        if (obj instanceof JSONObject) {
            return encryptJSONObject(appKey, (JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            return encryptJSONArray(appKey, (JSONArray) obj);
        }
        return obj;
    }

    /**
     * 对传值为JSONArray对象进行加密
     */
    public static JSONArray encryptJSONArray(String appKey, JSONArray arr) {
        // Every non-container element, numbers and booleans included, is read as text and replaced
        // by its encrypted string, so 5 comes back as the ciphertext of "5".
        for (int i = 0; i < arr.length(); i++) {
            Object objX = arr.opt(i);
            try {
                if (objX instanceof JSONArray) {
                    encryptJSONArray(appKey, (JSONArray) objX);
                } else if (objX instanceof JSONObject) {
                    encryptJSONObject(appKey, (JSONObject) objX);
                } else {
                    arr.put(i, encryptValueByApiKey(appKey, arr.optString(i)));
                }
            } catch (Exception e) {
                // A failure aborts the walk, so elements already processed stay encrypted while
                // later ones stay plain.
                throw new IllegalStateException(e);
            }
        }
        return arr;
    }

    /**
     * 对传值为JSONObject对象进行加密
     */
    public static JSONObject encryptJSONObject(String appKey, JSONObject obj) {
        // Same rules as the array walk: every non-container value is turned into text and
        // encrypted, and a failure throws IllegalStateException.
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = obj.opt(k);
            try {
                if (v instanceof JSONArray) {
                    encryptJSONArray(appKey, (JSONArray) v);
                } else if (v instanceof JSONObject) {
                    encryptJSONObject(appKey, (JSONObject) v);
                } else {
                    obj.putOpt(k, encryptValueByApiKey(appKey, obj.optString(k)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return obj;
    }

    /**
     * 对传入的json对象进行解码
     */
    public static Object decryptJSON(String appKey, Object obj) {
        if (obj instanceof JSONObject) {
            return decryptJSONObject(appKey, (JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            return decryptJSONArray(appKey, (JSONArray) obj);
        }
        return obj;
    }

    /**
     * 对传值为JSONArray对象进行解码
     */
    public static JSONArray decryptJSONArray(String appKey, JSONArray arr) {
        // Unlike encryption, only string elements are decrypted; numbers, booleans and nulls are
        // left as they are.
        for (int i = 0; i < arr.length(); i++) {
            Object objX = arr.opt(i);
            try {
                if (objX instanceof JSONArray) {
                    decryptJSONArray(appKey, (JSONArray) objX);
                } else if (objX instanceof JSONObject) {
                    decryptJSONObject(appKey, (JSONObject) objX);
                } else if (objX instanceof CharSequence) {
                    arr.put(i, decryptValueByApiKey(appKey, arr.optString(i)));
                }
            } catch (Exception e) {
                // The failure is printed and the loop moves on, leaving that element unchanged.
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * 对传值为JSONObject对象进行解码
     */
    public static JSONObject decryptJSONObject(String appKey, JSONObject obj) {
        // Mirrors decryptJSONArray for object members: string values are decrypted in place, other
        // leaves are kept, and failures are printed and skipped.
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            Object v = obj.opt(k);
            try {
                if (v instanceof JSONArray) {
                    decryptJSONArray(appKey, (JSONArray) v);
                } else if (v instanceof JSONObject) {
                    decryptJSONObject(appKey, (JSONObject) v);
                } else if (v instanceof CharSequence) {
                    obj.putOpt(k, decryptValueByApiKey(appKey, obj.optString(k)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 对数据中的某些参数进行加密
     *
     * @param appKey     对应的appKey
     * @param data       源数据
     * @param nameParams 需要进行加密的参数名
     */
    public static void encryptJsonValueByApiKey(String appKey, JSONObject data, String... nameParams) {
        if (null == data) {
            return;
        }
        for (String nameParam : nameParams) {
            String k = nameParam;
            String v = data.optString(k);
            // A missing key reads as an empty string and, like an empty value, is skipped; a
            // failure is logged and leaves the value unchanged.
            if (!TextUtils.isEmpty(v)) {
                try {
                    data.putOpt(k, encryptValueByApiKey(appKey, v));
                } catch (Exception e) {
                    LogUtil.e("encryptDataValueByApiKey", "encode fail@" + v);
                }
            }
        }
    }

    /**
     * 对数据中的某些参数进行解码
     *
     * @param appKey     对应的appKey
     * @param data       源数据
     * @param nameParams 需要进行解码的参数名
     */
    public static void decryptJsonValueByApiKey(String appKey, JSONObject data, String... nameParams) {
        if (null == data) {
            return;
        }
        for (String nameParam : nameParams) {
            String k = nameParam;
            String v = data.optString(k);
            // Same skipping and failure rules as encryptJsonValueByApiKey: absent or empty values
            // are left alone and decode failures are only logged.
            if (!TextUtils.isEmpty(v)) {
                try {
                    data.putOpt(k, decryptValueByApiKey(appKey, v));
                } catch (Exception e) {
                    LogUtil.e("decryptJsonValueByApiKey", "decode fail@" + v);
                }
            }
        }
    }

    /**
     * 对数据进行加密
     *
     * @param appKey 对应的appKey
     * @param oriStr 源数据
     */
    public static String encryptValueByApiKey(String appKey, String oriStr)
            throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Delegates to the default AESUtil implementation, which returns base64 text; its checked
        // exceptions reach the caller.
        return AESUtil.getDefaultImpl().encryptB64(oriStr, appKey);
    }

    /**
     * 对数据进行解码
     *
     * @param appKey 对应的appKey
     * @param oriStr 源数据
     */
    public static String decryptValueByApiKey(String appKey, String oriStr)
            throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        return AESUtil.getDefaultImpl().decryptB64(oriStr, appKey);
    }

    /**
     * @param appKey   约定的字符串
     * @param orignStr 服务器返回数据
     */
    public static boolean isSafeResponseData(String appKey, String orignStr) {
        // Parses the raw response, then compares its responseSign with an HMAC-SHA256 keyed by
        // appKey over traceId followed by the sign string built from data.
        try {
            JSONObject orignJson = new JSONObject(orignStr);
            String responseSign = orignJson.optString("responseSign");

            if (TextUtils.isEmpty(responseSign)) {
                // 允许为空
                return true;
            }

            String responseTraceId = orignJson.optString("traceId");
            String responseData = orignJson.optString("data");
            String waitToSign = SignParams.buildSignString(responseData);

            // Only the first 100 characters of the sign string are signed: for a 250-character
            // string, characters 0 to 99 are appended to traceId before hashing.
            if (waitToSign.length() > 100) {
                waitToSign = waitToSign.substring(0, 100);
            }
            String sign = HmacSHA256Util.hmacSHA256(appKey,
                    responseTraceId + waitToSign);

            if (responseSign.equals(sign)) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
