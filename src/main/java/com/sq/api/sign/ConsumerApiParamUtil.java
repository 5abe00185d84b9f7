/*
 * Builds the value string to sign from a parameter map. Leaf values are found by recursing into
 * nested JSONObjects and JSONArrays, then URL-encoded with URLEncoder, sorted, and each followed
 * by '&'. The public getValueList collects map values and the private overload collects array
 * elements, each calling the other for nested containers.
 */
package com.sq.api.sign;

import com.sq.api.util.JSONObjectUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumerApiParamUtil {

    /**
     * 计算参数签名
     */
    public static String getParameterValueSignString(Map<String, Object> params) {
        // Example: {"a":"x y","b":"1"} gives ["x+y","1"], because URLEncoder turns a space into +.
        // This sorts to ["1","x+y"] and produces "1&x+y&". Every value adds a separator, even an
        // empty one.
        List<String> values = ConsumerApiParamUtil.getValueList(params);
        String[] paramValues = values.toArray(new String[0]);
        // 排序
        Arrays.sort(paramValues);

        // 拼接参数
        StringBuilder paramsStringBuilder = new StringBuilder();
        for (String value : paramValues) {
            paramsStringBuilder.append(value + "&");
        }
        return paramsStringBuilder.toString();
    }

    public static List<String> getValueList(Map<String, Object> params) {
        List<String> values = new ArrayList<>();
        // Plain Maps and Lists, as opposed to JSONObject/JSONArray, are not expanded. They fall to
        // String.valueOf and are signed as one text value.
        for (Object value : params.values()) {
            if (value instanceof JSONObject) {
                values.addAll(ConsumerApiParamUtil.getValueList(JSONObjectUtil.toMap((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                List<Object> objectList = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); ++i) {
                    objectList.add(((JSONArray) value).opt(i));
                }
                values.addAll(ConsumerApiParamUtil.getValueList(objectList));
            } else {
                // A null value becomes the text "null" and is signed as such. The catch never
                // drops a value in practice, since every Java platform supports UTF-8.
                String paramVal = String.valueOf(value);
                try {
                    values.add(URLEncoder.encode(paramVal, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    private static List<String> getValueList(List<Object> params) {
        List<String> values = new ArrayList<>();
        if (params == null || params.isEmpty()) {
            return values;
        }
        for (Object value : params) {
            if (value instanceof JSONObject) {
                values.addAll(ConsumerApiParamUtil.getValueList(JSONObjectUtil.toMap((JSONObject) value)));
            } else if (value instanceof JSONArray) {
                List<Object> objectList = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); ++i) {
                    objectList.add(((JSONArray) value).opt(i));
                }
                values.addAll(ConsumerApiParamUtil.getValueList(objectList));
            } else {
                String paramVal = String.valueOf(value);
                try {
                    values.add(URLEncoder.encode(paramVal, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }
}
