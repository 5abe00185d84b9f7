/*
 * Exposes each cloud API operation as a static call that names an IApiRequest method as a string
 * and passes a Bundle and an IHttpRespListener to execute. execute runs an AsyncTask that, in the
 * background, looks the method up by name with one Bundle parameter and invokes it on the request
 * object from HttpApis. It returns that method's JSON text, or an error JSON built from any
 * exception. On the main thread the result is judged by its "code" field, where 1 means success.
 * The listener then gets onSuccess with the raw text, or onFailed with the text, whose message may
 * be replaced by a business error message. An optional retry path re-runs the request when the
 * "data" field is empty or the call throws.
 */
package com.sq.cloudui.api;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.TraceType;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.common.util.TraceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通信请求.
 *
 */
public final class HttpClientRequest {

    private static final String TAG = HttpClientRequest.class.getSimpleName();

    /**
     * Pause between retry attempts in milliseconds, passed as onceWait by the three-argument
     * execute.
     */
    private static final long LOOP_ONCE_WAIT_TIME = 500;//ms

    /**
     * Each wrapper's string must equal the name of an IApiRequest method taking a single Bundle. A
     * mismatch surfaces only at run time, as a NoSuchMethodException that ends as a code -1
     * failure.
     */
    public static void checkOperationPassword(Bundle data, IHttpRespListener requestListener) {
        execute("checkOperationPassword", data, requestListener);
    }

    public static void getMsgCenterList(Bundle data, IHttpRespListener requestListener) {
        execute("getMsgCenterList", data, requestListener);
    }


    public static void getMsgCenterSystemMsgList(Bundle data, IHttpRespListener requestListener) {
        execute("getMsgCenterSystemMsgList", data, requestListener);
    }

    public static void updateOperationLockPassword(Bundle data, IHttpRespListener requestListener) {
        execute("updateOperationLockPassword", data, requestListener);
    }

    public static void sendOperationLockSMSVerificationCodeForget(Bundle data, IHttpRespListener requestListener) {
        execute("sendOperationLockSMSVerificationCodeForget", data, requestListener);
    }

    public static void updateUserInfo(Bundle data, IHttpRespListener requestListener) {
        execute("updateUserInfo", data, requestListener);
    }
    public static void updateOperationLockPasswordForget(Bundle data, IHttpRespListener requestListener) {
        execute("updateOperationLockPasswordForget", data, requestListener);
    }

    public static void updateEnableOperationLockPassword(Bundle data, IHttpRespListener requestListener) {
        execute("updateEnableOperationLockPassword", data, requestListener);
    }

    public static void deleteOperationPassword(Bundle data, IHttpRespListener requestListener) {
        execute("deleteOperationPassword", data, requestListener);
    }

    /**
     * Here the public name differs from the IApiRequest method it calls, as in the next two
     * wrappers and requestTempToken.
     */
    public static void getAppInitData(Bundle data, IHttpRespListener requestListener) {
        execute("getInitData", data, requestListener);
    }

    public static void getAppInitGetDocument(Bundle data, IHttpRespListener requestListener) {
        execute("requestAppInitGetDocument", data, requestListener);
    }

    public static void checkVersionUpgrade(Bundle data, IHttpRespListener respListener) {
        execute("checkVersion", data, respListener);
    }

    public static void requestEmailLogin(Bundle params, IHttpRespListener listener) {
        execute("requestEmailLogin", params, listener);
    }

    public static void requestGoogleLogin(Bundle params, IHttpRespListener listener) {
        execute("requestGoogleLogin", params, listener);
    }

    public static void loginOrRegister(Bundle params, IHttpRespListener listener) {
        execute("loginOrRegister", params, listener);
    }

    public static void getVerificationCode(Bundle params, IHttpRespListener listener) {
        execute("getVerificationCode", params, listener);
    }

    public static void getVerificationCodeForTW(Bundle params, IHttpRespListener listener) {
        execute("getVerificationCodeForTW", params, listener);
    }

