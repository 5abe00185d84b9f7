/*
 * Connects the cloud SDK's listener interface to LoginManager: onMessage hands each message to
 * LoginManager.dispatchLoginMessage, which posts a logged-in event, while the permission, payment
 * and menu callbacks defer to CloudSdkListenerDefaults. LoginManager creates one for each cloud
 * license request after login.
 */
package com.sq.cloudui;

import android.content.Context;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;
import com.sq.sdk.cloudgame.CloudSdkListenerDefaults;
import com.sq.sdk.cloudgame.ICloudSdkListener;

// CHECKSTYLE:OFF
public final class LoginManagerSdkListener implements ICloudSdkListener {
    public final LoginManager loginManager;
    public LoginManagerSdkListener(LoginManager loginManager) {
        this.loginManager = loginManager;
    }
    @Override
    public final boolean onMessage(int type, String msg) {
        return LoginManager.dispatchLoginMessage(loginManager, type, msg);
    }
    @Override
    public boolean onCloudAppApplyPermissions(PermissionListener permissionListener, String... permissions) {
        return CloudSdkListenerDefaults.handleCloudAppApplyPermissions(this, permissionListener, permissions);
    }
    @Override
    public boolean onMemberCtrlPermissions(String functionName) {
        return CloudSdkListenerDefaults.handleMemberCtrlPermissions(this, functionName);
    }
    @Override
    public boolean onPayment(Context context, String paymentParams) {
        return CloudSdkListenerDefaults.handlePayment(this, context, paymentParams);
    }
    @Override
    public boolean onMenuClick(Context context, View view) {
        return CloudSdkListenerDefaults.handleMenuClick(this, context, view);
    }
}
// CHECKSTYLE:ON
