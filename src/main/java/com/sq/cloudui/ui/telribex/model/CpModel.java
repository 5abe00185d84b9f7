/*
 * Sends device and zero-buy requests through HttpClientRequest and turns each raw string reply
 * into an HttpResult, which it hands to a BaseModel listener with code 200 from onSuccess or 400
 * from onFailed. The device list request first checks LoginManager and answers locally when no
 * user is logged in. No state is kept between calls; the anonymous callbacks capture the caller's
 * listener and report back on it.
 */
package com.sq.cloudui.ui.telribex.model;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.auth.model.AuthModel;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.contract.CpContract;

public class CpModel extends AuthModel implements CpContract.Model {
    @Override
    public void requestDeviceList(Bundle params, final BaseModel.IModelListener listener) {
        // With no login, no request is sent. The listener gets 400 and an empty PagingData, so a
        // caller reading the data finds a page object. Logout handling then runs without an event.
        // Both steps sit inside the listener check, so with a null listener the method only
        // returns.
        if (!LoginManager.getInstance().isLogin()) {
            if (listener != null) {
                HttpResult result = new HttpResult<>();
                result.setData(new PagingData<DeviceMachine>());
                listener.httpResult(400, result);
                LoginManager.getInstance().handleLogoutSuccessWithoutEvent();
            }
            return;
        }
        HttpClientRequest.getDeviceList(params, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                // Progress is passed on through HttpRespHelper with this callback as the source.
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                // JsonUtil.getType builds the generic type PagingData of DeviceMachine, so the
                // reply's data field is parsed as a page of devices rather than a plain map.
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result,
                        JsonUtil.getType(PagingData.class, DeviceMachine.class));

                listener.httpResult(200, datas);
                Log.i("onSuccess", result);
            }

            @Override
            public void onFailed(final String result) {
                // The failure body is parsed with the same generic type, so the listener gets the
                // same data shape for both 200 and 400.
                listener.httpResult(400,
                        HttpResultUtil.fromJsonNotNull(result, JsonUtil.getType(PagingData.class,
                                DeviceMachine.class)));
                Log.i("onFailed", "" + result);
            }
        });
    }

    @Override
    public void getScreenshot(String deviceId, final BaseModel.IModelListener listener) {
    }

    @Override
    public void requestRemoteResetDevice(Bundle bundle, final BaseModel.IModelListener listener) {
        // Uses the same callback pattern as the device list, but with no login check here. The
        // caller's Bundle goes to the request unchanged.
        HttpClientRequest.requestRemoteResetDevice(bundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                // This overload takes no type argument, so no device bean type is given for the
                // data, unlike the list request.
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result);
                listener.httpResult(200, datas);
            }

            @Override
            public void onFailed(String result) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(result));
            }
        });
    }

    @Override
    public void requestRemoteRestartDevice(Bundle bundle, final BaseModel.IModelListener
            listener) {
        // Has the same flow as the remote reset: progress is forwarded, and the reply is parsed
        // without a bean type and reported as 200 or 400.
        HttpClientRequest.requestRemoteRestartDevice(bundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result);
                listener.httpResult(200, datas);
            }

            @Override
            public void onFailed(String result) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(result));
            }
        });
    }

    @Override
    public void requestRemoteSetDeviceAliases(Bundle bundle, final BaseModel.IModelListener
            listener) {
        // Has the same flow again for setting device aliases. The alias values travel only inside
        // the caller's Bundle.
        HttpClientRequest.requestRemoteSetDeviceAliases(bundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result);
                listener.httpResult(200, datas);
            }

            @Override
            public void onFailed(String result) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(result));
            }
        });
    }

    @Override
    public void notifyRemoteScreenshot(final String deviceId, final BaseModel
            .IModelListener listener) {
    }

    @Override
    public void getZeroBuyGoodsInfo(Bundle mBundle, final IModelListener listener) {
        // Forwards the caller's Bundle as it is to the zero-buy goods request.
        HttpClientRequest.getZeroBuyGoodsInfo(mBundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                // The data is parsed as a Gson JsonObject, so the caller reads the goods fields by
                // name.
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result, JsonObject.class);
                listener.httpResult(200, datas);
            }

            @Override
            public void onFailed(String result) {
                // Failure replies are parsed as a JsonObject too, so both codes give the listener
                // the same data type.
                listener.httpResult(400,
                        HttpResultUtil.fromJsonNotNull(result, JsonObject.class));
            }
        });
    }

    @Override
    public void submitZeroBuyOrder(String paramJson, final IModelListener listener) {
        // The request API takes a Bundle, so the caller's JSON string is wrapped in a new one
        // under the key "paramsJson" instead of being sent as it is.
        Bundle mBundle = new Bundle();
        mBundle.putString("paramsJson", paramJson);
        HttpClientRequest.submitZeroBuyOrder(mBundle, new IHttpRespListener() {
            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this, progress);
            }

            @Override
            public void onSuccess(String result) {
                HttpResult datas = HttpResultUtil.fromJsonNotNull(result);
                listener.httpResult(200, datas);
            }

            @Override
            public void onFailed(String result) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(result));
            }
        });
    }
}
