/*
 * Static default answers for the optional ICloudSdkListener callbacks, each taking the listener as
 * its first argument so the interface's default methods can delegate here. Every handle method
 * returns false, and the SDK then goes on with its own handling. Each on method passes its
 * arguments unchanged to the matching handle method, so the two names always give the same answer.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;

/**
 * The default answers of ICloudSdkListener as statics, under both names its implementers call:
 * none of them is taken by the caller, so the SDK goes on with its own handling.
 */
public final class CloudSdkListenerDefaults {

    /**
     * The listener, context and view are ignored; the false answer makes the menu code run the
     * clicked item itself.
     */
    public static boolean handleMenuClick(ICloudSdkListener listener, Context context, View view) {
        return false;
    }

    public static boolean handlePayment(ICloudSdkListener listener, Context context, String payParams) {
        return false;
    }

    public static boolean handleCloudAppApplyPermissions(ICloudSdkListener listener, PermissionListener permissionListener, String... permissions) {
        return false;
    }

    public static boolean handleMemberCtrlPermissions(ICloudSdkListener listener, String functionName) {
        return false;
    }

    /**
     * Same answer as handleMenuClick, for callers that use the listener's own method name.
     */
    public static boolean onMenuClick(ICloudSdkListener listener, Context context, View view) {
        return handleMenuClick(listener, context, view);
    }

    public static boolean onPayment(ICloudSdkListener listener, Context context, String payParams) {
        return handlePayment(listener, context, payParams);
    }

    public static boolean onCloudAppApplyPermissions(ICloudSdkListener listener, PermissionListener permissionListener, String... permissions) {
        return handleCloudAppApplyPermissions(listener, permissionListener, permissions);
    }

    public static boolean onMemberCtrlPermissions(ICloudSdkListener listener, String functionName) {
        return handleMemberCtrlPermissions(listener, functionName);
    }
}
