/*
 * Performs GET, POST, file download and ranged file upload over HttpURLConnection, keeping request
 * settings and results in fields inherited from IHttpClient. Each public call clears mException
 * and builds a fresh connection with prepareConnection, which also sets uid and description for
 * logging. It then connects, transfers data and stores the status, headers and body in rspCode,
 * rspHeaders and rspContent. get and post catch failures and only record them in mException, while
 * download and upload record and rethrow them. Each request disconnects in its finally block.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection 实现
 */
public final class HttpUrlConnectionClient extends IHttpClient {

    private static final String TAG = "HttpURLConnectionImpl";

    /**
     * Connection of the current request. prepareConnection replaces it on each call and the
     * calling method disconnects it in finally, so it always refers to the most recent request.
     */
    private HttpURLConnection connection;

    public HttpUrlConnectionClient(boolean debug, String provider) {
        super(debug, provider);
    }

    /**
     * getInputStream throws for error statuses, so the fallback to getErrorStream lets
     * readResponse still capture the server's error body. The result may be null when there is no
     * error body, and readResponse checks for that.
     */
    private static InputStream getResponseStream(HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (Exception e) {
            //非成功应答时读取错误流
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    /**
     * Status and headers are stored before the test, so rspCode and rspHeaders are set even when
     * this throws. Only exactly 200 passes, so 204 or 206 also fail. download relies on this to
     * keep an error body out of the output file.
     */
    private void checkResponse(HttpURLConnection connection) throws Exception {
        rspCode = connection.getResponseCode();
        rspHeaders = connection.getHeaderFields();
        if (debug) {
            Log.info(TAG, uid + "[" + rspCode + "]" + connection.getResponseMessage());
        }
        if (rspCode != HttpURLConnection.HTTP_OK) {
            throw new Exception("[" + rspCode + "]" + connection.getResponseMessage());
        }
    }

    /**
     * Opens the connection to the inherited url and applies the method, headers and a single
     * timeout used for both connect and read; it does not connect. Output is enabled for every
     * method except GET, and post may switch it off again for an empty body.
     */
    private void prepareConnection(String method, int timeout) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        //设置请求方法
        connection.setRequestMethod(method);
        //设置是否从httpUrlConnection读入
        connection.setDoInput(true);
        //设置是否向httpUrlConnection输出
        connection.setDoOutput(!TextUtils.equals("GET", method));
        //不使用缓存
        connection.setUseCaches(false);
        //设置连接超时（单位毫秒）
        connection.setConnectTimeout(timeout);
        //设置读取超时(单位毫秒)
        connection.setReadTimeout(timeout);
        //设置Host，非默认端口时带上端口
        URL urlx = new URL(url);
        if (urlx.getPort() > 1 &&
                ((urlx.getPort() != 443 && TextUtils.equals("https", urlx.getProtocol())) ||
                        (urlx.getPort() != 80 && TextUtils.equals("http", urlx.getProtocol())))) {
            connection.setRequestProperty("Host", urlx.getHost() + ":" + urlx.getPort());
        } else {
            connection.setRequestProperty("Host", urlx.getHost());
        }
        //设置自定义HTTPHeader
        if (reqHeaders != null) {
            for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty or null key or value are skipped. Because these are set
                // after Host, a caller-supplied Host entry replaces the computed one.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    connection.setRequestProperty(key, value);
                }
            }
        }
        // uid comes from the connection's hash code and prefixes every log line of this request,
        // tying its request, status and body logs together.
        uid = "[" + connection.hashCode() + "]";
        description = uid + "[" + connection.getRequestMethod() + "," + connection.getURL() + "]";
    }

    @Override
    public IHttpClient download(int timeout, File outFile) throws Exception {
        mException = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // The cancel flag is cleared first because pumpStream receives this client, and the
            // flag is checked afterwards to tell a cancelled copy from a finished one.
            mQuit = false;
            method = "GET";
            prepareConnection(method, timeout);
            logRequestHeaders(uid, connection);
            if (debug) {
                Log.info(TAG, this.toString() + outFile.getPath());
            }
            connection.connect();
            //检查应答状态码
            checkResponse(connection);
            // getInputStream is read directly because checkResponse has already rejected every
            // status other than 200.
            input = connection.getInputStream();
            output = new FileOutputStream(outFile);
            // When the server sends no Content-Length header, -1 reaches pumpStream.
            long contentLength = connection.getHeaderFieldInt("Content-Length", -1);
            String desc = "下载文件: " + outFile.getName();
            pumpStream(desc, this, input, output, contentLength);
            // Cancellation is turned into an IOException, so the caller sees it through the same
            // path as a failure and mException records it.
            if (mQuit) {
                Log.warn(TAG, desc + ", 取消下载!");
                throw new IOException("取消下载!");
            }
            return this;
        } catch (Exception e) {
            mException = e;
            throw e;
        } finally {
            // safeClose is used because input or output stays null when an earlier step failed.
            FileHelper.safeClose(input);
            FileHelper.safeClose(output);
            //释放资源
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends a GET with no body and stores status, headers and body for any status, so an error
     * reply lands in rspCode and rspContent rather than being thrown. Other failures, such as an
     * unreachable host, go to mException. The method returns this either way, so callers check
     * mException.
     */
    @Override
    public IHttpClient get(int timeout) {
        mException = null;
        try {
            method = "GET";
            prepareConnection(method, timeout);

            logRequestHeaders(uid, connection);
            if (debug) {
                Log.info(TAG, this.toString());
            }
            // getResponseCode inside readResponse opens the connection implicitly, so no explicit
            // connect is needed here.
            readResponse(connection);
        } catch (Exception e) {
            mException = e;
            Log.error(TAG, uid + e);
            e.printStackTrace();
        } finally {
            //释放资源
            if (connection != null) {
                connection.disconnect();
            }
        }
        return this;
    }

    /**
     * Sends reqContent as the body and reads the reply the way get does; failures are kept in
     * mException instead of thrown.
     */
    @Override
    public IHttpClient post(int timeout) {
        mException = null;
        OutputStream output = null;
        try {
            method = "POST";
            prepareConnection(method, timeout);

            // 发送请求参数
            byte[] reqBytes = null;
            // A null or empty reqContent sends no body: output is turned off and Content-Length is
            // set to 0.
            if (TextUtils.isEmpty(reqContent)) {
                connection.setDoOutput(false);
                connection.setRequestProperty("Content-Length", "0");
            } else {
                // Content-Length below is the byte count, not the character count, so a non-ASCII
                // character can add more than one.
                reqBytes = reqContent.getBytes();
                // A caller's Content-Type was already applied by prepareConnection, so the JSON
                // default is added only when none was given. The key check is exact, so a
                // lowercase "content-type" entry does not count.
                if (reqHeaders == null || !reqHeaders.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                }
                connection.setRequestProperty("Content-Length", String.valueOf(reqBytes.length));
            }

            logRequestHeaders(uid, connection);
            if (debug) {
                Log.info(TAG, this.toString() + (TextUtils.isEmpty(reqContent) ? "" : reqContent));
            }
            // All headers must be set before connect, because HttpURLConnection refuses request
            // property changes once connected. The body is written after connecting.
            connection.connect();
            // With no body no output stream is opened, which matches setDoOutput(false) above.
            if (reqBytes != null) {
                output = connection.getOutputStream();
                output.write(reqBytes);
            }
            //读取应答
            readResponse(connection);
        } catch (Exception e) {
            mException = e;
            Log.error(TAG, uid + e);
            e.printStackTrace();
        } finally {
            FileHelper.safeClose(output);
            //释放资源
            if (connection != null) {
                connection.disconnect();
            }
        }
        return this;
    }

    /**
     * Sends a slice of uploadFile as the body using the method already held in the method field,
     * then reads the reply. Unlike post, a status other than 200 is thrown after rspCode and
     * rspContent have been stored.
     */
    @Override
    public IHttpClient upload(int timeout, File uploadFile, long start, long end) throws Exception {
        mException = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            mQuit = false;
            prepareConnection(method, timeout);
            // end <= 0 means the rest of the file after start. For example, 0 with start 200 and a
            // 1000-byte file gives 800.
            if (end <= 0) {
                end = uploadFile.length() - start;
            }
            // The same value passed here as Content-Length is the last argument given to
            // pumpRange.
            connection.setRequestProperty("Content-Length", String.valueOf(end));

            logRequestHeaders(uid, connection);
            if (debug) {
                Log.info(TAG, this.toString() + uploadFile.getPath() + ", " + end);
            }
            connection.connect();

            //使用 URL 连接进行输出
            input = new FileInputStream(uploadFile);
            output = connection.getOutputStream();
            String desc = "上传文件: " + uploadFile.getName();
            pumpRange(desc, this, input, output, start, end);
            // Cancellation is checked before the reply is read, so a cancelled upload never reads
            // the response.
            if (mQuit) {
                Log.warn(TAG, desc + ", 取消上传!");
                throw new IOException("取消上传!");
            }
            readResponse(connection);
            // readResponse accepts any status, so the 200 check is done here. The error body is
            // already in rspContent when this throws.
            if (rspCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("[" + rspCode + "]" + connection.getResponseMessage());
            }
            return this;
        } catch (Exception e) {
            mException = e;
            throw e;
        } finally {
            FileHelper.safeClose(input);
            FileHelper.safeClose(output);
            //释放资源
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Logs only when the shared printHeaders switch is on, one line per header with only its first
     * value. It is called before connect, which getRequestProperties requires because it throws
     * once the connection is made.
     */
    private static void logRequestHeaders(String uid, HttpURLConnection connection) {
        if (IHttpClient.printHeaders) {
            Map<String, List<String>> requestHeaders = connection.getRequestProperties();
            for (String name : requestHeaders.keySet()) {
                List<String> values = requestHeaders.get(name);
                Log.info(TAG, uid + name + "=" + ((values == null || values.isEmpty()) ? "" : values.get(0)));
            }
        }
    }

    /**
     * 检测地址是否可以连接
     *
     * @param checkUrl 检测地址
     * @param timeout  超时时间
     * @return true: 收到应答，或异常不属于非法地址
     */
    public static boolean probeOptions(String checkUrl, int timeout) {
        // Any reply counts as reachable, including error statuses such as 405. Only an exception
        // can make the result false, and then only when isIllegal classes it as illegal.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(checkUrl).openConnection();
            //设置请求方法
            connection.setRequestMethod("OPTIONS");
            //设置连接超时（单位毫秒）
            connection.setConnectTimeout(timeout);
            //设置读取超时(单位毫秒)
            connection.setReadTimeout(timeout);
            Log.info(TAG, "[" + connection.hashCode() + "][OPTIONS," + checkUrl + "]");
            //检查应答状态码
            int rspCode = connection.getResponseCode();
            Log.info(TAG, "[" + connection.hashCode() + "][" + rspCode + "]" + connection.getResponseMessage());
            return true;
        } catch (Exception e) {
            // connection is still null when URL parsing or openConnection failed, so 0 is logged
            // in place of a hash.
            Log.error(TAG, "[" + (connection != null ? connection.hashCode() : 0)
                    + "][OPTIONS,isIllegal:" + isIllegal(e) + "]" + e);
            return !isIllegal(e);
        } finally {
            //释放资源
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stores status and headers, then reads the whole body into memory, whether it is a success or
     * error body, and decodes it as UTF-8 into rspContent. When there is no body stream,
     * rspContent keeps its previous value.
     */
    private void readResponse(HttpURLConnection connection) throws IOException {
        InputStream response = null;
        try {
            rspCode = connection.getResponseCode();
            rspHeaders = connection.getHeaderFields();
            response = getResponseStream(connection);
            if (response != null) {
                byte[] read = new byte[defaultBufferSize];
                ByteArrayOutputStream output = new ByteArrayOutputStream(defaultBufferSize);
                int offset;
                // Copies in defaultBufferSize chunks until read returns a count that is not
                // positive.
                while ((offset = response.read(read)) > 0) {
                    output.write(read, 0, offset);
                }
                rspContent = output.toString("UTF-8");
                if (debug) {
                    Log.info(TAG, uid + "[" + rspCode + "]" + rspContent);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            FileHelper.safeClose(response);
        }
    }
}
