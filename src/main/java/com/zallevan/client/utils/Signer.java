/*
 * Builds MD5 request signatures and query strings. sign takes every non-null, trimmed value except
 * the one under "sign", optionally URL-encodes it, and adds a comma-joined list of the signed keys
 * ending in "signFields". It writes that list and the resulting hash back into the caller's map.
 * buildSignValue sorts those strings, joins them with "&", appends the secret and hashes the whole
 * with hashString. url then turns a map into a query string on a base URL. makeSignUrl chains the
 * three: a timestamp, then the signature, then the URL.
 */
package com.zallevan.client.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 生成签名
 */
public class Signer {

    /**
     * 默认的sign密钥
     */
    private static final String DEFAULT_SECRET = "YOUR_SIGN_SECRET";

    private static final String KEY_SIGN = "sign";
    /**
     * Key under which sign stores the comma-joined list of signed keys. The list itself ends with
     * this name.
     */
    private static final String KEY_SIGN_FIELDS = "signFields";
    private static final String KEY_MD5 = "MD5";
    private static final String KEY_T = "t";
    private static final String CHARSET_UTF_8 = "UTF-8";


    /**
     * Example: the list ["123", "t,signFields"] with secret S sorts to the same order, since '1' <
     * 't', and hashes "123&t,signFields&S". If hashString throws, the error is printed and null is
     * returned.
     */
    private static String buildSignValue(List<String> signArray, String secret) {
        if (signArray.size() > 1) {
            // Natural string order makes the joined value independent of the map's iteration order
            // of the values.
            Collections.sort(signArray, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });
        }

        StringBuilder buffer = new StringBuilder();
        if (!signArray.isEmpty()) {
            buffer.append(signArray.get(0));
        }

        for (int i = 1; i < signArray.size(); i++) {
            buffer.append("&").append(signArray.get(i));
        }

        // The secret is always appended, so an empty list hashes "&" followed by the secret.
        buffer.append("&").append(secret);
        String value = null;
        try {
            value = hashString(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The mask turns each signed byte into 0..255 before conversion. For example, byte -1 becomes
     * "ff" and byte 10 becomes "a", padded to "0a", so a 16-byte MD5 digest always yields 32
     * lowercase hex characters.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String hashString(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes the same
            // only on platforms that share that charset.
            messageDigest.update(input.getBytes());
            return bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sign puts both "signFields" and "sign" into the map before url runs, so the query carries t,
     * signFields and sign, unencoded. The comma in "t,signFields" is sent as is.
     */
    public static String makeSignUrl(String preUrl) {
        Map<String, String> signMap = new HashMap<>();
        signMap.put(KEY_T, String.valueOf(System.currentTimeMillis()));
        signMap.put(KEY_SIGN, Signer.sign(signMap, Signer.DEFAULT_SECRET));
        return Signer.url(preUrl, signMap, false);
    }

    /**
     * 获取签名方法
     * @param params    参数
     * @param secret    密钥
     */
    public static String sign(Map<String, String> params, String secret) {
        return sign(params, secret, false);
    }


    public static String url(String baseUrl, Map params) {
        return url(baseUrl, params, true);
    }

    public static String sign(Map<String, String> params, String secret, boolean needEncode) {
        List<String> signArray = new ArrayList<>();
        if (params != null && !params.isEmpty()) {
            StringBuilder signFields = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // An entry with a null value is skipped entirely: neither its key nor its value is
                // signed.
                if (value != null) {
                    value = value.trim();
                    // Skipping "sign" lets an already signed map be signed again. A "signFields"
                    // entry left by an earlier call is signed like any other value.
                    if (!key.equals(KEY_SIGN)) {
                        signFields.append(key).append(",");
                        try {
                            if (needEncode) {
                                value = URLEncoder.encode(value, CHARSET_UTF_8);
                            }
                            signArray.add(value);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            String fields = signFields.append(KEY_SIGN_FIELDS).toString();
            signArray.add(fields);
            // Writes into the caller's map, so the map must be mutable.
            params.put(KEY_SIGN_FIELDS, fields);
        }
        // A null or empty secret falls back to DEFAULT_SECRET.
        String signValue = buildSignValue(signArray, TextUtils.isEmpty(secret) ? DEFAULT_SECRET : secret);
        params.put(KEY_SIGN, signValue);
        return signValue;
    }


    public static String url(String baseUrl, Map<String, String> queryParams, boolean needEncode) {
        Set<Map.Entry<String, String>> entrySet = queryParams.entrySet();
        // An empty map returns baseUrl unchanged, with no "?" added.
        if (entrySet == null || entrySet.isEmpty()) {
            return baseUrl;
        }
        StringBuilder queryString = new StringBuilder(baseUrl);
        if (baseUrl.indexOf("?") == -1) {
            queryString.append("?");
        } else if (baseUrl.lastIndexOf("?") != baseUrl.length() - 1 && !baseUrl.endsWith("&")) {
            queryString.append("&");
        }

        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            // Entries with null values are skipped, so no "key=" is written for them.
            if (queryParams.get(key) != null) {
                try {
                    Object value = entry.getValue();
                    if (value == null) {
                        continue;
                    }
                    // Collections and arrays repeat the key. For example, tags = [a, b] writes
                    // "tags=a&tags=b&". This path is reachable through the raw-Map overload.
                    if (value instanceof Iterable) {
                        for (Object elemValue : (Iterable) value) {
                            queryString.append(key).append("="); //$NON-NLS-1$ //$NON-NLS-2$
                            if (needEncode) {
                                elemValue = URLEncoder.encode(String.valueOf(elemValue), CHARSET_UTF_8);
                            }
                            queryString.append(elemValue).append("");
                            queryString.append("&");
                        }
                    } else if (value.getClass().isArray()) {
                        for (Object elemValue : (Object[]) value) {
                            queryString.append(key).append("="); //$NON-NLS-1$ //$NON-NLS-2$
                            if (needEncode) {
                                elemValue = URLEncoder.encode(String.valueOf(elemValue), CHARSET_UTF_8);
                            }
                            queryString.append(elemValue).append("");
                            queryString.append("&");
                        }
                    } else {
                        queryString.append(key).append("="); //$NON-NLS-1$ //$NON-NLS-2$
                        if (needEncode) {
                            value = URLEncoder.encode(String.valueOf(value), CHARSET_UTF_8);
                        }
                        queryString.append(value).append("");
                        queryString.append("&");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!entrySet.isEmpty()) {
            // Drops the "&" left after the last pair.
            queryString.deleteCharAt(queryString.length() - 1);
        }
        return queryString.toString();
    }
}