    public static void setPwWhenForgetPassword(Bundle params, IHttpRespListener listener) {
        execute("setPwWhenForgetPassword", params, listener);
    }

    public static void requestAccountPasswordLogin(Bundle params, IHttpRespListener listener) {
        execute("requestAccountPasswordLogin", params, listener);
    }

    public static void getUserIdByEmail(Bundle params, IHttpRespListener listener) {
        execute("getUserIdByEmail", params, listener);
    }

    public static void getUserIdByPhoneNumber(Bundle params, IHttpRespListener listener) {
        execute("getUserIdByPhoneNumber", params, listener);
    }

    /**
     * The only wrapper that builds its own Bundle, holding the current time in milliseconds under
     * "t".
     */
    public static void logout(IHttpRespListener listener) {
        Bundle bundle = new Bundle();
        bundle.putLong("t", System.currentTimeMillis());
        execute("logout", bundle, listener);
    }

    public static void removeAccount(Bundle params, IHttpRespListener listener) {
        execute("removeAccount", params, listener);
    }

    public static void getZeroBuyGoodsInfo(Bundle params, IHttpRespListener listener) {
        execute("getZeroBuyGoodsInfo", params, listener);
    }

    public static void submitZeroBuyOrder(Bundle params, IHttpRespListener listener) {
        execute("submitZeroBuyOrder", params, listener);
    }

    public static void queryRedeemCodeInfo(Bundle params, IHttpRespListener listener) {
        execute("queryRedeemCodeInfo", params, listener);
    }

    public static void submitActivateRedeemCodeOrder(Bundle params, IHttpRespListener listener) {
        execute("submitActivateRedeemCodeOrder", params, listener);
    }

    /**
     * Adapts the result to OnApiResultListener: every failure becomes code 400 with the raw
     * response text and no exception. listener must be non-null because both callbacks use it.
     */
    public static void requestTempToken(Bundle params, OnApiResultListener<String> listener) {
        execute("getTempToken", params, new IHttpRespListener() {
            @Override
            public void onFailed(String respContent) {
                listener.onFailed(400, respContent, null);
            }

            @Override
            public void onProgress(float percentage) {
                HttpRespHelper.notifyResult(this, percentage);
            }

            @Override
            public void onSuccess(String respContent) {
                listener.onSuccess(respContent);
            }
        });
    }

    /**
     * 获取商品列表
     */
    public static void getGoodsList(Bundle params, IHttpRespListener listener) {
        execute("getGoodsList", params, listener);
    }

    /**
     * 设备分享短信CP提供
     */
    public static void sendShareCpSms(Bundle params, IHttpRespListener listener) {
        execute("sendShareCpSms", params, listener);
    }

    public static void getDeviceList(Bundle params, IHttpRespListener listener) {
        execute("getDeviceList", params, listener);
    }

    public static void updateDeviceBlurThumbnail(Bundle params, IHttpRespListener listener) {
        execute("updateDeviceBlurThumbnail", params, listener);
    }

    public static void updateHideDevice(Bundle params, IHttpRespListener listener) {
        execute("updateHideDevice", params, listener);
    }

    public static void requestRemoteSetDeviceAliases(Bundle params, IHttpRespListener listener) {
        execute("requestRemoteSetDeviceAliases", params, listener);
    }

    public static void requestRemoteRestartDevice(Bundle params, IHttpRespListener listener) {
        execute("requestRemoteRestartDevice", params, listener);
    }

    public static void requestRemoteResetDevice(Bundle params, IHttpRespListener listener) {
        execute("requestRemoteResetDevice", params, listener);
    }

    private static void execute(final String method, final Bundle bundle, final IHttpRespListener requestListener) {
        // Passes loopCount -1, which turns retries off, so each wrapper makes a single attempt.
        execute(method, bundle, requestListener, -1, 0, LOOP_ONCE_WAIT_TIME);
    }

