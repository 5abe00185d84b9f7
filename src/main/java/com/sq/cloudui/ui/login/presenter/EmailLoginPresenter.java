/*
 * Runs email login either by password or by verification code through LoginModel, keeping the
 * view's loading indicator up while a request is in flight and reporting the outcome through
 * onEmailLoginResult. The password path encrypts the password with an embedded RSA public key
 * before anything is sent. A 200 response carrying a UserBean hands the user to LoginManager and
 * stores the email as the last login account with type 1. Every response callback checks mMvpView
 * again before it uses it. Verification-code requests are tagged with receiveType 1 and reported
 * through onGetVerifyCodeResult.
 */
package com.sq.cloudui.ui.login.presenter;

import android.content.Context;
import android.os.Bundle;

import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.ui.login.contract.EmailLoginContract;
import com.sq.cloudui.ui.login.model.LoginModel;

public class EmailLoginPresenter extends BasePresenter<EmailLoginContract.View, LoginModel> implements
        EmailLoginContract.Presenter {

    public EmailLoginPresenter(EmailLoginContract.View mvpView) {
        super(mvpView);
    }

    /**
     * Supplies the LoginModel that the request methods below call as mMvpMode.
     */
    @Override
    protected LoginModel createMvpMode() {
        return new LoginModel();
    }

    /**
     * An apiType of 1 treats additional as a password; any other value, such as 0 or 2, treats it
     * as a verification code.
     */
    @Override
    public void requestEmailLogin(int apiType, String email, String additional) {
        if (apiType == 1) {
            requestEmailPwLogin(email, additional);
        } else {
            requestEmailVerifyCodeLogin(email, additional);
        }
    }

    private void requestEmailPwLogin(String email, String pw) {
        // Without a view or model the call returns before the loading indicator is shown, and no
        // result callback is made.
        if (mMvpView == null || mMvpMode == null) {
            Log.w(TAG, "ignore requestEmailPwLogin, view: " + null + " , model:" + mMvpMode);
            return;
        }
        mMvpView.showLoadingView();

        // The model receives apiType 1, the email and, below, the encrypted password under the key
        // "password".
        Bundle params = new Bundle();
        params.putInt("apiType", 1);
        params.putString("email", email);

        RSACryptoUtil.RSAEncoder rsaEncoder = RSACryptoUtil.newEncoder("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApSZpOOqkeBW6cN2QvieakWGdDOv+BzkVr/wtJF9sp4ckqTKoijILRCqiRcj7XYylJN6WkVXbVVZgYECrxfyUrGV+bLtuVtf0hdT99DD08qg3AjBTKBOMdb25lcKb2LywvpUM2UbMF7RQybJKZatnd7f3YJE5xd+xzJwjs/s5/JqAd0HDQUdgS98fGFGOISfSpeZto0IGgVgxA+WohIlkB27erKOKeETcVjL8aoUanRUjyblH8AJFRz4EN8gqx8KxuvvS+D1OJx3mNdeH4LU9GjJevr+WxMIq6g8kNgge9yEMPCZQX3J4a+7PiYrPjx16lyhh8jslGS6dr0o6UTY8YwIDAQAB");
        // If no encoder can be built, the login is reported as failed with a fixed message and no
        // request is sent.
        if (rsaEncoder == null) {
            Log.w(TAG, "rsa encode fail!");
            if (mMvpView != null) {
                mMvpView.onEmailLoginResult(false, "rsa encode fail!");
            }
            return;
        }
        // Only the Base64 RSA ciphertext goes into the bundle, never the plain password.
        String pwRsaValue = rsaEncoder.encryptBase64(pw);
        params.putString("password", pwRsaValue);

        mMvpMode.requestEmailLogin(params, (statusCode, result) -> {
            if(mMvpView==null){
                return;
            }
            mMvpView.hideLoadingView();
            // At status 200 there are three outcomes: data that is a UserBean means success; a
            // null result or null data means the generic failure text; non-null data of another
            // type produces no result callback.
            if (statusCode == 200) {
                if (result != null && result.getData() != null) {
                    if (result.getData() instanceof UserBean) {
                        // The view is told of success before LoginManager records the user and the
                        // last account.
                        mMvpView.onEmailLoginResult(true, ResUtil.getString(R.string.bp_toast_login_success));
                        LoginManager.getInstance().loginSuccess((UserBean) result.getData());
                        // Email accounts are stored with type 1, while the phone logins in
                        // LoginPresenter store 0.
                        LoginManager.getInstance().putLastLoginAccount(email, 1);
                    }
                } else {
                    mMvpView.onEmailLoginResult(false, ResUtil.getString(R.string.bp_toast_login_failure));
                }
            } else {
                // For a status other than 200, the view gets the server's own message.
                mMvpView.onEmailLoginResult(false, result.getMessage());
            }
        });
    }

    /**
     * Follows the same flow as the password path without encryption, sending apiType 0 and the
     * code under "verificationCode".
     */
    private void requestEmailVerifyCodeLogin(String email, String secureCode) {
        if (mMvpView == null || mMvpMode == null) {
            Log.w(TAG, "ignore requestEmailLogin, view: " + null + " , model:" + mMvpMode);
            return;
        }
        mMvpView.showLoadingView();
        Bundle params = new Bundle();
        params.putInt("apiType", 0);
        params.putString("email", email);
        params.putString("verificationCode", secureCode);

        mMvpMode.requestEmailLogin(params, (statusCode, result) -> {
            if(mMvpView==null){
                return;
            }
            mMvpView.hideLoadingView();
            if (statusCode == 200) {
                if (result != null && result.getData() != null) {
                    if (result.getData() instanceof UserBean) {
                        mMvpView.onEmailLoginResult(true, ResUtil.getString(R.string.bp_toast_login_success));
                        // When the view is itself a Context, it is passed to the Context-taking
                        // loginSuccess overload; otherwise the overload without a Context is used.
                        if (mMvpView != null && mMvpView instanceof Context) {
                            LoginManager.getInstance().loginSuccess((Context) mMvpView, (UserBean) result.getData());
                        } else {
                            LoginManager.getInstance().loginSuccess((UserBean) result.getData());
                        }
                        LoginManager.getInstance().putLastLoginAccount(email, 1);
                    }
                } else {
                    mMvpView.onEmailLoginResult(false, ResUtil.getString(R.string.bp_toast_login_failure));
                }
            } else {
                // Unlike the password path, a status other than 200 shows the generic failure text
                // instead of the server message.
                mMvpView.onEmailLoginResult(false, ResUtil.getString(R.string.bp_toast_login_failure));
            }
        });
    }

    /**
     * Checks the view first, then params, then the model. The receiveType 1 flag is written into
     * the caller's own bundle.
     */
    @Override
    public void requestVerifyCode(Bundle params) {
        if (mMvpView == null) return;
        if (params == null) {
            if (mMvpView != null) {
                mMvpView.onEmailLoginResult(false, "invalid params");
            }
            return;
        }
        if (mMvpMode == null) return;
        mMvpView.showLoadingView();
        params.putInt("receiveType", 1);
        mMvpMode.requestVerifyCode(params, (statusCode, result) -> {
            if (mMvpView != null) {
                mMvpView.hideLoadingView();
                // Success means exactly status 200; the result message is passed on either way.
                mMvpView.onGetVerifyCodeResult(statusCode == 200, result.getMessage());
            }
        });
    }
}
