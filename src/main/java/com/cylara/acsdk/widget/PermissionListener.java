package com.cylara.acsdk.widget;

/**
 * Answer of a runtime permission request made for the cloud app (AppMain.checkPermission).
 */
public interface PermissionListener {

    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
