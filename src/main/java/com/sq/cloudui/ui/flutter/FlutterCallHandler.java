/*
 * Dispatches Flutter method-channel requests to native Android features: login and user state,
 * document pages, payment, analytics, app upgrade checks, localized text, log upload and native
 * routing. Each public handler reads named arguments from params.call and answers through
 * params.result with success, error or notImplemented. Some answers are not sent before the
 * handler returns but from a later callback: the update check, the log upload, the password dialog
 * and WeChat payment. State is shared through singletons such as LoginManager, FlutterUiSdk,
 * CloudSdkEngine and AppConst rather than through fields of this class.
 */
package com.sq.cloudui.ui.flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.lxj.xpopup.XPopup;
import com.zallevan.client.trace.TraceType;
import com.sq.cloud.flutter.callback.FlutterMethodHandler;
import com.sq.cloud.pay.PayUtils;
import com.sq.cloud.pay.base.PayResult;
import com.sq.cloud.pay.wxpay.WXPay;
import com.sq.cloud.pay.wxpay.WXPayInfoImpl;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.ApkUpgrade;
import com.sq.cloudui.app.document.DocumentManager;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.common.util.ColorUtil;
import com.sq.cloudui.common.util.TraceUtils;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.HtmlTemplateMan;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.login.wiget.SetAccountPwDialog;
import com.sq.sdk.cloudgame.SdkConfig;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Flutter回调分发接口类
 */
public class FlutterCallHandler implements IFlutterMessHandler {


    /**
     * Callback target for handleLogReport: it logs the upload outcome and answers Flutter with a
     * map holding the upload code and data. The boolean it returns is always false and goes back
     * to the upload callback.
     */
    static boolean reportClientLogResult(FlutterMethodHandler.Params args, int code, String data) {
        Log.d(FlutterUiSdk.TAG, "uploadClientLog " + code + ", " + data);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("code", code);
        paramsMap.put("data", data);
        args.result.success(paramsMap);
        return false;
    }

    /**
     * Builds a UserBean from the "userInfo" argument and marks the user as logged in through
     * LoginManager.
     */
    private void handleLoginAction(Activity activity, FlutterMethodHandler.Params params) {
        UserBean userBean = null;
        try {
            // The argument may arrive as a JSON string, a Map or a JSONObject; each form is turned
            // into JSON text before parsing, and any other type leaves userBean null.
            Object data = params.call.argument("userInfo");
            if (data instanceof String) {
                userBean = JsonUtil.toBean((String) data, UserBean.class);
            } else if (data instanceof Map) {
                userBean = JsonUtil.toBean(JsonUtil.toJson(data), UserBean.class);
            } else if (data instanceof JSONObject) {
                userBean = JsonUtil.toBean(data.toString(), UserBean.class);
            }
        } catch (Exception e) {
            // A parse failure answers with code "-1" and the exception as details, and then stops,
            // so loginSuccess is never reached with partial data.
            params.result.error("-1", "login_error", e);
            return;
        }
        // A null bean, from an unsupported argument type or a parse that yields nothing, is
        // reported as notImplemented rather than as an error.
        if (userBean != null) {
            LoginManager.getInstance().loginSuccess(activity, userBean);
            Log.i(FlutterUiSdk.TAG, "update userInfo by flutter");
            params.result.success(new HashMap<>(0));
        } else {
            // login失败，这里当作未实现处理
            params.result.notImplemented();
        }
    }

