/*
 * Implements the sharing model by calling CloudSdkEngine and turning each raw (code, string)
 * callback into a typed HttpResult for the IModelListener. QR-code sharing yields a JSONObject
 * payload and user-specified sharing yields a Boolean. Both device-list requests share one
 * internal path, which tags the Bundle with a type and a stream status and keeps only records in
 * the open-sharing status. Failure codes are reported as 400 wherever this code chooses the code.
 * List results get an empty PagingData and records list wherever parsing gives none.
 */
package com.sq.cloudui.ui.auth.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.google.gson.JsonElement;
import com.sq.cloudui.Log;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.ui.auth.contract.AuthContract;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.sdk.cloudgame.ICloudSdkListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AuthModel extends BaseModel implements AuthContract.Model {

    /**
     * Parses data as an HttpResult with a JsonElement payload. A missing or JSON-null payload
     * forces code to 400 even when the SDK reported 200; for example, a 200 response with data
     * null reaches the listener as 400. On failure, an empty message is replaced by the raw data
     * string.
     */
    @Override
    public void createDeviceShareByQrCode(Bundle bundle, final IModelListener<JSONObject> listener) {
        CloudSdkEngine.getInstance().createDeviceShareByQrCode(bundle, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String data) {
                Log.i(TAG, " shareDeviceFor " + code + ", " + data);
                HttpResult hr = null;
                try {
                    if (listener != null) {
                        hr = HttpResultUtil.fromJsonNotNull(data, JsonElement.class);
                        JsonElement dataElement = (JsonElement) hr.getData();
                        if (dataElement == null || dataElement.isJsonNull()) {
                            code = 400;
                        }
                        if (code != 200) {
                            if (TextUtils.isEmpty(hr.getMessage())) {
                                hr.setMessage(data);
                            }
                        } else {
                            // The payload is converted from a Gson tree to an org.json JSONObject
                            // by way of its JSON text.
                            hr.setData(new JSONObject(dataElement.toString()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On non-200 results the payload stays as parsed and is not converted to a
                // JSONObject.
                listener.httpResult(code, (HttpResult<JSONObject>) hr);
                return false;
            }
        });
    }

    /**
     * 指定用户进行设备分享
     *
     * @param bundle
     * @param listener
     */
    @Override
    public void createDeviceShareBySpecifyUser(Bundle bundle, final IModelListener<Boolean> listener) {
        CloudSdkEngine.getInstance().createDeviceShareBySpecifyUser(bundle, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String data) {
                // Only code 200 is parsed with a Boolean payload type. Any other code is parsed
                // without a payload type and reported as 400, so the listener only ever sees 200
                // or 400.
                if (code == 200) {
                    HttpResult<Boolean> result = HttpResultUtil.fromJsonNotNull(data, JsonUtil.getType(Boolean.class));
                    listener.httpResult(200, result);
                } else {
                    HttpResult<Boolean> result = HttpResultUtil.fromJsonNotNull(data);
                    listener.httpResult(400, result);
                }
                return false;
            }
        });
    }

    @Override
    public void requestBeSharedDeviceList(Bundle extras, IModelListener<PagingData<AuthDeviceBean>> listener) {
        // Type 2 sets this request apart from requestSharingDeviceList, which sends 1. Both go
        // through the same internal call, and the caller's Bundle is modified in place.
        extras.putInt("type", 2);
        requestShareApiDeviceListInternal(extras, listener);
    }

    @Override
    public void requestSharingDeviceList(Bundle extras, IModelListener<PagingData<AuthDeviceBean>> listener) {
        extras.putInt("type", 1);
        requestShareApiDeviceListInternal(extras, listener);
    }

    private void requestShareApiDeviceListInternal(Bundle extras, IModelListener<PagingData<AuthDeviceBean>> listener) {
        // Sends 1 under "steamStatus" when CloudAppClient.isPlaying() is true, and 0 otherwise.
        int status = CloudAppClient.isPlaying() ? 1 : 0;
        extras.putInt("steamStatus", status);
        CloudSdkEngine.getInstance().requestShareDeviceList(extras, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String dataResult) {
                if (code == 200) {
                    // Null data or null records are replaced with empty ones, so the filter below
                    // and the listener never get null.
                    HttpResult<PagingData<AuthDeviceBean>> dr = HttpResultUtil.fromJsonNotNull(dataResult, JsonUtil.getType(PagingData.class, AuthDeviceBean.class));
                    PagingData<AuthDeviceBean> data = dr.getData();
                    if (null == data) {
                        data = new PagingData<>();
                        dr.setData(data);
                    }
                    if (null == data.getRecords()) {
                        data.setRecords(new ArrayList<>());
                    }

                    List<AuthDeviceBean> list = data.getRecords();
                    // Copies into a new list the records whose status equals STATUS_SHARING_OPEN.
                    // For example, 5 records with 2 open yield a page of 2. The rest of the
                    // PagingData is left as parsed.
                    List<AuthDeviceBean> beans = new ArrayList<>(list.size());
                    for (AuthDeviceBean temp : list) {
                        if (temp.getStatus() == AuthDeviceBean.STATUS_SHARING_OPEN) {//只取状态为50的
                            beans.add(temp);
                        }
                    }
                    data.setRecords(beans);
                    listener.httpResult(200, dr);
                } else {
                    // Errors get the same empty-page defaults but no status filter. They are
                    // reported as code 400 whatever code the SDK gave.
                    HttpResult<PagingData<AuthDeviceBean>> r1 = HttpResultUtil.fromJsonNotNull(dataResult, JsonUtil.getType(PagingData.class, AuthDeviceBean.class));
                    PagingData<AuthDeviceBean> data = r1.getData();
                    if (null == data) {
                        data = new PagingData<>();
                        r1.setData(data);
                    }
                    if (null == data.getRecords()) {
                        data.setRecords(new ArrayList<>());
                    }
                    listener.httpResult(400, r1);
                }
                return false;
            }
        });
    }

    @Override
    public void endAuthShare(Bundle bundle, IModelListener listener) {

    }

}
