/*
 * Lets cloud SDK messages reach the Flutter side. onMessage passes the message type and text,
 * together with the Flutter call parameters stored at construction, to
 * FlutterCallHandler.reportClientLogResult and returns its result. The permission, payment and
 * menu callbacks defer to the interface's default methods.
 */
package com.sq.cloudui.ui.flutter;

import android.content.Context;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;
import com.sq.cloud.flutter.callback.FlutterMethodHandler;
import com.sq.sdk.cloudgame.ICloudSdkListener;

public final class FlutterMessageListener implements ICloudSdkListener {

    /**
     * Parameters of the Flutter call that this listener answers; they are fixed for the listener's
     * lifetime.
     */
    public final FlutterMethodHandler.Params params;

    public FlutterMessageListener(FlutterMethodHandler.Params params) {
        this.params=params;
    }

    @Override
    public boolean onMemberCtrlPermissions(String pkgName) {
        return ICloudSdkListener.super.onMemberCtrlPermissions(pkgName);
    }

    @Override
    public boolean onCloudAppApplyPermissions(PermissionListener listener, String... permissions) {
        return ICloudSdkListener.super.onCloudAppApplyPermissions(listener, permissions);
    }

    @Override
    public boolean onPayment(Context ctx, String payParams) {
        return ICloudSdkListener.super.onPayment(ctx, payParams);
    }

    @Override
    public final boolean onMessage(int msgType, String msg) {
        return FlutterCallHandler.reportClientLogResult(params,msgType,msg);
    }

    @Override
    public boolean onMenuClick(Context context, View menuView) {
        return ICloudSdkListener.super.onMenuClick(context, menuView);
    }
}
