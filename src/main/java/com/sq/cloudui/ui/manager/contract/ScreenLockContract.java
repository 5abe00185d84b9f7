/*
 * Declares the screen lock MVP roles. The presenter checks or changes the operation password and
 * requests an SMS code for a forgotten one. The view gets each answer as a result code plus an
 * HttpResult, or a call to hide the lock view. The model declares no methods.
 */
package com.sq.cloudui.ui.manager.contract;

import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.http.HttpResult;

public interface ScreenLockContract {

    interface View extends BaseView {

        void onCheckOperationPasswordResult(int resultCode, HttpResult result);

        void onForgetSendSMSCodeResult(int resultCode, HttpResult result);

        void onUpdatePasswordForgetResult(int resultCode, HttpResult result);

        void hideScreenLockView();
    }

    interface Presenter {

        void checkOperationPassword(String password);

        void sendForgetSMSVerificationCode();

        void updateOperationLockPassword(String password);

        void updateOperationLockPasswordForget(String password,String verifyCode);
    }

    interface Model {

    }
}
