/*
 * Handles phone-number login and verification-code requests. A Bundle is routed to either password
 * or SMS-code login: inputs are validated, the request goes through LoginModel, and on a 200
 * response with a UserBean the user goes to LoginManager and the phone is stored as the last
 * account with type 0. The view then gets loginSuccess or loginFailure, and the loading indicator
 * is hidden last. The code-request methods report through getVerifyCodeSuccess or
 * getVerifyCodeFailure. The TW variant can instead hand a returned code to autoFillVerifyCodeText.
 */
package com.sq.cloudui.ui.login.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.ui.login.contract.LoginContract;
import com.sq.cloudui.ui.login.model.LoginModel;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;

public class LoginPresenter extends BasePresenter<LoginContract.View, LoginModel> implements LoginContract.Presenter {

    public LoginPresenter(LoginContract.View view) {
        super(view);
    }

    /**
     * Supplies the LoginModel that the request methods below call as mMvpMode.
     */
    @Override
    protected LoginModel createMvpMode() {
        return new LoginModel();
    }

    @Override
    public void requestMobileLogin(Bundle params) {
        // A missing apiType counts as 0. Only 1 selects password login, which is given the whole
        // bundle; every other value selects SMS login using the phoneNumber and verificationCode
        // entries.
        int apiType = params.getInt("apiType", 0);
        if (apiType == 1) {
            requestAccountPwLogin(params);
        } else {
            requestSmsVerifyCodeLogin(params.getString(
                    "phoneNumber"), params.getString("verificationCode"));
        }

    }

    @Override
    public void requestSmsVerifyCodeLogin(String phone, String verifyCode) {
        if (mMvpMode == null) {
            return;
        }
        // Empty fields or a phone number rejected by LoginInfoVerifyUtil only show a toast.
        // Neither the loading indicator nor any view callback is triggered.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(R.string.bp_toast_mobile_or_verify_code_cant_not_empty);
            return;
        }
        // 检查账号格式并提示输错账号
        if (!LoginInfoVerifyUtil.isValidAccountPhone(phone)) {
            ToastUtils.show(R.string.bp_toast_not_a_valid_phone_num);
            return;
        }
        mMvpView.showLoadingView();
        // A fresh bundle is built, so the request carries only the phone number and the code.
        Bundle params = new Bundle();
        params.putString("phoneNumber", phone);
        params.putString("verificationCode", verifyCode);

