/*
 * Declares the model, presenter and view contracts for device sharing. They cover creating a share
 * by QR code or for a specified user, listing devices being shared or shared with the user, and
 * ending a share. Model methods return results through BaseModel.IModelListener callbacks with
 * typed payloads. Presenter methods take only the request Bundle, and View receives the outcomes.
 */
package com.sq.cloudui.ui.auth.contract;

import android.os.Bundle;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

import org.json.JSONObject;

public class AuthContract {
    public interface Model {
        /**
         * The Bundle carries the request parameters. The listener receives an HttpResult whose
         * payload is a JSONObject.
         */
        void createDeviceShareByQrCode(Bundle bundle, BaseModel.IModelListener<JSONObject> listener);

        void createDeviceShareBySpecifyUser(Bundle bundle, BaseModel.IModelListener<Boolean> listener);

        void requestBeSharedDeviceList(Bundle bundle, BaseModel.IModelListener<PagingData<AuthDeviceBean>> listener);

        void requestSharingDeviceList(Bundle bundle, BaseModel.IModelListener<PagingData<AuthDeviceBean>> listener);

        void endAuthShare(Bundle bundle, BaseModel.IModelListener listener);
    }

    /**
     * 授权管理类
     */
    public interface Presenter {
        void createDeviceShareByQrCode(Bundle bundle);

        void createDeviceShareBySpecifyUser(Bundle bundle);

        void requestSharingDeviceList(Bundle bundle);

        void requestBeSharedDeviceList(Bundle bundle);

        void endAuthShare(Bundle bundle);
    }

    public interface View extends BaseView {
        /**
         * The first argument is a result code, despite its constant-style name.
         */
        void onRequestSharingDeviceListResult(int CODE_OK, HttpResult<PagingData<DeviceMachine>> result);

        void onRequestBeSharedDeviceListResult(int CODE_OK, HttpResult<PagingData<DeviceMachine>> result);

        /**
         * Reports the outcome of a QR-code share as a success flag, a message and the share room
         * link.
         */
        void onCreateDeviceShareByQrCodeForResult(boolean succeed, String msg, String shareRoomLink);
    }
}
