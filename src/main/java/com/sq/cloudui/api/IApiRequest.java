/*
 * Declares the cloud API operations as methods that each take a Bundle of parameters and return
 * the response as a String. HttpClientRequest finds these methods by name through reflection and
 * parses the returned text as JSON, where a "code" field of 1 means success. Renaming a method or
 * changing its signature therefore breaks callers at run time rather than at compile time.
 */
package com.sq.cloudui.api;

import android.os.Bundle;

/**
 * 请求的接口
 *
 */
interface IApiRequest extends IApiService {

    String requestOsAppApiTicket(Bundle bundle);

    String confirmPrice(Bundle bundle);

    String loginOrRegister(Bundle bundle);
    String logout(Bundle bundle);
    String removeAccount(Bundle bundle);
    String requestGoogleLogin(Bundle bundle);
    String requestEmailLogin(Bundle bundle);
    String getVerificationCodeForTW(Bundle bundle);

    String getVerificationCode(Bundle bundle);


    String getUserIdByEmail(Bundle bundle);

    String getUserIdByPhoneNumber(Bundle bundle);

    String setPwWhenForgetPassword(Bundle bundle);
    String requestAccountPasswordLogin(Bundle bundle);
    String getDeviceList(Bundle bundle);
    String requestRemoteSetDeviceAliases(Bundle bundle);
    String requestRemoteRestartDevice(Bundle bundle);

    String requestRemoteResetDevice(Bundle bundle);

    String requestCheckApkHashCode(Bundle bundle);


    String requestWoMailFreeToken(Bundle bundle);

    String requestUnicomPhoneAsLocation(Bundle bundle);

    String requestCheckUniAxgBindingStatusFromUnicomApi(Bundle bundle);

    String requestPhoneSecNumber(Bundle bundle);

    String oneClickLogin(Bundle bundle);

    String updateHideDevice(Bundle bundle);

    String updateUserInfo(Bundle bundle);


    String updateDeviceBlurThumbnail(Bundle bundle);

    String getGoodsList(Bundle bundle);

    String getZeroBuyGoodsInfo(Bundle bundle);

    String submitZeroBuyOrder(Bundle bundle);

    String queryRedeemCodeInfo(Bundle bundle);

    String submitActivateRedeemCodeOrder(Bundle bundle);

    String requestSyncCloudDiskSecretKey(Bundle bundle);

    String sendShareCpSms(Bundle bundle);
    
    /**
     * Reached through HttpClientRequest.getAppInitData, which uses a different public name.
     */
    String getInitData(Bundle bundle);

    /**
     * Reached through HttpClientRequest.getAppInitGetDocument.
     */
    String requestAppInitGetDocument(Bundle bundle);


    /**
     * Reached through HttpClientRequest.checkVersionUpgrade.
     */
    String checkVersion(Bundle bundle);

    /**
     * Reached through HttpClientRequest.requestTempToken, whose listener sees every failure as
     * code 400.
     */
    String getTempToken(Bundle bundle);

    String getMsgCenterList(Bundle bundle);
    String getMsgCenterSystemMsgList(Bundle bundle);

    String checkOperationPassword(Bundle bundle);
    String updateOperationLockPassword(Bundle bundle);

    String sendOperationLockSMSVerificationCodeForget(Bundle bundle);

    String deleteOperationPassword(Bundle bundle);

    String updateOperationLockPasswordForget(Bundle bundle);
    String updateEnableOperationLockPassword(Bundle bundle);

}