        mMvpMode.requestSmsVerifyCodeLogin(params, (statusCode, result) -> {
            // Errors thrown while handling the response are printed and swallowed, so control
            // still reaches hideLoadingView below.
            try {
                if (statusCode == 200) {
                    if (result != null && result.getData() != null) {
                        if (result.getData() instanceof UserBean) {
                            if (mMvpView instanceof Context) {
                                LoginManager.getInstance().loginSuccess((Context) mMvpView, (UserBean) result.getData());
                            } else {
                                LoginManager.getInstance().loginSuccess((UserBean) result.getData());
                            }
                            LoginManager.getInstance().putLastLoginAccount(phone, 0);
                        }
                    }
                    // loginSuccess is sent for every 200 status. LoginManager is only updated when
                    // the data is a UserBean.
                    if (mMvpView != null) {
                        mMvpView.loginSuccess();
                    }
                } else {
                    if (mMvpView != null) {
                        // A null result is reported with an empty message.
                        mMvpView.loginFailure(result == null ? "" : result.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try/catch so the indicator is hidden on success, on failure and
            // after a caught exception.
            if (mMvpView != null) {
                mMvpView.hideLoadingView();
            }
        });
    }


    /**
     * Reads phoneNumber and password from the caller's bundle, then sends that same bundle on to
     * the model.
     */
    private void requestAccountPwLogin(Bundle params) {
        if (mMvpView == null || mMvpMode == null || params == null) {
            Log.w(TAG, "ignore requestEmailPwLogin, view: " + null + " , model:" + mMvpMode
                    + " bundle:" + params);
            return;
        }

        final String mobile = params.getString("phoneNumber");
        String pw = params.getString("password");

        RSACryptoUtil.RSAEncoder rsaEncoder = RSACryptoUtil.newEncoder(
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwM5iCtUFKJ+k4SiEvw/UCs/uzipsTBzPAxPp0FxpETDQqr1azSRZtsU+OkljrkPQLppvrELd90NGc1PxTvdjkpDQ6AOUCkxs/rsGTr7G7TPJU7ZmXWJFGubIac9ohFXhenaeVbgDV7pVtygnrx88qPc240xFO4x8CJIWPyAgE7BBtQsHH0odWdNwGxS/tYVTq7vAvUSShP32pD9pGHNfXCJNpOZ2DPPpGF+1IPthbinJNCZDYNZ4B67UQGg/3xztoCp4gwei6GKaYqIOStmK5XsmsDpv+xLRUnxs1W3w0xy61JKsHR0n8yXkfSlX6ah8GIJEroX1oNYNr+SnR4corwIDAQAB");
        // If the encoder cannot be built, the failure is reported before the loading indicator
        // appears, so nothing needs hiding.
        if (rsaEncoder == null) {
            Log.w(TAG, "rsa encode fail!");
            if (mMvpView != null) {
                mMvpView.loginFailure("rsa encode fail!");
            }
            return;
        }
        String pwRsaValue = rsaEncoder.encryptBase64(pw);
        mMvpView.showLoadingView();
        // Overwrites the plain password in the caller's bundle with its Base64 RSA ciphertext.
        params.putString("password", pwRsaValue);

        mMvpMode.requestAccountPasswordLogin(params, (statusCode, result) -> {
            try {
                if (statusCode == 200) {
                    // The same two-overload loginSuccess choice as in SMS login applies, and the
                    // phone is stored as account type 0.
                    if (result != null && result.getData() != null && result.getData() instanceof UserBean) {
                        if (mMvpView instanceof Context) {
                            LoginManager.getInstance().loginSuccess((Context) mMvpView, (UserBean) result.getData());
                        } else {
                            LoginManager.getInstance().loginSuccess((UserBean) result.getData());
                        }
                        LoginManager.getInstance().putLastLoginAccount(mobile, 0);
                    }
                    if (mMvpView != null) {
                        mMvpView.loginSuccess();
                    }
                } else {
                    if (mMvpView != null) {
                        mMvpView.loginFailure(result == null ? "" : result.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mMvpView != null) {
                mMvpView.hideLoadingView();
            }
        });
    }


    /**
     * A null bundle is reported as "invalid params"; with no model the call does nothing. No
     * loading indicator is used for this request.
     */
    @Override
    public void requestVerifyCode(Bundle params) {
        if (params == null) {
            if (mMvpView != null) {
                mMvpView.getVerifyCodeFailure("invalid params");
            }
            return;
        }
        if (mMvpMode != null) {
            mMvpMode.requestVerifyCode(params, new BaseModel.IModelListener() {
                @Override
                public void httpResult(int statusCode, HttpResult result) {
                    if (mMvpView == null) {
                        return;
                    }
                    // Status 200 counts as success; any other status passes the server message to
                    // the view.
                    if (statusCode == 200) {
                        mMvpView.getVerifyCodeSuccess();
                    } else {
                        String msg = result.getMessage();
                        mMvpView.getVerifyCodeFailure(msg);
                    }
                }
            });
        }
    }

    /**
     * Validates params the same way as requestVerifyCode but calls the model's TW endpoint.
     */
    @Override
    public void requestVerifyCodeForTW(Bundle params) {
        if (params == null) {
            if (mMvpView != null) {
                mMvpView.getVerifyCodeFailure("invalid params");
            }
            return;
        }
        if (mMvpMode != null) {
            mMvpMode.requestVerifyCodeForTW(params, new BaseModel.IModelListener() {
                @Override
                public void httpResult(int statusCode, HttpResult result) {
                    if (mMvpView == null) {
                        return;
                    }
                    if (statusCode == 200) {
                        Object data = result.getData();
                        // A 200 response fills the field automatically only when the result code
                        // is 1 and the data is a String. For example, code 1 with a String data
                        // value is passed straight to autoFillVerifyCodeText.
                        if (result.getCode() == 1 && data instanceof String) {
                            String code = (String) data;
                            mMvpView.autoFillVerifyCodeText(code);
                        } else {
                            // In every other 200 case, the whole result, converted to JSON by
                            // JsonUtil, becomes the failure message.
                            mMvpView.getVerifyCodeFailure(JsonUtil.toJson(result));
                        }
                    } else {
                        // A status other than 200 passes the server message to the view.
                        mMvpView.getVerifyCodeFailure(result.getMessage());
                    }
                }
            });
        }
    }

}
