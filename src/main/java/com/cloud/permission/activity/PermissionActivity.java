/*
 * Transparent activity that requests the permissions named in its intent, also opens a settings
 * screen for each special permission it recognizes, and reports granted and denied lists to the
 * callback registered under the intent's id. The runtime result is held while any settings screen
 * is open, and when the last one returns, the held result is processed. Special permissions are
 * judged by querying the system's current state and the others by the runtime grant result. The
 * activity finishes before reporting.
 */
package com.cloud.permission.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cloud.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionActivity extends Activity {

    /**
     * Read from "bundle_call_back_id", 0 when absent; passed unchanged to invokeCallback.
     */
    private int callbackId;
    // Settings screens opened for special permissions; the result waits until they return.
    private int pendingSettings;
    /**
     * Runtime result saved while settings screens are still open; stays null until that result
     * arrives, which keeps onActivityResult from reporting too early.
     */
    private String[] heldPermissions;
    private int[] heldResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.TRANSPARENT); //透明状态栏
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = getIntent();
        // Both early exits here finish without invoking any callback.
        if (intent == null) {
            finish();
            return;
        }

        callbackId = intent.getIntExtra("bundle_call_back_id", 0);
        String[] permissions = intent.getStringArrayExtra("bundle_permission");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }

        // One request code, 65280, is used for the runtime request and every settings screen, and
        // both result methods test for it. The special permissions are included in this array too;
        // their runtime result is replaced by a direct check later.
        ActivityCompat.requestPermissions(this, permissions, 65280);

        // Each matched special permission opens its own settings screen and adds one to
        // pendingSettings. Example: an array with SYSTEM_ALERT_WINDOW and REQUEST_INSTALL_PACKAGES
        // sets it to 2, so the result is reported only after both screens return.
        if (Arrays.asList(permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) { //悬浮窗
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingsIntent, 65280);
            pendingSettings++;
        }

        if (Arrays.asList(permissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)) { //安装包
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            settingsIntent.setData(Uri.parse("package:" + getPackageName()));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(settingsIntent, 65280);
            pendingSettings++;
        }

        // Below API 30 no screen opens for MANAGE_EXTERNAL_STORAGE, and it is later reported as
        // denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) { //读写文件
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(settingsIntent, 65280);
            pendingSettings++;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Either arrival order works: if every settings screen has already returned,
        // pendingSettings is 0 and the result is processed right away.
        if (requestCode == 65280 && pendingSettings > 0) {
            heldPermissions = permissions;
            heldResults = grantResults;
            return;
        }
        // Finishes before reporting; a result with any other request code ends the activity with
        // no callback.
        finish();

        if (requestCode != 65280) {
            return;
        }

        List<String> deniedList = new ArrayList<>();
        List<String> grantedList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            //hasGranted
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                // Below API 23 the overlay permission counts as granted, and likewise
                // install-packages below API 26, while all-files access below API 30 counts as
                // denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        grantedList.add(permission);
                    } else {
                        deniedList.add(permission);
                    }
                } else {
                    grantedList.add(permission);
                }

            } else if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        grantedList.add(permission);
                    } else {
                        deniedList.add(permission);
                    }

                } else {
                    grantedList.add(permission);
                }

            } else if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        grantedList.add(permission);
                    } else {
                        deniedList.add(permission);
                    }
                } else {
                    deniedList.add(permission);
                }

            } else if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                grantedList.add(permission);
            } else {
                deniedList.add(permission);
            }
        }

        // The cancelled argument is always false from this activity.
        PermissionManager.getInstance().getCallbackRegistry().invokeCallback(grantedList.toArray(new String[0]), deniedList.toArray(new String[0]), callbackId, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The last settings screen to return reports the held result, special permissions read anew.
        if (requestCode == 65280 && --pendingSettings == 0 && heldPermissions != null) {
            // pendingSettings is now 0, so this call skips the hold branch and builds the lists.
            onRequestPermissionsResult(requestCode, heldPermissions, heldResults);
        }
    }
}
