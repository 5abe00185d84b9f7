/*
 * Builds pruned copies of JSON trees and flattens an object into a map. The two removeEmptyValues
 * overloads call each other to walk nested objects and arrays, filling new containers and leaving
 * the source untouched. At every depth they drop null, JSONObject.NULL and empty strings, but keep
 * numbers, booleans and containers that end up empty.
 */
package com.sq.api.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtil {

    /**
     * 去除Json中的Null值和空字符串
     */
    public static JSONObject removeEmptyValues(JSONObject srcJsonObj) {
        if (srcJsonObj == null)
            return null;
        JSONObject newObject = new JSONObject();
        Iterator<String> keys = srcJsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = srcJsonObj.opt(key);
            // A nested object that is empty after pruning is still added, so {"a":{"b":""}}
            // becomes {"a":{}}.
            if (value == null || value == JSONObject.NULL)
                continue;
            else if (value instanceof JSONArray)
                value = removeEmptyValues((JSONArray) value);
            else if (value instanceof JSONObject)
                value = removeEmptyValues((JSONObject) value);
            else if (value instanceof String) {
                if (((String) value).isEmpty())
                    continue;
            }
            try {
                newObject.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newObject;
    }

    public static JSONArray removeEmptyValues(JSONArray srcJsonArr) {
        if (srcJsonArr == null)
            return null;
        JSONArray newArr = new JSONArray();
        for (int i = 0; i < srcJsonArr.length(); i++) {
            Object value = srcJsonArr.opt(i);
            // Skipped elements shift the later ones down, so ["x","",3] becomes ["x",3] and
            // indexes no longer match the source.
            if (value == null || value == JSONObject.NULL)
                continue;
            else if (value instanceof JSONArray)
                value = removeEmptyValues((JSONArray) value);
            else if (value instanceof JSONObject)
                value = removeEmptyValues((JSONObject) value);
            else if (value instanceof String) {
                if (((String) value).isEmpty())
                    continue;
            }
            newArr.put(value);
        }
        return newArr;
    }

    public static Map<String, Object> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Iterator<String> iterator = object.keys();
        // LinkedHashMap keeps the order given by keys(). Values are stored as they are, so nested
        // JSONObject and JSONArray values are not converted.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, object.opt(key));
        }
        return map;
    }
}
