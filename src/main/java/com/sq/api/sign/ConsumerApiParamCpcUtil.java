/*
 * Turns request parameters into the canonical value string used for signing. Every leaf value of
 * nested JSON objects, arrays, maps and lists is collected whatever its key, then percent-encoded,
 * sorted and joined with a trailing '&'. collectParamObject and the two getParamList methods call
 * each other to flatten the tree. getParameterValueSignString is the entry point
 * SignConsumerCpcImpl uses. The getValueList pair is a separate flattening that goes through
 * JSONObjectUtil.toMap instead of JSON text round-trips.
 */
package com.sq.api.sign;

import android.net.Uri;
import android.text.TextUtils;

import com.sq.api.core.util.JsonUtil;
import com.sq.api.util.JSONObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerApiParamCpcUtil {

    /**
     * 返回参数 列表
     *
     * @param paramsObject JsonObject, JsonArray, Map<?, ?>, List<?>,也可以是其他对象
     */
    private static void collectParamObject(List<String> paramValList, Object paramsObject) {
        if (paramsObject == null) {
            paramValList.add(null);
        } else if (paramsObject instanceof JSONObject) {
            paramValList.addAll(getParamListFromKV((JSONObject) paramsObject));
        } else if (paramsObject instanceof JSONArray) {
            paramValList.addAll(getParamListFromList((JSONArray) paramsObject));
        } else if (paramsObject instanceof Map) {
            // Maps and Lists are serialized with JsonUtil and re-parsed so they pass through the
            // same JSONObject/JSONArray walk. If either step throws, that whole branch adds no
            // values and signing carries on.
            try {
                String jsonText = JsonUtil.toJson(paramsObject);
                paramValList.addAll(getParamListFromKV(new JSONObject(jsonText)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (paramsObject instanceof List) {
            try {
                String jsonText = JsonUtil.toJson(paramsObject);
                paramValList.addAll(getParamListFromList(new JSONArray(jsonText)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other leaf is stringified, including org.json's JSONObject.NULL placeholder, so
            // a JSON null value becomes the text "null".
            paramValList.add(String.valueOf(paramsObject));
        }
    }

    /**
     * 返回参数 列表
     */
    public static List<String> getParamListFromKV(JSONObject jsonObject) {
        List<String> paramValList = new ArrayList<>();
        if (jsonObject == null) {
            return paramValList;
        }
        // Keys are used only for lookup and only values enter the list, so renaming a key does not
        // change the signature. Iteration order does not matter because the caller sorts.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object opt = jsonObject.opt(key);
            collectParamObject(paramValList, opt);
        }
        return paramValList;
    }

    /**
     * 返回参数 列表
     */
    public static List<String> getParamListFromList(JSONArray jsonArray) {
        List<String> paramValList = new ArrayList<>();
        if (jsonArray == null) {
            return paramValList;
        }
        // Elements are flattened in index order. Nested arrays and objects are expanded in place
        // instead of being kept as one value.
        for (int i = 0; i < jsonArray.length(); ++i) {
            Object opt = jsonArray.opt(i);
            collectParamObject(paramValList, opt);
        }
        return paramValList;
    }

    public static String getParameterValueSignString(Object paramsObject) {
        List<String> paramValList = new ArrayList<>();
        collectParamObject(paramValList, paramsObject);

        String[] paramValArray = new String[paramValList.size()];
        for (int i = 0; i < paramValList.size(); ++i) {
            String paramVal = paramValList.get(i);
            if (paramVal != null) {
                // Uri.encode escapes everything except letters, digits and _-!.~'()*, so a space
                // becomes %20, not +.
                paramVal = Uri.encode(paramVal);
                paramValArray[i] = paramVal;
            }
        }
        // Sorting makes the result independent of key and element order. Example: {"b":"x
        // y","a":"1"} gives ["x%20y","1"], which sorts to ["1","x%20y"] and joins as "1&x%20y&".
        Arrays.sort(paramValArray);

        StringBuilder paramValBuffer = new StringBuilder();
        for (String s : paramValArray) {
            // Empty values are skipped, so a parameter set to "" signs the same as one that is
            // absent.
            if (!TextUtils.isEmpty(s)) {
                paramValBuffer.append(s).append("&");
            }
        }
        if (paramValBuffer.length() > 0 && paramValBuffer.charAt(paramValBuffer.length() - 1) != '&') {
            paramValBuffer.append("&");
        }
        return paramValBuffer.toString();
    }

    /**
     * Flattens through JSONObjectUtil.toMap and recursion instead of JSON text. Nulls are kept as
     * null entries and other leaves are encoded. A List held directly as a map value is not
     * expanded; it is stringified as one value.
     */
    public static List<String> getValueList(Map<String, Object> params) {
        List<String> values = new ArrayList<>();
        for (Object value : params.values()) {
            if (value instanceof JSONObject) {
                values.addAll(ConsumerApiParamCpcUtil.getValueList(JSONObjectUtil.toMap((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                List<Object> objectList = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); ++i) {
                    objectList.add(((JSONArray) value).opt(i));
                }
                values.addAll(ConsumerApiParamCpcUtil.getValueList(objectList));
            } else if (value instanceof Map) {
                values.addAll(ConsumerApiParamCpcUtil.getValueList((Map<String, Object>) value));
            } else {
                if (value != null) {
                    String paramVal = String.valueOf(value);
                    // Uri.encode's second argument lists characters to leave unescaped. The
                    // letters, digit and hyphen of "UTF-8" are unescaped anyway, so this matches
                    // the one-argument Uri.encode.
                    values.add(Uri.encode(paramVal, "UTF-8"));
                } else {
                    values.add(null);
                }
            }
        }
        return values;
    }

    /**
     * Same walk for list elements: nested Lists and JSONArrays recurse, while a Map element is not
     * expanded and is stringified whole.
     */
    private static List<String> getValueList(List<Object> params) {
        List<String> values = new ArrayList<>();
        if (params == null || params.isEmpty()) {
            return values;
        }
        for (Object value : params) {
            if (value instanceof JSONObject) {
                values.addAll(ConsumerApiParamCpcUtil.getValueList(JSONObjectUtil.toMap((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                List<Object> objectList = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); ++i) {
                    objectList.add(((JSONArray) value).opt(i));
                }
                values.addAll(ConsumerApiParamCpcUtil.getValueList(objectList));
            } else if (value instanceof List) {
                values.addAll(ConsumerApiParamCpcUtil.getValueList((List<Object>) value));
            } else {
                if (value != null) {
                    String paramVal = String.valueOf(value);
                    values.add(Uri.encode(paramVal, "UTF-8"));
                } else {
                    values.add(null);
                }
            }
        }
        return values;
    }
}
