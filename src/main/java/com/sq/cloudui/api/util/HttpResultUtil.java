/*
 * Collects helpers for reading and building HTTP result payloads: JSON-to-HttpResult parsing that
 * never yields null, code and message lookup, error text formatting, and mapping of network
 * exceptions to local error codes. It also reacts to a 401 code by logging the user out and
 * opening the login screen. Thrown failures go through getBizApiErrCode then getBizApiErrMsg,
 * while createNoNetHttpResult builds the 100800 case that the same message mapping covers.
 */
package com.sq.cloudui.api.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.StringJoin;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.activity.LoginActivity;

import java.lang.reflect.Type;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultUtil {

    /**
     * 网络无法连接
     */
    public static final int CODE_SELF_NET_UNAVAILABLE = 100800;
    /**
     * 连接超时
     */
    public static final int CODE_SOCKET_EXCEPTION = 100810;
    /**
     * 未知host
     */
    public static final int CODE_UNKNOWN_HOST = 100820;
    /**
     * URI语法错误
     */
    public static final int CODE_URI_SYNTAX_EXCEPTION = 100830;
    /**
     * 未知服务错误
     */
    public static final int CODE_UNKNOWN_SERVICE_EXCEPTION = 100840;
    /**
     * 网络协议错误
     */
    public static final int CODE_PROTOCOL_EXCEPTION = 100850;

    private static final String TAG = "HttpResultUtil";

    /**
     * Instance method, unlike the rest; malformed text throws JSONException to the caller.
     */
    public JSONObject toJson(String content) throws JSONException {
        return new JSONObject(content);
    }

    /**
     * With org.json, a null msg or data removes that key rather than storing null, so the object
     * may hold only code.
     */
    public static JSONObject createError(final int code, final String msg,Object data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", msg);
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * When JsonUtil cannot produce a bean, an empty HttpResult is returned so callers never get
     * null.
     */
    public static <T> HttpResult<T> fromJsonNotNull(String result, Type type) {
        final HttpResult<T> ret = JsonUtil.toBean(result, JsonUtil.getType(
                HttpResult.class, type));
        if (ret != null) {
            return ret;
        }
        return new HttpResult<T>();
    }

    public static <T> HttpResult<T> fromJsonNotNull(final String result,
                                                    final Class<T> tclass) {
        final HttpResult<T> ret = JsonUtil.toBean(result, JsonUtil.getType(
                HttpResult.class, tclass));
        if (ret != null) {
            return ret;
        }
        return new HttpResult<T>();
    }

    /**
     * Raw-typed variant with the same empty-result fallback.
     */
    public static HttpResult fromJsonNotNull(String result) {
        final HttpResult<?> ret = JsonUtil.toBean(result,
                HttpResult.class);
        if (ret != null) {
            return ret;
        }
        return new HttpResult<Object>();
    }

    /**
     * Success only when the code reads as the text "1"; codes such as "0" or "401" are failures.
     */
    public static boolean isSuccess(JSONObject obj){
        String code = getCode(obj);
        return "1".equals(code);
    }

    public static String getCode(JSONObject obj){
        return JSONX.optString(obj,"code");
    }
    public static int getIntCode(JSONObject obj){
        return JSONX.optInt(obj,"code");
    }

    public static String getMessage(JSONObject obj){
        if(obj == null) return null;

         // Falls back to the msg key when message is absent or empty; a null object gives null.
         String message = obj.optString("message");
        if(TextUtils.isEmpty(message)){
            message = obj.optString("msg");
        }
        return message;
    }
    /**
     * Joins code and message with ", ". With info, its own code and message win over the passed
     * code and body: a code of 500 with an empty message and body "err" gives "500, err". Without
     * info, a non-null code and body are used as given.
     */
    public static String getFormatErrorMsg(String body, Integer code, HttpResult info) {
        StringJoin join = new StringJoin(", ");
        if (info != null) {
            if (info.getCode() != null) {
                join.append(info.getCode());
            } else if (code != null) {
                join.append(code);
            }
            if (!TextUtils.isEmpty(info.getMessage())) {
                join.append(info.getMessage());
            } else if (!TextUtils.isEmpty(body)) {
                join.append(body);
            }
        } else {
            if (code != null) {
                join.append(code);
            }
            if (body != null) {
                join.append(body);
            }
        }
        return join.toString();
    }

    public static void handleResponseLoginState(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(jsonText);
            // Only the text code "401" counts, and only while a user is logged in, so repeated 401
            // responses after logout do nothing.
            if ("401".equals(json.optString("code", ""))) {
                if (LoginManager.getInstance().isLogin()) {
                    // Logout happens before the activity check, so the login state is cleared even
                    // when the login screen is already showing and no new one is opened.
                    LoginManager.getInstance().handleLogoutSuccess();
                    final Activity activity = ActivityKit.getInstance().getCurrentActivity();
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    IntentUtils.startLoginActivity(activity, new Bundle());
                    ToastUtils.show(R.string.bp_toast_user_login_invalid_tip);
                }
            }
        } catch (Exception e) {
            // Parse or navigation errors are logged as warnings and never propagate.
            com.sq.cloudui.Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 获取自定义的网络异常code
     */
    public static int getBizApiErrCode(Throwable throwable) {
        // Only the throwable's own class is checked, not its cause; subclasses match too, so a
        // ConnectException maps to the socket code. Anything unmatched, including null, gives -1.
        if (throwable instanceof SocketException) {
            return CODE_SOCKET_EXCEPTION;
        }

        if (throwable instanceof UnknownHostException) {
            return CODE_UNKNOWN_HOST;
        }

        if (throwable instanceof URISyntaxException) {
            return CODE_URI_SYNTAX_EXCEPTION;
        }

        if (throwable instanceof UnknownServiceException) {
            return CODE_UNKNOWN_SERVICE_EXCEPTION;
        }

        if (throwable instanceof ProtocolException) {
            return CODE_PROTOCOL_EXCEPTION;
        }

        return -1;
    }

    /**
     * 返回自定义的异常文案
     */
    public static String getBizApiErrMsg(int errCode) {
        // The current activity is preferred for resources, with the application context when none
        // is set.
        Context baseContext = ActivityKit.getInstance().getCurrentActivity();
        if (baseContext == null) {
            baseContext = SQApplication.getAppContext();
        }

        String errMsg = null;
        // Every local network code, including 100800 from createNoNetHttpResult, maps to the same
        // network error text; any other code, such as -1, gives null.
        switch (errCode) {
            case CODE_SOCKET_EXCEPTION:
            case HttpResultUtil.CODE_SELF_NET_UNAVAILABLE:
            case HttpResultUtil.CODE_UNKNOWN_HOST:
            case CODE_URI_SYNTAX_EXCEPTION:
            case CODE_UNKNOWN_SERVICE_EXCEPTION:
            case CODE_PROTOCOL_EXCEPTION:
                errMsg = baseContext.getString(R.string.bp_ui_net_error_tip);
                break;
            default:
                break;
        }

        return errMsg;
    }

    /**
     * 统一无网络返回值
     */
    public static HttpResult createNoNetHttpResult() {
        // Only the code is set; message and data stay at HttpResult's defaults.
        HttpResult result = new HttpResult();
        result.setCode(CODE_SELF_NET_UNAVAILABLE);
        return result;
    }
}