    /**
     * Shows a document such as an agreement, either as a remote page or as local HTML, and answers
     * success in every path that is taken.
     */
    private void handleOpenDocPage(Context context, FlutterMethodHandler.Params params) {
        // openDocPage可能需要打开隐私政策等界面，走html视图打开
        String url = (String) params.call.argument("url");
        String docType = (String) params.call.argument("docType");
        String docId = (String) params.call.argument("docId");
        String title = (String) params.call.argument("title");
        String content = (String) params.call.argument("content");
        // When the feature switch turns agreements off, the caller still receives success and no
        // page opens.
        if (!FlutterUiSdk.getInstance().getFeatureSwitch().enableShowAgreement) {
            Log.d(FlutterUiSdk.TAG, "disable show the agreement page ");
            params.result.success(new HashMap<>(0));
            return;
        }
        // 如果webUrl非空，则直接打开协议url，我们不管内容，如果内容为空，要判断是否是我们官方的
        if (!TextUtils.isEmpty(url)) {
            // 直接打开Webview响应
            Bundle b1 = new Bundle();
            // Only the url and title go into the bundle; content, docType and docId are ignored in
            // the remote-url branch.
            b1.putString("webUrl", url);
            b1.putString("title", title);
            IntentUtils.startWebViewActivity(params.activity, b1);
            params.result.success(new HashMap<>(0));
        } else {
            // Caller-supplied content takes priority; the local document cache is read only when
            // content is empty.
            if (TextUtils.isEmpty(content)) {
                // content内容为空时，按docId取本地缓存的文档
                Integer from = null;
                // Maps three known docIds to the numeric key DocumentManager expects; an unknown
                // docId leaves from null, so content stays empty.
                switch (docId) {
                    case "userAgreement":
                        from = 21;
                        break;
                    case "privacyPolicy":
                        from = 22;
                        break;
                    case "buyAgreement":
                        from = 20;
                        break;
                    default:
                        break;
                }
                if (from != null) {
                    content = DocumentManager.getInstance().getLocalDetailDocumentBean(from).content;
                }
            }
            // Both local and supplied content go through the HTML template so that line breaks
            // render in the web view.
            String html = HtmlTemplateMan.getInstance().wrapBreakLineHtmlIfNeed(title, content);
            IntentUtils.startWebViewActivity(params.activity, title, html);
            params.result.success(new HashMap<>(0));
        }
    }

    /**
     * Opens the set-password dialog and delays the Flutter reply until the dialog reports a submit
     * result.
     */
    private void handleOpenSetAccountPwPage(Context context, FlutterMethodHandler.Params params) {
        SetAccountPwDialog dialog = new SetAccountPwDialog(context);
        // The reply reports whether the current user now has a password; with no logged-in user it
        // reports false.
        dialog.setOnSubmitResultListener(b -> {
            Map<String, Object> paramsMap = new HashMap<>(1);
            UserBean userBean = LoginManager.getInstance().getUserInfo();
            if (userBean != null) {
                paramsMap.put("isAlreadySetPassword", userBean.isAlreadySetPassword());
            } else {
                paramsMap.put("isAlreadySetPassword", false);
            }
            // Only the first result is replied; a retry after a failed submit must not reply again.
            dialog.setOnSubmitResultListener(null);
            params.result.success(paramsMap);
        });
        // The dialog closes on back press or an outside touch; in that case the submit listener
        // never fires and no reply is sent from here.
        new XPopup.Builder(context).dismissOnBackPressed(true)
                .dismissOnTouchOutside(true).animationDuration(0)
                .hasShadowBg(false)
                .asCustom(dialog)
                .show();
    }

    /**
     * Routes analytics calls by "methodName". A missing name is answered as notImplemented.
     */
    @Override
    public void handleCallAnalisysApi(Context context, FlutterMethodHandler.Params params) {
        String methodName = (String) params.call.argument("methodName");
        if (methodName == null) {
            params.result.notImplemented();
            return;
        }
        // methodParams falls back to an empty map, so the page lifecycle branch gets a null
        // pageName instead of failing when the argument is absent.
        Map<String, String> methodParams = params.call.argument("methodParams", new HashMap<>(0));
        switch (methodName) {
            case "trackEvent":
                String eventId = (String) params.call.argument("eventId");
                String label = (String) params.call.argument("label");
                // Chooses the trackEvent overload by argument: a label takes priority over
                // properties, so eventId "e1" with both label "x" and a map calls trackEvent("e1",
                // "x") and drops the map.
                Map<String, Object> properties = params.call.argument("map", null);
                if (eventId == null) {
                    params.result.error("-1", "trackEvent_error", "eventId is " + eventId);
                } else {
                    if (label == null && properties == null) {
                        AnalysisDataUnionApi.getInstance().trackEvent(eventId);
                    } else if (label != null) {
                        AnalysisDataUnionApi.getInstance().trackEvent(eventId, label);
                    } else {
                        AnalysisDataUnionApi.getInstance().trackEvent(eventId, properties);
                    }
                    params.result.success(new HashMap<>(0));
                }
                return;
            case "onPageStart":
            case "onPageEnd":
                // onPageStart and onPageEnd share one call that passes the method name itself as
                // the lifecycle kind.
                String pageName = methodParams.getOrDefault("pageName", null);
                AnalysisDataUnionApi.getInstance().onPageLifeMethod(methodName, pageName);
                params.result.success(new HashMap<>(0));
                return;
        }
        // Reached only by method names that match no case, because every handled case returns
        // first.
        params.result.notImplemented();
    }

