/*
 * Coordinates runtime permission requests through a lazily created, process-wide singleton. Each
 * request goes through requestPermissionsInternal: its listener is registered under the request's
 * callback id, and PermissionStore may filter out location permissions. Sets that are already
 * granted are answered at once. Otherwise PermissionActivity is started, either directly or after
 * a confirmation dialog built by the pluggable factory. The activity gets only the permission
 * names and the callback id, so the listener can be reached again only by that id through
 * dispatchCallback. Static helpers build group labels and hand tips, titles and icons off to
 * PermissionHelper2.
 */
package com.cloud.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.cloud.permission.activity.PermissionActivity;
import com.cloud.permission.listener.OnPermissionResultXListener;

import callback.OnPermissionResultListener;
import app.push.Logs;
import permissionstore.PermissionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {

    private static final String TAG = "PermissionHelper";

    /**
     * Created by the first getInstance call under that method's lock. All callers share its
     * callback registry and dialog factory.
     */
    private static PermissionManager instance;

    private CallbackRegistry callbackRegistry;

    private PermissionDialog.DialogFactory dialogFactory;

    private PermissionManager() {
        this.callbackRegistry = new CallbackRegistry();
        this.dialogFactory = new PermissionDialog.DefaultDialogFactory();
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }


    /**
     * Maps a permission to its permission group, or null if it has none here.
     */
    public static String getPermissionGroup(String permission) {
        // Only the listed permissions map: READ_CONTACTS gives the CONTACTS group, for example.
        // Anything else, including ACCESS_BACKGROUND_LOCATION, is unmapped. A null permission
        // throws NullPointerException from the string switch.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return Manifest.permission_group.LOCATION;
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                return Manifest.permission_group.PHONE;
            case Manifest.permission.READ_SMS:
            case Manifest.permission.SEND_SMS:
                return Manifest.permission_group.SMS;
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return Manifest.permission_group.CONTACTS;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return Manifest.permission_group.STORAGE;
            case Manifest.permission.CAMERA:
                return Manifest.permission_group.CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return Manifest.permission_group.MICROPHONE;
            default:
                return null;
        }
    }

    /**
     * Get permission desc of permissions
     */
    public static String getPermissionDescription(Context c, String... permissions) {
        // Appends one group label per mapped permission, joined with "、". For example, [CAMERA,
        // RECORD_AUDIO] gives the camera label, "、", then the microphone label. Two permissions
        // from one group give the same label twice.
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = c.getPackageManager();
            for (String permission : permissions) {
                String permissionGroup = getPermissionGroup(permission);
                if (!TextUtils.isEmpty(permissionGroup)) {
                    PermissionGroupInfo info = pm.getPermissionGroupInfo(permissionGroup, 0);
                    CharSequence label = info.loadLabel(pm);
                    sb.append(label.toString());
                    sb.append("、");
                }
            }
            // Removes the trailing separator. If no permission mapped, the buffer is empty,
            // delete(-1, 0) throws and the catch logs it, giving an empty string. If a group
            // lookup throws midway, the labels already appended come back with the separator still
            // at the end.
            sb.delete(sb.length() - 1, sb.length());
        } catch (Exception e) {
            Logs.debug("PermissionHelper", "==================permission_desc loading error====================");
        }
        return sb.toString();
    }

    public static CharSequence getPermissionMessage(Context context, String... permissions) {
        // The joined group labels become the source text that formatMessage shapes into the dialog
        // tips.
        return formatMessage(context, permissions, getPermissionDescription(context, permissions));
    }

    public static CharSequence formatMessage(Context context, String[] permissions, CharSequence source) {

        return PermissionHelper2.getPermissionTips(context, permissions, source);
    }

    public static CharSequence formatTitle(Context context, String[] permissions, CharSequence source) {

        return PermissionHelper2.getPermissionTitle(context, permissions, source);
    }

    public static int getPermissionIcon(String tag, String[] permissions, int bindCode) {
        return PermissionHelper2.getPermissionIcon(tag, permissions, bindCode);
    }

    /**
     * Reports the cancel with null granted and the request's already filtered permissions as
     * rejected. This also removes the registered listener.
     */
    private void onDialogCancelled(PermissionRequest request, DialogInterface dialog) {
        dispatchCallback(null, request.permissions, request.getCallbackId(), true);
    }

    /**
     * Failures are reported first, then successes, then completion with the raw arrays and the
     * cancel flag. A null or empty array skips its own call, but completion always runs.
     */
    private static void dispatchResult(OnPermissionResultXListener listener,
                                       String[] granted, String[] denied, boolean cancelled) {
        if (denied != null && denied.length > 0) {
            listener.onPermissionRequestFailed(denied);
        }
        if (granted != null && granted.length > 0) {
            listener.onPermissionRequestSuccess(granted);
        }
        listener.onPermissionRequestComplete(granted, denied, cancelled);
    }

    /**
     * Applies only when the store is enabled. The four location permissions are dropped unless the
     * store allows APP_LOCATION. Any other permission is kept.
     * With the store disabled, the input array is returned unchanged.
     */
    private String[] filterPermissions(String... rawPermissions) {
        if (PermissionStore.getInstance().isEnabled()) {
            List<String> temp = new ArrayList<>();
            // APP_LOCATION is read again for every permission. For example, with location not
            // allowed, [CAMERA, ACCESS_FINE_LOCATION] becomes [CAMERA].
            for (String s : rawPermissions) {
                if (PermissionStore.getInstance().isAllowed("APP_LOCATION")) {
                    temp.add(s);
                    continue;
                }
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(s)
                        || Manifest.permission.ACCESS_COARSE_LOCATION.equals(s)
                        || "android.permission.ACCESS_BACKGROUND_LOCATION".equals(s)
                        || "android.permission.LOCATION_HARDWARE".equals(s)) {
                    continue;
                }
                temp.add(s);
            }
            // Copies into a new array of exact size, so an input made only of location permissions
            // yields a zero-length array, which the caller treats as an empty request.
            String[] nPs = new String[temp.size()];
            for (int i = 0; i < temp.size(); i++) {
                nPs[i] = temp.get(i);
            }
            rawPermissions = nPs;
        }
        return rawPermissions;
    }

    private void requestPermissionsInternal(Context context, PermissionRequest request,
                                            boolean showDialog, OnPermissionResultListener listener) {
        // get permissions
        String[] permissions = request.getPermissions();
        // Registration comes before any early return so that every path below, including the empty
        // cases, reaches the listener by callback id. With a null listener nothing is stored for
        // it.
        this.callbackRegistry.register(request.getCallbackId(), listener);
        // An empty request completes at once with null granted, null rejected and cancelled false,
        // and neither a dialog nor the activity appears.
        if (permissions == null || permissions.length == 0) {
            Logs.debug(TAG, " permission is empty ");
            dispatchCallback(null, null, request.getCallbackId(), false);
            return;
        }

        // drop location permissions that the store does not allow
        String[] nps = filterPermissions(permissions);
        // The filtered list is written back, so both the cancel report and the activity intent use
        // it.
        request.setPermissions(nps);
        permissions = request.getPermissions();
        if (null == permissions || permissions.length == 0) {
            Logs.debug(TAG, " permission is empty ");
            dispatchCallback(null, null, request.getCallbackId(), false);
            return;
        }

        // If everything is already granted, the listener gets the whole set as granted with null
        // rejected, and nothing is shown.
        if (arePermissionsGranted(context, permissions)) {
            dispatchCallback(permissions, null, request.getCallbackId(), false);
            return;
        }
        // Without a dialog the activity starts directly, and the listener stays registered under
        // the callback id.
        if (!showDialog) {
            // 请求权限
            startPermissionActivity(context, request);
            return;
        }

        // The title, message and icon come from the defaults PermissionRequest filled in. The
        // negative button cancels the dialog, and any cancel the dialog reports goes to
        // onDialogCancelled. Only the positive button starts the activity.
        createDialogBuilder(context)
                .setIconResId(request.getIconResId())
                .setTitle(request.getAgreeText())
                .setMessage(request.getDescription())
                .setNegativeButton(request.cancelText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(request.confirmText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 请求权限
                        startPermissionActivity(context, request);

                    }
                })
                .setCancelListener(dialog -> onDialogCancelled(request, dialog))
                .show();
    }

    public void requestPermissionsWithListener(Context context,
                                               boolean showDialog,
                                               OnPermissionResultXListener listener,
                                               String... permissions) {
        // The builder never sets a callback id, so the request uses its hashCode as the id, and
        // build fills in the default texts, title and icon.
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(context, permissions)
                .build();
        // Adapts the registry's plain result call into the failed, success and complete calls of
        // the X listener.
        OnPermissionResultListener l = (per, denied, cancelled) ->
                dispatchResult(listener, per, denied, cancelled);
        requestPermissionsInternal(context, request, showDialog, l);
    }

    /**
     * Affects every later PermissionDialogBuilder.create call. If null is passed, getDialogFactory
     * falls back to the default factory.
     */
    public void setDialogFactory(PermissionDialog.DialogFactory factory) {
        this.dialogFactory = factory;
    }

    public PermissionDialog.PermissionDialogBuilder createDialogBuilder(Context context) {
        return new PermissionDialog.PermissionDialogBuilder(context);
    }

    /**
     * Targets below API 23 (M) use PermissionChecker, which can also report an app-op denial.
     * Newer targets use ContextCompat. A failed target lookup yields 0 and so takes the
     * PermissionChecker path.
     */
    public int checkSelfPermission(Context context, String permission) {
        int tVersion = getTargetSdkVersion(context);
        if (tVersion < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(context, permission);
        } else {
            return ContextCompat.checkSelfPermission(context, permission);
        }
    }

    public CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public PermissionDialog.DialogFactory getDialogFactory() {
        if (dialogFactory == null) {
            dialogFactory = new PermissionDialog.DefaultDialogFactory();
        }
        return dialogFactory;
    }

    /**
     * An exception from the package lookup is logged and swallowed, and the method returns 0.
     */
    public int getTargetSdkVersion(Context context) {

        int t = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            t = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            Logs.debug(TAG, "==============get package info error============");
        }
        return t;
    }

    /**
     * Checks run in order. An empty name counts as granted. A store that blocks APP_LOCATION
     * denies location permissions before the system is asked. Special permissions use their own
     * system checks, and everything else goes through checkSelfPermission.
     */
    public boolean isPermissionGranted(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        if (PermissionStore.getInstance().isEnabled()) {
            // The store keeps the user's choice for all location permissions under APP_LOCATION.
            if (!PermissionStore.getInstance().isAllowed("APP_LOCATION")) {
                // These are the same four names filterPermissions drops, so a permission that is
                // filtered out also reads as not granted.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                        || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                        || Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)
                        || Manifest.permission.LOCATION_HARDWARE.equals(permission)) {
                    return false;
                }
            }
        }
        // All-files access is read from Environment.isExternalStorageManager on API 30 (R) and
        // above. Below that it is never granted.
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            return false;
        }
        // The overlay grant is a settings toggle, read with canDrawOverlays from API 23. Before
        // that it counts as granted.
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            // 判断是否拥有权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            }
            return true;
        }
        // 安装未知来源应用权限
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            // From API 26 the grant is per app and read from canRequestPackageInstalls. On earlier
            // versions it counts as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
            return true;
        }
        // Package visibility is checked normally only from API 30. Below that it counts as
        // granted.
        if (Manifest.permission.QUERY_ALL_PACKAGES.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        }
        // Any result other than PERMISSION_GRANTED, including an app-op denial code, counts as not
        // granted.
        if (checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty list counts as granted, and a
     * null array throws NullPointerException.
     */
    public boolean arePermissionsGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the permission names and the callback id travel in the intent, under bundle_permission
     * and bundle_call_back_id. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to
     * start an activity.
     */
    public void startPermissionActivity(Context ctx,
                                        PermissionRequest request) {
        Intent intent = new Intent(ctx, PermissionActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("bundle_permission", request.getPermissions());
        intent.putExtra("bundle_call_back_id", request.getCallbackId());
        ctx.startActivity(intent, null);
    }

    /**
     * Opens the system details page for this package through a package: URI. NEW_TASK is always
     * added, so any kind of context can start it.
     */
    public void openAppSettings(Context context) {
        if (context == null) {
            Logs.debug(TAG, "context is null");
            return;
        }
        Uri packageURI = Uri.parse(String.format("package:%s", context.getPackageName()));
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Looks up the listener by id, calls it and then removes it. An unknown or already used id
     * does nothing.
     */
    public void dispatchCallback(String[] permissions,
                                 String[] rejectPermissions,
                                 int callbackId,
                                 boolean cancelled) {
        callbackRegistry.invokeCallback(permissions, rejectPermissions, callbackId, cancelled);
    }

    /**
     * Follows the same flow as the listener variant, but the raw listener receives granted,
     * rejected and cancelled unchanged.
     */
    public void requestPermissionsWithCallback(Context context, boolean showDialog,
                                               OnPermissionResultListener listener, String... permissions) {

        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(context, permissions)
                .build();
        requestPermissionsInternal(context, request, showDialog, listener);
    }

    /**
     * Asks for one permission at a time, each with the dialog, and chains the next request from
     * inside the previous result. Each step reports failed, then success. Once the queue is empty,
     * completion gets every name gathered along with the last step's cancelled flag. For example,
     * with [CAMERA, RECORD_AUDIO], CAMERA granted and RECORD_AUDIO denied, the calls are
     * success([CAMERA]), failed([RECORD_AUDIO]), then complete([CAMERA], [RECORD_AUDIO], false). A
     * cancelled dialog counts that permission as rejected, and the chain goes on.
     */
    public void requestPermissionsSequentially(Context context,
                                               OnPermissionResultXListener listener,
                                               String... permissions
    ) {

        List<String> ps = new ArrayList<>(Arrays.asList(permissions));
        final List<String> per = new ArrayList<>();
        final List<String> den = new ArrayList<>();
        // An empty list completes at once with nulls and never registers anything.
        if (ps.isEmpty()) {
            if (listener != null) {
                listener.onPermissionRequestComplete(null, null, false);
            }
            return;
        }
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(context, ps.remove(0))
                .build();


        // The same anonymous listener is reused for each step by passing this again. Each
        // registration uses a new request's id and is removed after it fires.
        requestPermissionsInternal(context, request, true, new OnPermissionResultListener() {
            public void onPermissionResult(String[] grantedPermissions, String[] rejectPermissions, boolean cancelled) {
                if (rejectPermissions != null) {
                    den.addAll(Arrays.asList(rejectPermissions));

                    if (rejectPermissions.length > 0) {
                        listener.onPermissionRequestFailed(rejectPermissions);
                    }
                }
                if (grantedPermissions != null) {
                    per.addAll(Arrays.asList(grantedPermissions));
                    if (grantedPermissions.length > 0) {
                        listener.onPermissionRequestSuccess(grantedPermissions);
                    }
                }
                // ps is shared with the callback, so each step takes the next head. An already
                // granted or filtered-out permission is answered synchronously, which recurses
                // straight into the following step.
                if (!ps.isEmpty()) {
                    PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(context, ps.remove(0))
                            .build();
                    requestPermissionsInternal(context, request, true, this);
                } else {
                    listener.onPermissionRequestComplete(
                            per.toArray(new String[0]) , den.toArray(new String[0]), cancelled);
                }
            }
        });

    }
}
