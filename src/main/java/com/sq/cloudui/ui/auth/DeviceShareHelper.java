package com.sq.cloudui.ui.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.thirdpart.eventbus.UiEvent;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.sdk.cloudgame.CloudSdkListenerDefaults;
import com.sq.sdk.cloudgame.ICloudSdkListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备分享帮助类，主要实现的功能有
 * 1、将分享码与用户ID拼接成二维码文本；
 * 2、解析扫码结果并请求加入分享房间
 */
public class DeviceShareHelper {
    private static final String TAG = "DeviceShareHelper";
    private static final String SCHEME = "app";
    /**
     * One-letter query keys keep the encoded link short; the builder and the parser must use the
     * same keys.
     */
    private static final String QR_KEY_CODE = "c";
    private static final String QR_KEY_USER_ID = "u";
    private static DeviceShareHelper sInstance;

    /**
     * Used both to build links and as the prefix that scanned text must start with.
     */
    private String getBaseAppLink() {
        return SCHEME + "://" + SQApplication.getAppContext().getPackageName();
    }

    private String getBaseQrShareUrl() {
        return getBaseAppLink() + "/share";
    }

    public static DeviceShareHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceShareHelper();
        }
        return sInstance;
    }

    /**
     * 构造分享码的文本内容
     *
     * @param deviceMachine 设备信息
     * @param code          分享码
     * @return 文本内容
     */
    public String buildShareQrCodeText(DeviceMachine deviceMachine, String code) {
        Uri.Builder builder = Uri.parse(getBaseQrShareUrl()).buildUpon()
                .appendQueryParameter(QR_KEY_CODE, code)
                .appendQueryParameter(QR_KEY_USER_ID, AppConst.getUserId());
        return builder.build().toString();
    }

    /**
     * 处理二维码扫描结果
     *
     * @param context 上下文
     * @param code    二维码的内容
     */
    public void handleScanQrResult(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.bp_toast_qr_code_info_is_empty);
            return;
        }
        // Text that does not start with this app's link is rejected, and the raw scanned text is
        // appended to the toast.
        if (!code.startsWith(getBaseAppLink())) {
            ToastUtils.show(context.getString(R.string.bp_toast_can_not_support_qr_info) + code);
            return;
        }

        Uri uri = Uri.parse(code);
        String sCode = uri.getQueryParameter(QR_KEY_CODE);
        String userId = uri.getQueryParameter(QR_KEY_USER_ID);
        // Both the share code and the sharer's user id are required.
        if (TextUtils.isEmpty(sCode) || TextUtils.isEmpty(userId)) {
            ToastUtils.show(R.string.bp_toast_share_info_is_not_enough);
            return;
        }

        if (!LoginManager.getInstance().isLogin()) {
            ToastUtils.show(R.string.bp_toast_have_not_login_please_login);
            return;
        }
        // Scanning a QR code the user created themselves is rejected before any request is made.
        if (AppConst.USER_ID.equals(userId)) {
            ToastUtils.show(R.string.bp_toast_this_is_your_self_share_cp);
            return;
        }
        Bundle bundle = new Bundle();
        // 拿到分享码之后，请求加入分享房间
        bundle.putString("code", sCode);
        CloudSdkEngine.getInstance().requestJoinQrShareRoom(bundle, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int resultCode, String msg) {
                // Only code 200 is parsed; any other code shows msg as it is.
                if (resultCode == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The JSON "data" field must be true for the join to count as successful;
                        // otherwise the raw response is shown.
                        boolean isOk = jsonObject.optBoolean("data");
                        if (isOk) {
                            // Posts UiEvent type 3 with the full scanned text before showing the
                            // success toast.
                            EventBus.getDefault().post(new UiEvent(3, code));
                            ToastUtils.show(String.format(ResUtil.getString(R.string.bp_toast_join_room_success_view_in_format), context.getString(R.string.bp_ui_be_auth)));
                        } else {
                            ToastUtils.show(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.show(msg);
                }
                return false;
            }

            @Override
            public boolean onPayment(Context context, String reqMsg) {
                return CloudSdkListenerDefaults.onPayment(this, context, reqMsg);
            }


            @Override
            public boolean onMemberCtrlPermissions(String permissions) {
                return CloudSdkListenerDefaults.onMemberCtrlPermissions(this, permissions);
            }

            @Override
            public boolean onCloudAppApplyPermissions(PermissionListener permissionListener, String... permissions) {
                return CloudSdkListenerDefaults.onCloudAppApplyPermissions(this, permissionListener, permissions);
            }

            @Override
            public boolean onMenuClick(Context context, View view) {
                return CloudSdkListenerDefaults.onMenuClick(this, context, view);
            }
        });
    }
}
