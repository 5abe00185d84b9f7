/*
 * Sends an HttpRequest over HttpURLConnection and reports failures on the returned HttpResponse
 * instead of throwing them. executeRequest opens the connection, through the proxy when one is
 * set, and applies the method, the timeouts and every header value. It writes the body when there
 * is one, then records the status code, the final URL, the headers and the body bytes. Any
 * Throwable is stored on the response. The timeouts, proxy and verify flag are plain mutable
 * fields read on each call, and timeStamp records when the latest call began.
 */
package com.sq.api.core;

import com.sq.api.core.ssl.HttpXSSLManager;
import com.sq.api.core.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClientDefaultImpl implements IHttpClient {

    /**
     * In milliseconds, as passed to setConnectTimeout; HttpURLConnection treats 0 as no timeout.
     */
    private int connectTimeOut = 5000;

    /**
     * In milliseconds for each read, as passed to setReadTimeout; 0 likewise means no timeout.
     */
    private int readTimeOut = 5000;

    /**
     * Overwritten at the start of every executeRequest, so it holds the start of the most recent
     * call in epoch milliseconds.
     */
    private long timeStamp = 0;

    /**
     * When false, HTTPS connections are passed to HttpXSSLManager.ignoreVerify before use.
     */
    private boolean verify = true;

    private Proxy proxy;

    /**
     * A header with several values is added once per value through addRequestProperty, which
     * appends rather than replaces, so an Accept header with two values keeps both.
     */
    private void fillConnectHeaders(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        Map<String, List<String>> headerMap = httpRequest.getMultiMapHeaders();
        if (headerMap == null) {
            return;
        }
        for (Map.Entry<String, List<String>> headerEntry : headerMap.entrySet()) {
            List<String> values = headerEntry.getValue();
            String key = headerEntry.getKey();
            for (String value : values) {
                httpURLConnection.addRequestProperty(key, value);
            }
        }
    }

    /**
     * HttpURLConnection throws from getInputStream for error statuses such as 404, so the error
     * stream is read instead and the error body still reaches the response.
     */
    private static InputStream getResponseStream(HttpURLConnection connection) {
        InputStream stream;
        try {
            stream = connection.getInputStream();
        } catch (IOException exception) {
            stream = connection.getErrorStream();
        }
        return stream;
    }

    @Override
    public HttpResponse executeRequest(HttpRequest httpRequest) {
        timeStamp = System.currentTimeMillis();
        HttpURLConnection httpURLConnection = null;
        InputStream responseStream = null;
        // Status -1 marks a response that failed before any status was read; its URL starts as the
        // request URL.
        HttpResponse httpResponse = new HttpResponse(-1, httpRequest.url, null, null);
        OutputStream os = null;
        try {

            URL url = new URL(httpRequest.getUrl());
            if (proxy != null) {
                httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            if (httpURLConnection instanceof HttpsURLConnection) {
                if (!verify) {
                    HttpXSSLManager.getInstance().ignoreVerify((HttpsURLConnection) httpURLConnection);
                }
            }
            httpURLConnection.setRequestMethod(httpRequest.getMethod());
            httpURLConnection.setConnectTimeout(connectTimeOut);
            httpURLConnection.setReadTimeout(readTimeOut);
            // HEAD responses carry no body, so input is switched off for them.
            if ("HEAD".equals(httpRequest.getMethod())) {
                httpURLConnection.setDoInput(false);
            } else {
                httpURLConnection.setDoInput(true);
            }
            fillConnectHeaders(httpURLConnection, httpRequest);
            // setDoOutput must be set before getOutputStream is called; it is only set when there
            // is a body, so requests without a body open no output stream.
            if (httpRequest.getBody() != null) {
                httpURLConnection.setDoOutput(true);
                os = httpURLConnection.getOutputStream();
                os.write(httpRequest.getBodyBytes());
                os.flush();
                IOUtil.close(os);
            }
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status. The URL is read back from the connection, so it can differ from the request
            // URL when redirects were followed.
            httpResponse.setStatusCode(httpURLConnection.getResponseCode());
            httpResponse.setUrl(httpURLConnection.getURL().toString());
            httpResponse.setMultiMapHeaders(httpURLConnection.getHeaderFields());

            responseStream = getResponseStream(httpURLConnection);
            // The whole body is read into memory as one byte array.
            httpResponse.setBody(new ByteBody(IOUtil.readByteStream(responseStream).toByteArray()));

        } catch (Throwable throwable) {
            // Catching Throwable keeps failures such as a malformed URL or a timeout on the
            // response instead of passing them to the caller.
            httpResponse.setError(throwable);
        } finally {
            // If opening the URL failed there is no connection and no stream to close; otherwise
            // the streams are closed before disconnect releases the connection.
            if (httpURLConnection != null) {
                IOUtil.close(os, responseStream);
                httpURLConnection.disconnect();
            }
        }
        return httpResponse;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DefaultHttpClient{");
        sb.append(", connectTimeOut=").append(connectTimeOut);

        sb.append(", readTimeOut=").append(readTimeOut);

        sb.append(", timeStamp=").append(timeStamp);

        sb.append(", verify=").append(verify);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Sets all five fields directly without checking any of them.
     */
    public HttpClientDefaultImpl(int connectTimeOut, int readTimeOut, long timeStamp, boolean verify, Proxy proxy) {
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
        this.timeStamp = timeStamp;
        this.verify = verify;
        this.proxy = proxy;
    }

    /**
     * Keeps the 5000 ms timeouts, verification switched on and no proxy.
     */
    public HttpClientDefaultImpl() {
    }
}
