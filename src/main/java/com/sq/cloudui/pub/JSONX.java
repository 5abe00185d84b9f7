/*
 * Null-tolerant readers and writers over org.json objects. Each opt method returns its default, or
 * null, when the object or key is null, and otherwise hands on to the JSONObject method of the
 * same name. The put overloads all go through putOpt, which prints any JSONException instead of
 * throwing it. The list helpers build Java lists from arrays, and matchesElement tests the value
 * under a key with a predicate.
 */
package com.sq.cloudui.pub;

import android.text.TextUtils;

import androidx.core.util.Predicate;

import com.sq.api.util.JSONObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Null-safe org.json helpers: a null object reads as missing, and a failed put is only logged.
 */
public final class JSONX {

    private JSONX() {
    }

    /**
     * Null for a null object or key, and also when the key is absent.
     */
    public static Object opt(JSONObject json, String key) {
        return json == null || key == null ? null : json.opt(key);
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    /**
     * The default is also returned when the key is missing; for example, optString(null, "a", "x")
     * gives "x" without touching any object.
     */
    public static String optString(JSONObject json, String key, String defaultValue) {
        return json == null || key == null ? defaultValue : json.optString(key, defaultValue);
    }

    public static int optInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        return json == null || key == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key) {
        return optLong(json, key, 0L);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json == null || key == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public static double optDouble(JSONObject json, String key) {
        // NaN is the default so that a missing number can be told apart from a real 0.0. Test the
        // result with Double.isNaN, because NaN == NaN is false.
        return optDouble(json, key, Double.NaN);
    }

    public static double optDouble(JSONObject json, String key, double defaultValue) {
        return json == null || key == null ? defaultValue : json.optDouble(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null || key == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    /**
     * Null when the key holds no array; non-string elements are kept by their text.
     */
    public static List<String> optStringList(JSONObject json, String key) {
        // A key that holds something other than an array, such as a string, also gives null here,
        // not an empty list.
        JSONArray array = optJSONArray(json, key);
        if (array == null) {
            return null;
        }
        // The list is sized to the array, so it never grows while it fills.
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static void put(JSONObject json, String key, String value) {
        // The typed overloads only box the value; all error handling lives in putOpt.
        putOpt(json, key, value);
    }

    public static void put(JSONObject json, String key, int value) {
        putOpt(json, key, value);
    }

    public static void put(JSONObject json, String key, long value) {
        putOpt(json, key, value);
    }

    public static void put(JSONObject json, String key, double value) {
        putOpt(json, key, value);
    }

    public static void put(JSONObject json, String key, boolean value) {
        putOpt(json, key, value);
    }

    public static void putOpt(JSONObject json, String key, Object value) {
        // A null object or key makes the write a silent no-op.
        if (json == null || key == null) {
            return;
        }
        try {
            // JSONObject.putOpt skips a null value, so a null never removes an existing key. A NaN
            // or infinite double throws JSONException, which is caught below.
            json.putOpt(key, value);
        } catch (JSONException e) {
            // The failure is only printed. The object keeps its previous value for the key, and
            // the caller is not told.
            e.printStackTrace();
        }
    }

    public static Object remove(JSONObject json, String key) {
        return json == null || key == null ? null : json.remove(key);
    }

    public static Map<String, Object> toMap(JSONObject json) {
        return JSONObjectUtil.toMap(json);
    }

    /**
     * Parses a JSON array of objects; null for empty or invalid text, non-object elements skipped.
     */
    public static List<JSONObject> parstList(String jsonArrayText) {
        // Both null and "" return null before any parsing, the same result as malformed text.
        if (TextUtils.isEmpty(jsonArrayText)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(jsonArrayText);
            List<JSONObject> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for strings, numbers, nested arrays and JSON null, so
                // [{"a":1}, 2, null] yields a one-element list.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the element names a key of json whose value the predicate accepts.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean matchesElement(JSONObject json, Predicate predicate, Object element) {
        // Any null argument gives false without calling the predicate.
        if (json == null || predicate == null || element == null) {
            return false;
        }
        // The element is matched by its text, so the Integer 5 looks up the key "5".
        String key = String.valueOf(element);
        // has() guards the test, so the predicate is only called for keys that are present. It can
        // still receive JSONObject.NULL when the key maps to JSON null.
        return json.has(key) && predicate.test(json.opt(key));
    }
}
