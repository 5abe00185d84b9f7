/*
 * Turns each model request into a call on the matching HttpClientRequest method, passing the
 * caller's Bundle through unchanged. Every method adapts the HTTP layer's IHttpRespListener to the
 * caller's IModelListener in the same way. A success reply becomes result code 200 and a failure
 * reply becomes 400, and in both cases the JSON body is parsed by HttpResultUtil.fromJsonNotNull.
 * The presenter tests only for 200, so these two fixed codes, not the server's own status, decide
 * whether a change is treated as successful.
 */
package com.sq.cloudui.ui.manager.model;

import android.os.Bundle;

import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.ui.manager.contract.MachineManagerContract;

public class MachineManagerModel extends BaseModel implements MachineManagerContract.Model {


    /**
     * Requests the SMS verification code used when the operation lock password is forgotten; the
     * caller chooses the Bundle's keys.
     */
    @Override
    public void sendForgetSMSVerificationCode(Bundle bundle, IModelListener listener) {
        HttpClientRequest.sendOperationLockSMSVerificationCodeForget(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                // 200 is used for every success callback, whatever the reply contains, and the
                // presenter compares against this exact value.
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                // Every failure maps to 400, so callers cannot tell causes apart by the code
                // alone; any detail stays in the parsed HttpResult.
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                // Inside the anonymous class, this refers to the IHttpRespListener itself, not the
                // model, so progress is reported against this listener.
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    @Override
    public void checkOperationPassword(Bundle bundle, IModelListener listener) {
        HttpClientRequest.checkOperationPassword(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    /**
     * The presenter calls this with the key enableScreenLockPassword holding the requested lock
     * state.
     */
    @Override
    public void updateEnableOperationLockPassword(Bundle bundle, IModelListener listener) {
        HttpClientRequest.updateEnableOperationLockPassword(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    @Override
    public void updateOperationLockPassword(Bundle bundle, IModelListener listener) {
        HttpClientRequest.updateOperationLockPassword(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    /**
     * Resets the password through the forgotten-password path; the reply follows the same 200/400
     * mapping.
     */
    @Override
    public void updateOperationLockPasswordForget(Bundle bundle, IModelListener listener) {
        HttpClientRequest.updateOperationLockPasswordForget(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    /**
     * The presenter fills type (1 to hide, 2 to show) and userDeviceId before calling.
     */
    @Override
    public void updateHideDevice(Bundle bundle, IModelListener listener) {
        HttpClientRequest.updateHideDevice(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

    /**
     * The presenter puts only the blurThumbnail flag in this Bundle.
     */
    @Override
    public void updateDeviceBlurThumbnail(Bundle bundle, IModelListener listener) {
        HttpClientRequest.updateDeviceBlurThumbnail(bundle, new IHttpRespListener() {
            @Override
            public void onSuccess(String json) {
                listener.httpResult(200, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onFailed(String json) {
                listener.httpResult(400, HttpResultUtil.fromJsonNotNull(json));
            }

            @Override
            public void onProgress(float progress) {
                HttpRespHelper.notifyResult(this,progress);
            }
        });
    }

}