    /**
     * Fallback check used when the request object is not a BaseApiRequest. It returns true only
     * when the parsed "code" equals 1, and false on a parse failure.
     */
    private static boolean checkRespDataResultDefault(String resp) {
        boolean rect = false;
        try {
            JSONObject obj = new JSONObject(resp);
            if (resp != null) {
                boolean compareCode = !(obj.optInt("code") == 1) ? false : true;
                if (compareCode) {
                    rect = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rect;
    }

    /**
     * loopCount -1 disables retry. Otherwise, an attempt with loopCount at most maxLoopCount that
     * gets empty data or throws sleeps onceWait, starts a fresh task with loopCount + 1 and
     * returns null itself. Example: loopCount 0 and maxLoopCount 2 allow attempts numbered 0, 1, 2
     * and 3, and attempt 3 returns whatever it got.
     */
    private static void execute(final String method, final Bundle bundle, final IHttpRespListener requestListener,
                                final int loopCount, final int maxLoopCount, final long onceWait) {
        new AsyncTask<Object, Object, String>() {
            @Override
            protected String doInBackground(Object... params) {

                try {
                    // Runs on the AsyncTask worker thread, so the blocking API call stays off the
                    // main thread.
                    IApiRequest httpApi = HttpApis.getInstance().getHttpApiRequest();
                    // The reflective invoke wraps any exception thrown by the API method in
                    // InvocationTargetException, which the catch below unwraps.
                    Method apiRequestMethod = IApiRequest.class.getMethod(method, Bundle.class);
                    Log.i(TAG, String.format("execute method is %s  loopCount is %s maxLoopCount is %s  onceWait  is %s",
                            apiRequestMethod.getName(), loopCount, maxLoopCount, onceWait));
                    String apiResult = (String) apiRequestMethod.invoke(httpApi, bundle);
                    // An empty or null result is returned unparsed and becomes onFailed in
                    // onPostExecute.
                    if (TextUtils.isEmpty(apiResult)) {
                        return apiResult;
                    }
                    // A body that is not JSON throws here and takes the exception path, ending as
                    // code -1 when retry is off.
                    JSONObject apiResultObj = new JSONObject(apiResult);
                    String data = apiResultObj.optString("data");
                    // A missing data field, an empty one or the literal text null matters only for
                    // retry. Without retry, the full result is returned and judged by its code.
                    if (TextUtils.isEmpty(data) || "null".equals(data)) {
                        if (-1 != loopCount && loopCount <= maxLoopCount) {
                            int count = loopCount;
                            Thread.sleep(onceWait);
                            Log.i(TAG, String.format("method  %s loop start count is %s maxCount is %s", method,
                                    count + 1, maxLoopCount));
                            HttpClientRequest.execute(method, bundle, requestListener, count + 1, maxLoopCount,
                                    onceWait);
                            return null;
                        } else {
                            return apiResult;
                        }
                    }
                    return apiResult;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The same retry rule as above, applied when the call or the parsing failed.
                    if (-1 != loopCount && loopCount <= maxLoopCount) {
                        int count = loopCount;
                        try {

                            Thread.sleep(onceWait);

                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            Log.i(TAG, String.format(
                                    "sleep InterruptedException, Exception method  %s loop start count is %s maxCount is %s",
                                    method, count + 1, maxLoopCount));
                            // If the sleep is interrupted, the next attempt is still started, and
                            // the interrupt flag is restored before returning.
                            HttpClientRequest.execute(method, bundle, requestListener, count + 1, maxLoopCount,
                                    onceWait);
                            Thread.currentThread().interrupt();
                            return null;
                        }
                        Log.i(TAG, String.format(" Exception method  %s loop start count is %s maxCount is %s", method,
                                count + 1, maxLoopCount));
                        HttpClientRequest.execute(method, bundle, requestListener, count + 1, maxLoopCount, onceWait);
                        return null;
                    } else {
                        // No retry is left, so an error JSON is built from the failure and the
                        // listener still receives JSON text.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // InvocationTargetException means the API method itself threw; the
                            // exception inspected is the one it threw.
                            if (e instanceof InvocationTargetException) {
                                Throwable targetException = ((InvocationTargetException) e).getTargetException();
                                if (targetException instanceof AcsPlayerException) {
                                    String originData = ((AcsPlayerException) targetException).getOriginData();
                                    // With origin data, the server's raw payload replaces the
                                    // object entirely. Without it, the code comes from the
                                    // exception and the message from the wrapped exception.
                                    if (TextUtils.isEmpty(originData)) {
                                        jsonObject.putOpt("code", ((AcsPlayerException) targetException).getCode());
                                        jsonObject.putOpt("message", e.getCause().getMessage());
                                    } else {
                                        jsonObject = new JSONObject(originData);
                                    }
                                } else {
                                    int errorCode = -1;
                                    String errorMsg = null;
                                    // ApiException supplies a business code but leaves the message
                                    // null. Any other exception keeps code -1 and takes its
                                    // message from its own cause, if it has one.
                                    if (targetException instanceof com.sq.cloudui.api.ApiException) {
                                        errorCode = ((com.sq.cloudui.api.ApiException) targetException).getBizApiErrCode();
                                    } else {
                                        Throwable sourceException = targetException.getCause();
                                        if (sourceException != null) {
                                            errorMsg = sourceException.getMessage();
                                        }
                                    }
                                    jsonObject.putOpt("code", errorCode);
                                    jsonObject.putOpt("message", errorMsg);
                                }

                                // Only failures thrown by the API method are traced, with the
                                // final code, message, user id and request bundle.
                                TraceUtils.traceElk(TraceType.API_REQ, method, jsonObject.optInt("code"),
                                        jsonObject.optString("message"), AppConst.USER_ID, bundle);
                            } else {
                                // Other failures, such as an unknown method name or a non-JSON
                                // body, get code -1. Their message is the cause's, falling back to
                                // the exception's own.
                                jsonObject.putOpt("code", -1);
                                jsonObject.putOpt("message",
                                        e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                            }
                        } catch (Exception err) {
                            // Whatever was put before the error stays in the object. Origin data
                            // that is not valid JSON leaves it empty and skips the trace, so "{}"
                            // is returned.
                            err.printStackTrace();
                        }

                        try {
                            return String.valueOf(jsonObject);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    }

                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                if (null != requestListener) {
                    requestListener.onFailed((String) values[1]);
                }

            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the listener callbacks arrive there.
                super.onPostExecute(result);

                Log.i(TAG, String.format("method is %s request result is %s", method, result));
                if (null == requestListener) {
                    Log.i(TAG, "onPostExecute requestListener is null");
                    return;
                }
                // Empty or null results go to onFailed unchanged, without any JSON parsing.
                if (TextUtils.isEmpty(result)) {
                    Log.i(TAG, "onPostExecute result is null");

                    requestListener.onFailed(result);

                    return;
                }
                IApiRequest httpApi = HttpApis.getInstance().getHttpApiRequest();
                boolean checkApiResult = false;

                // The success rule comes from the request object when it extends BaseApiRequest,
                // and otherwise from the local default; both accept only code 1.
                if (httpApi instanceof BaseApiRequest) {
                    BaseApiRequest baseApiRequest = (BaseApiRequest) httpApi;
                    checkApiResult = baseApiRequest.checkRespDataResult(result);
                } else {
                    checkApiResult = checkRespDataResultDefault(result);
                }
                if (checkApiResult) {
                    requestListener.onSuccess(result);
                } else {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Looks up a business message for the code. When one exists, it overwrites
                        // "message" and the re-serialised JSON is sent instead. A result that is
                        // not JSON is passed on as it is.
                        String message = HttpResultUtil.getBizApiErrMsg(jsonObject.optInt("code"));
                        if (!TextUtils.isEmpty(message)) {
                            jsonObject.putOpt("message", message);
                            result = jsonObject.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestListener.onFailed(result);
                }
            }
        }.execute();

    }

}
