/*
 * Sends an HttpRequest2 over HttpURLConnection and builds an HttpResponse2 from the exchange.
 * execute opens the connection, through the proxy when one is set, then applies the method,
 * timeouts and every header value, and writes the body when present. It then fills the response
 * with the status, final URL, headers and the whole body read into memory. Errors never escape
 * execute; they are stored on the returned response, whose status stays -1 when the failure comes
 * before a code is read. timestamp records when the latest execute began.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.sq.api.core.ssl.HttpXSSLManager;
import com.sq.api.core.util.IOUtil;

public class DefaultHttpClient implements HttpClient {
    private Proxy proxy;
    private int connectTimeout;
    private int readTimeout;
    private long timestamp;
    private boolean verify;

    public DefaultHttpClient() {
        // Both timeouts are in milliseconds, so a request waits up to 5 seconds to connect and up
        // to 5 seconds on a read.
        this.connectTimeout = 5000;
        this.readTimeout = 5000;
        this.timestamp = 0;
        this.verify = true;
    }

    /**
     * Adds each value rather than setting it, so a header with values [a, b] is sent as two
     * entries under the same name.
     */
    private void applyHeaders(HttpURLConnection httpURLConnection, HttpRequest2 request) {
        Map<String, List<String>> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                List<String> value = entry.getValue();
                String key = entry.getKey();
                Iterator<String> it = value.iterator();
                while (it.hasNext()) {
                    httpURLConnection.addRequestProperty(key, it.next());
                }
            }
        }
    }

    /**
     * getInputStream throws for error statuses such as 404. Falling back to the error stream keeps
     * the server's error body, which may be null when the server sent none.
     */
    private static InputStream readResponseStream(HttpURLConnection httpURLConnection) {
        try {
            return httpURLConnection.getInputStream();
        } catch (IOException e) {
            return httpURLConnection.getErrorStream();
        }
    }

    @Override
    public HttpResponse2 execute(HttpRequest2 request) {
        InputStream inputStream;
        OutputStream outputStream;
        // Recorded before connecting, so it marks the start of the latest call. It is only visible
        // through toString.
        this.timestamp = System.currentTimeMillis();
        HttpURLConnection httpURLConnection;
        HttpResponse2 response;
        outputStream = null;
        inputStream = null;
        httpURLConnection = null;
        // Prefilled with status -1 and the request URL, so a failure before any response is read
        // still yields a usable response.
        response = new HttpResponse2(-1, request.url, null, null);
        try {
            URL url = new URL(request.getUrl());
            if (this.proxy != null) {
                httpURLConnection = (HttpURLConnection) url.openConnection(this.proxy);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            if (httpURLConnection instanceof HttpsURLConnection && !this.verify) {
                HttpXSSLManager.getInstance().ignoreVerify((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.setRequestMethod(request.getMethod());
            httpURLConnection.setConnectTimeout(this.connectTimeout);
            httpURLConnection.setReadTimeout(this.readTimeout);
            // A HEAD response has no body, so input is disabled for that method only.
            if ("HEAD".equals(request.getMethod())) {
                httpURLConnection.setDoInput(false);
            } else {
                httpURLConnection.setDoInput(true);
            }
            applyHeaders(httpURLConnection, request);
            // Any non-null body, even one with zero bytes, is written and its stream closed before
            // getResponseCode. That call is what completes the request and reads the status line.
            if (request.body != null) {
                httpURLConnection.setDoOutput(true);
                outputStream = httpURLConnection.getOutputStream();
                outputStream.write(request.getBodyBytes());
                outputStream.flush();
                IOUtil.close(outputStream);
            }
            response.setStatusCode(httpURLConnection.getResponseCode());
            // getURL reflects any redirects that were followed, so the response URL can differ
            // from the request URL.
            response.setUrl(httpURLConnection.getURL().toString());
            response.setHeaders(httpURLConnection.getHeaderFields());
            inputStream = readResponseStream(httpURLConnection);
            // The whole body is buffered into a ByteArrayBody, so a large response is held fully
            // in memory.
            response.setBody(new ByteArrayBody(IOUtil.readByteStream(inputStream).toByteArray()));
        } catch (Throwable th) {
            // Failures are reported through the response instead of being thrown
            response.setError(th);
            // A null connection means URL parsing or opening failed, leaving nothing to close or
            // disconnect.
            if (httpURLConnection != null) {
                IOUtil.close(outputStream, inputStream);
                httpURLConnection.disconnect();
            }
            return response;
        }
        IOUtil.close(outputStream, inputStream);
        httpURLConnection.disconnect();
        return response;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DefaultHttpClient");
        sb.append("{");
        sb.append(", connectTimeOut=").append(this.connectTimeout);
        sb.append(", readTimeOut=").append(this.readTimeout);
        sb.append(", timeStamp=").append(this.timestamp);
        sb.append(", verify=").append(this.verify);
        sb.append("}");
        return sb.toString();
    }
}
