/*
 * Turns request params into the string that gets signed. Every leaf value of nested JSON objects,
 * arrays, maps and lists is collected and the keys are dropped. Each value is URL-encoded, the
 * list is sorted, and each item is followed by "&".
 */
package com.misafen.api.sign;

import android.net.Uri;
import android.text.TextUtils;

import com.sq.api.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SignParams {

    private static void appendValues(List result, Object value) {
        // A null value becomes an empty entry that buildSignString later drops.
        if (value == null) {
            result.add((String)null);
        } else if (value instanceof JSONObject) {
            result.addAll(flattenObject((JSONObject) value));
        } else if (value instanceof JSONArray) {
            result.addAll(flattenArray((JSONArray) value));
        } else if (value instanceof Map) {
            // Maps and lists go through JsonUtil to JSON text and are flattened as JSON; if that
            // fails, the value adds nothing.
            try {
                String mapStr = JsonUtil.toJson(value);
                result.addAll(flattenObject(new JSONObject(mapStr)));//compat map
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (value instanceof List) {
            try {
                String mapStr = JsonUtil.toJson(value);
                result.addAll(flattenArray(new JSONArray(mapStr)));//compat list
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Any other value, including JSONObject.NULL, is added as its string form.
            result.add(String.valueOf(value));
        }
    }

    public static List flattenObject(JSONObject p) {
        List result = new ArrayList();
        if (p == null) {
            return result;
        }
        Iterator keys = p.keys();
        while (keys.hasNext()) {
            // Keys are ignored, so {"a":"1"} and {"b":"1"} sign the same way.
            Object value = p.opt((String) keys.next());
            appendValues(result, value);
        }

        return result;
    }

    public static List flattenArray(JSONArray p) {
        List result = new ArrayList();
        if (p == null) {
            return result;
        }
        for (int i = 0; i < p.length(); i++) {
            Object value = p.opt(i);
            appendValues(result, value);
        }

        return result;
    }

    public static String buildSignString(Object params){
        // Example: {"b":"x y","a":"1"} yields "x y" and "1", encoded to "x%20y" and "1", sorted
        // and joined as "1&x%20y&". Duplicate values are kept.
        List paramStrList = new ArrayList();
        appendValues(paramStrList, params);

        String[] list = new String[paramStrList.size()];
        for (int i=0 ;i<paramStrList.size(); ++i){
            String item = (String) paramStrList.get(i);
            if (item == null){
                list[i] = "";
                continue;
            }
            list[i] = Uri.encode(item);
        }
        // Sorting makes the result independent of key and element order.
        Arrays.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            sb.append(item).append("&");
        }

        if (sb.length() > 0) {
            if (sb.charAt(sb.length() - 1) != '&') {
                sb.append("&");
            }
        }

        return sb.toString();
    }

}
