/*
 * Routes every cloud-phone HTTP API call either to the CPC request objects from
 * CpcApiRequestFactory or to the older HttpRequester and player-request path, choosing by
 * CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API each time a method runs. Many calls move
 * their work onto LightService's executor, and their outcomes reach an IRequestListener as a
 * response body through onSuccess or as a text or JSON error through onError. A few methods run
 * synchronously, return the parsed value and let request exceptions reach the caller. One static
 * flag, set by setUseHttpApi and cleared by reset, makes token renewal and SDK init config do
 * nothing while it is true. Calls that the CPC API does not provide end at once through
 * notOfferedInCpc with error code 5021000.
 */
package com.zallevan.client.api.dispatch;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.ConfigHelp;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.request.HttpRequester;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.request.cpc.BaseApiRequest;
import com.zallevan.client.request.cpc.CpcApiRequestFactory;
import com.zallevan.client.request.cpc.CpcStreamingApi;
import com.zallevan.client.request.cpc.HttpDomainHelper;
import com.zallevan.client.request.cpc.openapi.OpenApiReqImpl;
import com.zallevan.client.trace.ElkOtherTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.HttpProgressNotifier;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.sdk.cloudgame.R;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http api 请求入口
 */
public final class HttpApiDispatch {

    private static final String TAG = "HttpApiDispatch";

    /**
     * Shared by every caller of this class; while true, renewalClientToken and reqSdkInitConfig
     * return without sending anything, and reset sets it back to false.
     */
    private static boolean mIsUserOnboardHttpApi = false;

    /**
     * Public entry to the same status-code handling that deliverResponse applies, for callers that
     * already hold a finished HttpResponse.
     */
    public static void notifyListener(IRequestListener listener, HttpResponse response) {
        deliverResponse(listener, response);
    }

