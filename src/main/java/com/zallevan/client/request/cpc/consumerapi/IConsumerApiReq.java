/*
 * Declares the consumerapi endpoint paths and the request set that ConsumerApiReqImpl fulfils; its
 * getApiName getters return these constants to the shared start flow. The start-flow paths cover
 * applying for a phone, polling the apply result, checking phone status and opening streaming. The
 * log upload URL and maintenance check paths sit under the free/v1 group instead.
 */
package com.zallevan.client.request.cpc.consumerapi;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.IApiRequest;
import com.sq.api.core.callbak.OnHttpRequestListener;

import org.json.JSONException;

public interface IConsumerApiReq extends IApiRequest {

    /**
     * Start-flow endpoints, used in order: apply, get the apply result, check phone status, then
     * open streaming.
     */
    String API_REQ_APPLY_PHONE = "/consumerapi/cp/v1/start/flow/apply/phone";
    String API_REQ_GET_APPLY_RESULT = "/consumerapi/cp/v1/start/flow/get/apply/result";
    String API_REQ_CHECK_CLOUD_PHONE_STATUS = "/consumerapi/cp/v1/start/flow/check/cloudPhoneStatus";
    String API_REQ_OPEN_STREAMING = "/consumerapi/cp/v1/start/flow/open/streaming";
    String API_REQ_SAVE_LOG_RECORD = "";
    /**
     * The free/v1 paths for the log upload URL and the maintenance check sit outside the
     * start-flow group.
     */
    String API_REQ_GET_UPLOAD_LOG_URL = "/consumerapi/free/v1/usUserIssuesReportApi/getUploadLogUrl";
    String API_REQ_CHECK_ANNOUNCEMENT = "/consumerapi/free/v1/message/checkIsMaintenance";

    /**
     * Paged device list, posted directly by requestTelriBexList.
     */
    String API_REQ_CLOUD_PHONE_LIST = "/consumerapi/cp/v1/user/device/page";

    boolean requestApplyPhone(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime) throws AcsPlayerException, ForceCloseException, InterruptedException;

    String requestOpenStreaming(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException, JSONException;

    String requestSaveLogRecord(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    String requestGetApplyResultInLoop(Bundle bundle, int applyRetryTime, int applyIntervalTime, long signatureIntervalTime) throws AcsPlayerException, ForceCloseException, InterruptedException;

    boolean requestCheckTelriBexStatus(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException;

    String requestCheckAnnouncement(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

    boolean startStreamingFlow(Bundle bundle) throws AcsPlayerException, ForceCloseException, InterruptedException;

    @Keep
    String requestTelriBexList(Bundle bundle);

    @Keep
    String requestUploadLogTempUrl(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException;

}
