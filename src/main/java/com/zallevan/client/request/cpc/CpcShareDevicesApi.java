/*
 * Maps each device-sharing operation to a fixed clientapi path: QR or designated sharing, joining
 * a room, applying for, granting, reviewing, cancelling or closing control permission, listing
 * shares and room members, kicking out and ending a room. Every operation is sent through the
 * inherited actionApiHttpRequest with the caller's bundle and listener unchanged. shareApisEntry
 * lets callers pick the operation by CloudShareApiType instead of calling these methods directly.
 * The constructor only forwards host, cloud environment and project id to CpcShareStreamingApi.
 */
package com.zallevan.client.request.cpc;

import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.exception.ForceCloseException;
import com.cylara.utils.Log;
import com.sq.api.core.callbak.OnHttpRequestListener;

/**
 * CPC共享设备接口，包括申请控制、主控设备各项操作等。
 */
public abstract class CpcShareDevicesApi extends CpcShareStreamingApi {


    public CpcShareDevicesApi(String host, HttpConfig.CloudEnv env, String projectId) {
        super(host, env, projectId);
    }


    /**
     * 请求开启主控设备端二维码共享
     *
     * @param bundle   param
     * @param listener （可选）异步回调，null则同步进行
     * @return json
     */
    public String requestMasterQRCodeShare(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/QR/code/share");
    }

    public String requestQRCodeJoinRoom(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/QR/code/join/room");
    }

    public String requestMasterSpecifyShare(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/designated/share");
    }

    /**
     * Dispatched for SHARE_API_TYPE_AUDIENCE_CLOSE_PERMISSION. The master's cancel below is a
     * separate call on a different path, cancel/permission rather than close/permission.
     */
    public String requestClosePermission(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/close/permission");
    }

    public String requestMasterCancelSharePermission(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/cancel/permission");
    }

    /**
     * Despite the Get in its name, this posts to apply/permission. shareApisEntry reaches it
     * through SHARE_API_TYPE_APPLY_PERMISSION.
     */
    public String requestGetSharePermission(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/apply/permission");
    }

    public String requestMasterGrantPermission(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/grant/permission");
    }

    public String requestMasterAuthReview(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        String actionApi = "/clientapi/cp/v1/user/device/share/review/permission";
        return actionApiHttpRequest(bundle, listener, actionApi);
    }

    /**
     * Reached through SHARE_API_TYPE_DEVICE_SHARING_LIST. The detail call below is reached through
     * SHARE_API_TYPE_DEVICE_SHARING_DETAIL.
     */
    public String requestGetAllShareList(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/all/share/list");
    }

    public String requestGetShareDetail(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        String actionApi = "/clientapi/cp/v1/user/device/share/info";
        return actionApiHttpRequest(bundle, listener, actionApi);
    }

    public String requestMasterEndRoom(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/close/room");
    }

    public String requestMasterCancelShare(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/cancel/share");
    }

    public String requestGetRoomMemberList(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        String actionApi = "/clientapi/cp/v1/user/device/share/room/member/list";
        return actionApiHttpRequest(bundle, listener, actionApi);
    }

    public String requestMasterKickOut(Bundle bundle, OnHttpRequestListener listener) throws ForceCloseException {
        return actionApiHttpRequest(bundle, listener, "/clientapi/cp/v1/user/device/share/kick/out/room");
    }

    /**
     * Dispatches on the type, and each of the fourteen request methods in this class is reached by
     * exactly one constant. A null type, or any constant not handled here, falls through to an
     * empty string without sending a request. The type and the whole bundle are logged before
     * dispatch.
     */
    public String shareApisEntry(CloudShareApiType type, Bundle bundle, OnHttpRequestListener reqListener) throws ForceCloseException {
        Log.info(TAG, "shareApisEntry " + type + " " + bundle);
        // Switching on a null enum would throw NullPointerException, so this guard routes null to
        // the same empty-string result as an unknown type.
        if (type != null) {
            switch (type) {
                case SHARE_API_TYPE_QR_CODE_JOIN_ROOM:
                    return requestQRCodeJoinRoom(bundle, reqListener);

                case SHARE_API_TYPE_GET_ROOM_MEMBER_LIST:
                    return requestGetRoomMemberList(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_KICK_OUT:
                    return requestMasterKickOut(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_END_ROOM:
                    return requestMasterEndRoom(bundle, reqListener);
                case SHARE_API_TYPE_DEVICE_SHARING_LIST:
                    return requestGetAllShareList(bundle, reqListener);
                case SHARE_API_TYPE_DEVICE_SHARING_DETAIL:
                    return requestGetShareDetail(bundle, reqListener);
                case SHARE_API_TYPE_AUDIENCE_CLOSE_PERMISSION:
                    return requestClosePermission(bundle, reqListener);
                case SHARE_API_TYPE_APPLY_PERMISSION:
                    // 请求申请控制权限
                    return requestGetSharePermission(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_CANCEL_PERMISSION:
                    // 取消授权
                    return requestMasterCancelSharePermission(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_CANCEL_SHARE:
                    // 取消共享
                    return requestMasterCancelShare(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_GRANT_PERMISSION:
                    // 授予控制权限
                    return requestMasterGrantPermission(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_SPECIFY_SHARE:
                    //创建指定共享
                    return requestMasterSpecifyShare(bundle, reqListener);
                // CREATE_SHARE starts a QR-code share. A share aimed at chosen users goes through
                // MASTER_SPECIFY_SHARE above instead.
                case SHARE_API_TYPE_CREATE_SHARE:
                    //创建二维码共享
                    return requestMasterQRCodeShare(bundle, reqListener);
                case SHARE_API_TYPE_MASTER_AUTH_REVIEW:
                    // 审核控制权限申请
                    return requestMasterAuthReview(bundle, reqListener);
                default:
                    break;
            }
        }
        return "";
    }


}
