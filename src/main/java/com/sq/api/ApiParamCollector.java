/*
 * Flattens the values of a parameter map into URL-encoded strings, sorts them and joins them with
 * '&'. Nested Maps, JSONObjects and JSONArrays are walked down to their leaf values. Keys are
 * ignored at every level. The public getValueList(Map) and the private getValueList(List) call
 * each other to walk nested structures.
 */
package com.sq.api;

import android.text.TextUtils;

import com.sq.api.util.JSONObjectUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 参较值收集器
 */
public class ApiParamCollector {

    /**
     * Plain String.compareTo orders by UTF-16 code units, so for ASCII text digits sort before
     * uppercase and uppercase before lowercase.
     */
    public static final Comparator<String> sStringCompare = String::compareTo;

    /**
     * Collections.sort对应的字符串排序是依赖String的compareTo方法的
     * String的compareTo排序是依赖String的字符串的ASCII值
     */
    public static String getParamsValuesAndJoin(Map<String, Object> map) {
        // Example: {b="x y", a="2", c=""} encodes to "x+y", "2" and "", which sort to "", "2",
        // "x+y". They join to "2&x+y&" with the empty value skipped. An empty map gives "".
        List<String> list = getValueListSort(map);

        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (!TextUtils.isEmpty(s)) {
                sb.append(s);
                sb.append("&");
            }
        }

        // 保持一致,对于sign业务的参数而言,最后一个拼接字符串值要带上了"&"
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }

        return sb.toString();
    }

    public static List<String> getValueList(Map<String, Object> map) {
        List<String> result = new ArrayList<>();

        // 遍历获取value
        Collection<Object> collection = map.values();
        for (Object val : collection) {

            // value是map类型
            if (val instanceof Map) {
                // Unchecked cast; a nested Map with non-String keys still works because only its
                // values are read.
                result.addAll(getValueList((Map<String, Object>) val));
            }

            // value是json类型
            else if (val instanceof JSONObject) {
                Map<String, Object> valMap = JSONObjectUtil.toMap(((JSONObject) val));
                result.addAll(getValueList(valMap));
            } else if (val instanceof JSONArray) {
                JSONArray arr = (JSONArray) val;
                int len = ((JSONArray) val).length();
                List<Object> valList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    Object obj = arr.opt(i);
                    valList.add(obj);
                }
                // Overload resolution picks the private List version here because valList is a
                // List<Object>.
                result.addAll(getValueList(valList));
            } else {

                // A null value becomes the text "null", and a java.util.List or other object uses
                // its toString. URLEncoder then turns spaces into '+' and percent-escapes other
                // reserved characters.
                String str = String.valueOf(val);
                try {
                    result.add(URLEncoder.encode(str, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static List<String> getValueListSort(Map<String, Object> map) {
        List<String> list = getValueList(map);
        Collections.sort(list, sStringCompare);
        return list;
    }

    /**
     * Handles array elements. JSONObjects go back to the Map version and JSONArrays recurse here.
     * Everything else, including a plain java.util.Map element, is turned into a string and
     * encoded.
     */
    private static List<String> getValueList(List<Object> list) {
        List<String> result = new ArrayList<>();
        if (list == null || list.isEmpty()) return result;

        for (Object val : list) {
            if (val instanceof JSONObject) {
                Map<String, Object> valMap = JSONObjectUtil.toMap((JSONObject) val);
                result.addAll(getValueList(valMap));
                continue;
            }

            if (val instanceof JSONArray) {
                JSONArray arr = (JSONArray) val;
                List<Object> valList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    Object obj = arr.opt(i);
                    valList.add(obj);
                }
                result.addAll(getValueList(valList));
                continue;
            }

            String str = String.valueOf(val);
            try {
                result.add(URLEncoder.encode(str, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
