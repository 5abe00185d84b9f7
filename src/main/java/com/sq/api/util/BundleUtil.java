/*
 * Converts Android Bundles to and from maps, JSON objects and JSON strings. deep2Map recursively
 * turns nested Bundles into LinkedHashMaps and removes empty values through MapUtil; toJSONObject,
 * toJSONSafeMap and toJsonSafe all build on it. toMap and toStringMap are shallow, one-level
 * copies. fromJsonObject goes the other way, keeping only Parcelable or Serializable values.
 */
package com.sq.api.util;

import android.os.Bundle;
import android.os.Parcelable;

import com.sq.api.core.util.JsonUtil;
import com.sq.api.core.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundle转其他类型数据工具类
 */
public class BundleUtil {
    public static Map<String, Object> deep2Map(Bundle bundle){
        if (bundle == null) {
            return null;
        }
        // LinkedHashMap keeps the Bundle's key iteration order. A null nested Bundle never reaches
        // the recursion, because instanceof is false for null.
        HashMap<String, Object> map = new LinkedHashMap<>();
        Set<String> keys = bundle.keySet();
        for (String k:keys) {
            Object obj = bundle.get(k);
            if (obj instanceof Bundle) {
                Map<String, Object> subMap = deep2Map((Bundle) obj);
                map.put(k, subMap);
            } else {
                map.put(k, obj);
            }
        }
        MapUtil.removeEmptyValue(map);
        return map;
    }


    public static Bundle fromJsonObject(JSONObject obj) {
        Bundle bundle = new Bundle();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object subObj = obj.opt(key);
            // Strings and boxed numbers are Serializable and are stored with putSerializable. Any
            // value that is neither Parcelable nor Serializable is logged and left out.
            if (subObj instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) subObj);
            } else if (subObj instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) subObj);
            } else {
                LogUtil.w("fromJsonObject", "不支持的类型");
            }
        }
        return bundle;
    }

    /**
     * Text that is not valid JSON yields an empty Bundle instead of an exception.
     */
    public static Bundle fromJsonObject(String jsonStr) {
        try {
            return fromJsonObject(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
            return new Bundle();
        }
    }

    /**
     * 对象将出现bundle,不可用
     */
    public static Map<String, Object> toMap(Bundle bundle){
        if (bundle == null) {
            return null;
        }
        Map<String, Object> map = null;
        try {
            map = new LinkedHashMap<>();

            Set<String> keys = bundle.keySet();
            for (String k:keys) {
                Object obj = bundle.get(k);
                map.put(k, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static Map<String, String> toStringMap(Bundle bundle){
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        try {

            Set<String> keys = bundle.keySet();
            for (String k:keys) {
                Object obj = bundle.get(k);
                if (obj instanceof String) {
                    map.put(k, (String) obj);
                } else {
                    // String.valueOf turns a null value into the text "null" rather than dropping
                    // the key.
                    map.put(k, String.valueOf(obj));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns null when the Bundle is null or the map cannot be turned into a JSONObject.
     */
    public static JSONObject toJSONObject(Bundle bundle) {
        try {
            Map<String, Object> map = deep2Map(bundle);
            return new JSONObject(map);
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转换为JSON安全的map
     */
    public static Map<String, Object> toJSONSafeMap(Bundle bundle) {
        // Round-trips the map through JSON text, so every value ends up as a type that org.json
        // accepts. Any failure returns an empty map, never null.
        try {
            Map<String, Object> map = deep2Map(bundle);
            String jsonStr = JsonUtil.toJson(map);
            Map<String, Object> jsonSafeMap = JSONObjectUtil.toMap(new JSONObject(jsonStr));
            return jsonSafeMap;
        } catch(Exception e){
            e.printStackTrace();
            return new LinkedHashMap<>();
        }
    }

    /**
     * Unlike toJSONSafeMap, this method has no try block, so an exception from JsonUtil.toJson
     * reaches the caller.
     */
    public static String toJsonSafe(Bundle bundle) {
        Map<String, Object> map = deep2Map(bundle);
        return JsonUtil.toJson(map);
    }

}
