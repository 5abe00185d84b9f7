/*
 * Sends screen-lock (operation) password requests through MachineManagerModel and turns each reply
 * into loading, toast and result calls on the attached view. Every request method runs in the same
 * order: it returns if there is no model, shows loading, encrypts any password with the RSA
 * encoder, packs the fields into a Bundle, and then handles the model callback. Callbacks read
 * mMvpView again when they run, so a view removed with detachedView while a request is pending
 * gets nothing. A successful password set also updates the cached user info that
 * MachineManagerUtil reads to decide whether an operation password exists.
 */
package com.sq.cloudui.ui.manager.presenter;

import android.os.Bundle;

import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.model.MachineManagerModel;

/**
 * 屏幕锁密码 Presenter，密码以 RSA 加密后提交
 */
public class ScreenLockPresenter extends BasePresenter<ScreenLockContract.View, MachineManagerModel> implements ScreenLockContract.Presenter {

    /**
     * The encoder is built once per presenter from the embedded key string, and passwords go into
     * request params only as the output of its encryptBase64.
     */
    private RSACryptoUtil.RSAEncoder mRSAUtil = RSACryptoUtil.newEncoder("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApSZpOOqkeBW6cN2QvieakWGdDOv+BzkVr/wtJF9sp4ckqTKoijILRCqiRcj7XYylJN6WkVXbVVZgYECrxfyUrGV+bLtuVtf0hdT99DD08qg3AjBTKBOMdb25lcKb2LywvpUM2UbMF7RQybJKZatnd7f3YJE5xd+xzJwjs/s5/JqAd0HDQUdgS98fGFGOISfSpeZto0IGgVgxA+WohIlkB27erKOKeETcVjL8aoUanRUjyblH8AJFRz4EN8gqx8KxuvvS+D1OJx3mNdeH4LU9GjJevr+WxMIq6g8kNgge9yEMPCZQX3J4a+7PiYrPjx16lyhh8jslGS6dr0o6UTY8YwIDAQAB");

    public ScreenLockPresenter(ScreenLockContract.View view) {
        super(view);
    }

    @Override
    protected MachineManagerModel createMvpMode() {
        return new MachineManagerModel();
    }

