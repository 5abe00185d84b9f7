package com.sq.cloudui.ui.login.contract;

import android.os.Bundle;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;

/**
 * 邮箱登录契约类
 */
public interface EmailLoginContract {

    /**
     * Callbacks the presenter drives after each request. The fragment starts the resend countdown
     * only on a successful code request and shows a default toast when msg is empty; the login
     * result msg is shown in both outcomes, so it should always be displayable.
     */
    interface View extends BaseView {

        /**
         * 获取验证码返回结果
         * @param isSuccess  是否成功
         * @param msg 结果消息，失败时为错误信息
         */
        void onGetVerifyCodeResult(boolean isSuccess, String msg);

        /**
         * 请求邮箱登录的结果返回
         * @param isSuccess 是否登录成功
         * @param msg 登录结果消息
         */
        void onEmailLoginResult(boolean isSuccess, String msg);

    }

    /**
     * Presenter actions
     */
    interface Presenter {

        /**
         * 获取邮箱验证码
         * @param params 请求的必要参数：类型为Bundle,
         *               1.必须有"email"对应的邮箱账号
         *               2.其他参数可选
         */
        void requestVerifyCode(Bundle params);

        /**
         * 邮箱登录
         * @param emailLoginMode 0 表示验证码登录，1 表示邮箱密码登录
         * @param emailAccount 邮箱账号
         * @param passwordOrVerifyCode 登录密码 或 验证码，由emailLoginMode决定是那种
         */
        void requestEmailLogin(int emailLoginMode, String emailAccount, String passwordOrVerifyCode);
    }

    /**
     * Model data layer
     */
    interface Model {

        /**
         * 邮箱登录请求
         * @param params Bundle 对象参数
         * @param listener 请求回调
         */
        void requestEmailLogin(Bundle params, BaseModel.IModelListener listener);
    }

}