    /**
     * Builds the JSON error text passed to onError as an object with "code" and "message". The
     * exception's own code wins when it is not 0, and its own message wins when it is not empty;
     * otherwise errCode and msg fill in. Example: a ForceCloseException whose getErrCode() is 0
     * and whose message is empty, called with 5021309 and message M, gives
     * {"code":5021309,"message":M}. A null exception matches neither instanceof test and takes the
     * last branch.
     */
    private static String createCallbackErrMessage(Exception e, int errCode, String msg) {
        JSONObject innerJson = new JSONObject();
        try {
            if (e instanceof AcsPlayerException) {
                innerJson.put("code", ((AcsPlayerException) e).getCode() != 0
                        ? ((AcsPlayerException) e).getCode() : errCode);
                innerJson.put("message", !TextUtils.isEmpty(((AcsPlayerException) e).getMessage())
                        ? ((AcsPlayerException) e).getMessage() : msg);
            } else if (e instanceof ForceCloseException) {
                innerJson.put("code", ((ForceCloseException) e).getErrCode() != 0
                        ? ((ForceCloseException) e).getErrCode() : errCode);
                innerJson.put("message", !TextUtils.isEmpty(((ForceCloseException) e).getMessage())
                        ? ((ForceCloseException) e).getMessage() : msg);
            } else {
                innerJson.put("code", errCode);
                innerJson.put("message", msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called with a null exception by notOfferedInCpc, so the fixed code and text always go
        // into the result.
        return innerJson.toString();
    }

    /**
     * The CPC API has no endpoint for this call: the listener gets an error at once.
     */
    private static void notOfferedInCpc(String api, IRequestListener listener) {
        // The log is written even when no listener is passed, so an unsupported call still leaves
        // a trace.
        Log.info(TAG, api + " is not offered by the CPC API");
        if (listener != null) {
            // The listener receives the createCallbackErrMessage JSON, so the caller parses the
            // same code/message shape as the other failure paths in this class.
            listener.onError(createCallbackErrMessage(null, 5021000,
                    AppContext.get().getString(R.string.streamsdk_dialog_api_msg_not_offered)));
        }
    }

    /**
     * Reads the flag that setUseHttpApi writes; it holds no other state.
     */
    public static boolean isUserOnboardHttpApi() {
        return mIsUserOnboardHttpApi;
    }

    /**
     * Turns one HttpResponse into exactly one listener call, or into none when the listener is
     * null.
     */
    private static void deliverResponse(IRequestListener l, HttpResponse response) {
        if (l != null) {
            if (response != null) {
                // Only status 200 counts as success; any other status, including 2xx codes such as
                // 204, takes the error path.
                if (response.getStatusCode() == 200) {
                    l.onSuccess(response.getBodyByteString());
                } else {
                    // The status code and the error text are joined with no separator. Example:
                    // status 500 with a null error gives "500" followed straight away by the
                    // localized connect-failed string.
                    l.onError(response.getStatusCode() + (response.getError() != null
                            ? response.getError().toString()
                            : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed)));
                }
            } else {
                // A null response means no HTTP status came back, so only the localized
                // connect-failed text is sent, with no code in front.
                l.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
            }
        }
    }

    /**
     * Renews the client token in the background. It has no listener, so the caller never learns
     * the result; a successful CPC renewal only updates AcsPlayerService.
     */
    public static void renewalClientToken(final Bundle renetBundle) {
        // Skipped entirely while the onboarding flag is set by setUseHttpApi(true).
        if (!mIsUserOnboardHttpApi) {
            LightService.instance().execute(new Runnable() {
                @Override
                public void run() {
                    // The flag is read inside the background task, so its value when the task runs
                    // decides the path, not its value when renewalClientToken was called.
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        try {
                            CpcApiRequestFactory.getInstance()
                                    .getClientApiRequest()
                                    .requestRenewalToken(renetBundle, new OnHttpRequestListener() {
                                        @Override
                                        public void onResponse(HttpResponse response) {
                                            // A non-200 or null response is dropped without a log,
                                            // and the current token stays in use.
                                            if (response != null && response.getStatusCode() == 200) {
                                                // The renewed token and key replace the session's.
                                                try {
                                                    // parseClientTempToken extracts the token part of
                                                    // the response; if that text is not a JSON object
                                                    // the JSONException below logs the raw body and
                                                    // nothing is updated.
                                                    JSONObject token = new JSONObject(OpenApiReqImpl.parseClientTempToken(response));
                                                    AcsPlayerService.instance().updateTokenAndSecret(token.optString("accessToken"), token.optString("secretKey"));
                                                    Log.info(TAG, "renewalClientToken success");
                                                } catch (JSONException e) {
                                                    Log.info(TAG, "renewalClientToken no token in " + response.getBodyByteString());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onProgress(HttpResponse response, float progress) {
                                            // Progress is not used here; it is handed to
                                            // HttpProgressNotifier together with this listener,
                                            // and every other anonymous listener in this class
                                            // does the same.
                                            HttpProgressNotifier.dispatchProgress(this, response, progress);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The non-CPC renewal takes only the application context, so the player
                        // request works from its own stored session rather than from renetBundle.
                        RequestFactory.getPlayerRequest().renewalToken(AppContext.get());
                    }
                }
            });
        }
    }

    /**
     * Sends the screenshot request only on the non-CPC path; under CPC the listener gets the
     * not-offered error straight away.
     */
    public static void reqCaptureScreenshot(Bundle bundle, IRequestListener l) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqCaptureScreenshot", l);
        } else {
            HttpRequester.requestCaptureScreenshot(bundle, l);
        }
    }

    /**
     * Runs synchronously on the caller's thread and writes server values back into reqBundle. It
     * returns true when the server's business type differs from the bundle's "cloud_type".
     * JSONException from a malformed body and the ForceCloseException declared here reach the
     * caller.
     */
    public static boolean reqCheckPhoneInfo(Bundle reqBundle) throws ForceCloseException, JSONException {
        boolean isTelriBexChange = false;

        // Outside CPC nothing is requested, reqBundle is left unchanged and false is returned.
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            // The stale values are removed before the copy below is made, so the request does not
            // send them, and they are rewritten from the response further down.
            if (reqBundle.containsKey("guajiModeStatus")) {
                reqBundle.remove("guajiModeStatus");
            }
            if (reqBundle.containsKey("guajiModePkgName")) {
                reqBundle.remove("guajiModePkgName");
            }
            String cloudType = reqBundle.getString("cloud_type");
            // The request gets its own copy, so its work does not touch reqBundle, which this
            // method keeps for the values returned by the server.
            Bundle innerbundle = new Bundle();
            innerbundle.putAll(reqBundle);

            // Passing a null listener makes the call return the response body directly as a
            // string.
            String result = CpcApiRequestFactory.getInstance()
                    .getClientApiRequest()
                    .requestCheckPhoneInfo(innerbundle, null);

            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // optString turns a numeric code into text, so both "code":1 and "code":"1" match
                // here; any other value leaves reqBundle unchanged and the method returns false.
                if ("1".equals(code)) {
                    JSONObject data = json.optJSONObject("data");
                    // optInt gives 0 for a missing key, so a missing guajiModeStatus is stored as
                    // 0 below, and a missing startFlowBizType falls into the last branch of the
                    // mapping.
                    int guajiModeStatus = data.optInt("guajiModeStatus");
                    int startFlowBizType = data.optInt("startFlowBizType");

                    String pkgName = data.optString("startFlowPkg");
                    int startFlowType = data.optInt("startFlowType");
                    int shareStatus = data.optInt("shareStatus");
                    try {
                        // These three keys are written only when the server sends them, so a value
                        // already in reqBundle survives when the field is absent.
                        if (data.has("deviceId")) {
                            reqBundle.putString("deviceId", data.optString("deviceId"));
                        }
                        if (data.has("instanceId")) {
                            reqBundle.putString("instanceId", data.optString("instanceId"));
                        }
                        if (data.has("bindStatus")) {
                            reqBundle.putInt("bindStatus", data.optInt("bindStatus"));
                        }
                    } catch (Exception e) {
                        Log.error(TAG, "reqCheckPhoneInfo, jsonData.has(deviceId) error:" + e.getMessage());
                    }
                    // Unlike the keys above, these three are always written, replacing what the
                    // caller had with the server's value or the opt default.
                    reqBundle.putInt("guajiModeStatus", guajiModeStatus);
                    reqBundle.putString("guajiModePkgName", pkgName);
                    reqBundle.putInt("shareStatus", shareStatus);
                    Log.info(TAG, "SamFlow phone/info result:" + data.toString());

                    // startFlowBizType 1 maps to "cloudapp", 2 to "cloudgame", and anything else
                    // to "telribex". That includes a missing field, because optInt returns 0.
                    // Example: bizType 2 with cloud_type "telribex" returns true. A null
                    // cloud_type always returns true here.
                    String instanceId = "";
                    if (startFlowBizType == 1) {
                        instanceId = "cloudapp";
                    } else if (startFlowBizType == 2) {
                        instanceId = "cloudgame";
                    } else {
                        instanceId = "telribex";
                    }

                    if (!instanceId.equals(cloudType)) {
                        isTelriBexChange = true;
                    }
                }
            }
        } else {
            Log.info(TAG, "checkPhoneInfo Not support in SQC");
        }
        return isTelriBexChange;
    }

    /**
     * Switches root on or off for the cloud phone in the background, using "status" 1 to turn it
     * on. The result or a code-5021309 error goes to the listener, and failures are traced.
     */
    public static void reqTelriBexRoot(final Bundle bundle, final IRequestListener listener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                // Declared before the try so the catch block can pick its message from the status;
                // if bundle is null, getInt is never reached and status stays 0, which selects the
                // close-root failure text.
                int status = 0;
                try {
                    status = bundle.getInt("status");
                    String result;
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        // Only status 1 sets isRoot to true; any other value, including a missing
                        // key that Bundle.getInt reads as 0, sends false.
                        bundle.putBoolean("isRoot", status == 1 ? true : false);
                        // The deviceId in the player's session bundle replaces whatever the caller
                        // put under that key.
                        bundle.putString("deviceId", RequestFactory.getPlayerRequest().getBundle().getString("deviceId"));
                        result = CpcApiRequestFactory.getInstance()
                                .getClientApiRequest()
                                .requestTelriBexRoot(bundle, null);
                    } else {
                        // The non-CPC request gets only the context and the raw status; the
                        // caller's other bundle keys are not sent on this path.
                        result = RequestFactory.getPlayerRequest().root(AppContext.get(), status);
                    }
                    // With no listener, an empty result is neither checked nor traced and the task
                    // ends quietly.
                    if (listener != null) {
                        if (TextUtils.isEmpty(result)) {
                            // An empty or null result is turned into an exception so it takes the
                            // same error callback and tracer path as a request failure.
                            throw new ForceCloseException("");
                        }
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    Log.info(TAG, "reqTelriBexRoot error " + e.getMessage());
                    if (listener != null) {
                        // The message follows the requested action: status 1 picks the root-failed
                        // string, every other status the close-root-failed string.
                        int strId = status == 1
                                ? R.string.streamsdk_dialog_msg_api_root_failed : R.string.streamsdk_dialog_msg_api_close_root_failed;
                        String defaultMsg = AppContext.get().getString(strId);
                        final int errCode = 5021309;// 云手机Root异常
                        // The display message comes from Utils.escapeString with the error code as
                        // text and the localized default.
                        String msg = Utils.escapeString(String.valueOf(errCode), defaultMsg);
                        listener.onError(createCallbackErrMessage(e, errCode, msg));
                    }
                    // Runs on every failure, whether or not a listener was passed, so the trace is
                    // recorded even when no one is told.
                    ElkOtherTracer.getInstance().markTracer(bundle, "root", 5021309L, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; the CPC path reports through the response listener, the other
     * path hands everything to HttpRequester.
     */
    public static void reqCloudShareApi(CloudShareApiType type, Bundle bundle, IRequestListener requestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            Log.info(TAG, "pending  to reqCloudShareApi ");
            try {
                CpcApiRequestFactory.getInstance()
                        .getClientApiRequest()
                        .requestSharePlayApi(type, bundle, new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                // Three outcomes: status 200 passes the body on, a null response
                                // sends only the connect-failed text, and any other status sends
                                // the code followed by the error text.
                                if (response != null && response.getStatusCode() == 200) {
                                    if (requestListener != null) {
                                        requestListener.onSuccess(response.getBodyByteString());
                                    }
                                } else if (response == null) {
                                    if (requestListener != null) {
                                        requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                    }
                                } else {
                                    // As in deliverResponse, the status and description are joined
                                    // with no separator, e.g. "403" plus the error text.
                                    int statusCode = response.getStatusCode();
                                    String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                    if (requestListener != null) {
                                        requestListener.onError(statusCode + desc);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });


            } catch (Exception e) {
                // An exception while sending is only logged here; no listener callback comes from
                // this catch.
                Log.info(TAG, "reqCloudShareApi error " + e.getMessage());
            }

        } else {
            HttpRequester.requestCloudShareApi(type, bundle, requestListener);
        }
    }

    /**
     * Asks the CPC open API to assign a device, with the result coming back through the response
     * listener; the non-CPC path forwards to HttpRequester.
     */
    public static void reqDeviceDistribute(Bundle mBundle, final IRequestListener iRequestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            try {
                CpcApiRequestFactory.getInstance().getOpenApiRequest().requestApiDestributeDevice(mBundle,
                        new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (response != null) {
                                    if (response.getStatusCode() == 200) {
                                        if (iRequestListener != null) {
                                            iRequestListener.onSuccess(response.getBodyByteString());
                                        }
                                    } else {
                                        // Unlike the deliverResponse format, the code and message
                                        // are joined with " : ". Example: status 500 with no error
                                        // object gives "500 : ".
                                        int resultCode = response.getStatusCode();
                                        String resultMsg = response.getError() == null ? ""
                                                : response.getError().toString();
                                        if (iRequestListener != null) {
                                            iRequestListener.onError(resultCode + " : " + resultMsg);
                                        }
                                    }
                                } else if (iRequestListener != null) {
                                    // A null response sends an empty error string, so the caller
                                    // gets no code and no text.
                                    iRequestListener.onError("");
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } catch (Exception e) {
                // An exception while sending the request is printed only; no listener callback
                // comes from this catch.
                e.printStackTrace();
            }
        } else {
            HttpRequester.requestDeviceDistribute(mBundle, iRequestListener);
        }
    }

    /**
     * Device freeze exists only on the non-CPC path; CPC answers at once with the not-offered
     * error.
     */
    public static void reqDeviceFreeze(Bundle bundle, IRequestListener l) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqDeviceFreeze", l);
        } else {
            HttpRequester.requestDeviceFreeze(bundle, l);
        }
    }

    /**
     * Same response handling as reqDeviceDistribute, applied to the open-API device list request.
     */
    public static void reqDeviceList(Bundle mBundle, final IRequestListener iRequestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            try {
                CpcApiRequestFactory.getInstance().getOpenApiRequest().requestApiReqGetDeviceList(mBundle,
                        new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (response != null) {
                                    if (response.getStatusCode() == 200) {
                                        if (iRequestListener != null) {
                                            iRequestListener.onSuccess(response.getBodyByteString());
                                        }
                                    } else {
                                        int resultCode = response.getStatusCode();
                                        String resultMsg = response.getError() == null ? ""
                                                : response.getError().toString();
                                        if (iRequestListener != null) {
                                            iRequestListener.onError(resultCode + " : " + resultMsg);
                                        }
                                    }
                                } else if (iRequestListener != null) {
                                    iRequestListener.onError("");
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpRequester.requestDeviceList(mBundle, iRequestListener);
        }
    }

    /**
     * Same response handling as reqDeviceDistribute, applied to the open-API device recycle
     * request.
     */
    public static void reqDeviceRecycle(Bundle mBundle, final IRequestListener iRequestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            Log.info(TAG, " pending todo reqDeviceRecycle ");
            try {
                CpcApiRequestFactory.getInstance().getOpenApiRequest().requestApiDeviceRecycle(mBundle,
                        new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (response != null) {
                                    if (response.getStatusCode() == 200) {
                                        if (iRequestListener != null) {
                                            iRequestListener.onSuccess(response.getBodyByteString());
                                        }
                                    } else {
                                        int resultCode = response.getStatusCode();
                                        String resultMsg = response.getError() == null ? ""
                                                : response.getError().toString();
                                        if (iRequestListener != null) {
                                            iRequestListener.onError(resultCode + " : " + resultMsg);
                                        }
                                    }
                                } else if (iRequestListener != null) {
                                    iRequestListener.onError("");
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpRequester.requestDeviceRecycle(mBundle, iRequestListener);
        }
    }

    /**
     * Device renewal exists only on the non-CPC path; CPC answers at once with the not-offered
     * error.
     */
    public static void reqDeviceRenewal(Bundle mBundle, IRequestListener l) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqDeviceRenewal", l);
        } else {
            HttpRequester.requestDeviceRenewal(mBundle, l);
        }
    }

    /**
     * 下载多语言
     */
    public static String reqDownloadI18LanguageConfig(String countryCode, String language, Bundle bundle) throws IOException {
        // Runs synchronously and returns the downloaded language config text; an IOException from
        // either path reaches the caller.
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            Log.info(TAG, " CPC to reqDownloadI18LanguageConfig ");

            return CpcApiRequestFactory.getInstance()
                    .getClientApiRequest()
                    .requestDownloadLanguageFile(countryCode, language, bundle);

        } else {
            // A null or empty country code is replaced by the literal "default" when the path
            // template is filled in.
            String pathKey = TextUtils.isEmpty(countryCode) ? "default" : countryCode;
            String requestPath = String.format(AppContext.get().getString(R.string.config_i18n_cn), pathKey);
            // Only the exact language "en" selects the English path template; every other value,
            // including null, keeps the config_i18n_cn template. Example: countryCode "US" with
            // language "en" fills config_i18n_en with "US".
            if ("en".equals(language)) {
                requestPath = String.format(AppContext.get().getString(R.string.config_i18n_en), pathKey);
            }
            Log.info(TAG, "SQC reqDownloadI18LanguageConfig request_path == " + requestPath);
            // Unlike the CPC branch, the language code is used only to choose the template and is
            // not sent on its own.
            return RequestFactory.getPlayerRequest().downloadDefaultI18Config(AppContext.get(), requestPath);

        }
    }

    /**
     * Fetches the cloud-phone classify list in the background under CPC only; outside CPC it only
     * logs and the listener is never called.
     */
    public static void reqGetTelriBexClassify(final Bundle bundle, final IRequestListener listener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                    try {
                        {

                            CpcApiRequestFactory.getInstance().getClientApiRequest().requestGetTelriBexClassify(bundle, new OnHttpRequestListener() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    try {
                                        if (listener != null) {
                                            // Any exception thrown while checking the response, or
                                            // while reading the body after it, goes to the catch
                                            // below and turns into the 5021316 error.
                                            BaseApiRequest.checkRespStartStreamingResult(response);
                                            String result = response.getBodyByteString();
                                            listener.onSuccess(result);
                                        }
                                    } catch (Exception e) {
                                        Log.info(TAG, "reqGetTelriBexClassify error " + e.getMessage());
                                        // Only a non-null listener gets here, because the try body
                                        // does nothing for a null one.
                                        if (listener != null) {
                                            final int errCode = 5021316;// 获取云手机分组列表异常
                                            String defaultMsg = AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                            String msg = Utils.escapeString(String.valueOf(errCode), defaultMsg);
                                            listener.onError(createCallbackErrMessage(e, errCode, msg));
                                        }
                                    }
                                }

                                @Override
                                public void onProgress(HttpResponse response, float progress) {
                                    HttpProgressNotifier.dispatchProgress(this, response, progress);
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Covers failures while sending the request, with the same code 5021316
                        // and message as a failure inside the response.
                        if (listener != null) {
                            final int errCode = 5021316;// 获取云手机分组列表异常
                            String defaultMsg = AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                            String msg = Utils.escapeString(String.valueOf(errCode), defaultMsg);
                            listener.onError(createCallbackErrMessage(e, errCode, msg));
                        }
                    }
                } else {
                    Log.info(TAG, "not cpc for reqGetTelriBexClassify ");
                }
            }
        });

    }

    /**
     * Looks up a user id from a phone number in the background under CPC only; the listener is
     * wrapped in a ResponseListenerAdapter before being passed on.
     */
    public static void reqGetUserIdByPhoneNumber(final Bundle bundle, final IRequestListener listener) {
        LightService.instance().execute(() -> {
            if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                try {
                    OnHttpRequestListener onHttpRequestListener = new ResponseListenerAdapter(listener);
                    CpcApiRequestFactory.getInstance().getOpenApiRequest().requestGetUserIdByPhoneNumber(bundle, onHttpRequestListener);
                } catch (Exception ex) {
                    if (listener != null) {
                        // A failure while sending drops the exception's own text and sends only
                        // the localized connect-failed string.
                        listener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                    }
                }
            } else {
                Log.info(TAG, "reqGetUserIdByPhoneNumber");
            }
        });

    }

    /**
     * Runs synchronously and returns a worker endpoint domain taken from the CPC open-API answer,
     * or an empty string when there is none. Outside CPC nothing is requested. Malformed JSON and
     * request failures reach the caller as the declared exceptions.
     */
    public static String reqGetUserWorkerDomainByBakTopDomainName(Bundle bundle)
            throws ForceCloseException, JSONException {

        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            String resultContent = CpcApiRequestFactory.getInstance()
                    .getOpenApiRequest()
                    .requestGetUserWorkerDomainName(bundle, null);
            if (!TextUtils.isEmpty(resultContent)) {
                JSONObject json = new JSONObject(resultContent);
                if (json.has("data")) {
                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData != null) {
                        JSONArray domainInfoList = jsonData.optJSONArray("domainInfoList");
                        if (domainInfoList != null) {
                            int domainLength = domainInfoList.length();
                            // Entries are checked in list order and the first resolvable one is
                            // returned, so a later valid entry is never reached. Example: with
                            // endpoints [a, b] where a cannot be resolved and b can, a is traced
                            // and logged, then b is returned.
                            for (int i = 0; i < domainLength; i++) {
                                JSONObject domainInfo = domainInfoList.optJSONObject(i);
                                // Entries that are not JSON objects or have no endpointDomain key
                                // are skipped without a trace.
                                if (domainInfo != null && domainInfo.has("endpointDomain")) {

                                    String endpointDomain = domainInfo.optString("endpointDomain");

                                    if (!TextUtils.isEmpty(endpointDomain)) {
                                        // Resolution is checked through HttpDomainHelper before a
                                        // domain is handed out, so a returned domain has passed
                                        // that check at the time of the call.
                                        if (HttpDomainHelper.getInstance().isDomainResolvable(endpointDomain)) {
                                            return endpointDomain;
                                        } else {
                                            // Each unresolvable endpoint is traced with code 1 and
                                            // the bad domain in the message, so a list with
                                            // several bad entries produces one trace per entry.
                                            ElkOtherTracer.getInstance().markTracer(bundle,
                                                    "reqGetUserWorkerDomainByBakTopDomainName",
                                                    1L, "endpointDomain is not resolvable " + endpointDomain);
                                            Log.info(TAG, "reqGetUserWorkerDomainByBakTopDomainName, endpointDomain is not resolvable: " + endpointDomain);
                                        }


                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached for every case without a usable domain: non-CPC, an empty answer, no data or
        // domainInfoList, or no resolvable entry.
        return "";
    }




    /**
     * Fetches the install black/white list in the background; both paths report through the same
     * listener.
     */
    public static void reqInstallBlackList(Bundle bundle, final IRequestListener iRequestListener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {

                if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                    Log.info(TAG, "pending to reqInstallBlackList ");
                    try {
                        CpcApiRequestFactory.getInstance().getClientApiRequest()
                                .requestBlackWhiteListApps(bundle, new OnHttpRequestListener() {
                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        // With a null listener the response is ignored entirely.
                                        if (iRequestListener != null) {
                                            if (response != null) {
                                                if (response.getStatusCode() == 200) {
                                                    String respBody = response.getBodyByteString();
                                                    iRequestListener.onSuccess(respBody);
                                                } else {
                                                    int statusCode = response.getStatusCode();
                                                    // The status code and description are joined with no
                                                    // separator, as in deliverResponse.
                                                    String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                                    iRequestListener.onError(statusCode + desc);
                                                }
                                            } else {
                                                iRequestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgress(HttpResponse response, float progress) {
                                        HttpProgressNotifier.dispatchProgress(this, response, progress);
                                    }
                                });
                    } catch (Exception e) {
                        if (iRequestListener != null) {
                            iRequestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                        }
                    }
                } else {
                    // The non-CPC path builds a fresh bundle instead of sending the caller's: only
                    // the group code, member id and page size go out.
                    Bundle myBundle = new Bundle();
                    // The caller's "clientGroupCode" is sent under the name "appGroupCode".
                    myBundle.putString("appGroupCode", bundle.getString("clientGroupCode"));
                    myBundle.putString("fkMemberId", RequestFactory.getPlayerRequest().getMemId());
                    // The page size is stored as the text "100", not as an int.
                    myBundle.putString("pageSize", "100");
                    HttpRequester.getInstallBlackList(myBundle, iRequestListener);
                }

            }
        });

    }

    /**
     * Gets a temporary log-upload URL. ForceCloseException thrown while sending the CPC request is
     * not caught here and reaches the caller.
     */
    public static void reqLogUploadObsUrl(Bundle bundle, final IRequestListener iRequestListener)
            throws ForceCloseException {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            CpcApiRequestFactory.getInstance().getClientApiRequest()
                    .requestUploadLogTempUrl(bundle, new OnHttpRequestListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            // The body is passed on without checking the status code, so a non-200
                            // answer still reaches onSuccess; a null response throws inside this
                            // try and ends as the 5021321 error.
                            try {
                                String result = response.getBodyByteString();

                                if (iRequestListener != null) {
                                    iRequestListener.onSuccess(result);
                                }
                            } catch (Exception e) {
                                Log.info(TAG, "reqLogUploadObsUrl error " + e.getMessage());
                                if (iRequestListener != null) {
                                    final int errCode = 5021321;// 请求日志上传的Url异常
                                    String defaultMsg = AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                    String msg = Utils.escapeString(String.valueOf(errCode), defaultMsg);
                                    iRequestListener.onError(createCallbackErrMessage(e, errCode, msg));
                                }
                            }
                        }

                        @Override
                        public void onProgress(HttpResponse response, float progress) {
                            HttpProgressNotifier.dispatchProgress(this, response, progress);
                        }
                    });
        } else {
            HttpRequester.requestLogUploadObsUrl(bundle, iRequestListener);
        }

    }

    /**
     * Notifies the server about a screenshot; the CPC path reports through the response listener,
     * the other path through HttpRequester.
     */
    public static void reqNotifyScreenshot(Bundle mBundle, final IRequestListener iRequestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            Log.info(TAG, " todo reqNotifyScreenshot ");
            try {
                CpcApiRequestFactory.getInstance().getClientApiRequest()
                        .requestNotifyScreenshot(mBundle, new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (response != null) {
                                    if (response.getStatusCode() == 200) {
                                        if (iRequestListener != null) {
                                            iRequestListener.onSuccess(response.getBodyByteString());
                                        }
                                    } else {
                                        // The code and message are joined with " : ", and a
                                        // missing error object falls back to the connect-failed
                                        // text, so status 502 gives "502 : " plus that text.
                                        int resultCode = response.getStatusCode();
                                        String resultMsg = response.getError() != null
                                                ? response.getError().toString()
                                                : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed);
                                        if (iRequestListener != null) {
                                            iRequestListener.onError(resultCode + " : " + resultMsg);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } catch (Exception e) {
                // A failure while sending reaches a non-null listener as the plain connect-failed
                // string, without a code.
                e.printStackTrace();
                if (iRequestListener != null) {
                    iRequestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                }
            }

        } else {
            HttpRequester.requestNotifyScreenshot(mBundle, iRequestListener);
        }
    }


    /**
     * Builds a polling bundle from the player's session and polls for the screenshot URL on the
     * non-CPC path only.
     */
    public static void reqPollingGetCaptureScreenshotUrl(IRequestListener l) {

        // The session bundle is read before the CPC check, so this copy happens on both paths even
        // though only the non-CPC call uses it.
        BaseBundle base_bundle = RequestFactory.getPlayerRequest().getBundle();
        Bundle poll_bundle = new Bundle();

        poll_bundle.putString("traceCode", base_bundle.getString("traceCode"));
        poll_bundle.putString("accessToken", base_bundle.getString("accessToken"));
        poll_bundle.putString("secretKey", base_bundle.getString("secretKey"));
        poll_bundle.putString("userId", base_bundle.getString("userId"));
        poll_bundle.putString("userPhoneId", base_bundle.getString("userPhoneId"));
        // The session "token" is sent under the name "roomPlayerSession"; the other five keys keep
        // their names.
        poll_bundle.putString("roomPlayerSession", base_bundle.getString("token"));

        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqPollingGetCaptureScreenshotUrl", l);
        } else {
            // The two numbers are passed to pollingGetCaptureScreenshotUrl as they stand; the
            // listener gets whatever that method reports.
            HttpRequester.pollingGetCaptureScreenshotUrl(poll_bundle, l, 10, 3000L);
        }
    }

    /**
     * Restarts the cloud phone in the background, then reports the result to the UI and to
     * RebootHelper and records a trace with code 5021310 whether it succeeds or fails.
     */
    public static void reqReboot(final Bundle bundle) {
        // With no bundle from the caller, the player's own session bundle is used instead.
        final Bundle innerbundle = (bundle == null) ? RequestFactory.getPlayerRequest().getBundle() : bundle;
        // The copy is made on the caller's thread, so the background task works from the values as
        // they were at call time, even if the source bundle changes later.
        final Bundle reqBundle = new Bundle(innerbundle);
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "";
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        //CPC
                        result = CpcApiRequestFactory.getInstance()
                                .getClientApiRequest()
                                .requestRestart(reqBundle, null);
                    } else {
                        // On the non-CPC path the reboot request reads the player's session
                        // bundle, so the caller's values are merged into it first.
                        Bundle main_bundle = RequestFactory.getPlayerRequest().getBundle();
                        if (main_bundle != null) {
                            //用传过来的值覆盖
                            main_bundle.putAll(reqBundle);
                            // The secret key is re-read from the merged bundle, so a new secretKey
                            // from the caller takes effect here.
                            Utils.setSecretKey(main_bundle.getString("secretKey"));
                        }
                        result = RequestFactory.getPlayerRequest().reboot(AppContext.get());
                    }
                    //通知前端
                    CloudAppClientInternal.callbackRebootToUi(result);
                    // RebootHelper reads the player's session bundle, not reqBundle, so on the CPC
                    // path it sees the session values rather than the caller's copy.
                    RebootHelper.getInstance().onRebootResult(RequestFactory.getPlayerRequest().getBundle(), result);
                    ElkOtherTracer.getInstance().markTracer(reqBundle, "reboot", 5021310L, result);
                } catch (Exception e) {
                    Log.info(TAG, "reqReboot error" + e.getMessage());
                    // The failure trace uses the same code as the success trace, with the
                    // exception message in place of the result.
                    ElkOtherTracer.getInstance().markTracer(reqBundle, "reboot", 5021310L, e.getMessage());
                }
            }
        });
    }

    /**
     * Records the new codec in the background; no result is reported and every exception is only
     * printed.
     */
    public static void reqRecordCodec(Bundle bundle) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        Log.info(TAG, " to reqRecordCodec ");
                        //CPC
                        CpcApiRequestFactory.getInstance()
                                .getClientApiRequest()
                                .requestRecordNewCodec(bundle);
                    } else {
                        RequestFactory.getPlayerRequest().recordNewCodec(AppContext.get());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Registers a user id through the CPC open API; outside CPC nothing is sent.
     */
    public static void reqRegisterUserId(Bundle bundle, final IRequestListener iRequestListener) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            Log.info(TAG, "  to reqRegisterUserId ");
            try {
                CpcApiRequestFactory.getInstance().getOpenApiRequest()
                        .requestApiUserRegistration(bundle, new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                // The check needs both a response and a listener, so a null
                                // response produces no callback.
                                if (response != null && iRequestListener != null) {
                                    if (response.getStatusCode() == 200) {
                                        String respBody = response.getBodyByteString();
                                        iRequestListener.onSuccess(respBody);
                                    } else {
                                        int statusCode = response.getStatusCode();
                                        String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                        iRequestListener.onError(statusCode + desc);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } catch (Exception e) {
                // A failure while sending passes the exception's own message to the listener, not
                // the localized text that other methods use.
                e.printStackTrace();
                if (iRequestListener != null) {
                    iRequestListener.onError(e.getMessage());
                }

            }
        }
    }

    /**
     * Saves a log record; ForceCloseException from sending the CPC request is not caught and
     * reaches the caller.
     */
    public static void reqReortObsLogRecord(Bundle bundle, final IRequestListener listener)
            throws ForceCloseException{
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            CpcApiRequestFactory.getInstance()
                    .getClientApiRequest()
                    .requestSaveLogRecord(bundle, new OnHttpRequestListener() {
                @Override
                public void onResponse(HttpResponse response) {
                    if (listener != null) {
                        if (response != null) {
                            if (response.getStatusCode() == 200) {
                                String respBody = response.getBodyByteString();
                                listener.onSuccess(respBody);
                            } else {
                                int statusCode = response.getStatusCode();
                                String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                listener.onError(statusCode + desc);
                            }
                        } else {
                            listener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                        }
                    }
                }

                @Override
                public void onProgress(HttpResponse response, float progress) {
                    HttpProgressNotifier.dispatchProgress(this, response, progress);
                }
            });
        } else {
            HttpRequester.requestReportObsLogRecord(bundle, listener);
        }
    }

    /**
     * Reports the SDK install-fix result in the background through the CPC open API; outside CPC
     * it only logs.
     */
    public static void reqReportSdkInstallFixResult(final Bundle bundle, final IRequestListener requestListener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                    Log.info(TAG, "  to reqReportSDKInstallResult ");
                    try {
                        CpcApiRequestFactory.getInstance().getOpenApiRequest()
                                .requestReportSdkInstallFixResult(bundle, new OnHttpRequestListener() {
                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        if (requestListener != null) {
                                            if (response != null) {
                                                if (response.getStatusCode() == 200) {
                                                    String respBody = response.getBodyByteString();
                                                    requestListener.onSuccess(respBody);
                                                } else {
                                                    int statusCode = response.getStatusCode();
                                                    String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                                    requestListener.onError(statusCode + desc);
                                                }
                                            } else {
                                                requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgress(HttpResponse response, float progress) {
                                        HttpProgressNotifier.dispatchProgress(this, response, progress);
                                    }
                                });
                    } catch (Exception e) {
                        if (requestListener != null) {
                            requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                        }
                    }
                } else {
                    Log.info(TAG, "reqReportSDKInstallResult");
                }
            }
        });
    }

