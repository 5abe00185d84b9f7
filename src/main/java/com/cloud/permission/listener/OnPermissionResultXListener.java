/*
 * Result contract for a permission request: success and failure callbacks with the affected
 * permissions, and a completion call with both lists and a cancelled flag.
 */
package com.cloud.permission.listener;

import androidx.annotation.Keep;

@Keep
public interface OnPermissionResultXListener {

    void onPermissionRequestSuccess(String... successPermissions);

    void onPermissionRequestFailed(String... failedPermissions);

    void onPermissionRequestComplete(String[] allSuccessPermissions, String[] allFailedPermissions, boolean cancelled);

}
