package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

import com.cylara.acsdk.widget.PermissionListener;

/**
 * Messages and requests from the SDK to the caller. onMessage gets a JSON text with "action",
 * "status" and "message"; a true return means the caller took it. The other methods answer
 * false by default, and then the SDK does the work itself.
 */
public interface ICloudSdkListener {

    boolean onMessage(int code, String msg);

    /**
     * A click in the in-session menu; false lets the SDK run the item.
     */
    default boolean onMenuClick(Context context, View view) {
        return CloudSdkListenerDefaults.handleMenuClick(this, context, view);
    }

    default boolean onPayment(Context context, String payParams) {
        return CloudSdkListenerDefaults.handlePayment(this, context, payParams);
    }

    /**
     * The cloud app asks for device permissions; false lets the SDK ask for them.
     */
    default boolean onCloudAppApplyPermissions(PermissionListener listener, String... permissions) {
        return CloudSdkListenerDefaults.handleCloudAppApplyPermissions(this, listener, permissions);
    }

    default boolean onMemberCtrlPermissions(String functionName) {
        return CloudSdkListenerDefaults.handleMemberCtrlPermissions(this, functionName);
    }
}
