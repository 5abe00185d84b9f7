/*
 * Sends a nickname change to the server through HttpClientRequest.updateUserInfo, stored in a
 * Bundle under "nickName". The raw response string is parsed into an HttpResult for the caller's
 * listener. Success and failure parse the same way and differ only in the status code passed on.
 */
package com.sq.cloudui.ui.mine.model;

import android.os.Bundle;

import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.mine.contract.MineContract;

public class MineModel extends BaseModel implements MineContract.Model {

    @Override
    public void requestUpdateNickName(String nickName, IModelListener<HttpResult> listener) {
        Bundle bundle = new Bundle();
        bundle.putString("nickName", nickName);

        HttpClientRequest.updateUserInfo(bundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                // Progress goes to HttpRespHelper, not to the listener, which only sees the final
                // result.
                HttpRespHelper.notifyResult(this,progress);
            }

            @Override
            public void onSuccess(String result) { //200成功
                HttpResult data = JsonUtil.toBean(result, HttpResult.class);
                // If the body cannot be parsed, an empty HttpResult is used instead, so the
                // listener is never handed null here.
                if(data == null) {
                    data = new HttpResult();
                }
                listener.httpResult(200, data);
            }

            @Override
            public void onFailed(String error) {
                HttpResult data = JsonUtil.toBean(error, HttpResult.class);
                if(data == null) {
                    data = new HttpResult();
                }
                // 400 is fixed for every failure and is not the server's real status.
                listener.httpResult(400, data);
            }
        });
    }
}
