/*
 * Converts Android Bundles into maps, JSON objects or JSON text. deep2Map does most of the work:
 * it copies every key in order, turns nested Bundles into nested maps, and passes the result to
 * MapUtil.removeEmptyValue. The JSON methods build on deep2Map. toMap and toStringMap copy only
 * the top level and skip that removal step.
 */
package com.sq.cloudui.pub;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 主要对bundle处理,转成安全的JSON对象
 */
public class BundleUtil {

    public static Map<String, Object> deep2Map(Bundle bundle){
        if (bundle == null){
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        Set<String> keySet = bundle.keySet();
        for (String key : keySet){
            Object val = bundle.get(key);
            if (val instanceof Bundle){
                // Each nested Bundle becomes its own map; a Bundle held inside a list or array is
                // left untouched.
                result.put(key, deep2Map((Bundle) val));
            } else {
                result.put(key, val);
            }
        }
        MapUtil.removeEmptyValue(result);
        return result;
    }


    public static JSONObject toJSONObject(Bundle bundle){
        try {
            Map<String, Object> bundleMap = deep2Map(bundle);
            // A null bundle makes deep2Map return null, and that path, like any other failure,
            // ends with null being returned.
            return new JSONObject(bundleMap);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, Object> toJSONSafeMap(Bundle bundle){
        try {
            // The map is rebuilt from serialized JSON text rather than from the bundle values; any
            // failure yields an empty LinkedHashMap instead of null.
            String jsonSafe = JsonUtil.toJson(deep2Map(bundle));
            JSONObject jsonObject = new JSONObject(jsonSafe);
            return JSONX.toMap(jsonObject);
        } catch (Exception e){
            e.printStackTrace();
        }

        return new LinkedHashMap<>();
    }

    public static String toJsonSafe(Bundle bundle){
        return JsonUtil.toJson(deep2Map(bundle));
    }


    public static Map<String, Object> toMap(Bundle bundle){
        if (bundle == null){
            return null;
        }
        Map<String, Object> result = null;
        try {
            result = new LinkedHashMap<>();
            Set<String> keySet = bundle.keySet();
            for (String k : keySet){
                // Values are copied as stored, so nested Bundles stay Bundles.
                result.put(k, bundle.get(k));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static Map<String, String> toStringMap(Bundle bundle){
        if (bundle == null){
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        try{
            Set<String> keySet = bundle.keySet();
            for (String k : keySet){
                // String.valueOf turns a null value into the text "null" and an array into its
                // type-and-hash form, not its contents.
                result.put(k, String.valueOf(bundle.get(k)));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
