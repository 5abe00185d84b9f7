/*
 * Performs the same GET, POST, download and ranged upload operations with OkHttp, filling the
 * status, headers and body fields inherited from IHttpClient. Each public method builds a Request
 * and passes it through prepareRequest, which applies reqHeaders, sets uid and description and
 * logs headers. The request is then executed synchronously on the client returned by
 * okHttpClient(), and the Response is closed in finally. get and post keep failures in mException
 * and return this, while download and upload store and rethrow them. Uploads stream a file slice
 * through UploadRequestBody, which checks the client's cancel flag after writing.
 */
package com.cylara.https;

import android.text.TextUtils;

import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

/**
 * OkHttp 实现
 */
public final class OkHttpClientImpl extends IHttpClient {

    private static final String TAG = "OkHttpClientImpl";

    public OkHttpClientImpl(boolean debug, String provider) {
        super(debug, provider);
    }

    /**
     * header() replaces any earlier value with the same name, so a caller's Content-Length entry
     * overrides the one added by post or upload. Empty values are not filtered here, and OkHttp
     * rejects a null name or value by throwing.
     */
    private Request prepareRequest(Request.Builder builder) {
        if (reqHeaders != null) {
            for (Map.Entry<String, String> entry : reqHeaders.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.header(key, value);
            }
        }
        Request request = builder.build();
        uid = "[" + request.hashCode() + "]";
        description = uid + "[" + request.method() + "," + request.url() + "]";
        logRequestHeaders(uid, request);
        return request;
    }

    /**
     * body.string() reads the whole body into memory. Error statuses are stored, not thrown, and a
     * null body yields an empty string.
     */
    private void readResponse(Response response) throws IOException {
        rspCode = response.code();
        rspHeaders = response.headers().toMultimap();
        ResponseBody body = response.body();
        rspContent = (body != null) ? body.string() : "";
        if (debug) {
            Log.info(TAG, uid + "[" + rspCode + "]" + rspContent);
        }
    }

