/*
 * Gives callers one static entry point per backend call, each naming a method of IRequestV2 as a
 * string and handing it to execute. execute calls that method by reflection on the shared player
 * request from RequestFactory, inside an AsyncTask. A call can be retried when the reply has no
 * usable "data" field or when it throws, sleeping between tries and starting a new task each time.
 * Replies with content reach IRequestListener.onSuccess through onPostExecute. Failures that use
 * up their retries become a JSON error with "code" and "message", are traced, and reach onError
 * through publishProgress.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.BaseElkTracer;
import com.zallevan.client.trace.ElkApiTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the only shared object is the player
 * request that RequestFactory returns.
 */
public final class HttpRequester {

    private static final String TAG = "HttpRequester";

    /**
     * Default pause in milliseconds between retries, used by polling and by the calls that opt
     * into retries.
     */
    private static final long LOOP_ONCE_WAIT_TIME = 1000;
    /**
     * Default upper bound for the retry counter when pollingGetCaptureScreenshotUrl is passed -1
     * as loopMaxCount.
     */
    private static final int LOOP_COUNT = 60;

    /**
     * Passes -1 as loopCount, which switches retries off, so a failure goes straight to onError
     * and empty data goes straight to onSuccess.
     */
    private static void execute(final Context context, final String method, final Bundle bundle, final IRequestListener requestListener) {
        execute(context, method, bundle, requestListener, -1, 0, LOOP_ONCE_WAIT_TIME);
    }

