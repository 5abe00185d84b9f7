package com.cylara.acsdk.widget;

/**
 * Result of a runtime permission request.
 */
public interface PermissionListener {
    void permissionGranted(String[] permissions);

    void permissionDenied(String[] permissions);
}
