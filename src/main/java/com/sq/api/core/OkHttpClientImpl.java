/*
 * Adapts OkHttp to IHttpClient. executeRequest converts the HttpRequest to an OkHttp Request, runs
 * it synchronously, and copies status, headers, final URL and body bytes into a new HttpResponse.
 * I/O failures are returned on the response instead of being thrown.
 */
package com.sq.api.core;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpClientImpl implements IHttpClient {

    private OkHttpClient mClient;

    public OkHttpClientImpl(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Content-Type falls back to JSON with UTF-8 when it is absent or unparsable, since
     * MediaType.parse returns null for malformed input. Each header value is added separately, so
     * a name with two values is sent twice.
     */
    private Request buildOkRequest(HttpRequest httpRequest) {
        String contentType = httpRequest.getHeaderValue("Content-Type");
        MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
        if (mediaType == null) {
            mediaType = MediaType.parse("application/json; charset=utf-8");
        }
        // A body is attached except for GET and HEAD, and it is empty when the request has none.
        String method = httpRequest.getMethod();
        // OkHttp rejects a body on GET and HEAD and requires one for methods such as POST, which
        // is why an empty body is built rather than null.
        RequestBody requestBody = ("GET".equals(method) || "HEAD".equals(method))
                ? null : RequestBody.create(mediaType, httpRequest.getBodyBytes());
        Request.Builder builder = new Request.Builder().url(httpRequest.url).method(httpRequest.getMethod(), requestBody);
        Set<Map.Entry<String, List<String>>> headersSet = httpRequest.multiMapHeaders.entrySet();
        for (Map.Entry<String, List<String>> entry : headersSet) {
            String key = entry.getKey();
            List<String> valueList = entry.getValue();
            for (String value : valueList) {
                builder.addHeader(key, value);
            }
        }
        return builder.build();
    }

    @Override
    public HttpResponse executeRequest(HttpRequest httpRequest) {
        Request request = buildOkRequest(httpRequest);
        Call call = mClient.newCall(request);
        // Status -1 with null headers and body remain if execute throws.
        HttpResponse httpResponse = new HttpResponse(-1, httpRequest.url, null, null);
        Response response = null;
        try {
            response = call.execute();
            httpResponse.setStatusCode(response.code());
            httpResponse.setMultiMapHeaders(response.headers().toMultimap());
            // Taken from the final request, so a followed redirect reports the URL actually
            // fetched.
            httpResponse.setUrl(response.request().url().toString());
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // bytes() reads the whole body into memory, and its IOException is caught below
                // like a failed call.
                ByteBody body = new ByteBody(responseBody.bytes());
                httpResponse.setBody(body);
            }
        } catch (IOException e) {
            httpResponse.setError(e);
        } finally {
            // Closing in finally releases the connection whether or not the body was read.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return httpResponse;
    }
}
