/*
 * Wraps the HttpClientRequest calls for login and for verification codes. Each raw response string
 * becomes an HttpResult, which is handed to the IModelListener with 200 on success and 400 on
 * failure. When the listener is null, every response is dropped. Failure bodies are parsed as
 * JSON. If parsing fails, the JsonUtil paths pass null, while the JSONObject paths pass a mostly
 * empty HttpResult. Some server messages are replaced with localized strings before they reach the
 * listener.
 */
package com.sq.cloudui.ui.login.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.ui.login.contract.LoginContract;

import org.json.JSONObject;

/**
 * <p>
 * 登录模型，封装对 http 的访问
 */
public final class LoginModel extends BaseModel implements LoginContract.Model {

    /**
     * Email password login parses the success body as an HttpResult carrying a UserBean.
     */
    private void requestEmailPwLogin(Bundle extra, IModelListener listener) {
        HttpClientRequest.requestEmailLogin(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestEmailPwLogin result " + result);
                if (listener != null) {
                    HttpResult httpResult = HttpResultUtil.fromJsonNotNull(result, UserBean.class);

                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String respContent) {
                if (listener != null) {
                    // The message is rewritten in three cases: an empty message gets the generic
                    // failure text, an exact match with the user-missing string gets its own text,
                    // and a message containing the no-password phrase gets the set-password text.
                    // Any other message is passed on unchanged.
                    HttpResult httpResult = HttpResultUtil.fromJsonNotNull(respContent);
                    String message = httpResult.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        httpResult.setMessage(ResUtil.getString(R.string.bp_toast_login_failure));
                    } else if ("用户不存在".equals(message)) {
                        httpResult.setMessage(ResUtil.getString(R.string.bp_toast_login_failure_user_not_exist));
                    } else if (message.contains("The user does not have a password, please set the password first")) {
                        httpResult.setMessage(ResUtil.getString(R.string.bp_toast_login_please_set_the_password_first));
                    }
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float v) {
                // Progress is handed on to HttpRespHelper, together with this response listener.
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }

    /**
     * This is the email code path. It shares the loginOrRegister endpoint with the phone paths,
     * and receiveType 1 is added to the caller's Bundle before the call.
     */
    private void requestEmailVerifyCodeLogin(Bundle extra, IModelListener listener) {
        extra.putInt("receiveType", 1);
        HttpClientRequest.loginOrRegister(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestEmailVerifyCodeLogin result " + result);
                if (listener != null) {
                    HttpResult httpResult = JsonUtil.toBean(result,
                            JsonUtil.getType(HttpResult.class, UserBean.class));

                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    HttpResult httpResult = null;
                    try {
                        // If the error body cannot be parsed, the exception is printed and the
                        // listener still gets 400, but with a null result.
                        httpResult = JsonUtil.toBean(error, HttpResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }


    /**
     * Account password login has its own endpoint. Its success and failure handling is the same as
     * in the phone login methods below.
     */
    public void requestAccountPasswordLogin(Bundle extra, IModelListener listener) {
        HttpClientRequest.requestAccountPasswordLogin(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestPhoneLogin result " + result);
                if (listener != null) {
                    HttpResult httpResult = JsonUtil.toBean(result,
                            JsonUtil.getType(HttpResult.class, UserBean.class));
                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    HttpResult httpResult = null;
                    try {
                        httpResult = JsonUtil.toBean(error, HttpResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }


    @Override
    public void requestEmailLogin(Bundle extra, IModelListener listener) {
        // apiType 1: password login
        if (extra.getInt("apiType") == 1) {
            requestEmailPwLogin(extra, listener);
        } else {
            extra.remove("apiType");
            requestEmailVerifyCodeLogin(extra, listener);
        }
    }

    @Override
    public void requestPhoneLogin(Bundle extra, IModelListener listener) {
        // Phone login sends the Bundle unchanged to loginOrRegister and parses a success body as
        // an HttpResult carrying a UserBean.
        HttpClientRequest.loginOrRegister(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestPhoneLogin result " + result);
                if (listener != null) {
                    HttpResult httpResult = JsonUtil.toBean(result,
                            JsonUtil.getType(HttpResult.class, UserBean.class));
                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    HttpResult httpResult = null;
                    try {
                        httpResult = JsonUtil.toBean(error, HttpResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }

    @Override
    public void requestSmsVerifyCodeLogin(Bundle extra, IModelListener listener) {
        // This method sends the same request as requestPhoneLogin and handles the response the
        // same way.
        HttpClientRequest.loginOrRegister(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestPhoneLogin result " + result);
                if (listener != null) {
                    HttpResult httpResult = JsonUtil.toBean(result,
                            JsonUtil.getType(HttpResult.class, UserBean.class));
                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    HttpResult httpResult = null;
                    try {
                        httpResult = JsonUtil.toBean(error, HttpResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }

    @Override
    public void requestVerifyCode(Bundle extra, IModelListener listener) {

        // The network check runs only when a listener is present. Offline, the listener gets 400
        // with a no-network result and no request is made; with a null listener the request goes
        // ahead.
        boolean isServiceAvailable = NetWorkUtil.isNetworkServiceAvailable(SQApplication.getAppContext());
        if (!isServiceAvailable && null != listener) {
            listener.httpResult(400, HttpResultUtil.createNoNetHttpResult());
            return;
        }

        HttpClientRequest.getVerificationCode(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestVerifyCode result " + result);
                if (listener != null) {
                    // The success body is not parsed; the listener always gets a new result with
                    // the message "success".
                    HttpResult httpResult = new HttpResult();
                    httpResult.setMessage("success");
                    listener.httpResult(200, httpResult);
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    HttpResult result = new HttpResult();
                    try {
                        JSONObject jsonObject = new JSONObject(error);
                        // A missing "code" defaults to 400. If the body is not JSON, the exception
                        // is only logged and the result keeps its default fields.
                        result.setCode(jsonObject.optInt("code", 400));
                        result.setMessage(jsonObject.optString("message"));
                        result.setData(jsonObject.opt("data"));
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                    String message = result.getMessage();
                    // Only messages containing "isv." are rewritten. The greedy pattern removes
                    // everything from the first "code" up to the last full-width "message：", then
                    // everything from "Permits" onward. If the leftover text has no Latin letters,
                    // it is kept as the message.
                    if (!TextUtils.isEmpty(message) && message.contains("isv.")) {
                        String finalMessage = message.replaceAll("code.+message：", "");
                        finalMessage = finalMessage.replaceAll("Permits.*", "");
                        // This compares the text with and without Latin letters. For example, a
                        // leftover like "limit" changes when its letters are removed, so it is
                        // replaced: messages containing isv.BUSINESS_LIMIT_CONTROL get the
                        // frequency-limit text, and all others get the generic send-failure text.
                        if (!finalMessage.equals(finalMessage.replaceAll("[a-zA-Z]", ""))) {
                            // 如果有英文
                            if (message.contains("isv.BUSINESS_LIMIT_CONTROL")) {
                                // 发送频繁，请稍候再试
                                finalMessage = ResUtil.getString(R.string.bp_toast_get_fail_sms_send_frequency_limit);
                            } else {
                                finalMessage = ResUtil.getString(R.string.bp_toast_sms_send_fail);
                            }
                        }
                        result.setMessage(finalMessage);
                    }
                    listener.httpResult(400, result);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }

    @Override
    public void requestVerifyCodeForTW(Bundle extra, IModelListener listener) {
        HttpClientRequest.getVerificationCodeForTW(extra, new IHttpRespListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "requestVerifyCodeForTW result " + result);
                if (listener != null) {
                    // The body is parsed with String data. If parsing returns null, the listener
                    // gets a synthetic result with code 400, the message "parse data fail" and
                    // empty data.
                    HttpResult httpResult = (HttpResult) JsonUtil.toBean(result,
                            JsonUtil.getType(HttpResult.class, String.class));
                    if (httpResult == null) {
                        HttpResult fail = new HttpResult();
                        fail.setCode(400);
                        fail.setMessage("parse data fail");
                        fail.setData("");
                        listener.httpResult(400, fail);
                    } else {
                        listener.httpResult(200, httpResult);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                if (listener != null) {
                    // This failure handling works like requestVerifyCode, but the server message
                    // is passed on without the "isv." rewriting.
                    HttpResult result = new HttpResult();
                    try {
                        JSONObject jsonObject = new JSONObject(error);
                        result.setCode(jsonObject.optInt("code", 400));
                        result.setMessage(jsonObject.optString("message"));
                        result.setData(jsonObject.opt("data"));
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                    listener.httpResult(400, result);
                }
            }

            @Override
            public void onProgress(float v) {
                HttpRespHelper.notifyResult(this, v);
            }
        });
    }

}
