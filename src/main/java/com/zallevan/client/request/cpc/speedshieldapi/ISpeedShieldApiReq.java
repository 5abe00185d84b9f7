/*
 * Declares the speed-shield check request, whose one call posts to the relative path held in
 * API_REQ_GET_CHECK.
 */
package com.zallevan.client.request.cpc.speedshieldapi;

import android.os.Bundle;

import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.cpc.IApiRequest;
import com.sq.api.core.callbak.OnHttpRequestListener;

public interface ISpeedShieldApiReq extends IApiRequest {
    String API_REQ_GET_CHECK = "/speedShield/v1/check";

    String requestCheck(Bundle params, OnHttpRequestListener requestListener) throws ForceCloseException;
}