    /**
     * 获取安装屏蔽的app黑名单
     *
     * @param bundle
     * @param requestListener
     */
    public static void getInstallBlackList(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "getInstallBlackList", bundle, requestListener);
    }

    /**
     * 轮询获取截屏链接
     *
     * @param bundle
     * @param requestListener
     */
    public static void pollingGetCaptureScreenshotUrl(Bundle bundle, IRequestListener requestListener, int loopMaxCount, long onceWaitTime) {
        Log.info(TAG, " --- pollingGetCaptureScreenshotUrl begin ----");
        // -1 in either argument picks the default. With start 0 and max 60, tries run with counter
        // 0 through 61, which is up to 62 calls and 61 pauses of 1000 ms.
        int maxCount = -1 == loopMaxCount ? LOOP_COUNT : loopMaxCount;
        long waitTime = -1 == onceWaitTime ? LOOP_ONCE_WAIT_TIME : onceWaitTime;
        execute(AppContext.get(), "getCaptureScreenshotUrl", bundle, requestListener, 0, maxCount, waitTime);
    }

    /**
     * 请求截屏
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestCaptureScreenshot(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "captureScreenshot", bundle, requestListener);
    }

    /**
     * 调用设备共享相关的API
     *
     * @param type            接口枚举
     * @param bundle          请求参数
     * @param requestListener 监听器
     */
    public static void requestCloudShareApi(CloudShareApiType type, Bundle bundle, IRequestListener requestListener) {
        // Empty means the type matched none of the branches, including a null type. The method
        // then returns without contacting the server or calling the listener.
        String method = "";
        if (type == CloudShareApiType.SHARE_API_TYPE_AVAILABLE_DEVICES) {
            method = "getAvailableDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_DEVICE_SHARING_LIST) {
            method = "getDevicesShareList";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_CHECK_RECONNECT) {
            method = "getShareDevicesReconnect";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE) {
            method = "createShare";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_BE_SHARED) {
            method = "getShearedDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_SHARING_LIST) {
            method = "getSharingDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_END_SHARE) {
            method = "finishShare";
        }
        if (TextUtils.isEmpty(method)) {
            return;
        }
        execute(AppContext.get(), method, bundle, requestListener);
    }

    /**
     * 分配设备
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestDeviceDistribute(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "deviceDistribute", bundle, requestListener);
    }

    /**
     * 冻结设备
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestDeviceFreeze(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "deviceFreeze", bundle, requestListener);
    }

    /**
     * 获取设备列表
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestDeviceList(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "deviceList", bundle, requestListener);
    }

    /**
     * 回收设备
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestDeviceRecycle(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "deviceRecycle", bundle, requestListener);
    }

    /**
     * 续租设备
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestDeviceRenewal(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "deviceRenewal", bundle, requestListener);
    }

    /**
     * 获取obs上传地址
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestLogUploadObsUrl(Bundle bundle, IRequestListener requestListener) {
        // Starting the counter at 1 with a max of 3 allows tries at 1, 2, 3 and 4. That is up to
        // four calls one second apart, on an exception or on missing data.
        execute(AppContext.get(), "getLogUploadObsUrl", bundle, requestListener, 1, 3, LOOP_ONCE_WAIT_TIME);
    }

    /**
     * 通知服务端截屏
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestNotifyScreenshot(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "notifyScreenshot", bundle, requestListener);
    }

    /**
     * 查询配置信息
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestQueryConfigInfo(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "queryConfigInfo", bundle, requestListener);
    }

    /**
     * obs日志上报记录
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestReportObsLogRecord(Bundle bundle, IRequestListener requestListener) {
        // Same retry budget as requestLogUploadObsUrl: up to four calls, one second apart.
        execute(AppContext.get(), "reportObsLogRecord", bundle, requestListener, 1, 3, LOOP_ONCE_WAIT_TIME);
    }

    /**
     * 初始化获取SDK配置
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestSdkConfigInit(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "getSdkConfigInit", bundle, requestListener);
    }

    /**
     * 获取服务警示信息
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestServiceAlertInfo(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "getServiceAlertInfo", bundle, requestListener);
    }

    /**
     * 获取临时token
     *
     * @param bundle
     * @param requestListener
     */
    public static void requestTempAuthToken(Bundle bundle, IRequestListener requestListener) {
        Log.info(TAG, "requestTempAuthToken begin ");
        execute(AppContext.get(), "getAuthToken", bundle, requestListener);
    }

    /**
     * 获取用户IP
     */
    public static void requestUserPhoneIp(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "getUserPhoneIP", bundle, requestListener);
    }

    /**
     * 房间权限授权
     *
     * @param bundle
     * @param requestListener
     */
    public static void roomRightGrant(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "roomRightGrant", bundle, requestListener);
    }

    /**
     * 房间权限刷新
     *
     * @param bundle
     * @param requestListener
     */
    public static void roomRightRefresh(Bundle bundle, IRequestListener requestListener) {
        execute(AppContext.get(), "roomRightRefresh", bundle, requestListener);
    }

    /**
     * 设置AFK时间
     *
     * @param bundle
     * @param requestListener
     */
    public static void setAFKTime(Bundle bundle, IRequestListener requestListener) {
        // Counter 0 with max 3 gives up to five calls, with a 500 ms pause before each retry.
        execute(AppContext.get(), "setAFKTime", bundle, requestListener,0,3,500);

    }

    /**
     * Merges the bundle into the same player request object that execute later invokes methods on.
     */
    public static final void updateBundle(Bundle bundle){
        RequestFactory.getPlayerRequest().putBundle(bundle);
    }

    /**
     * loopCount -1 disables retries. Otherwise a retry is scheduled while loopCount <=
     * maxLoopCount, and each retry passes loopCount + 1, so the loop ends once the counter passes
     * maxLoopCount.
     */
    private static void execute(final Context context, final String method, final Bundle bundle, final IRequestListener requestListener,
                                final int loopCount, final int maxLoopCount, final long onceWait) {
        // Runs on the caller's thread before the task starts, so bundle must not be null. The key
        // is set again on every retry, because each retry re-enters this method.
        Utils.setSecretKey(bundle.getString("secretKey"));
        // The task's result is the raw response string. Progress carries the listener and an error
        // JSON string, so onError runs on the UI thread.
        new AsyncTask<Object, Object, String>() {
            @Override
            public String doInBackground(Object... params) {
                try {
                    // Looks up the method by name with a (Context, Bundle) signature. An unknown
                    // name throws NoSuchMethodException, which takes the same retry or error path
                    // as a failed request.
                    Method m = IRequestV2.class.getMethod(method, Context.class, Bundle.class);
                    Log.info(TAG, String.format("execute method is %s  loopCount is %s maxLoopCount is %s  onceWait  is %s", m.getName(), loopCount, maxLoopCount, onceWait));
                    // Any exception thrown inside the invoked method arrives wrapped in
                    // InvocationTargetException. The catch block unwraps it to find an
                    // AcsPlayerException.
                    String result = (String) m.invoke(RequestFactory.getPlayerRequest(), context, bundle);
                    // An empty reply is returned without parsing or retrying, so onPostExecute
                    // drops it and the listener hears nothing.
                    if (TextUtils.isEmpty(result)) {
                        return result;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String newData = jsonObject.optString("data");
                    // A "data" value that is missing, empty or the text "null" counts as not ready
                    // yet. A retry only happens when retries are enabled and the counter has not
                    // passed the max. After the budget runs out, the reply is passed on to
                    // onSuccess as it is.
                    if ((TextUtils.isEmpty(newData) || "null".equals(newData)) && -1 != loopCount && loopCount <= maxLoopCount) {
                        int start = loopCount + 1;
                        Thread.sleep(onceWait);
                        Log.info(TAG, String.format("method  %s loop start count is %s maxCount is %s", method, start, maxLoopCount));
                        // The retry runs as a new AsyncTask. This task returns null, so its own
                        // onPostExecute stays silent and only the last task in the chain reports.
                        execute(context, method, bundle, requestListener, start, maxLoopCount, onceWait);
                        return null;
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception gets the same retry budget as empty data, so the error JSON is
                    // built only once retries are off or used up.
                    if (-1 != loopCount && loopCount <= maxLoopCount) {
                        int start = loopCount + 1;
                        try {
                            Thread.sleep(onceWait);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Log.info(TAG, String.format(" Exception method  %s loop start count is %s maxCount is %s", method, start, maxLoopCount));
                        execute(context, method, bundle, requestListener, start, maxLoopCount, onceWait);
                        return null;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The trace URL starts as the exception message. It is replaced with
                            // request details only when the cause is an AcsPlayerException.
                            String url = e.getMessage();
                            if (e instanceof java.lang.reflect.InvocationTargetException) {
                                Throwable throwable = ((InvocationTargetException) e).getTargetException();
                                if (throwable instanceof AcsPlayerException) {
                                    // If the exception carries the server's original reply, that
                                    // reply becomes the error JSON as it is. Otherwise the JSON is
                                    // built from the exception's code and its cause's message.
                                    String response = ((AcsPlayerException) throwable).getOriginData();
                                    if (TextUtils.isEmpty(response)) {
                                        jsonObject.putOpt("code", ((AcsPlayerException) throwable).getCode());
                                        jsonObject.putOpt("message", e.getCause().getMessage());
                                    } else {
                                        jsonObject = new JSONObject(response);
                                    }
                                    if(throwable != null){
                                        AcsPlayerException acsPlayerException = (AcsPlayerException)throwable;
                                        // Combines the failed request's URL, headers and body into
                                        // one string for the trace record.
                                        url = BaseElkTracer.makeApiRespInfo(acsPlayerException.getRequestUrl(),acsPlayerException.getRequestHeaders(),acsPlayerException.getRequestBody());
                                    }
                                } else {
                                    // A wrapped exception of any other type gets code -1. Its
                                    // message comes from its own cause when there is one.
                                    jsonObject.putOpt("code", -1);
                                    jsonObject.putOpt("message", throwable.getCause() != null ? throwable.getCause().getMessage() : throwable.getMessage());
                                }
                            } else {
                                // Reflection failures such as a missing method or a JSON parse
                                // error also get code -1.
                                jsonObject.putOpt("code", -1);
                                jsonObject.putOpt("message", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                            }
                            // The trace is written before the message is rewritten below, so it
                            // keeps the original server message and not the generic one.
                            ElkApiTracer.getInstance().markApiReqTracer(bundle,jsonObject.optInt("code"),jsonObject.optString("message"),method,url);
                            // For codes that ApiErrorCode counts as server API errors, the
                            // listener sees a message from getServerUniqueErrMsg instead of the
                            // raw server text.
                            if(ApiErrorCode.checkIsServerApiErrCode(jsonObject.optInt("code"))){
                                jsonObject.putOpt("message", ApiErrorCode.getServerUniqueErrMsg(AppContext.get()));
                            }
                        }catch (Exception e2){
                            // If building the JSON fails partway, whatever was already put into
                            // jsonObject is still sent to onError.
                            e2.printStackTrace();
                        }
                        // The listener goes in slot 0 and the error string in slot 1.
                        // onProgressUpdate reads slot 1 only and uses the listener captured from
                        // execute.
                        publishProgress(requestListener,jsonObject.toString());
                        return null;
                    }
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                if(requestListener != null){
                    requestListener.onError((String)values[1]);
                }
            }

            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result covers three cases: the error path, a task that handed off to a
                // retry, and an empty server reply. None of them reaches the listener here.
                if (TextUtils.isEmpty(result)) {
                    Log.info(TAG, "onPostExecute result is null");
                    return;
                }
                Log.info(TAG, String.format("method is %s request result is %s", method, result));
                // Runs after the result has been logged, so a missing listener still leaves the
                // response visible in the log.
                if(requestListener == null){
                    Log.info(TAG, "onPostExecute requestListener is null");
                    return;
                }
                requestListener.onSuccess(result);
            }
        }.execute();
    }
}
