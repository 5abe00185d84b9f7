/*
 * Lists the members of a device share room and lets a member be kicked out, through CloudSdkEngine
 * share APIs. Results flow into two LiveData: the member list and a loading flag. Each request
 * sets loading to true with setValue, and its callback clears it with postValue, so callbacks may
 * arrive off the main thread. A successful kick-out re-runs the member list request, which
 * refreshes the same LiveData that observers already hold.
 */
package com.sq.cloudui.ui.auth.model;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zallevan.client.api.CloudShareApiType;
import com.sq.cloudui.R;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.sdk.cloudgame.ICloudSdkListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManagerViewModel extends ViewModel {

    /**
     * Built as a MediatorLiveData but typed as MutableLiveData. Every getAuthMemberList call
     * returns this same instance, so observers stay attached across refreshes.
     */
    private MutableLiveData<List<AuthDeviceBean>> mAuthDeviceListLive = new MediatorLiveData<>();
    private MutableLiveData<Boolean> mLoadingLive = new MutableLiveData<>();

    /**
     * On code 200 the result is parsed as an HttpResult wrapping a List of AuthDeviceBean. On any
     * other code the raw result text is shown as a toast. A failed parse or a non-200 code leaves
     * the empty list to be posted, so observers still get an update.
     */
    private boolean onMemberListResult(int code, String result) {
        mLoadingLive.postValue(false);
        List<AuthDeviceBean> memberList = new ArrayList<>();
        if (code == 200) {
            try {
                HttpResult<List<AuthDeviceBean>> ahr = JsonUtil.toBean(result, JsonUtil.getType(HttpResult.class, JsonUtil.getType(List.class, AuthDeviceBean.class)));
                memberList = ahr.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(result);
        }
        mAuthDeviceListLive.postValue(memberList);
        return false;
    }

    public LiveData<List<AuthDeviceBean>> getAuthMemberList(String userDeviceShareRoomId) {
        Bundle extras = new Bundle();
        extras.putString("userDeviceShareRoomId", userDeviceShareRoomId);
        // setValue requires the main thread, so this method must be called from there.
        mLoadingLive.setValue(true);
        CloudSdkEngine.getInstance().requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_GET_ROOM_MEMBER_LIST, extras, this::onMemberListResult);
        return mAuthDeviceListLive;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return mLoadingLive;
    }

    public void kickOutMember(String userDeviceShareRoomId, String streamToken) {
        // Both ids are required. If either is empty, the two values are shown in a toast and no
        // request is sent.
        if (TextUtils.isEmpty(userDeviceShareRoomId) || TextUtils.isEmpty(streamToken)) {
            ToastUtils.show("fail, userDeviceShareRoomId：" + userDeviceShareRoomId + "streamToken：" + streamToken);
            return;
        }
        mLoadingLive.setValue(true);
        Bundle extras = new Bundle();
        extras.putString("streamToken", streamToken);
        extras.putString("userDeviceShareRoomId", userDeviceShareRoomId);
        CloudSdkEngine.getInstance().requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_MASTER_KICK_OUT, extras, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String result) {
                mLoadingLive.postValue(false);
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If the response's data field is true, a success toast is shown and the
                        // member list is requested again, which sets loading back to true.
                        if (JSONX.optBoolean(jsonObject, "data")) {
                            ToastUtils.show(R.string.bp_toast_operate_success);
                            getAuthMemberList(userDeviceShareRoomId);
                        } else {
                            // Otherwise the message that HttpResultUtil extracts from the response
                            // JSON is shown.
                            ToastUtils.show(HttpResultUtil.getMessage(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(e.getMessage());
                    }
                } else {
                    ToastUtils.show(result);
                }
                return false;
            }
        });
    }
}
