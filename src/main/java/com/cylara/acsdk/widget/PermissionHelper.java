/*
 * Checks and requests runtime permissions through PermissionManager and turns the outcome into one
 * PermissionListener call. The listener hears granted when nothing was missing or nothing was
 * denied, and denied otherwise.
 */
package com.cylara.acsdk.widget;

import android.content.Context;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;

/**
 * Runtime permissions of the player, asked through the app's {@link PermissionManager}.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return PermissionManager.getInstance().arePermissionsGranted(context, permissions);
    }

    /** Granted permissions are reported at once; the rest are asked for, and the answer reported. */
    public static void requestPermission(Context context, final PermissionListener listener, String... permissions) {
        if (hasPermission(context, permissions)) {
            // If everything is already granted, the requested list is reported at once and no
            // prompt is shown.
            listener.permissionGranted(permissions);
            return;
        }
        PermissionManager.getInstance().requestPermissionsWithListener(context, false, new OnPermissionResultXListener() {
            // The per-permission callbacks do nothing; only the completion result is reported.
            @Override
            public void onPermissionRequestSuccess(String... successPermissions) {
            }

            @Override
            public void onPermissionRequestFailed(String... failedPermissions) {
            }

            @Override
            public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {
                // A cancelled request counts as denied, even when the denied list is empty.
                if (!cancelled && (denied == null || denied.length == 0)) {
                    listener.permissionGranted(granted);
                } else {
                    // A null denied list becomes an empty array, so the listener never receives
                    // null.
                    listener.permissionDenied(denied != null ? denied : new String[0]);
                }
            }
        }, permissions);
    }
}
