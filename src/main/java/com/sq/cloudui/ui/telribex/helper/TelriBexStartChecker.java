/*
 * Runs the checks needed before starting a device and reports the outcome to a listener.
 * startCheck first shows a verify dialog when an operate password is set and the device has its
 * password enabled; a failed verification ends with a failure result. Otherwise, or after a
 * successful verification, it checks the network and then asks the cloud SDK engine to check the
 * license. Only code 200 counts as success; any other code shows a toast and fails. The listener
 * is kept in a field that these later asynchronous steps read.
 */
package com.sq.cloudui.ui.telribex.helper;

import android.content.Context;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.sdk.cloudgame.ICloudSdkListener;

public class TelriBexStartChecker {
    private static final String TAG = "TelriBexHelper";
    private Context context;
    private DeviceMachine deviceMachine;
    private boolean isSwitchTelriBex;
    private OnGetResultListener<String> mOnResultListener;

    public TelriBexStartChecker(Context context, DeviceMachine deviceMachine, boolean isSwitchTelriBex) {
        this.context = context;
        this.deviceMachine = deviceMachine;
        this.isSwitchTelriBex = isSwitchTelriBex;
    }

    public void startCheck(OnGetResultListener<String> onResultListener) {
        this.mOnResultListener = onResultListener;
        Log.d(TAG, "[trace] actionStart with setup1: device lock");
        if (MachineManagerUtil.hasAlreadySetOperatePassword() && deviceMachine.isEnablePassword()) {
            // The dialog is shown on the activity ActivityKit reports as current, and its result
            // arrives in the callback, so the token check only runs after the user answers.
            MachineManagerUtil.showCpStartVerifyLockDialog(ActivityKit.getInstance().getCurrentActivity(), result -> {
                if (result.isSuccess()) {
                    checkTokenAndKey();
                } else {
                    performResultCallback(false, result.getMsg());
                }
            });
        } else {
            checkTokenAndKey();
        }
    }

    /**
     * 校验token和私钥
     */
    private void checkTokenAndKey() {
        if (!NetWorkUtil.isNetworkServiceAvailable(context)) {
            // Without network it ends with an error result and a toast, before any SDK call is
            // made.
            mOnResultListener.onResult(GetResult.error(ResUtil.getString(R.string.bp_ui_net_work_error_default_text)));
            ToastUtils.show(R.string.bp_ui_net_work_error_default_text);
            return;
        }

        CloudSdkEngine.getInstance().checkLicenseInvalid(true, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String msg) {
                // Any code other than 200 has its message shown as a toast and passed on as the
                // failure reason.
                if (200 == code) {
                    Log.d(TAG, "[trace] actionStartImpl go ");
                    performResultCallback(true, "");
                } else {
                    ToastUtils.show(msg);
                    performResultCallback(false, msg);
                }
                return false;
            }
        });
    }

    private void performResultCallback(boolean isSuccess, String message) {
        if (mOnResultListener != null) {
            // The message is passed in both text positions of GetResult, and the code is 0 for
            // success and failure alike.
            mOnResultListener.onResult(new GetResult<>(0, isSuccess, message, message));
        }
    }

}
