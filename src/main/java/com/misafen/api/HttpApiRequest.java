/*
 * Builds one JSON HTTP request from per-request builder values and a named ApiConfig, then signs,
 * logs and sends it. execute() keeps a fixed order: build the request, let the signer add headers,
 * take a request id, log, send, attach the request to the response, and log the result. Signing
 * comes after the URL and body are set because the signer reads and may rewrite the body. A static
 * counter shared by all instances numbers requests for the logs.
 */
package com.misafen.api;

import android.text.TextUtils;

import com.misafen.api.sign.SignHandler;

import net.jalvovia.ByteArrayBody;
import net.jalvovia.HttpClient;
import net.jalvovia.HttpClientProvider;
import net.jalvovia.HttpRequest2;
import net.jalvovia.HttpResponse2;

import com.sq.api.core.mimetype.MimeTypes;
import com.sq.api.core.util.HeadersFormat;
import com.sq.api.core.util.LogUtil;
import com.sq.api.util.UrlUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpApiRequest {

    private static final String LOG_TAG = "HttpApiRequest";
    /**
     * Kept by reference, so its values are read again on each execute.
     */
    private HttpApiRequestBuilder builder;
    /**
     * Starts at 1 and is shared across threads; getAndIncrement gives each request a distinct
     * number.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(1);

    public HttpApiRequest(HttpApiRequestBuilder builder) {
        this.builder = builder;
    }

    private HttpResponse2 sendRequest(ApiConfig config, HttpRequest2 request) {
        // A client set on the config wins; otherwise the provider's shared client is used.
        HttpClient client = config.getHttpClient();
        if (client == null) {
            client = HttpClientProvider.getInstance().getClient();
        }

        return client.execute(request);
    }

    private HttpRequest2 buildRequest(ApiConfig config) {
        HttpRequest2 request = new HttpRequest2();
        request.setTag(builder.tag);
        String method = builder.method;
        // A null or empty method falls back to POST.
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        } else {
            method.toUpperCase(Locale.ROOT);
        }
        request.setMethod(method);
        request.setUrl(joinUrl(config.getBaseUrl(), builder.path));

        // Config-wide extra params are added first, then the request's own headers.
        request.addHeaders(config.getExtraParams());
        request.addHeaders(builder.headers);
        if (builder != null && builder.body != null) {
            // The body is sent as UTF-8 bytes; without one, no body is set here.
            request.setBody(new ByteArrayBody(builder.body.getBytes(StandardCharsets.UTF_8)));
        }
        //设置Json请求
        request.setHeader("Content-Type", MimeTypes.utf8ContentType("application/json"));
        request.setHeader("Accept", "application/json");
        return request;
    }

    private static String nextRequestId() {
        // Pairs a request with its result in the logs; counter 7 gives "7_" followed by the
        // current milliseconds.
        return String.valueOf(requestCounter.getAndIncrement()) + "_" + System.currentTimeMillis();
    }

    private void logRequest(String requestId, HttpRequest2 request) {
        // At 0 or below nothing is logged; 1 adds headers to the URL line and 2 adds the body.
        // Formatting errors are printed and dropped.
        if (ApiConfigManager.LogSettings.getInstance().getRequestLogLevel() <= 0) {
            return;
        }

        try {
            StringBuilder logContent = new StringBuilder();
            logContent.append("httpRequest ").append(requestId).append(": ").append(request.getUrl());
            if (ApiConfigManager.LogSettings.getInstance().getRequestLogLevel() >= 1) {
                logContent.append("\n");
                logContent.append(HeadersFormat.headers2Text(request.getHeaders()));
            }

            if (ApiConfigManager.LogSettings.getInstance().getRequestLogLevel() >= 2) {
                logContent.append("\n");
                logContent.append(request.getBodyString());
            }

            LogUtil.d(LOG_TAG, logContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logResult(String requestId, HttpResponse2 response) {
        // Whether anything is logged depends on the request level; the detail shown below depends
        // on the result level.
        if (ApiConfigManager.LogSettings.getInstance().getRequestLogLevel() <= 0) {
            return;
        }

        try {
            StringBuilder logContent = new StringBuilder();
            logContent.append("httpResult ").append(requestId).append(": ").append(response.getUrl());
            if (ApiConfigManager.LogSettings.getInstance().getResultLogLevel() >= 1) {
                logContent.append("\n");
                logContent.append(HeadersFormat.headers2Text(response.getHeaders()));
            }

            if (ApiConfigManager.LogSettings.getInstance().getResultLogLevel() >= 2) {
                logContent.append("\n");
                logContent.append(response.getBodyString());
            }

            LogUtil.d(LOG_TAG, logContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String joinUrl(String base, String path) {
        return UrlUtil.joinUrl(base, path);
    }

    public HttpResponse2 execute(ApiConfig apiConfig) {
        if (apiConfig == null) {
            // A null config stops here with null, before any request is built.
            LogUtil.error(LOG_TAG, "execute: apiConfig is null");
            return null;
        }
        HttpRequest2 request = buildRequest(apiConfig);
        SignHandler signHandler = apiConfig.getSignHandler();
        if (signHandler != null) {
            try {
                // No SignContext is passed. A signer exception is printed, and the request still
                // goes out with whatever headers it already had.
                signHandler.handleSign(request, apiConfig, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String requestId = nextRequestId();
        logRequest(requestId, request);
        HttpResponse2 response = sendRequest(apiConfig, request);
        response.setRequest(request);
        logResult(requestId, response);
        return response;
    }

    /**
     * No setter exists for method or tag, so requests built through it are POST with a null tag.
     */
    public static class HttpApiRequestBuilder {
        private String path;
        private Map headers = new LinkedHashMap();
        private String body;
        private String method;
        private Object tag;

        public HttpApiRequest build() {
            return new HttpApiRequest(this);
        }

        /**
         * Replaces the default empty map instead of merging into it.
         */
        public HttpApiRequestBuilder setHeaders(Map headers) {
            this.headers = headers;
            return this;
        }

        public HttpApiRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpApiRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }
    }

    public interface RequestListener {

    }
}
