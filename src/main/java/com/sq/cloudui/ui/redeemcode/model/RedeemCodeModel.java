/*
 * Sends the two redeem code HTTP requests and adapts their raw string responses for the presenter.
 * Each method packs its input into a Bundle, the query under "redeemCode" and the activation as
 * one JSON string under "paramsJson", then starts the request through HttpClientRequest. The
 * success and failure callbacks are mapped to a fixed status, 200 or 400, and the body is parsed
 * by HttpResultUtil.fromJsonNotNull in both cases. The presenter checks only that status, so every
 * failure reaches it as 400, whatever its real cause.
 */
package com.sq.cloudui.ui.redeemcode.model;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.telribex.bean.SubmitOrderEntity;
import com.sq.cloudui.ui.redeemcode.contract.RedeemCodeContract;

public class RedeemCodeModel extends BaseModel implements RedeemCodeContract.Model {

    @Override
    public void queryRedeemCodeInfo(String redeemCode, BaseModel.IModelListener<JsonElement> listener) {
        Bundle bundle = new Bundle();
        bundle.putString("redeemCode", redeemCode);
        HttpClientRequest.queryRedeemCodeInfo(bundle, new IHttpRespListener() {
            @Override
            public void onFailed(String result) {
                if (listener != null) {
                    // The failure body is parsed too, so the presenter can show an error message
                    // from it; 400 is a fixed marker here, not a status taken from the response.
                    HttpResult<JsonElement> httpResult = HttpResultUtil.fromJsonNotNull(result, JsonElement.class);
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float progress) {
                // Progress goes only to HttpRespHelper; the model listener is never told of it.
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    HttpResult<JsonElement> httpResult = HttpResultUtil.fromJsonNotNull(result, JsonElement.class);
                    listener.httpResult(200, httpResult);
                }
            }
        });
    }

    @Override
    public void requestActivateRedeemCode(SubmitOrderEntity entity, BaseModel.IModelListener<JsonElement> listener) {
        // The whole entity is serialized into one string rather than spread over separate bundle
        // keys.
        String paramsJson = JsonUtil.toJson(entity, false);
        Bundle bundle = new Bundle();
        bundle.putString("paramsJson", paramsJson);
        HttpClientRequest.submitActivateRedeemCodeOrder(bundle, new IHttpRespListener() {
            @Override
            public void onFailed(String result) {
                if (listener != null) {
                    HttpResult<JsonElement> httpResult = HttpResultUtil.fromJsonNotNull(result, JsonElement.class);
                    listener.httpResult(400, httpResult);
                }
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    HttpResult<JsonElement> httpResult = HttpResultUtil.fromJsonNotNull(result, JsonElement.class);
                    listener.httpResult(200, httpResult);
                }
            }
        });
    }
}