    /**
     * Shows a loading indicator while the upgrade check runs; the callback hides it and answers
     * success whatever isUpdate is.
     */
    @Override
    public void handleCheckAppUpdate(Context context, FlutterMethodHandler.Params params) {
        Dialogs.showLoading();
        ApkUpgrade.getInstance().checkVersionUpgrade(params.activity, isUpdate -> {
                    Dialogs.dismissLoading();
                    params.result.success(new HashMap<>(0));
                }
        );
    }

    /**
     * Collects the startup configuration Flutter needs and sends it as one JSON string, not as a
     * map.
     */
    @Override
    public void handleGetInitData(Context context, FlutterMethodHandler.Params params) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("os", "android");
        paramsMap.put("mainApiBaseUrl", AppConst.getMainApiBaseUrl());
        paramsMap.put("appLicenseId", AppConst.AID);
        paramsMap.put("appVersionName", SystemUtils.getAppVersionName(context, context.getPackageName()));
        paramsMap.put("appVersionCode", SystemUtils.getAppVersionCode(context, context.getPackageName()));
        paramsMap.put("mobilePhoneUid", AppConst.getMobilePhoneUid());
        paramsMap.put("userInfo", LoginManager.getInstance().getUserInfoJson());
        paramsMap.put("isEnableLog", CloudSdkEngine.getInstance().isEnableLog());
        // Log level is "info" only in the SQC cloud environment and "debug" in every other
        // environment.
        paramsMap.put("logLevel", AppConst.ENV == SdkConfig.CloudEnv.SQC ? "info" : "debug");
        Map<String, String> themeMap = new HashMap<>();
        // The app's theme color, as a hex string, is used for both the primary and the secondary
        // color.
        String mainColor = ColorUtil.toHexColor(context.getResources().getColor(R.color.appColorTheme));
        themeMap.put("primaryColor", mainColor);
        themeMap.put("secondaryColor", mainColor);
        paramsMap.put("theme", themeMap);
        // 增加接口缓存，方便flutter进行获取对应的缓存JSON字符串
        paramsMap.put("appInitApiJson", FlutterUiSdk.getInstance().mInitDataJson);
        paramsMap.put("usrCurrAvatarUrl", FlutterUiSdk.Paths.getUsrCurrAvatarFile());
        // 把cms的配置信息也传给Flutter，这里只传数据
        paramsMap.put("appUiConfig", CmsManager.getInstance().getAppUiConfig().getSourceJson());
        // Nested maps such as theme are wrapped by JSONObject, so Flutter receives a single JSON
        // document.
        JSONObject ret = new JSONObject(paramsMap);
        params.result.success(ret.toString());
    }

    /**
     * Resolves requested text ids to native strings, returning only the ids it knows.
     */
    @Override
    public void handleGetNativeLanguageText(Context context, FlutterMethodHandler.Params args) {
        @SuppressWarnings("unchecked")
        List<String> textIds = (List<String>) args.call.argument("textIds");
        if (textIds == null || textIds.isEmpty()) {
            args.result.notImplemented();
            return;
        }
        Map<String, String> result = new HashMap<>();
        for (String id : textIds) {
            String text = null;
            // Only two ids are resolved, and both map to the app name; for example ["app_name",
            // "other"] yields {"app_name": <app name>}.
            switch (id) {
                case "app_name":
                case "remove_account_tip_msg_app_cloud_phone":
                    text = SystemUtils.getAppName(context);
                    break;
                default:
                    break;
            }
            if (text != null) {
                result.put(id, text);
            }
        }
        // When no requested id is known, the answer is notImplemented rather than an empty map.
        if (result.isEmpty()) {
            args.result.notImplemented();
        } else {
            args.result.success(result);
        }
    }

    /**
     * Accepts a new RTC access token and secret key from Flutter and stores them as the cloud
     * license.
     */
    @Override
    public void handleGetTempTokenAndKey(Context context, FlutterMethodHandler.Params params) {
        FlutterMethodHandler.MethodCallProxy call = params.call;
        String rtcAccessToken = (String) call.argument("rtcAccessToken");
        String rtcSecretKey = (String) call.argument("rtcSecretKey");
        if (TextUtils.isEmpty(rtcSecretKey) || TextUtils.isEmpty(rtcAccessToken)) {
            Log.w(FlutterUiSdk.TAG, "flutter getTempTokenAndKey result is empty");
            params.result.notImplemented();
        } else {
            // 本地保存的accessToken和secretKey都发生变化时才更新
            String[] oriCloudLicense = AppConst.getCloudLicense();
            // The license is replaced only when both values differ from the stored pair; if either
            // one matches the stored value, the update is skipped and notImplemented is returned.
            if (rtcAccessToken.equals(oriCloudLicense[0]) || rtcSecretKey.equals(oriCloudLicense[1])) {
                Log.w(FlutterUiSdk.TAG, "flutter getTempTokenAndKey result have change,ignore");
                params.result.notImplemented();
            } else {
                LoginManager.getInstance().updateCloudLicense(rtcAccessToken, rtcSecretKey);
                params.result.success(new HashMap<>(0));
            }
        }
    }

    /**
     * The reply is deferred: reportClientLogResult answers once the upload callback supplies a
     * code and data.
     */
    @Override
    public void handleLogReport(Context context, FlutterMethodHandler.Params params) {
        CloudSdkEngine.getInstance().uploadClientLog(context.getApplicationContext(), (code, data) ->
                reportClientLogResult(params, code, data));
    }

    /**
     * Refreshes the main list now or only sets a flag for later; only a Boolean true for "atOnce"
     * triggers an immediate refresh.
     */
    @Override
    public void handleRefreshTelriBexMainPage(Context context, FlutterMethodHandler.Params params) {
        boolean atOnce = Boolean.TRUE.equals(params.call.argument("atOnce"));
        if (atOnce) {
            // The list refresh is delivered through EventBus, so any subscribers to that event
            // handle it.
            EventBus.getDefault().post(new OnRefreshTelriBexListEvent(false));
        } else {
            // 只标志一下，稍后再进行刷新
            FlutterUiSdk.getInstance().setNeedRefreshMainPage(true);
        }
        params.result.success(new HashMap<>(0));
    }

    @Override
    public void handleRouteToNative(Context context, FlutterMethodHandler.Params params) {
        FlutterMethodHandler.MethodCallProxy call = params.call;
        MethodChannel.Result result = params.result;
        Activity activity = params.activity;
        // The "action" argument selects which native page or dialog to open.
        String pageParameter = (String) call.argument("action");
        // A missing or empty action is rejected with code "10086", without error details.
        if (TextUtils.isEmpty(pageParameter)) {
            result.error("10086", "flutter传参异常，未定义pageParameter", null);
            return;
        }
        // Dialog-only actions answer success right after the dialog is shown; the password and
        // document actions answer from their own handlers.
        switch (pageParameter) {
            case "showLanguageSettingPage":
                Dialogs.showLanguageSettingDialog(activity);
                params.result.success(new HashMap<String, Object>(0));
                break;
            // Passed the activity instead of the context, because the dialog and XPopup need an
            // Activity.
            case "openSetAccountPwPage":
                handleOpenSetAccountPwPage(activity, params);
                break;
            case "openDocPage":
                handleOpenDocPage(context, params);
                break;
            case "showEnvConfigDialog":
                Dialogs.showEnvConfigDialog(activity);
                params.result.success(new HashMap<String, Object>(0));
                break;
            case "showCustomerDialog":
                Dialogs.showCustomerDialog(activity);
                params.result.success(new HashMap<String, Object>(0));
                break;
            default:
                params.result.notImplemented();
                break;
        }
    }

    /**
     * 调用支付
     *
     * @param args
     */
    @Override
    public void handleStartPay(Context context, FlutterMethodHandler.Params args) {
        // Starts a payment for the given payType; only WeChat app payment is carried out, and it
        // answers from the payment callback.
        String payType = (String) args.call.argument("payType");
        final Bundle bundle = new Bundle();
        // WeChat payment is accepted under either the name "wx_app" or the code "17".
        if ("wx_app".equals(payType) || "17".equals(payType)) {
            Map<String, Object> data = (Map<String, Object>) args.call.argument("data");
            WXPayInfoImpl payInfo = new WXPayInfoImpl();
            payInfo.setAppId((String) data.get("appId"));
            payInfo.setNonceStr((String) data.get("nonceStr"));
            payInfo.setPrepayId((String) data.get("prepayId"));
            payInfo.setPartnerId((String) data.get("partnerId"));
            payInfo.setSign((String) data.get("sign"));
            payInfo.setTimeStamp((String) data.get("timeStamp"));
            payInfo.setPackageValue((String) data.get("packageValue"));

            // The order fields are also copied into a JSON bundle entry so the trace record shows
            // which order the result belongs to.
            Map<String, Object> appPayInfoMap = new HashMap<>();
            appPayInfoMap.put("payType", payType);
            appPayInfoMap.put("sign", payInfo.getSign());
            appPayInfoMap.put("prepayId", payInfo.getPrepayId());
            appPayInfoMap.put("partnerId", payInfo.getPartnerId());
            appPayInfoMap.put("timeStamp", payInfo.getTimeStamp());
            appPayInfoMap.put("packageValue", payInfo.getPackageValue());
            appPayInfoMap.put("nonceStr", payInfo.getNonceStr());
            appPayInfoMap.put("appId", payInfo.getAppId());
            JSONObject appPayInfoJson = new JSONObject(appPayInfoMap);

            bundle.putString("appPayInfo", appPayInfoJson.toString());

            // The payment result comes back asynchronously; the callback adds it to the bundle,
            // traces it, and then answers Flutter with the result as JSON.
            PayUtils.startWeiXinPay(WXPay.getInstance(), args.activity, payInfo, (PayResult result) -> {
                Map<String, Object> appPayResultMap = new HashMap<>();
                appPayResultMap.put("code", result.getCode());
                appPayResultMap.put("message", result.getMessage());
                appPayResultMap.put("subCode", result.getSubCode());
                appPayResultMap.put("originalResult", result.getOriginalResult());
                JSONObject appPayResultJson = new JSONObject(appPayResultMap);
                bundle.putString("appPayResult", appPayResultJson.toString());
                TraceUtils.traceElk(TraceType.OTHER, "appPay", result.getCode(), result.getMessage(), AppConst.USER_ID, bundle);
                args.result.success(JsonUtil.toJson(result));
            });
        } else if ("paypal_app".equals(payType)) {
            // paypal_app不做处理
        } else {
            // Other pay types show a toast naming the method (falling back to payType when payName
            // is empty) and answer notImplemented.
            String payName = (String) args.call.argument("payName");
            if (TextUtils.isEmpty(payName)) {
                payName = payType;
            }
            Toast.makeText(args.activity, args.activity.getString(R.string.bp_toast_unimplemented) + payName, Toast.LENGTH_SHORT).show();
            args.result.notImplemented();
        }
    }

    /**
     * 处理用户信息相关操作
     *
     * @param params
     */
    @Override
    public void handleUserInfoManager(Context context, FlutterMethodHandler.Params params) {
        // Dispatches login state actions by "action"; an empty action answers notImplemented.
        String action = (String) params.call.argument("action");
        if (TextUtils.isEmpty(action)) {
            params.result.notImplemented();
            return;
        }
        switch (action) {
            case "login":
                handleLoginAction(params.activity, params);
                break;
            case "logout":
                LoginManager.getInstance().handleLogoutSuccess();
                params.result.success(new HashMap<>(0));
                break;
            case "updateUserInfo":
                // An empty userInfo string skips the update but still answers success.
                String userInfo = (String) params.call.argument("userInfo");
                if (!TextUtils.isEmpty(userInfo)) {
                    LoginManager.getInstance().updateUserBeanIfNeed(userInfo);
                }
                params.result.success(new HashMap<>(0));
                break;
            case "getTokenEndValidTime":
                // The end time is sent back as a raw long, not wrapped in a map.
                long tokenEndValidTime = LoginManager.getInstance().getUserTokenEndValidTime();
                params.result.success(tokenEndValidTime);
                break;
            case "setTokenEndValidTime":
                // The value must arrive as a Long; when it is absent the call answers
                // notImplemented and the cache is left unchanged.
                Long setEndVTime = (Long) params.call.argument("data");
                if (setEndVTime != null) {
                    // 设置有效期缓存
                    LoginManager.getInstance().setUserTokenValidTime(setEndVTime);
                    params.result.success(new HashMap<>(0));
                } else {
                    params.result.notImplemented();
                }
                break;
            default:
                params.result.notImplemented();
                break;
        }
    }
}
