/*
 * Declares the open-API contract as endpoint path constants plus one request method per endpoint.
 * Each method takes a Bundle of parameters and may throw ForceCloseException. All but
 * requestGetClientToken also take an optional OnHttpRequestListener. OpenApiReqImpl uses each path
 * constant as the first argument of its post helpers and decides per method which bundle fields
 * reach the server.
 */
package com.zallevan.client.request.cpc.openapi;

import android.os.Bundle;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.IApiRequest;
import com.sq.api.core.callbak.OnHttpRequestListener;

public interface IOpenApiReq extends IApiRequest {

    /**
     * Each path below is used by exactly one method of OpenApiReqImpl, except the client token
     * path, which both token methods post to.
     */
    String API_REQ_SDK_INIT_CONFIG = "/openapi/v1/moStartFlowConfig/getInit";
    String API_REQ_SDK_HOT_FIX_VERSION_INFO = "/openapi/v1/moStartFlowConfig/getSdkFixVersionInfo";
    String API_REQ_DISTRIBUTE_DEVICE = "/openapi/exchange/cp/v1/user/phone/create";
    String API_REQ_DEVICE_RECOVERY = "/openapi/exchange/cp/v1/user/phone/recovery";
    /**
     * requestGetClientToken parses the reply into a credential string, while
     * requestGetClientTokenSync leaves the reply to the listener.
     */
    String API_REQ_GET_CLIENT_TOKEN = "/openapi/exchange/cp/v1/auth/client/token";
    String API_REQ_GET_USER_ID_BY_PHONE_NUMBER = "/openapi/exchange/cp/v1/auth/getUserIdByPhoneNumber";
    String API_REQ_REPORT_SDK_INSTALL_FIX_RESULT = "/openapi/v1/moStartFlowConfig/reportSDKInstallResult";

    String API_REQ_USER_REGISTRATION = "/openapi/v1/user/registration";
    String API_REQ_GET_USER_WORKER_DOMAINNAME = "/openapi/v2/endpoint/user/access";
    String API_REQ_GET_DEVICE_LIST = "/openapi/exchange/cp/v1/user/phone/page";

    /**
     * 获取 支持热修复的版本信息
     * @param callback 不为空时异步回调
     */
    String requestApiSdkHotFixVersionInfo(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * 获取 SDKInit
     * @param callback 不为空时异步回调
     */
    String requestApiSdkInitConfig(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * In OpenApiReqImpl this returns "" when a listener is given, otherwise the response body, or
     * null when no response comes back.
     */
    String requestApiDestributeDevice(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * Only userDeviceId and userId from the bundle are sent; every other key is dropped before
     * posting.
     */
    String requestApiDeviceRecycle(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * 获取 CS 设备临时 token
     */
    String requestGetClientToken(Bundle bundle) throws ForceCloseException;

    /**
     * 获取 CS 设备临时 token，结果通过回调返回
     */
    Boolean requestGetClientTokenSync(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * 获取用户id
     */
    String requestGetUserIdByPhoneNumber(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * 上报 hot fix 安装结果
     * @param bundle 例如：安装结果
     */
    String requestReportSdkInstallFixResult(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * The whole bundle is posted as given, with the secretKey entry also used to set the signing
     * key.
     */
    String requestApiUserRegistration(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * Only userId is sent, and it becomes "" when the bundle lacks it.
     */
    String requestGetUserWorkerDomainName(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;

    /**
     * Unlike most siblings, the implementation returns "" rather than null when no response
     * arrives, so callers need no null check.
     */
    String requestApiReqGetDeviceList(Bundle bundle, OnHttpRequestListener callback) throws ForceCloseException;
}
