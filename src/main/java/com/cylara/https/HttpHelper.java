/*
 * Sends HTTP requests over HttpURLConnection and gathers each reply into an HttpResult holding the
 * status code, the body text and the connection. The get, post, httpDownload and httpUpload
 * methods build their connection through createConnection from an HttpRequest, which carries the
 * method, headers, timeout, body, target file and an interrupt flag; the shorter overloads only
 * fill an HttpRequest and delegate. Query strings and form or JSON bodies get a timestamp and an
 * MD5 signature made with a shared static key that setSecretKey can replace. The address lookups
 * ask two services in random order, fall back to the other, and return a semicolon-separated
 * string whose first field is the IP.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.BSHttp;
import com.cylara.utils.Crypto;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpHelper {
    private static final String myIpUrl = Tools.testString(new byte[]{});
    private static final String cipUrl = Tools.testString(new byte[]{});
    public static final String IPv4_0_0_0_0 = Tools.testString(new byte[]{});
    public static final String IPv4_127_0_0_1 = Tools.testString(new byte[]{});
    /**
     * Signing key that buildParams uses whenever the caller's key is judged null by Tools.isNull;
     * it is shared by every caller and changes only through setSecretKey.
     */
    private static String secretKey =  defaultSecretKey();
    private static String logTag = "HttpHelper";
    /**
     * Class-wide logging switch: request logs are written only when both this and the request's
     * own debug flag are true, and new HttpRequest objects copy it as their default.
     */
    private static boolean debug = false;

    private  HttpHelper() {

    }

    /**
     * Builds a new map on each call, so a caller can add entries without affecting other callers.
     */
    public static Map<String, String> buildHeaderJson() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Charset", "UTF-8");
        return headers;
    }

    /**
     * Writes into the caller's map when one is given, so that map is changed in place. The same
     * millisecond timestamp goes into APP_TIME and into the HMAC, so the receiver can recompute
     * SIGN from the header and the body.
     */
    public static Map<String, String> buildOpenAPIHeaders(String secretId, String secretKey, String authorization, JSONObject body, Map<String, String> headers) {
       if ( headers == null) {
           headers = new HashMap<>();
       }
       long timestamp = System.currentTimeMillis();
       headers.put("APP_TIME", timestamp + "");
       headers.put("APP_LICENSE_ID", secretId);
       headers.put("SIGN", Crypto.hmacSha256BuildSignValue(secretId, secretKey, timestamp, body));
        headers.put("SERVER_TOKEN", authorization);
       headers.put("Content-Type", "application/json");
       return headers;

    }

    /**
     * Changes the caller's map in place by adding a timestamp entry, then signs the whole map,
     * timestamp included, before building the string. The sign is appended last and is not part of
     * the signed data. Keys and values are joined without URL encoding, in HashMap iteration
     * order, so the pair order between calls is not fixed.
     */
    public static String buildParams(Map<String, String> params, String key, boolean upper) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            params = new HashMap<>();
        }
        key = Tools.isNull(key) ? secretKey : key;
        // The timestamp makes every signature differ between calls; calling again on the same map
        // overwrites the earlier timestamp.
        params.put("", System.currentTimeMillis() + "");
        String sign = Crypto.md5BuildSignValue(params, key, true, upper);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            sb.append(k).append("=").append(v).append("&");
        }
        sb.append("sign").append("=").append(sign);
        return sb.toString();
    }

    public static String defaultSecretKey() {
        return Tools.testString(new byte[]{});
    }

    /**
     * For an error status HttpURLConnection's getInputStream throws IOException, and the error
     * stream then carries the server's body, so callers read error text through the same path. The
     * result may be null when there is no body.
     */
    private static InputStream getResponseStream(HttpResult hr) {
        InputStream in = null;
        try {
            in = hr.conn.getInputStream();
            return in;
        } catch (IOException e) {
            in = hr.conn.getErrorStream();
        }
        return in;
    }

    /**
     * Configures the connection but does not open it. The timeout applies to both connecting and
     * reading, and a header whose key or value is empty or null is skipped.
     */
    private static HttpURLConnection createConnection(String url, HttpRequest hr) throws IOException {
        URL URL = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) URL.openConnection();
        connection.setRequestMethod(hr.method);
        connection.setDoInput(true);
        // Output is enabled for every method except GET so a body can be written;
        // HttpURLConnection can turn a GET with output enabled into a POST, which this line
        // avoids.
        connection.setDoOutput(!"GET".equals(hr.method));
        connection.setUseCaches(false);
        connection.setConnectTimeout(hr.timeout);
        connection.setReadTimeout(hr.timeout);
        connection.setRequestProperty("Host", new URL(url).getHost());
        if (hr.headers != null) {
            Set<String> keys = hr.headers.keySet();
            for (String key : keys) {
                String value = hr.headers.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    connection.setRequestProperty(key, value);
                }
            }
        }
        if (hr.debug && debug) {
            com.cylara.utils.Log.info(logTag, connectionTag(connection) + "[" + connection.getRequestMethod() + "] " + connection.getURL());
        }
        return connection;
    }

    /**
     * Returns null unless the Content-Type the caller set contains form-data and a non-empty
     * boundary. In that case the upload goes out as raw file bytes. The boundary is everything
     * after boundary= to the end of the header: for multipart/form-data; boundary=XyZ, pos is 21
     * and substring(30) gives XyZ. A boundary= at index 0 is not accepted.
     */
    private static byte[] buildFileUploadHeader(HttpURLConnection connection, File file) throws UnsupportedEncodingException {
        byte[] bytes = null;
        String contentType = connection.getRequestProperty("Content-Type");
        if (contentType != null && contentType.contains("form-data")) {
            String boundary = "";
            int pos = contentType.indexOf("boundary=");
            if (pos > 0) {
                boundary = contentType.substring(pos + 9);
            }
            if (!boundary.isEmpty()) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("--").append(boundary).append("\r\n");
                buffer.append("Content-Disposition: form-data; name=\"file\";");
                // The file name is URL-encoded as UTF-8, and the extra filelength parameter
                // reports the file size in bytes.
                buffer.append(String.format(" filename=\"%s\";", URLEncoder.encode(file.getName(), "utf-8")));
                buffer.append(String.format(" filelength=%d\r\n", file.length()));
                buffer.append("Content-Type: application/octet-stream\r\n");
                buffer.append("\r\n");
                bytes = buffer.toString().getBytes("utf-8");
            }
        }
        return bytes;
    }

    /**
     * Builds the closing delimiter. Its leading CRLF ends the file part, and it uses the same
     * boundary rules as buildFileUploadHeader, so the two are either both null or both present.
     */
    private static byte[] buildUploadTrailer(HttpURLConnection connection) throws UnsupportedEncodingException {
        byte[] bytes = null;
        String contentType = connection.getRequestProperty("Content-Type");
        if (contentType != null && contentType.contains("form-data")) {
            String boundary = "";
            int pos = contentType.indexOf("boundary=");
            if (pos > 0) {
                boundary = contentType.substring(pos + 9);
            }
            if (!boundary.isEmpty()) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("\r\n--").append(boundary).append("--\r\n");
                bytes = buffer.toString().getBytes("utf-8");
            }
        }
        return bytes;
    }

    /**
     * The hash code is used only to match the log lines that belong to one connection.
     */
    private static String connectionTag(HttpURLConnection connection) {
        if (connection != null) {
            return "[" + connection.hashCode() + "]";
        } else {
            return "[?]";
        }
    }

    /**
     * Always sends GET, overwriting any method set on the request. It reads the whole body line by
     * line, so every line ends in a single newline and CRLF endings are lost. On any exception it
     * logs and returns what was set so far, with rspCode still -1 if no status was read. The
     * connection is disconnected in finally, so ret.conn is already closed when the caller gets
     * it.
     */
    public static HttpResult get(HttpRequest hr) {
        InputStream in = null;
        BufferedReader bufferedReader = null;
        HttpResult ret = new HttpResult();
        HttpURLConnection connection = null;
        try {
            hr.method = "GET";
            ret.url = hr.url;
            if (hr.params != null) {
                // The signed query is appended with a plain question mark, so the url must not
                // already carry a query. hr.params gains the timestamp entry as a side effect.
                ret.url += "?" + buildParams(hr.params, null);
            }
            connection = createConnection(ret.url, hr);
            ret.conn = connection;
            ret.rspCode = connection.getResponseCode();
            in = getResponseStream(ret);
            if (in != null) {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                InputStreamReader isr = new InputStreamReader(in, "utf-8");
                bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                ret.rspContent = sb.toString();
                if (hr.debug && debug) {
                    com.cylara.utils.Log.info(logTag, connectionTag(connection) + ret);
                }
            }
        } catch (Exception e) {
            com.cylara.utils.Log.error(logTag, connectionTag(connection) + "[" + ret.url + "] " + e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.safeClose(in);
        }
        return ret;
    }

    /**
     * Timeouts under 1000 ms are raised to 1000 by the HttpRequest constructor.
     */
    public static HttpResult get(String url, int timeout, Map<String, String> params, boolean debug) {
        HttpRequest req = new HttpRequest("GET", url, timeout);
        req.debug = debug;
        req.params = params;
        return get(req);
    }

    /**
     * Uses the class-wide debug flag as the request's logging switch.
     */
    public static HttpResult get(String url, int timeout, Map<String, String> params) {
        return get(url, timeout, params, debug);
    }

    public static HttpResult get(String url, int timeout) {
        return get(url, timeout, null, debug);
    }

    /**
     * Keeps a method the caller set and uses POST only when it is empty or null. hr.body must not
     * be null: writing null throws, and the catch then logs the error and returns rspCode -1.
     */
    public static HttpResult post(HttpRequest hr) {
        HttpURLConnection connection = null;
        HttpResult ret = new HttpResult();
        OutputStream out = null;

        InputStream in = null;
        InputStreamReader isr = null;
        try {
            if (TextUtils.isEmpty(hr.method)) {
                hr.method = "POST";
            }
            ret.url = hr.url;
            if (hr.params != null) {
                ret.url += "?" + buildParams(hr.params, null);
            }
            connection = createConnection(ret.url, hr);
            ret.conn = connection;
            if (hr.debug && debug) {
                Log.info(logTag, connectionTag(connection) + " " + new String(hr.body));
            }

            // The request is sent only when getResponseCode runs after the body has been written;
            // the order connect, write, then read status must be kept.
            connection.connect();

            out = connection.getOutputStream();
            out.write(hr.body);

            ret.rspCode = connection.getResponseCode();
            in = getResponseStream(ret);

            if (in != null) {
                // Unlike get and httpUpload, the response here is decoded with the platform
                // default charset.
                isr = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                ret.rspContent = sb.toString();
                if (hr.debug && debug) {
                    Log.info(logTag, connectionTag(connection) + ret);
                }
            }
        } catch (Exception e) {
            Log.error(logTag, connectionTag(connection) + "[" + ret.url + "] " + e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.safeClose(in);
            FileHelper.safeClose(out);
        }
        return ret;
    }

    /**
     * The params, with their timestamp and sign, become a form-encoded body, not a query string.
     * Content-Length is the byte count of that body in the default charset.
     */
    public static HttpResult post(String url, int timeout, Map<String, String> params, boolean debug) {
        HttpRequest req = new HttpRequest("POST", url, timeout);
        req.debug = debug;
        req.body = buildParams(params, null).getBytes();
        req.headers = new HashMap<>();
        req.headers.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        req.headers.put("Content-Length", String.valueOf(req.body.length));
        return post(req);
    }


    public static HttpResult post(String url, int timeout, Map<String, String> params) {
        return post(url, timeout, params, debug);
    }

    /**
     * The params are signed into the query string by post(HttpRequest), and the JSON body is
     * signed separately with its own timestamp and sign field, so the caller's JSONObject is
     * changed in place.
     */
    public static HttpResult post(String url, int timeout, Map<String, String> params,
                                  JSONObject body, boolean debug) {
        HttpRequest req = new HttpRequest("POST", url, timeout);
        req.debug = debug;
        req.params = params;
        req.body = buildParams(body, null).toString().getBytes();
        req.headers = new HashMap<>();
        req.headers.put("Content-Type", "application/json;charset=utf-8");
        req.headers.put("Content-Length", String.valueOf(req.body.length));
        return post(req);
    }


    public static HttpResult post(String url, int timeout, Map<String, String> params,
                                  JSONObject body) {
        return post(url, timeout, params, body, debug);
    }


    /**
     * HttpUrlConnection 下载文件
     */
    public static HttpResult httpDownload(HttpRequest hr) {
        // The method defaults to GET. The target file is touched only on status 200, after the
        // existing file has been deleted and a new one created; any other status leaves the file
        // alone and rspContent null. hr.file must be set.
        HttpResult ret = new HttpResult();
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            if (TextUtils.isEmpty(hr.method)) {
                hr.method = "GET";
            }

            ret.url = hr.url;
            connection = createConnection(ret.url, hr);
            ret.conn = connection;

            connection.setRequestProperty("Connection", "Close");
            connection.connect();

            ret.rspCode = connection.getResponseCode();
            if (ret.rspCode == 200) {
                if (hr.debug && debug) {
                    // getHeaderFieldInt returns -1 when the Content-Length header is missing or
                    // not a number.
                    int length = ret.conn.getHeaderFieldInt("Content-Length", -1);
                    Log.info(logTag, connectionTag(connection) + " Content-Length: " + length);
                }

                if (hr.file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    hr.file.delete();
                }
                // If the file cannot be created, throwing sends control to the catch, which
                // reports rspCode -1 with the exception text.
                if (hr.file.createNewFile()) {
                    in = connection.getInputStream();
                    out = new FileOutputStream(hr.file);

                    byte[] buffer = new byte[65536];
                    int len = 0;
                    // The interrupt flag is read only between 64 KiB reads, so a read that is
                    // blocked finishes or times out before a stop takes effect.
                    while (!hr.interrupt) {
                        len = in.read(buffer);
                        if (len <= 0) {
                            break;
                        }
                        out.write(buffer, 0, len);
                    }
                } else {
                    throw new IOException("fail to create " + hr.file.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            Log.error(logTag, connectionTag(connection) + "[" + ret.url + "] " + e);
            e.printStackTrace();
            // A file that could not be written is no download, whatever the status was.
            ret.rspCode = -1;
            ret.rspContent = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.safeClose(in);
            FileHelper.safeClose(out);

            // A download stopped by interrupt after a 200 is reported as 403 Interrupted, and the
            // partial file stays on disk. An rspCode already set to -1 by the catch is left as it
            // is.
            if (hr.interrupt && ret.rspCode == 200) {
                ret.rspCode = 403;
                ret.rspContent = "Interrupted";

            }
            if (hr.debug && debug) {
                Log.info(logTag, connectionTag(connection) + " file.length: " + hr.file.length());
            }
        }
        return ret;
    }


    /**
     * headers may be null; the request takes the class-wide debug flag.
     */
    public static HttpResult httpDownload(String url, int timeout, File file, Map<String, String> headers) {
        HttpRequest request = new HttpRequest("GET", url, timeout);
        request.file = file;
        request.headers = headers;
        return httpDownload(request);
    }


    /**
     * Sends the file as the request body, wrapped in multipart header and trailer bytes when the
     * Content-Type allows it. Content-Length is fixed before connecting: for a 1000-byte file with
     * 150 header bytes and 40 trailer bytes it is 1190. The file size is cast to int, so the
     * declared length matches only for files below 2 GiB.
     */
    public static HttpResult httpUpload(HttpRequest hr) {
        HttpResult ret = new HttpResult();
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        InputStream fis = null;
        try {
            if (TextUtils.isEmpty(hr.method)) {
                hr.method = "POST";
            }
            ret.url = hr.url;
            connection = createConnection(ret.url, hr);
            ret.conn = connection;
            byte[] headerBytes = buildFileUploadHeader(connection, hr.file);
            byte[] trailerBytes = buildUploadTrailer(connection);
            int length = (int) hr.file.length();
            if (headerBytes != null && trailerBytes != null) {
                length += (headerBytes.length + trailerBytes.length);
            }
            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setRequestProperty("Connection", "Close");
            connection.connect();

            fis = new FileInputStream(hr.file);
            out = connection.getOutputStream();
            if (headerBytes != null && headerBytes.length > 0) {
                out.write(headerBytes);
            }

            int len = 0;
            byte[] buffer = new byte[65536];
            // The loop stops on end of file or when another caller sets hr.interrupt, checked
            // before each 64 KiB read.
            while (!hr.interrupt && (len = fis.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            fis.close();
            fis = null;
            // An interrupted upload returns 403 Interrupted without writing the trailer or reading
            // any response.
            if (hr.interrupt) {
                ret.rspCode = 403;
                ret.rspContent = "Interrupted";
            } else {
                if (trailerBytes != null && trailerBytes.length > 0) {
                    out.write(trailerBytes);
                }
                ret.rspCode = connection.getResponseCode();
                in = getResponseStream(ret);

                if (in != null) {
                    InputStreamReader isr = new InputStreamReader(in, "utf-8");
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    ret.rspContent = sb.toString();
                    if (hr.debug && debug) {
                        Log.info(logTag, connectionTag(connection) + ret);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(logTag, connectionTag(connection) + "[" + ret.url + "] " + e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            FileHelper.safeClose(in);
            FileHelper.safeClose(out);
            FileHelper.safeClose(fis);
        }
        return ret;
    }


    /**
     * For a multipart upload, headers must hold a Content-Type with form-data and a boundary;
     * otherwise the file bytes are sent bare.
     */
    public static HttpResult httpUpload(String url, int timeout, File file, Map<String, String> headers) {
        HttpRequest request = new HttpRequest("POST", url, timeout);
        request.file = file;
        request.headers = headers;
        return httpUpload(request);
    }

    /**
     * 查询ip归属地信息
     */
    public static String queryAddressInfo(int timeout) {
        // Picks the first service at random. Both lookups return IPv4_0_0_0_0 followed by a
        // semicolon on failure, so a result that starts with that constant sends the call to the
        // other service, whose answer is returned even if it failed too.
        String ipAddress = null;
        //两个接口随机调用一个
        if (Tools.RANDOM.nextBoolean()) {
            ipAddress = queryAddressInfoByMyip(timeout);
            if (ipAddress.startsWith(IPv4_0_0_0_0)) {
                ipAddress = queryAddressInfoByCip(timeout);
            }
        } else {
            ipAddress = queryAddressInfoByCip(timeout);
            if (ipAddress.startsWith(IPv4_0_0_0_0)) {
                ipAddress = queryAddressInfoByMyip(timeout);
            }
        }
        return ipAddress;
    }

    /**
     * Uses a curl-style User-Agent and accepts any content type. It strips CR and scans the reply
     * line by line for the IP and two optional location lines, preferring the second and turning
     * its pipe separators into semicolons. For a location A | B | C the result is ip;A;B;C, and
     * with neither location line present it is ip;;. Any parse error, such as a missing index, is
     * caught and gives the failure value.
     */
    public static String queryAddressInfoByCip(int timeout) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "*/*");
            headers.put("User-Agent", "curl/7.77.0");
            IHttpClient response = IHttpClient.get(cipUrl, headers, null);
            if (response.isOk()) {
                String ipAddress = null;
                String v1 = null;
                String v2 = null;
                String rsp = response.rspContent.replace("\r", "");
                String[] lines = rsp.split("\n");
                for (String line : lines) {
                    if (line.startsWith("")) {
                        ipAddress = line.split("")[2];
                    } else if (line.startsWith("")) {
                        v1 = line.split(":")[1].trim();
                    } else if (line.startsWith("")) {
                        v2 = line.split(":")[1].trim();
                    }
                }
                if (!TextUtils.isEmpty(ipAddress)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(ipAddress).append(";");
                    if (!TextUtils.isEmpty(v2)) {
                        sb.append(v2.replace(" | ", ";").replace("|", ";"));
                    } else if (!TextUtils.isEmpty(v1)) {
                        sb.append(v1.replace(" | ", ";").replace("|", ";"));
                    } else {
                        sb.append(";");
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            com.cylara.utils.Log.error(logTag, e.toString());
            e.printStackTrace();
        }
        return IPv4_0_0_0_0 + ';';
    }

    /**
     * Expects the cleaned reply to split into exactly two semicolon-separated parts, the IP and a
     * location field. That field is split into pieces: all but the last are joined by spaces, and
     * the last follows a semicolon. For pieces X, Y, Z, n is 2 and the result is ip;X Y;Z. With
     * only one piece the loop never runs and the result is ip;. Any other shape gives the failure
     * value.
     */
    public static String queryAddressInfoByMyip(int timeout) {
        try {
            IHttpClient response = IHttpClient.get(myIpUrl, null, null);
            if (response.isOk()) {
                String[] vs = response.rspContent.replace("", "")
                        .replace("", ";")
                        .replace("\n", "")
                        .split(";");
                if (vs != null && vs.length == 2) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(vs[0].trim()).append(';');
                    String[] cs = vs[1].split("");
                    for (int i = 0, n = cs.length - 1; i < n; i++) {
                        sb.append(cs[i]);
                        if (i + 1 < n) {
                            sb.append(" ");
                        } else {
                            sb.append(";");
                            sb.append(cs[cs.length - 1]);
                        }
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            com.cylara.utils.Log.error(logTag, e.toString());
            e.printStackTrace();
        }
        return IPv4_0_0_0_0 + ';';
    }

    /**
     * 查询外网ip地址
     */
    public static String queryIpAddress(int timeout) {
        // Returns the first semicolon field of the lookup result, or IPv4_0_0_0_0 when the lookup
        // failed.
        String ipAddress = IPv4_0_0_0_0;
        String addressInfo = queryAddressInfo(timeout);
        if (!addressInfo.startsWith(IPv4_0_0_0_0)) {
            String[] vs = addressInfo.split(";");
            if (vs != null && vs.length > 0) {
                ipAddress = vs[0];
            }
        }
        return ipAddress;
    }

    /**
     * Changes the given JSONObject in place by adding a timestamp and then the sign computed over
     * it. If a JSON error is thrown, it is logged and the object is returned as far as it was
     * built, possibly without a sign.
     */
    public static JSONObject buildParams(JSONObject params, String key) {
        try {
            if (params == null) {
                params = new JSONObject();
            }
            key = Tools.isNull(key) ? secretKey : key;
            params.put("", System.currentTimeMillis() + "");
            String sign = Crypto.md5BuildSignValue(params, key);
            params.put("sign", sign);
        } catch (Exception e) {
            com.cylara.utils.Log.error(logTag, e.toString());
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Signs with upper set to false, so the signature keeps whatever case Crypto produces for that
     * setting.
     */
    public static String buildParams(Map<String, String> params, String key) {
        return buildParams(params, key, false);
    }

    /**
     * An empty or null key is ignored and the previous key stays. The change affects all later
     * signing by every caller.
     */
    public static void setSecretKey(String secretKey) {
        if (!TextUtils.isEmpty(secretKey)) {
            HttpHelper.secretKey = secretKey;
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * url and timeout are fixed at construction. The other fields are set by callers, and get
     * overwrites method.
     */
    public static final class HttpRequest {
        public final String url;
        public final int timeout;
        public String method;
        public boolean debug;
        public boolean interrupt;
        public Map<String, String> headers;
        public Map<String, String> params;
        public byte[] body;
        public File file;


        public HttpRequest(String method,String url, int timeout) {
            this.method = method;
            this.url = url;
            // Sets a minimum of 1000 ms: 500 and 0 both become 1000, so a zero timeout never means
            // an unlimited wait in HttpURLConnection.
            this.timeout = timeout < 1000 ? 1000 : timeout;
            debug = isDebug();
        }

        public HttpRequest(String url, int timeout) {
            this("", url, timeout);
        }

        /**
         * Both default factories use a 3000 ms timeout.
         */
        public static HttpRequest defaultGet(String url) {
            return new HttpRequest("GET", url, 3000);
        }

        public static HttpRequest defaultPost(String url) {
            return new HttpRequest("POST", url, 3000);
        }
    }

    /**
     * rspCode stays -1 until a status is read. The send methods disconnect conn before returning
     * the result.
     */
    public static final class HttpResult {
        public String url;
        public int rspCode = -1;
        public String rspContent;
        public HttpURLConnection conn;

        public HttpResult() {
            super();
        }

        /**
         * Used by the debug logs to print the status and body together.
         */
        @Override
        public String toString() {
            return "[" + rspCode + "] " + rspContent;
        }
    }

}
