package com.sq.cloudui.ui.login.contract;

import android.os.Bundle;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;

/**
 * 登录界面契约类
 */
public interface LoginContract {

    /**
     * Phone and SMS login view. Success and failure are separate callbacks here, unlike the
     * boolean-plus-message style of the email contract. The Model below extends
     * EmailLoginContract.Model, so any implementation must also provide requestEmailLogin
     * alongside the phone, SMS and Taiwan verify-code requests.
     */
    interface View extends BaseView {

        /**
         * 获取验证码成功
         */
        void getVerifyCodeSuccess();

        /**
         * 获取验证码失败
         * @param errorMessage 失败原因提示
         */
        void getVerifyCodeFailure(String errorMessage);

        /**
         * 登录成功回调
         */
        void loginSuccess();

        /**
         * 登录失败回调
         * @param errorMessage 错误提示消息
         */
        void loginFailure(String errorMessage);

        /**
         * 自动填充验证码到输入框
         * @param verifyCode 验证码
         */
        void autoFillVerifyCodeText(String verifyCode);
    }

    /**
     * Model data layer
     */
    interface Model extends EmailLoginContract.Model {

        /**
         * 获取验证码请求
         * @param params Bundle对象参数
         * @param callback 请求的回调
         */
        void requestVerifyCode(Bundle params, BaseModel.IModelListener callback);


        /**
         * 台湾地区获取验证码请求
         * @param params Bundle对象参数
         * @param callback 请求的回调
         */
        void requestVerifyCodeForTW(Bundle params, BaseModel.IModelListener callback);

        /**
         * 请求手机号登录请求
         * @param params Bundle 对象参数
         * @param callback 请求回调
         */
        void requestPhoneLogin(Bundle params, BaseModel.IModelListener callback);

        /**
         * 短信验证码登录
         * @param params Bundle对象参数
         * @param callback 请求的回调
         */
        void requestSmsVerifyCodeLogin(Bundle params, BaseModel.IModelListener callback);

    }

    /**
     * Presenter actions
     */
    interface Presenter {

        /**
         * 获取短信验证码
         * @param params Bundle对象参数
         */
        void requestVerifyCode(Bundle params);

        /**
         * 获取短信验证码, 台湾地区
         * @param params Bundle对象参数
         */
        void requestVerifyCodeForTW(Bundle params);


        /**
         * 手机号登录
         * @param params Bundle 对象参数
         */
        void requestMobileLogin(Bundle params);

        /**
         * 短信验证码登录
         * @param phoneNumber 手机号码
         * @param verifyCode 手机号码收到的验证码
         */
        void requestSmsVerifyCodeLogin(String phoneNumber, String verifyCode);

    }

}