    /**
     * Room right grant exists only on the non-CPC path; CPC answers at once with the not-offered
     * error.
     */
    public static void reqRoomRightGrant(Bundle mBundle, IRequestListener l) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqRoomRightGrant", l);
        } else {
            HttpRequester.roomRightGrant(mBundle, l);
        }
    }

    /**
     * Room right refresh exists only on the non-CPC path; CPC answers at once with the not-offered
     * error.
     */
    public static void reqRoomRightRefresh(Bundle mBundle, IRequestListener l) {
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            notOfferedInCpc("reqRoomRightRefresh", l);
        } else {
            HttpRequester.roomRightRefresh(mBundle, l);
        }
    }

    /**
     * Requests the SDK init config on the caller's thread, and also the version config outside
     * CPC; both are skipped while the onboarding flag is set.
     */
    public static void reqSdkInitConfig() {
        if (!mIsUserOnboardHttpApi) {
            Bundle config = new Bundle();
            // An empty bundle is passed; ConfigHelp decides what the request contains.
            ConfigHelp.requestSdkInitConfig(config);
            if (!CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                Bundle versionBundle = new Bundle();
                // No listener is passed, so the query's outcome is handled elsewhere or not at
                // all.
                HttpRequester.requestQueryConfigInfo(versionBundle, null);
            }
        }
    }

    /**
     * Asks the CPC open API for the latest SDK hot-fix version in the background; outside CPC it
     * only logs and the listener is never called.
     */
    public static void reqSdkLatestFixVersion(final Bundle bundle, final IRequestListener requestListener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                    Log.info(TAG, "  to reqSdkLatestFixVersion ");
                    try {
                        CpcApiRequestFactory.getInstance().getOpenApiRequest()
                                .requestApiSdkHotFixVersionInfo(bundle, new OnHttpRequestListener() {
                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        if (requestListener != null) {
                                            if (response != null) {
                                                if (response.getStatusCode() == 200) {
                                                    String respBody = response.getBodyByteString();
                                                    requestListener.onSuccess(respBody);
                                                } else {
                                                    int statusCode = response.getStatusCode();
                                                    String desc = (response.getError() != null ? response.getError().toString() : AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                                    requestListener.onError(statusCode + desc);
                                                }
                                            } else {
                                                requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onProgress(HttpResponse response, float progress) {
                                        HttpProgressNotifier.dispatchProgress(this, response, progress);
                                    }
                                });
                    } catch (Exception e) {
                        if (requestListener != null) {
                            requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                        }
                    }
                } else {
                    Log.info(TAG, "reqSdkLatestFixVersion");
                }
            }
        });

    }

    /**
     * Runs the speed-shield check. With no listener it works synchronously and returns the
     * server's boolean; with a listener it returns false at once and delivers "true" or "false"
     * later through onSuccess. Outside CPC no request is made and false is returned.
     */
    public static boolean reqSpeedShieldCheck(Bundle bundle, String fingerprint, IRequestListener l) {
        boolean result = false;

        try {
            Log.info(TAG, "reqSpeedShieldCheck start");
            // The credentials for the shield request are read from caller keys whose names differ
            // from their use: "aid", "ak", "memberId", "httpDomainName" and "signKey".
            String appGroupCode = bundle.getString("aid");
            String appKey = bundle.getString("ak");
            String userToken = bundle.getString("userToken");
            String domain = bundle.getString("memberId");
            String gatewayHost = bundle.getString("httpDomainName");
            String appSecret = bundle.getString("signKey");

            // Only these four values form the request body; the credentials above go to the
            // request factory instead.
            Bundle shieldBundle = new Bundle();
            shieldBundle.putString("deviceId", DeviceHelper.getUid());
            // A new random UUID is generated on every call, so two checks never send the same
            // randomNumber.
            shieldBundle.putString("randomNumber", UUID.randomUUID().toString());
            shieldBundle.putString("tenantId", domain);
            shieldBundle.putString("token", fingerprint);

            if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                if (l == null) {
                    //同步
                    String returnContent = CpcApiRequestFactory.getInstance()
                            .getSpeedShieldApiRequest(appGroupCode, appKey, userToken, domain, gatewayHost, appSecret)
                            .requestCheck(shieldBundle, null);

                    // Malformed or null content throws here and ends in the outer catch, which
                    // leaves the result false.
                    JSONObject json = new JSONObject(returnContent);
                    String retCode = json.optString("code");
                    // The result is read only when code is "1" and data has a "result" key; in
                    // every other case the method returns false. Example:
                    // {"code":"1","data":{"result":true}} returns true.
                    if ("1".equals(retCode) && json.has("data")) {
                        JSONObject jsonData = json.optJSONObject("data");
                        if (jsonData != null && jsonData.has("result")) {
                            result = jsonData.optBoolean("result");
                        }
                    }

                } else {
                    //异步
                    LightService.instance().execute(() -> {
                        try {
                            CpcApiRequestFactory.getInstance()
                                    .getSpeedShieldApiRequest(appGroupCode, appKey, userToken, domain, gatewayHost, appSecret)
                                    .requestCheck(shieldBundle, new OnHttpRequestListener() {
                                        @Override
                                        public void onResponse(HttpResponse respResult) {
                                            try {
                                                // A missing "data" object makes optJSONObject return
                                                // null, and the call on it throws into the catch
                                                // below, so the listener gets the fixed failure
                                                // text.
                                                JSONObject jsonResult = new JSONObject(respResult.getBodyByteString());
                                                boolean shieldResult = jsonResult.optJSONObject("data").optBoolean("result");
                                                l.onSuccess(Boolean.toString(shieldResult));
                                                Log.info(TAG, "reqSpeedShieldCheck result " + shieldResult);
                                            } catch (Exception e) {
                                                Log.info(TAG, "reqSpeedShieldCheck result failed" + e.getMessage());
                                                l.onError("SpeedShieldCheck response failed ");
                                            }

                                        }

                                        @Override
                                        public void onProgress(HttpResponse response, float progress) {
                                            HttpProgressNotifier.dispatchProgress(this, response, progress);
                                        }
                                    });
                        } catch (Exception e) {
                            Log.info(TAG, "reqSpeedShieldCheck call failed " + e.getMessage());
                            l.onError(e.getMessage());
                        }

                    });

                }
            }
        } catch (Exception e) {
            // Catches failures before any background work starts, such as a null bundle or bad
            // sync JSON, and reports them to the listener when there is one.
            Log.info(TAG, "reqSpeedShieldCheck error " + e.getMessage());
            if (l != null) {
                l.onError(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Switches the cloud-phone classify group in the background and reports the result or a
     * 5021311 error.
     */
    public static void reqSwitchTelriBexClassify(final Bundle bundle, final IRequestListener requestListener) {
        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = "";
                    // Outside CPC no request is sent, so result stays empty and a non-null
                    // listener gets the 5021311 error below.
                    if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
                        result = CpcApiRequestFactory.getInstance()
                                .getClientApiRequest()
                                .requestSwitchTelriBexClassify(bundle, null);
                    }

                    // With a null listener an empty result is neither checked nor traced.
                    if (requestListener != null) {
                        if (TextUtils.isEmpty(result)) {
                            throw new ForceCloseException("");
                        }
                        requestListener.onSuccess(result);
                    }
                } catch (Exception e) {
                    Log.info(TAG, "req telriBexClassify error " + e.getMessage());
                    if (requestListener != null) {
                        String defaultMsg = AppContext.get()
                                .getString(R.string.streamsdk_dialog_msg_api_switch_cloud_phone_classify_failed);
                        final int errCode = 5021311;// 云手机切换异常
                        String msg = Utils.escapeString(String.valueOf(errCode), defaultMsg);
                        requestListener.onError(createCallbackErrMessage(e, errCode, msg));
                    }
                    // The trace is recorded on every failure, whether or not a listener was
                    // passed.
                    ElkOtherTracer.getInstance().markTracer(bundle, "telriBexClassify", 5021311L, e.getMessage());
                }
            }
        });
    }

    /**
     * Checks for a service announcement; under CPC the data object is passed on with an added
     * warnType, and a ForceCloseException becomes a blocking JSON error.
     */
    public static void reqSystemAnnocument(final Bundle bundle, final IRequestListener requestListener) {
        Log.info(TAG, "  to reqSystemAnnocument IS_CPC_API " + CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API);
        if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {
            //如果停服校验抛异常，返回告警，提炼返回的message
            try {
                CpcApiRequestFactory.getInstance()
                        .getClientApiRequest()
                        .requestCheckAnnouncement(bundle, new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                try {
                                    // Throws for a response it rejects; a ForceCloseException from
                                    // here ends in the blocking-error JSON below.
                                    BaseApiRequest.checkRespStartStreamingResult(response);
                                    String result = response.getBodyByteString();
                                    JSONObject json = new JSONObject(result);
                                    // getJSONObject throws when "data" is missing or not an
                                    // object, which ends in the catch below with no message text,
                                    // as it is not a ForceCloseException.
                                    JSONObject audioJson = json.getJSONObject("data");

                                    if (audioJson != null) {
                                        if (audioJson.has("labelType")) {
                                            // labelType 2 adds warnType 1 and labelType 5 adds
                                            // warnType 2; any other labelType, or none, leaves the
                                            // object without warnType. Example: {"labelType":5} is
                                            // passed on as {"labelType":5,"warnType":2}.
                                            if (audioJson.getInt("labelType") == 2) {
                                                audioJson.put("warnType", 1);
                                            } else if (audioJson.getInt("labelType") == 5) {
                                                audioJson.put("warnType", 2);
                                            }
                                        }
                                    }

                                    // Only the data object is passed on, not the whole response.
                                    if (requestListener != null) {
                                        requestListener.onSuccess(audioJson.toString());
                                    }
                                } catch (Exception e) {
                                    if (requestListener != null) {
                                        String resultContent = "";
                                        // Only a ForceCloseException is turned into JSON with
                                        // isBlock true and its code and message; any other
                                        // exception leaves resultContent empty.
                                        if (e instanceof ForceCloseException) {
                                            try {
                                                JSONObject json = new JSONObject();
                                                json.put("isBlock", true);
                                                json.put("code", ((ForceCloseException) e).getErrCode());
                                                json.put("message", ((ForceCloseException) e).getErrMsg());
                                                resultContent = json.toString();
                                            } catch (Exception ex) {
                                                resultContent = ex.getMessage();
                                            }
                                        }
                                        requestListener.onError(resultContent);
                                    }
                                }

                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                if (requestListener != null) {
                    requestListener.onError(e.getMessage());
                }
            }
        } else {
            HttpRequester.requestServiceAlertInfo(bundle, requestListener);
        }
    }

    /**
     * Fetches a temporary client token; under CPC, a 200 answer passes only the parsed token text
     * to the listener.
     */
    public static void reqTempAuthToken(Bundle bundle, final IRequestListener requestListener) {
        try {

            if (CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API) {

                CpcApiRequestFactory.getInstance().getOpenApiRequest()
                        .requestGetClientTokenSync(bundle, new OnHttpRequestListener() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                if (response != null) {
                                    if (response.getStatusCode() == 200) {
                                        // On success the listener gets the output of
                                        // parseClientTempToken, not the raw response body.
                                        String result = OpenApiReqImpl.parseClientTempToken(response);
                                        if (requestListener != null) {
                                            requestListener.onSuccess(result);
                                        }
                                    } else {
                                        int statusCode = response.getStatusCode();
                                        // A missing error object gives an empty description, so
                                        // status 401 becomes "401 : ".
                                        String desc = (response.getError() == null ? "" : response.getError().toString());
                                        if (requestListener != null) {
                                            requestListener.onError(statusCode + " : " + desc);
                                        }
                                    }
                                } else if (requestListener != null) {
                                    requestListener.onError("");
                                }
                            }

                            @Override
                            public void onProgress(HttpResponse response, float progress) {
                                HttpProgressNotifier.dispatchProgress(this, response, progress);
                            }
                        });
            } else {
                HttpRequester.requestTempAuthToken(bundle, requestListener);
            }
        } catch (Exception e) {
            // Any exception while sending is only printed; the listener is not called from here.
            e.printStackTrace();
        }
    }

    /**
     * Gets the cloud phone's address mapping; the bundle may override which path is used.
     */
    public static void reqUserPhoneIp(Bundle reqBundle, final IRequestListener requestListener) {
        boolean isCpc = CloudAppClientInternal.TelriBexInnerConst.IS_CPC_API;
        // An "isPlatformCpc" key in the bundle overrides the global flag for this one call, in
        // either direction.
        if (reqBundle != null && reqBundle.containsKey("isPlatformCpc")) {
            isCpc = reqBundle.getBoolean("isPlatformCpc");
        }
        Log.info(TAG, "  to reqUserPhoneIp isCpc " + isCpc);
        if (isCpc) {
            try {
                // The request works on a copy, so the stream values that assembleStreamBundle adds
                // below go into newBundle and never reach the caller's reqBundle.
                final Bundle newBundle = new Bundle();
                newBundle.putAll(reqBundle);
                Log.info(TAG, " reqUserPhoneIp newBundle == " + newBundle);
                CpcApiRequestFactory.getInstance().getClientApiRequest().requestDeviceMapping(newBundle, new OnHttpRequestListener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response != null) {
                            try {
                                if (response.getStatusCode() == 200) {
                                    String respContent = response.getBodyByteString();
                                    Log.info(TAG, "reqUserPhoneIp onResponse respContent == " + respContent);
                                    JSONObject jsonResult = new JSONObject(respContent);
                                    JSONObject jsonData = jsonResult.optJSONObject("data");
                                    // The stream bundle is filled before the listener is called,
                                    // so a failure here sends the connect-failed error instead of
                                    // onSuccess.
                                    CpcStreamingApi.assembleStreamBundle(newBundle, jsonData);
                                    if (requestListener != null) {
                                        requestListener.onSuccess(respContent);
                                    }
                                } else {
                                    int resultCode = response.getStatusCode();
                                    String resultMsg = (response.getError() == null)
                                            ? AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed)
                                            : response.getError().toString();
                                    if (requestListener != null) {
                                        requestListener.onError(resultCode + resultMsg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                String exMsg = e.getMessage();
                                // The trace uses the HTTP status as its code and prefers the
                                // response's error text over the exception message.
                                int resultCode = response.getStatusCode();
                                String resultMsg = response.getError() == null ? exMsg : response.getError().toString();
                                ElkOtherTracer.getInstance().markTracer(newBundle,
                                        "reqUserPhoneIp", resultCode, resultMsg);
                                if (requestListener != null) {
                                    requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                                }
                            }
                        }

                    }

                    @Override
                    public void onProgress(HttpResponse response, float progress) {
                        HttpProgressNotifier.dispatchProgress(this, response, progress);
                    }
                });
            } catch (Exception e) {
                // A failure while sending is traced with code 0 against the caller's bundle, and
                // the listener gets the connect-failed text.
                ElkOtherTracer.getInstance()
                        .markTracer(reqBundle, "reqUserPhoneIp", 0L, e.getMessage());
                if (requestListener != null) {
                    requestListener.onError(AppContext.get().getString(R.string.streamsdk_dialog_api_msg_connect_failed));
                }
            }
        } else {
            HttpRequester.requestUserPhoneIp(reqBundle, requestListener);
        }
    }

    /**
     * Restarts the CPC request factory and clears the onboarding flag, so token renewal and init
     * config run again on later calls.
     */
    public static void reset() {
        Log.info(TAG, "===== http reset =====");
        CpcApiRequestFactory.getInstance().restart();
        setUseHttpApi(false);
    }

    /**
     * Plain setter for the shared static flag; it is not synchronized.
     */
    public static void setUseHttpApi(boolean isUserOnboard) {
        mIsUserOnboardHttpApi = isUserOnboard;
    }
}
