/*
 * Sends JSON POST requests built from a path, a body and optional headers, using the ApiConfig
 * that each subclass supplies through getApiConfig. The synchronous variant logs and returns the
 * raw HttpResponse2, leaving status and business-code checks to the caller. The asynchronous
 * variants hand the request to HttpApiUtil. In the callback they turn the response into either
 * onSuccess with a value of the requested type or onFailed with a code and message.
 */
package com.sq.cloudui.api;

import com.sq.cloudui.Log;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.pub.JsonUtil;
import com.misafen.api.ApiConfig;
import com.misafen.api.HttpApiRequest;
import com.misafen.api.HttpApiUtil;

import net.jalvovia.HttpResponse2;

import callback.BridgeResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求api的基础类
 *
 */
public abstract class BaseApiService implements IApiService {

    private static final String TAG = "BaseApiService";

    public abstract ApiConfig getApiConfig();


    protected HttpResponse2 postApiJson(String api, JSONObject json) {
        // Headers are null here, and json must be non-null because its text is taken before
        // sending.
        return postApiJson(api, json.toString(), null);
    }

    protected void postApiJsonAsync(String api, JSONObject json, OnApiResultListener<String> listener) {
        // Passes String.class, so on success the listener receives the untouched response body.
        postApiJsonAsync(api, json, null, String.class, listener);
    }

    protected HttpResponse2 postApiJson(String api, String jsonString, Map<String, String> headers) {
        HttpApiRequest request = new HttpApiRequest.HttpApiRequestBuilder()
                .setPath(api)
                .setHeaders(headers)
                .setBody(jsonString)
                .build();
        // The response is returned as it is, whatever its HTTP status or business code.
        HttpResponse2 httpResponse = request.execute(getApiConfig());
        Log.d(TAG, "http-statusCode: " + httpResponse.getStatusCode() + ", body: " + httpResponse.getBodyString());
        return httpResponse;
    }

    protected void postApiJsonAsync(final String api, final JSONObject json,
                                    Map<String, String> headers,
                                    final OnApiResultListener<String> listener) {
        postApiJsonAsync(api, json, headers, String.class, listener);
    }

    protected <T> void postApiJsonAsync(final String api, final JSONObject json,
                                        Map<String, String> headers, final Class<T> respClazz,
                                        final OnApiResultListener<T> listener) {
        HttpApiUtil.requestAsync(getApiConfig(), api, json.toString(), headers, new BridgeResponse() {
            @Override
            public void onProgress(HttpResponse2 httpClientResponse, float v) {
                BridgeResponse.super.onProgress(httpClientResponse, v);
            }

            @Override
            public void onResponse(HttpResponse2 httpClientResponse) {
                // A missing response is reported as code -1 with an empty message.
                if (httpClientResponse == null) {
                    if (listener != null) {
                        listener.onFailed(-1, "", null);
                    }
                    return;
                }
                final String respData = httpClientResponse.getBodyString();
                Log.d(TAG, "http-statusCode: " + httpClientResponse.getStatusCode() + ", body: " + respData);

                // Only HTTP 200 reaches JSON parsing; with no listener the body is logged but
                // never parsed.
                if (httpClientResponse.getStatusCode() == 200) {//判断网络请求成功
                    if (listener != null) {
                        T result;
                        try {
                            JSONObject respObj = new JSONObject(respData);
                            // HttpResultUtil decides business success from the parsed object. The
                            // form of the result then depends on respClazz, and the unchecked
                            // casts hold only when respClazz is the class of T.
                            if (HttpResultUtil.isSuccess(respObj)) {
                                if (String.class.equals(respClazz)) {
                                    result = (T) respData;//json数据
                                } else if (JSONObject.class.equals(respClazz)) {
                                    result = (T) respObj;//json数据
                                } else if (byte[].class.equals(respClazz)) {
                                    result = (T) httpClientResponse.getBodyBytes();//数组数据
                                } else {
                                    result = JsonUtil.toBean(respData, respClazz);//实体
                                }
                            } else {
                                // A 200 response whose business result fails passes the server's
                                // own code and message through.
                                listener.onFailed(HttpResultUtil.getIntCode(respObj), HttpResultUtil.getMessage(respObj), null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unparseable bodies and failed bean conversion both end here, as code
                            // 400 with the exception attached.
                            listener.onFailed(400, e.getMessage(), e);
                            return;
                        }
                        // This call sits outside the try, so an exception thrown by the listener's
                        // onSuccess is not turned into onFailed.
                        listener.onSuccess(result);
                    }
                } else {//网络请求失败。
                    if (listener != null) {
                        // Any non-200 status is reported as 400 with the raw body as the message,
                        // so the real status appears only in the log.
                        listener.onFailed(400, respData, null);
                    }
                }
            }
        });
    }
}
