/*
 * Wraps one HttpURLConnection for one request at a time. open creates and configures the
 * connection, writeHeader adds request headers, and flush sends an optional body and reads the
 * whole response into a growing buffer. After that, readContent, readContentLength,
 * readDescription and readHeader report the result, and close releases it. Failures are logged and
 * never thrown: a flush that fails before a status arrives returns -1, and open leaves the
 * connection null or unconfigured.
 */
package com.cylara.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class BSHttp
{
    public static final int BSHTTP_METHOD_GET = 0;
    public static final int BSHTTP_METHOD_PUT = 1;
    public static final int BSHTTP_METHOD_POST = 2;
    /**
     * Rejects empty hostnames and otherwise defers to the platform's default verifier.
     */
    public final static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(final String hostname, final SSLSession session) {
            return !TextUtils.isEmpty(hostname)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private final long mNativeHandle;
    private HttpURLConnection connection;
    /**
     * Number of valid bytes in content; the array itself is usually larger.
     */
    private int contentLength;
    private byte[] content;

    public BSHttp()
    {
        mNativeHandle = 0L;
        connection = null;
        contentLength = 0;
        content = null;
    }

    /**
     * After close, readContent and readDescription return null and readContentLength returns -1,
     * until open is called again.
     */
    public void close() {
        if (connection != null)
            connection.disconnect();
        connection = null;
        content = null;
    }

    /**
     * Needs a prior successful open; otherwise the null connection throws, the exception is caught
     * and -1 is returned. The timeout is only the connect timeout, in milliseconds.
     */
    public int flush(byte[] data, int timeout)
    {
        int responseCode = -1;
        try
        {
            OutputStream out;
            connection.setConnectTimeout(timeout);
            if (data != null) {
                // Fixed-length mode sends the body with a known Content-Length instead of
                // buffering it first.
                connection.setFixedLengthStreamingMode(data.length);
                out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            responseCode = connection.getResponseCode();
            // getResponseCode gives -1 when the reply is not valid HTTP, so the body is not read.
            if (responseCode <= 0)
                return responseCode;

            // Resetting here stops a previous flush's body from being reported.
            contentLength = 0;
            content = new byte[1024];
            // For error statuses getInputStream throws; the catch still returns the status code,
            // with contentLength left at 0.
            InputStream in = connection.getInputStream();
            // Read the whole body, growing the buffer by 1024 bytes whenever it is full
            for (int count = 0, capacity = content.length, chunkLength;;) {
                chunkLength = capacity - count;
                if ((chunkLength = in.read(content, count, chunkLength)) <= 0) break;
                // Arguments are evaluated left to right, so the old buffer is the source and the
                // new one the destination. For example, once 1024 bytes are read, the buffer grows
                // to 2048 and keeps the first 1024.
                if ((count += chunkLength) == capacity)
                    System.arraycopy(content, 0, content = new byte[(capacity += 1024)], 0, count);
                contentLength = count;
            }
            in.close();
        }
        catch (Exception ex) {
            Log.error("BSHttp", ex.toString());
            ex.printStackTrace();
        }
        return responseCode;
    }

    public void open(int method, String url) {
        try {
            URL uo = new URL(url);
            Log.info("BSHttp", uo.toString());
            connection = (HttpURLConnection)uo.openConnection();
            if (connection instanceof  HttpsURLConnection) {
                ((HttpsURLConnection)connection).setHostnameVerifier(HOSTNAME_VERIFIER);
            }
            connection.setDoInput(true);
            // Any method value other than PUT or POST becomes GET.
            connection.setRequestMethod(method == BSHTTP_METHOD_PUT ? "PUT" : method == BSHTTP_METHOD_POST ? "POST" : "GET");
            // GET requests do not enable output, so flush must be given null data for them, or
            // getOutputStream throws.
            connection.setDoOutput(method != BSHTTP_METHOD_GET);
            connection.setUseCaches(false);
        }
        catch (Exception ex) {
            Log.error("BSHttp", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for an empty body; callers need readContentLength because the array is longer
     * than the data.
     */
    public byte[] readContent() {
        if (connection != null && contentLength > 0)
            return content;
        return null;
    }

    public int readContentLength() {
        if (connection != null)
            return contentLength;
        return -1;
    }

    public String readDescription() {
        if (connection != null) {
            try {
                return connection.getResponseMessage();
            }
            catch (Exception ex) {
                Log.error("BSHttp", ex.toString());
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public String readHeader(String name) {
        URLConnection conn = connection;
        if (conn != null) {
            try {
                return conn.getHeaderField(name);
            }
            catch (Exception ex) {
                Log.error("BSHttp", ex.toString());
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Must come after open and before flush; once connected, setRequestProperty throws, and this
     * is only logged.
     */
    public void writeHeader(String name, String value) {
        if (connection != null) {
            try {
                connection.setRequestProperty(name, value);
            }
            catch (Exception ex) {
                Log.error("BSHttp", ex.toString());
                ex.printStackTrace();
            }
        }
    }
}
