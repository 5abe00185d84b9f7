/*
 * Fetches message pages over HTTP for both the message center and the system-message list, acting
 * as the model for both contracts. Each call packs pageNo and pageSize into a Bundle and hands it
 * to HttpClientRequest. The response text is parsed and passed to the caller's listener with code
 * 200 on success or 400 on failure.
 */
package com.sq.cloudui.ui.mine.messcenter.model;

import android.os.Bundle;

import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.ui.mine.messcenter.contract.MessageCenterContract;
import com.sq.cloudui.ui.mine.messcenter.contract.SystemMsgContract;

public class MessageCenterModel extends BaseModel implements MessageCenterContract.Model, SystemMsgContract.Model {

    @Override
    public void getMsgCenterList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener) {
        // The keys pageNo and pageSize are the names the request reads; both endpoints use the
        // same two keys.
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("pageSize", pageSize);
        HttpClientRequest.getMsgCenterList(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String responseText) {
                // The code 200 is fixed here rather than taken from the response. The type built
                // from PagingData and MsgCenterVO lets the generic data parse as a page of
                // MsgCenterVO.
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(responseText, JsonUtil.getType(PagingData.class, MsgCenterVO.class)));
            }

            @Override
            public void onFailed(String responseText) {
                // The error body is parsed without a data type, since its data is replaced next.
                HttpResult fromJson = HttpResultUtil.fromJsonNotNull(responseText);
                PagingData<MsgCenterVO> joined = new PagingData<>();
                // Overwrites whatever data the error carried with a new empty page, so the
                // listener still receives a page object.
                fromJson.setData(joined);
                listener.httpResult(400, fromJson);
            }

            @Override
            public void onProgress(float progress) {
                // Forwards progress together with this listener, so the helper can tell which
                // request it belongs to.
                HttpRespHelper.notifyResult(this, progress);
            }
        });
    }


    @Override
    public void getSystemMsgList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("pageSize", pageSize);
        HttpClientRequest.getMsgCenterSystemMsgList(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String responseText) {
                // Same parsing as the message-center list, with the result reported under code
                // 200.
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(responseText, JsonUtil.getType(PagingData.class, MsgCenterVO.class)));
            }

            @Override
            public void onFailed(String responseText) {
                // Unlike the message-center path, the data is not replaced with an empty page, so
                // the listener gets whatever data the error body parsed to.
                HttpResult fromJson = HttpResultUtil.fromJsonNotNull(responseText);
                listener.httpResult(400, fromJson);
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }
        });
    }
}
