/*
 * Builds one JSON HTTP request from a Builder and an ApiConfig, signs it, sends it and returns the
 * response. execute(ApiConfig) runs the flow. genHttpRequest puts together the method, the joined
 * URL, the headers and a UTF-8 body, and the config's sign strategy then edits that request. The
 * listener and the log see the request, and the config's client sends it, or the HttpCoreManager
 * client when the config has none. A response-sign strategy, the listener and the log then see the
 * response. The Builder is held by reference, so changes made to it after build() show up in later
 * execute calls.
 */
package com.sq.api;

import android.text.TextUtils;

import com.sq.api.core.ByteBody;
import com.sq.api.core.HttpCoreManager;
import com.sq.api.core.HttpRequest;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.IHttpClient;
import com.sq.api.core.mimetype.MimeTypes;
import com.sq.api.core.util.HeadersFormat;
import com.sq.api.core.util.LogUtil;
import com.sq.api.sign.ApiSourceData;
import com.sq.api.sign.IResponseSignStrategy;
import com.sq.api.sign.ISignStrategy;
import com.sq.api.util.UrlUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpApiRequest {

    private static final String TAG = "HttpApiRequest";

    private Builder mParams;
    private HttpApiRequestListener mListener;

    /**
     * Shared by every instance and starting at 1, so request ids count up across the process;
     * getAndIncrement keeps them distinct across threads.
     */
    private static final AtomicInteger sAtomicInteger = new AtomicInteger(1);

    public HttpApiRequest(Builder builder) {
        this.mParams = builder;
        this.mListener = builder.listener;
    }

    /**
     * A client set on the config takes precedence; otherwise the process-wide client from
     * HttpCoreManager sends the request.
     */
    private HttpResponse clientExecuteRequest(ApiConfig apiConfig, HttpRequest httpRequest) {
        IHttpClient httpClient = apiConfig.getHttpClient();
        if (httpClient == null) {
            httpClient = HttpCoreManager.getInstance().getHttpClient();
        }
        return httpClient.executeRequest(httpRequest);
    }

    private HttpRequest genHttpRequest(ApiConfig apiConfig) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setExtra(mParams.httpRequestExtra);

        // An empty or null method becomes POST; any other is upper-cased with Locale.ROOT so that,
        // for example, "get" becomes "GET" whatever the device locale.
        String method = this.mParams.method;
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        } else {
            method = method.toUpperCase(Locale.ROOT);
        }
        httpRequest.setMethod(method);
        httpRequest.setUrl(buildUrl(apiConfig.getBaseUrl(), this.mParams.url));
        // The config-wide headers are put first and the Builder's headers after them; Content-Type
        // and Accept are set last, below.
        httpRequest.putHeaders(apiConfig.getGlobalHeaders());
        httpRequest.putHeaders(this.mParams.headers);

        // The body is only set when JSON was given, and it is encoded as UTF-8; the JSON headers
        // below are set either way.
        if (mParams != null && mParams.json != null) {
            httpRequest.setBody(new ByteBody(mParams.json.getBytes(StandardCharsets.UTF_8)));
        }
        httpRequest.setHeader(
                "Content-Type",
                MimeTypes.utf8ContentType("application/json")
        );
        httpRequest.setHeader(
                "Accept",
                "application/json"
        );
        return httpRequest;
    }

    /**
     * Joins the counter and the wall-clock milliseconds, so the third id handed out reads "3_"
     * followed by the current time in milliseconds; the counter part keeps ids distinct even
     * within one millisecond.
     */
    private static String genRequestId() {
        return sAtomicInteger.getAndIncrement() + "_" + System.currentTimeMillis();
    }

    /**
     * Logs nothing at request log level 0 or below; level 1 adds the headers and level 2 or more
     * also adds the body. An Exception while formatting is printed and not passed on, so logging
     * cannot stop the send.
     */
    private void printRequest(String requestId, HttpRequest httpRequest) {
        if (ApiConfigManager.LogConfig.getInstance().getRequestLogLevel() <= 0) {
            return;
        }
        try {
            StringBuilder request = new StringBuilder(
                    "httpRequest " + requestId + ": " + httpRequest.getUrl()
            );
            if (ApiConfigManager.LogConfig.getInstance().getRequestLogLevel() >= 1) {
                request.append("\n");
                request.append(HeadersFormat.headers2Text(httpRequest.getMultiMapHeaders()));
            }
            if (ApiConfigManager.LogConfig.getInstance().getRequestLogLevel() >= 2) {
                request.append("\n");
                request.append(httpRequest.getBodyByteString());
            }

            LogUtil.d(TAG, request.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The early return reads the request log level, while the header and body detail follow the
     * response log level; e.g. request level 1 with response level 0 logs only the URL line, and
     * request level 0 logs nothing at all.
     */
    private void printResponse(String requestId, HttpResponse httpResponse) {
        if (ApiConfigManager.LogConfig.getInstance().getRequestLogLevel() <= 0) {
            return;
        }
        try {
            StringBuilder response = new StringBuilder(
                    "httpResult " + requestId + ": " + httpResponse.getUrl()
            );
            if (ApiConfigManager.LogConfig.getInstance().getResponseLogLevel() >= 1) {
                response.append("\n");
                response.append(HeadersFormat.headers2Text(httpResponse.getMultiMapHeaders()));
            }
            if (ApiConfigManager.LogConfig.getInstance().getResponseLogLevel() >= 2) {
                response.append("\n");
                response.append(httpResponse.getBodyByteString());
            }
            LogUtil.d(TAG, response.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Delegates to UrlUtil.joinUrl with the config's base URL as the first argument and the
     * Builder's path as the second.
     */
    public String buildUrl(String baseUrl, String path) {
        return UrlUtil.joinUrl(baseUrl, path);
    }

    /**
     * Uses whatever config ApiConfigManager currently holds; if that is null the overload logs a
     * warning and returns null.
     */
    public HttpResponse execute() {
        return execute(ApiConfigManager.getInstance().getCurrentConfig());
    }

    public void setListener(HttpApiRequestListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null without a config. Signing runs before onRequest and the log, so both see the
     * signed request. If the signer throws, the exception is printed, nothing is sent and null is
     * returned.
     */
    public HttpResponse execute(ApiConfig apiConfig) {
        if (apiConfig == null) {
            LogUtil.w(TAG, "execute: apiConfig is null");
            return null;
        }
        HttpRequest httpRequest = genHttpRequest(apiConfig);
        ISignStrategy signStrategy = apiConfig.getSignStrategy();
        if (signStrategy != null) {
            try {
                signStrategy.handleSign(httpRequest, apiConfig, this.mParams.apiSourceData);
            } catch (Exception exception) {
                exception.printStackTrace();
                LogUtil.w(TAG, "execute: signing failed, request not sent: " + exception);
                return null;
            }
        }
        // The id is taken only after signing succeeds, so a failed signing does not use up a
        // number.
        String requestId = genRequestId();

        if (mListener != null) {
            mListener.onRequest(httpRequest);
        }
        printRequest(requestId, httpRequest);
        HttpResponse httpResponse = clientExecuteRequest(apiConfig, httpRequest);
        // Links the response back to the request object that was sent.
        httpResponse.setRequest(httpRequest);
        // Only strategies that also implement IResponseSignStrategy handle the response, and they
        // do so before the listener and the log; an exception thrown here is not caught and leaves
        // execute.
        if (signStrategy instanceof IResponseSignStrategy) {
            ((IResponseSignStrategy) signStrategy).handleResponseSign(
                    httpRequest,
                    apiConfig,
                    httpResponse
            );
        }
        if (mListener != null) {
            mListener.onResponse(httpResponse);
        }
        printResponse(requestId, httpResponse);
        return httpResponse;
    }


    /**
     * Both callbacks run on the thread that calls execute: onRequest after signing and before
     * sending, onResponse after any response signing and before the response is logged.
     */
    public interface HttpApiRequestListener {
        void onRequest(HttpRequest httpRequest);

        void onResponse(HttpResponse httpResponse);

    }

    /**
     * Holds the request parameters, which are read at execute time; every setter except setMethod
     * returns the Builder for chaining.
     */
    public static class Builder {
        private Object httpRequestExtra;
        private String url;
        /**
         * Insertion-ordered. setHeaders can replace this map, even with null, and each add method
         * then creates a new empty map before adding.
         */
        private Map<String, String> headers = new LinkedHashMap<>();

        /**
         * Merges the given map with putAll, so a key already present is overwritten; it behaves
         * the same as addHeaders.
         */
        public Builder addHeader(Map<String, String> header) {
            if (headers == null) {
                headers = new LinkedHashMap<>();
            }
            headers.putAll(header);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (this.headers == null) {
                this.headers = new LinkedHashMap<>();
            }
            this.headers.putAll(headers);
            return this;
        }

        public HttpApiRequest build() {
            return new HttpApiRequest(this);
        }

        /**
         * A null argument is ignored, which keeps any earlier value; the data is later handed to
         * the sign strategy.
         */
        public Builder setData(ApiSourceData apiSourceData) {
            if (apiSourceData == null) {
                return this;
            }
            this.apiSourceData = apiSourceData;
            return this;
        }

        /**
         * Stores the caller's map by reference instead of copying it, so later changes to that
         * map, including those made by the add methods, reach this request.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setHttpRequestExtra(Object httpRequestExtra) {
            this.httpRequestExtra = httpRequestExtra;
            return this;
        }

        public Builder setJson(String json) {
            this.json = json;
            return this;
        }

        public Builder setListener(HttpApiRequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setMethod(String method) {
            this.method = method;
        }

        public Builder setUrl(String initUrl) {
            this.url = initUrl;
            return this;
        }

        private HttpApiRequestListener listener;
        private String method;
        private String json;
        private ApiSourceData apiSourceData;

        public Builder addHeader(String key, String value) {
            if (headers == null) {
                headers = new LinkedHashMap<>();
            }
            headers.put(key, value);
            return this;
        }

    }


}
