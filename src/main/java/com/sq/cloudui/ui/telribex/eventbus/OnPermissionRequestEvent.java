/*
 * Carries the permissions to request and the callback for their result, optionally tagged with a
 * request id.
 */
package com.sq.cloudui.ui.telribex.eventbus;

import com.sq.cloudui.pub.PermissionResultLauncher;

public class OnPermissionRequestEvent {
    public String requestId = "";
    public String[] permissions;
    public PermissionResultLauncher.PermissionRequestCallBack permissionRequestCallBack;

    /**
     * requestId stays the empty string when this constructor is used.
     */
    public OnPermissionRequestEvent(String[] permissions, PermissionResultLauncher.PermissionRequestCallBack permissionRequestCallBack) {
        this.permissions = permissions;
        this.permissionRequestCallBack = permissionRequestCallBack;
    }

    public OnPermissionRequestEvent(String requestId, String[] permissions, PermissionResultLauncher.PermissionRequestCallBack permissionRequestCallBack) {
        this.requestId = requestId;
        this.permissions = permissions;
        this.permissionRequestCallBack = permissionRequestCallBack;
    }
}
