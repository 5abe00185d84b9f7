/*
 * Declares the client-side request contract for cloud phone sessions: endpoint path constants plus
 * the calls that apply for a phone or cloud app, poll the apply result, check status, open
 * streaming, and handle root, restart, mode switching, logs, announcements, token renewal, profile
 * and language files. Every path sits under clientapi, with the device operations grouped under
 * clientapi/cp/v1. The apply, poll, status and streaming calls take only a Bundle and declare
 * InterruptedException. Most of the other calls also take an OnHttpRequestListener. Every method
 * except requestDownloadLanguageFile declares ForceCloseException, so callers must handle a forced
 * close on nearly every call.
 */
package com.zallevan.client.request.cpc.clientapi;

import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.IApiRequest;
import com.sq.api.core.callbak.OnHttpRequestListener;

import org.json.JSONException;

/**
 * 客户端API
 */
public interface IClientApiReq extends IApiRequest {

    /**
     * Device operations share the cp/v1 prefix: root, restart, reading and switching between
     * tablet and phone mode, screenshot notice, and reading or recording the category coding.
     */
    String API_REQ_CLOUD_PHONE_ROOT = "/clientapi/cp/v1/user/device/cloudPhone/root";
    String API_REQ_RESTART_PHONE = "clientapi/cp/v1/user/device/restart";
    String API_REQ_GET_CLOUD_PHONE_CLASSIFY = "/clientapi/cp/v1/switch/phone/mode/getMachineMode";
    /**
     * Tablet and phone mode each have their own path, so switching picks one of these two rather
     * than sending the mode in a body.
     */
    String API_REQ_SWITCH_CLOUD_PHONE_CLASSIFY_AS_TABLET = "/clientapi/cp/v1/switch/phone/mode/tablet";
    String API_REQ_SWITCH_CLOUD_PHONE_CLASSIFY_AS_MOBILE = "/clientapi/cp/v1/switch/phone/mode/phone";
    String API_REQ_NOTIFY_SCREENSHOT_URL = "/clientapi/cp/v1/user/device/frequency/screenshot";
    String API_REQ_GET_LAST_CATEGORY_CODING = "/clientapi/cp/v1/user/device/get/category/coding";
    String API_REQ_RECORD_CATEGORY_CODING = "/clientapi/cp/v1/user/device/record/category/coding";

    /**
     * These paths cover black and white lists, log storage, maintenance checks, token renewal and
     * profiles, and sit outside the cp/v1 device group.
     */
    String API_REQ_BLACK_WHITE_LIST = "/clientapi/member/group/blackAndWhitelist/api/list";
    /**
     * Format template with two %s slots, so it must be filled, for example by String.format with
     * two arguments, before it can be used as a path.
     */
    String API_REQ_I18N_LANGUAGE = "/clientapi/lang/%s/android_i18n_%s.json";
    String API_REQ_SAVE_LOG_RECORD = "/clientapi/client/OBS/saveLogRecord";
    String API_REQ_GET_UPLOAD_LOG_URL = "/clientapi/client/OBS/getLogUploadUrl";
    String API_REQ_CHECK_ANNOUNCEMENT = "/clientapi/cp/v1/user/device/checkIsMaintenance";
    String API_REQ_RENEWAL_CLIENT_TOKEN = "/clientapi/cp/v1/auth/renewal/client/token";
    String API_REQ_GET_PROFILE = "/clientapi/v1/socProfile/getProfile";

    /**
     * 申请云机
     */
    boolean requestApplyPhone(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime)
            throws AcsPlayerException, ForceCloseException, InterruptedException;

    /**
     * 申请云软
     */
    String requestApplyCloudApp(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException;

    /**
     * 云机Root
     */
    String requestTelriBexRoot(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;


    /**
     * 获取申请云软结果
     */
    String requestApplyCloudAppResult(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException;


    /**
     * 循环查询申请云机结果
     */
    String requestGetApplyResultInLoop(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime)
            throws AcsPlayerException, ForceCloseException, InterruptedException;


    /**
     * 检查云机状态
     */
    boolean requestCheckTelriBexStatus(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException;

    /**
     * 开启串流
     */
    String requestOpenStreaming(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException;

    /**
     * 开始串流流程
     */
    boolean startStreamingFlow(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException;


    /**
     * 记录最后编码器
     */
    boolean requestRecordNewCodec(Bundle bundle) throws ForceCloseException;

    /**
     * 获取日志上传临时链接
     */
    String requestUploadLogTempUrl(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 调用共享Api
     */
    String requestSharePlayApi(CloudShareApiType apiName, Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;


    /**
     * Shared-session counterpart of requestOpenStreaming, but it takes a listener and declares
     * only ForceCloseException, not InterruptedException or JSONException.
     */
    String requestSharedOpenStreaming(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 云机重启
     */
    String requestRestart(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 获取云机分类
     */
    String requestGetTelriBexClassify(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 切换云机分类
     */
    String requestSwitchTelriBexClassify(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;


    /**
     * 请求黑白名单应用列表
     */
    String requestBlackWhiteListApps(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 保存日志记录
     */
    String requestSaveLogRecord(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 检查云机维护公告
     */
    String requestCheckAnnouncement(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 通知截屏
     */
    String requestNotifyScreenshot(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * 请求更新token
     */
    String requestRenewalToken(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;


    /**
     * 获取配置
     */
    String requestGetProfile(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * Device mapping and the phone info and shared device checks that follow share one shape: a
     * Bundle of arguments plus a listener, returning a String.
     */
    String requestDeviceMapping(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    String requestCheckPhoneInfo(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    String requestSharedCheckDeviceInfo(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    String requestSharedCheckDeviceReady(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    /**
     * The only method here with no throws clause, so any failure must come back through its String
     * result or as an unchecked exception.
     */
    String requestDownloadLanguageFile(String source, String region, Bundle bundle);

}