    @Override
    public IHttpClient download(int timeout, File outFile) throws Exception {
        Response response = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            mQuit = false;
            mException = null;
            method = "GET";
            Request.Builder builder = new Request.Builder().url(url).get();
            Request request = prepareRequest(builder);
            if (debug) {
                Log.info(TAG, this.toString() + outFile.getPath());
            }

            // execute runs on the calling thread and returns once headers arrive. checkResponse
            // then rejects anything but 200 before the body is opened.
            response = okHttpClient().newCall(request).execute();
            checkResponse(response);

            ResponseBody body = response.body();
            input = body.byteStream();
            output = new FileOutputStream(outFile);
            String desc = "下载文件: " + outFile.getName();
            // contentLength is -1 when the server declared no length, and it is passed on
            // unchanged.
            pumpStream(desc, this, input, output, body.contentLength());
            if (mQuit) {
                Log.warn(TAG, desc + ", 取消下载!");
                throw new IOException("取消下载!");
            }
            return this;
        } catch (Exception e) {
            mException = e;
            throw e;
        } finally {
            // safeClose is applied to each reference because any of them stays null if an earlier
            // step failed.
            FileHelper.safeClose(input);
            FileHelper.safeClose(output);
            FileHelper.safeClose(response);
        }
    }

    @Override
    public IHttpClient get(int timeout) {
        Response response = null;
        try {
            mException = null;
            Request.Builder builder = new Request.Builder().url(url);
            method = "GET";
            // OkHttp requires a null body for GET, hence method(method, null).
            Request request = prepareRequest(builder.method(method, null));
            if (debug) {
                Log.info(TAG, this.toString());
            }

            response = okHttpClient().newCall(request).execute();
            readResponse(response);
        } catch (Exception e) {
            mException = e;
            Log.error(TAG, uid + e);
            e.printStackTrace();
        } finally {
            FileHelper.safeClose(response);
        }
        return this;
    }

    @Override
    public IHttpClient post(int timeout) {
        Response response = null;
        try {
            mException = null;
            RequestBody body;
            // OkHttp requires a non-null body for POST, so empty content still sends an empty
            // body, with no media type.
            if (TextUtils.isEmpty(reqContent)) {
                body = RequestBody.create(null, "");
            } else {
                // Only the media type before ";" of a caller's Content-Type is kept, so
                // "text/plain;charset=gbk" becomes "text/plain". MediaType.parse yields null for a
                // malformed value, leaving the body untyped.
                String mType = (reqHeaders == null || !reqHeaders.containsKey("Content-Type")) ? "application/json" :
                        reqHeaders.get("Content-Type").split(";")[0];
                body = RequestBody.create(MediaType.parse(mType), reqContent.getBytes());
            }
            Request.Builder builder = new Request.Builder().url(url);
            method = "POST";
            Request.Builder builder2 = builder.method(method, body);
            // contentLength of a byte-array body is its byte count, so an empty body sends 0.
            builder2.addHeader("Content-Length", String.valueOf(body.contentLength()));
            Request request = prepareRequest(builder2);
            if (debug) {
                Log.info(TAG, this.toString() + (!TextUtils.isEmpty(reqContent) ? reqContent : ""));
            }

            response = okHttpClient().newCall(request).execute();
            readResponse(response);
        } catch (Exception e) {
            mException = e;
            Log.error(TAG, uid + e);
            e.printStackTrace();
        } finally {
            FileHelper.safeClose(response);
        }
        return this;
    }

    @Override
    public IHttpClient upload(int timeout, File uploadFile, long start, long end) throws Exception {
        Response response = null;
        try {
            mQuit = false;
            mException = null;
            // With no caller Content-Type, mType is null and the body carries no media type.
            String mType = (reqHeaders == null || !reqHeaders.containsKey("Content-Type")) ? null :
                    reqHeaders.get("Content-Type").split(";")[0];
            Request.Builder builder = new Request.Builder().url(url);
            RequestBody body = new UploadRequestBody("上传文件: " + uploadFile.getName(),
                    this, mType, uploadFile, start, end);
            // Only the exact value "PUT" selects PUT; any other value of method, including null,
            // sends a POST.
            if ("PUT".equals(method)) {
                builder.put(body);
            } else {
                builder.post(body);
            }
            builder.addHeader("Content-Length", String.valueOf(body.contentLength()));
            Request request = prepareRequest(builder);
            if (debug) {
                Log.info(TAG, this.toString() + uploadFile.getPath() + ", " + body.contentLength());
            }

            response = okHttpClient().newCall(request).execute();
            readResponse(response);
            // readResponse accepts any status, so a non-200 reply becomes an exception here after
            // rspCode and rspContent are stored.
            if (rspCode != 200) {
                throw new Exception(response.toString());
            }
            return this;
        } catch (Exception e) {
            mException = e;
            throw e;
        } finally {
            FileHelper.safeClose(response);
        }
    }

    /**
     * Status and headers are stored before the test; only exactly 200 passes.
     */
    private void checkResponse(Response response) throws Exception {
        rspCode = response.code();
        rspHeaders = response.headers().toMultimap();
        if (debug) {
            Log.info(TAG, uid + "[" + rspCode + "]" + response.message());
        }
        if (rspCode != 200) {
            throw new Exception(response.toString());
        }
    }

    /**
     * Lists the headers of the built request only; headers OkHttp adds while sending do not
     * appear.
     */
    private static void logRequestHeaders(String uid, Request request) {
        if (IHttpClient.printHeaders) {
            Headers requestHeaders = request.headers();
            for (String name : requestHeaders.names()) {
                List<String> values = requestHeaders.values(name);
                Log.info(TAG, uid + name + "=" + ((values == null || values.isEmpty()) ? "" : values.get(0)));
            }
        }
    }

    /**
     * Request body that streams length bytes of file starting at offset. It holds the owning
     * client so the copy can observe that client's cancel flag.
     */
    public static class UploadRequestBody extends RequestBody {

        public final String logTag;
        public final IHttpClient client;
        public final MediaType mediaType;
        public final File file;
        public final long offset;
        public final long length;

        public UploadRequestBody(String logTag, IHttpClient client, String mType, File file, long offset, long length) {
            this.logTag = logTag;
            this.client = client;
            this.mediaType = TextUtils.isEmpty(mType) ? null : MediaType.parse(mType);
            this.file = file;
            this.offset = offset;
            // length <= 0 means the rest of the file after offset. For example, 0 with offset 200 and a
            // 1000-byte file gives 800.
            // The value is fixed at construction, so later file growth is not reflected.
            this.length = (length <= 0) ? file.length() - offset : length;
        }

        @Override
        public long contentLength() {
            return this.length;
        }

        @Override
        public MediaType contentType() {
            return this.mediaType;
        }

        /**
         * A new file stream is opened on each call, so every write starts from a fresh stream and
         * hands pumpRange the same offset and length.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            String desc = "上传文件: " + this.file.getName();
            InputStream ins = null;
            try {
                ins = new FileInputStream(file);
                pumpRange(desc, this.client, ins, sink.outputStream(), offset, contentLength());
            } catch (IOException e) {
                throw e;
            } finally {
                FileHelper.safeClose(ins);
            }
            // The cancel flag is checked after the copy, turning cancellation into an IOException
            // that fails the call; upload then records it in mException.
            if (client.mQuit) {
                Log.warn(this.logTag, desc + ", 取消上传!");
                throw new IOException("取消上传!");
            }
        }

    }
}