    @Override
    public void checkOperationPassword(String pw){
        // Without a model nothing happens at all, not even the loading view.
        if (mMvpMode == null) return;

        final ScreenLockContract.View view = mMvpView;
        if (view != null) {
            view.showLoadingView();
        }

        // With no encoder the plain password is never sent: an error toast is shown and no request
        // is made.
        if (mRSAUtil == null) {
            if (view != null) {
                view.showPageToast(R.string.bp_toast_rsa_init_error);
            }
            return;
        }
        Bundle params = new Bundle();
        String passwordEncryptResult = mRSAUtil.encryptBase64(pw);
        params.putString("password", passwordEncryptResult);

        // The callback may run after the view has changed, so it uses the current mMvpView rather
        // than the view captured above.
        mMvpMode.checkOperationPassword(params, (resultCode, result) -> {
            if (mMvpView == null) return;
            final ScreenLockContract.View currentView = mMvpView;
            currentView.hideLoadingView();

            // A 200 reply counts as a match only when the data is Boolean TRUE. For example, code
            // 200 with data false is rewritten to 400 and shows the verify-fail toast, so the view
            // sees 400 for a wrong password.
            if (resultCode == 200) {
                if (Boolean.TRUE.equals(result.getData())) {
                    resultCode = 200;
                } else {
                    resultCode = 400;
                    currentView.showPageToast(R.string.bp_toast_verify_fail);
                }
            } else {
                // For non-200 codes the original code is kept, and the toast combines the
                // verify-fail text with that code and the result.
                String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_verify_fail), resultCode, result);
                currentView.showPageToast(errorMsg);
            }
            // The view gets the result in every branch, with 200 only for a confirmed match.
            currentView.onCheckOperationPasswordResult(resultCode, result);
        });
    }

    @Override
    public void sendForgetSMSVerificationCode() {
        if (mMvpMode == null) return;

        final ScreenLockContract.View view = mMvpView;
        if (view != null) {
            view.showLoadingView();
        }

        // This request carries no fields, so the Bundle stays empty.
        Bundle params = new Bundle();

        mMvpMode.sendForgetSMSVerificationCode(params, (resultCode, result) -> {
            if (mMvpView == null) return;
            final ScreenLockContract.View currentView = mMvpView;
            currentView.hideLoadingView();
            if (resultCode == 200) {
                 // The same rule applies here: a 200 without TRUE data is reported to the view as
                 // 400, after the formatted send-fail toast.
                 if (Boolean.TRUE.equals(result.getData())) {
                     currentView.showPageToast(R.string.bp_toast_sms_send_success);
                 } else {
                     String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_sms_send_fail), resultCode, result);
                     currentView.showPageToast(errorMsg);
                     resultCode = 400;
                 }
            } else {
                String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_sms_send_fail), resultCode, result);
                currentView.showPageToast(errorMsg);
            }
            // The view always receives the final code, whether the send succeeded or failed.
            currentView.onForgetSendSMSCodeResult(resultCode, result);
        });
    }

    @Override
    public void updateOperationLockPassword(String password) {
        if (mMvpMode == null) return;

        final ScreenLockContract.View view = mMvpView;
        if (view != null) {
            view.showLoadingView();
        }

        if (mRSAUtil == null) {
            if (view != null) {
                view.showPageToast(R.string.bp_toast_rsa_init_error);
            }
            return;
        }
        Bundle params = new Bundle();
        String passwordEncryptResult = mRSAUtil.encryptBase64(password);
        params.putString("password", passwordEncryptResult);

        mMvpMode.updateOperationLockPassword(params, (resultCode, result) -> {
            if (mMvpView == null) return;
            final ScreenLockContract.View currentView = mMvpView;
            currentView.hideLoadingView();

            if (resultCode == 200) {
                // Only a 200 with data TRUE counts as success.
                if (Boolean.TRUE.equals(result.getData())) {

                    // Marks the cached UserBean as having an operation password and writes it
                    // back. MachineManagerUtil.hasAlreadySetOperatePassword and the set-lock
                    // popup's dismiss check read this flag.
                    UserBean userInfo = LoginManager.getInstance().getUserInfo();
                    userInfo.setEnableOperationPassword(true);
                    LoginManager.getInstance().putObjectToCache(LoginManager.getInstance().getUserInfo());

                    currentView.showPageToast(R.string.bp_ui_set_screen_lock_success);

                    // Success closes the screen-lock view and returns, so the fail toast below is
                    // skipped. Unlike the other methods, this one sends no result callback to the
                    // view.
                    currentView.hideScreenLockView();
                    return;
                }
            }
            // Reached for a non-200 code or for a 200 whose data is not TRUE; both get the same
            // formatted fail toast.
            String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_ui_set_screen_lock_fail), resultCode, result);
            currentView.showPageToast(errorMsg);
        });
    }

    @Override
    public void updateOperationLockPasswordForget(String password, String verificationCode) {
        if (mMvpMode == null) return;

        final ScreenLockContract.View view = mMvpView;
        if (view != null) {
            view.showLoadingView();
        }

        if (mRSAUtil == null) {
            if (view != null) {
                view.showPageToast(R.string.bp_toast_rsa_init_error);
            }
            return;
        }
        Bundle params = new Bundle();
        String passwordEncryptResult = mRSAUtil.encryptBase64(password);
        params.putString("password", passwordEncryptResult);
        // Only the new password is encrypted; the SMS verification code is sent as given.
        params.putString("verificationCode", verificationCode);

        mMvpMode.updateOperationLockPasswordForget(params, (resultCode, result) -> {
            if (mMvpView == null) return;
            final ScreenLockContract.View currentView = mMvpView;
            currentView.hideLoadingView();

            if (resultCode == 200) {
                // A 200 reply with any data other than TRUE is treated as a failed change and
                // reported to the view as 400.
                if (Boolean.TRUE.equals(result.getData())) {
                    currentView.showPageToast(R.string.bp_toast_screen_lock_password_modify_success);
                } else {
                    String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_screen_lock_password_modify_fail), resultCode, result);
                    currentView.showPageToast(errorMsg);
                    resultCode = 400;
                }
            } else {
                String errorMsg = HttpResultUtil.getFormatErrorMsg(ResUtil.getString(R.string.bp_toast_screen_lock_password_modify_fail), resultCode, result);
                currentView.showPageToast(errorMsg);
            }

            // The view gets the final code in every branch, so it can decide whether to leave the
            // forgot-password flow.
            currentView.onUpdatePasswordForgetResult(resultCode, result);
        });
    }

    /**
     * Sets the view that later callbacks will address; pending callbacks pick it up because they
     * read the field when they run.
     */
    public void attachedView(ScreenLockContract.View mvpView) {
        this.mMvpView = mvpView;
    }

    /**
     * After this call, pending callbacks return at their null check without hiding loading or
     * showing toasts.
     */
    public void detachedView() {
        this.mMvpView = null;
    }
}
