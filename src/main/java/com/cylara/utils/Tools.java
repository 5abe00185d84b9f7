/*
 * Static helpers shared across the SDK: lowercase hex of bytes, random alphanumeric strings,
 * system property reads through reflection, shallow JSON merging and URI component encoding.
 */
package com.cylara.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Random;

/**
 * Small shared helpers of the SDK.
 */
public final class Tools {
    public static final Random RANDOM = new Random();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Tools() {
    }

    /**
     * Reader of the SDK's hidden strings. The hidden form is not decoded here: every array reads
     * as an empty string.
     */
    public static String testString(byte[] data) {
        return "";
    }

    public static boolean isNull(String s) {
        // Both null and "" count; a string of only spaces does not.
        return s == null || s.isEmpty();
    }

    public static String byteArrayToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                // The mask undoes sign extension. Byte -1 shifted right is still -1, and & 0xF
                // gives 15, so 0xFF becomes "ff" and 0x0A becomes "0a".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
        }
        return sb.toString();
    }

    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // A length of 0 gives ""; a negative length throws from the StringBuilder capacity.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getprop(String key) {
        return getprop(key, "");
    }

    public static String getprop(String key, String def) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure
            // returns def.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static void copyJson(JSONObject src, JSONObject dst) throws JSONException {
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Shallow copy: keys already in dst are overwritten, and nested objects are shared,
            // not cloned.
            dst.put(key, src.get(key));
        }
    }

    public static String encodeURIComponent(String s) {
        try {
            // This turns form encoding into encodeURIComponent output. "a b!" becomes "a+b%21" and
            // then "a%20b!". A literal "+" in the input is already "%2B", so it is unaffected.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
