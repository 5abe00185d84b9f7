/*
 * Turns raw response text into HttpResult objects or JSONObjects and reads their status fields.
 * The fromJsonNotNull overloads parse through JsonUtil; the typed ones first wrap the element
 * class or type into HttpResult's generic type. Each returns an empty HttpResult instead of null.
 * The JSONObject helpers read "code" and the message, and createError builds an object with the
 * same "code", "message" and "data" keys those readers expect.
 */
package com.sq.api.util;

import android.text.TextUtils;

import com.sq.api.HttpResult;
import com.sq.api.core.util.JsonUtil;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultUtil {

    public static HttpResult fromJsonNotNull(String json) {
        HttpResult httpResult = JsonUtil.toBean(json, HttpResult.class);
        return httpResult==null?new HttpResult<>():httpResult;
    }

    public static <T> HttpResult<T> fromJsonNotNull(String json,Class<T>clazz){
        HttpResult<T> httpResult = JsonUtil.toBean(json, JsonUtil.getType(HttpResult.class,clazz));
        return httpResult ==null? new HttpResult<>():httpResult;
    }

    public static <T> HttpResult<T> fromJsonNotNull(String json,Type type){
        HttpResult<T> httpResult = JsonUtil.toBean(json, JsonUtil.getType(HttpResult.class,type));
        return httpResult ==null? new HttpResult<>():httpResult;
    }
    public static JSONObject toJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String getCode(JSONObject json){
        return json.optString("code");
    }

    public static String getMessage(JSONObject json){
        String message = json.optString("message");
        // Falls back to the "msg" key when "message" is missing or empty. Since optString returns
        // "" for a missing key, the result is never null.
        if(TextUtils.isEmpty(message)){
            return json.optString("msg");
        }
        return message;
    }

    public static boolean isSuccess(JSONObject json){
        return "1".equals(getCode(json));
    }
    public static JSONObject createError(int code, String message, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
