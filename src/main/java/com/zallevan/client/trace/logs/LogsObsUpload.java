/*
 * Uploads the app's zipped logs to object storage, then reports the upload to the server. The
 * server is first asked for a signed upload URL and headers, given the package name and the file
 * suffix. The file is then sent by HTTP PUT, with up to three attempts. After a successful PUT,
 * the returned object key is reported back with logType 1. Network steps run as LightService
 * tasks, and outcomes reach the caller only through IRequestListener callbacks.
 */
package com.zallevan.client.trace.logs;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.cylara.acsdk.helper.LogcatHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogsObsUpload {

    private static final String TAG = "LogsObsUpload";

    /**
     * 对象存储客户端
     */
    public static final OkHttpClient sOkHttpClient = genClient(6000);

    /**
     * 获取客户端
     */
    private static OkHttpClient genClient(int timeout) {
        // The client shared by all uploads has 6000 ms connect, read and write timeouts and no
        // cache. It follows no redirects and does no automatic retry on connection failure, so
        // repeats come only from the three-attempt loop in uploadClientLogs.
        return new OkHttpClient.Builder()//
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)//
                .readTimeout(timeout, TimeUnit.MILLISECONDS)//
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)//
                .followRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null)
                .build();
    }

    /**
     * 获取上传地址
     */
    private static void getLogUploadObsUrl(
            final Bundle bundle, final IRequestListener listener
    ) {
        Log.info(TAG, "getLogUploadObsUrl go ");
        // The request runs as a LightService task so the caller is not blocked. The reply reaches
        // the listener as the string form of its "data" object, not the whole response.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpApiDispatch.reqLogUploadObsUrl(bundle, new IRequestListener() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // Given a reply like {"data":{"signedUrl":...}}, only the inner
                                // object is passed on.
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                    if (listener != null && jsonObjectData != null) {
                                        listener.onSuccess(jsonObjectData.toString());
                                        return;
                                    }
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            // Reached when the reply is empty, is not valid JSON, or has no "data"
                            // object. In each case the caller gets "upload url is empty" instead
                            // of a success.
                            if (listener != null) {
                                listener.onError("upload url is empty");
                            }
                        }

                        @Override
                        public void onError(String result) {
                            Log.info(TAG, "onError result " + result);
                            if (listener != null) {
                                listener.onError(result);
                            }
                        }

                        @Override
                        public void onProgress(String message, float progress) {
                            CloudAppRequestHelper.sendRequest(this, message, progress);
                        }
                    });
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                    // Any exception thrown while starting the dispatch is reported as "upload
                    // happen exception".
                    listener.onError("upload happen exception");
                }
            }
        });
    }

    //上报日志上传记录
    public static void reportUploadLogRecord(final Bundle bundle, final IRequestListener listener) {
        Log.info(TAG, "reportUploadLogRecord go ");
        // The caller's listener goes straight to the dispatch, so its callbacks come from the
        // request itself. Only an exception thrown while starting the request is turned into
        // onError, carrying the exception message.
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpApiDispatch.reqReortObsLogRecord(bundle, listener);
                } catch (Exception throwable) {
                    if (listener != null) {
                        listener.onError(throwable.getMessage());
                    }
                }
            }
        });
    }


    /**
     * The zip is built on the caller's thread before any background step starts, and the resulting
     * file is handed to uploadClientLogs.
     */
    public static void requestUploadClientLogs(final Bundle bundle, final IRequestListener listener) {
        //产生zip包，并获取路径
        File file = LogcatHelper.zipLogfile();
        uploadClientLogs(file, bundle, listener);
    }


    /**
     * Chain of steps: get the signed URL, PUT the file (up to three attempts), call
     * onSuccess("success") or onError("failed"), then report the record. The last step happens
     * only after a successful PUT.
     */
    public static void uploadClientLogs(
            final File zipLogFile,
            final Bundle bundle, final IRequestListener requestListener
    ) {
        // Suffix is the text after the last dot, so "logs.zip" gives "zip" and "a.tar.gz" gives
        // "gz". A name with no dot, or whose only dot is at index 0 such as ".log", falls back to
        // "zip". Exceptions in this setup are only printed.
        try {
            //获得文件名
            String fileName = zipLogFile.getName();
            //文件后缀
            String fileSuffixName;
            //获得最后一个.的位置
            if (fileName.lastIndexOf('.') > 0) {
                //计算.后缀 后缀名
                fileSuffixName = fileName.substring(fileName.lastIndexOf('.') + 1);
            } else {
                //无后缀名
                fileSuffixName = "zip";
            }
            // A new Bundle receives the caller's entries, so the caller's bundle is not changed.
            // The later "filePath" and "logType" entries also land in this copy.
            final Bundle reqBundle = new Bundle();
            //复制原始请求参数
            reqBundle.putAll(bundle);
            // The "pkgName" entry wins when set; otherwise this app's own package name is used.
            // The server receives it under the key "packName".
            String pkgName = bundle.getString("pkgName");
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = AppContext.get().getPackageName();
            }
            //传入文件后缀, 和包名.
            reqBundle.putString("packName", pkgName);
            reqBundle.putString("fileSuffixName", fileSuffixName);
            //获取上传地址
            getLogUploadObsUrl(reqBundle, new IRequestListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // The unwrapped "data" object is expected to hold objectKey, signedUrl and
                        // a headers object. Only its Host and Content-Type values are copied into
                        // the PUT.
                        if (!TextUtils.isEmpty(data)) {
                            //服务器返回
                            //obs 上传地址
                            JSONObject jsonObjectData = new JSONObject(data);
                            //文件名
                            final String objectKey = jsonObjectData.optString("objectKey");
                            //签名的url
                            final String signedUrl = jsonObjectData.optString("signedUrl");
                            //请求头
                            JSONObject headerJosn = jsonObjectData.optJSONObject("headers");
                            final Map<String, String> headers = new HashMap<>();
                            headers.put("Host", headerJosn.optString("Host"));
                            headers.put("Content-Type", headerJosn.optString("Content-Type"));
                            // The blocking upload loop runs as its own LightService task, apart
                            // from the callback that delivered the URL.
                            LightService.instance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    int retry = 3;
                                    boolean uploadSuccess;
                                    // With retry starting at 3, the post-decrement test passes for
                                    // 3, 2 and 1, giving exactly three attempts.
                                    while (retry-- > 0) {
                                        uploadSuccess = uploadFileToObs(signedUrl, headers, zipLogFile);
                                        Log.info(TAG, " uploadFileToObs result " + uploadSuccess);
                                        if (uploadSuccess) {
                                            if (requestListener != null) {
                                                // The caller hears of success before the record
                                                // report is sent. The report's own outcome is only
                                                // logged and never reaches the caller.
                                                requestListener.onSuccess("success");
                                            }
                                            // The server-given object key is reported as the file
                                            // path of the uploaded log.
                                            reqBundle.putString("filePath", objectKey);
                                            reqBundle.putInt("logType", 1);
                                            //上传成功了 上报一下日志文件路径
                                            LogsObsUpload.reportUploadLogRecord(reqBundle, new IRequestListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    Log.info(TAG, "reportUploadLogRecord onSuccess " + data);
                                                }

                                                @Override
                                                public void onError(String result) {
                                                    Log.info(TAG, "reportUploadLogRecord onError " + result);
                                                }

                                                @Override
                                                public void onProgress(String message, float progress) {
                                                    CloudAppRequestHelper.sendRequest(this, message, progress);
                                                }
                                            });
                                            // Returning here skips any further attempts and the
                                            // final "failed" callback.
                                            return;
                                        }
                                        try {
                                            // The one-second pause follows every failed attempt,
                                            // including the third. Three failures therefore add
                                            // about three seconds before "failed" is sent.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    if (requestListener != null) {
                                        requestListener.onError("failed");
                                    }
                                }
                            });

                        }
                    } catch (Throwable throwable) {
                        // An exception here is only printed, and the caller's listener gets no
                        // callback.
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onError(String result) {
                    // Errors from the URL step, including "upload url is empty", pass to the
                    // caller unchanged.
                    if (requestListener != null) {
                        requestListener.onError(result);
                    }
                }

                @Override
                public void onProgress(String message, float progress) {
                    CloudAppRequestHelper.sendRequest(this, message, progress);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件到obs临时地址
     */
    private static boolean uploadFileToObs(
            String obsUrl, Map<String, String> headers, File logFile
    ) {
        // An empty URL or a null file returns false at once, which the retry loop counts as a
        // failed attempt.
        if (TextUtils.isEmpty(obsUrl) || logFile == null) {
            Log.info(TAG, " uploadObsTempUrl params is  null return ");
            return false;
        }
        try {
            //request
            boolean result = false;
            Request.Builder newBuilder = new Request.Builder();
            // The body type is text/plain unless the headers carry a Content-Type key (matched
            // ignoring case). Every header, Content-Type included, is also set on the request.
            String contentType = "text/plain";
            if (headers != null) {
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if ("Content-Type".equalsIgnoreCase(entry.getKey())) {
                        contentType = entry.getValue();
                    }
                    newBuilder.header(entry.getKey(), entry.getValue());
                }
            }
            Log.info(TAG, "contentType " + contentType);
            Request request = newBuilder
                    .url(obsUrl)
                    .put(RequestBody.create(MediaType.parse(contentType), logFile))
                    .build();
            //execute
            Response response = sOkHttpClient.newCall(request).execute();
            try {
                Log.info(TAG, "status:" + response.code());
                int status = response.code();
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // returns false.
                if (status == 200) {
                    result = true;
                }
            } finally {
                // The file is deleted only after a 200, so failed attempts can resend the same
                // file. The response is always closed.
                if (result) {
                    logFile.delete();
                }
                response.close();
            }
            //return
            return result;
        } catch (Exception e) {
            // Network exceptions and timeouts return false instead of propagating, so the loop can
            // try again.
            e.printStackTrace();
        }
        return false;
    }

}
