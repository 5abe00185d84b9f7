/*
 * Turns Android permission names, and for icons also group names, into the text and images a
 * permission prompt shows. Titles and icons are chosen only for a request of exactly one
 * permission; otherwise the caller's default comes back. Tips are joined from a static map that
 * getPermissionTips fills from string resources on its first call and reuses afterwards, so every
 * later caller gets the strings resolved through that first context.
 */
package com.cloud.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.ixdevia.permission.R;

public abstract class PermissionHelper2 {

    /**
     * Maps a permission name to its tip text; shared by all callers, empty until ensureTipsLoaded
     * runs, and written only by loadTips.
     */
    private static final ArrayMap<String, String> tipMap = new ArrayMap<>();

    /**
     * Returns defaultValue for null, empty or multi-entry arrays and for a single empty string.
     * Any other single permission gets a title, and unknown names fall to the generic per_ui_agree
     * text rather than defaultValue. Example: {CAMERA} gives the camera title, {CAMERA,
     * RECORD_AUDIO} gives defaultValue, {"x"} gives per_ui_agree.
     */
    public static CharSequence getPermissionTitle(Context context, String[] permissions, CharSequence defaultValue) {
        if (permissions == null || permissions.length != 1) {
            return defaultValue;
        }

        String permission = permissions[0];
        if (TextUtils.isEmpty(permission)) {
            return defaultValue;
        }

        CharSequence charSequence;
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                charSequence = context.getString(R.string.per_ui_get_location_permission);
                break;
            case Manifest.permission.CAMERA:
                charSequence = context.getString(R.string.per_ui_get_cameron_permission);
                break;
            case Manifest.permission.RECORD_AUDIO:
                charSequence = context.getString(R.string.per_ui_get_microphone_permission);
                break;
            case Manifest.permission.READ_CONTACTS:
                charSequence = context.getString(R.string.per_ui_get_contacts_permission);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                charSequence = context.getString(R.string.per_ui_get_storage_permission);
                break;
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                charSequence = context.getString(R.string.per_ui_system_alert_window_permission);
                break;
            case Manifest.permission.SEND_SMS:
                charSequence = context.getString(R.string.per_ui_get_sms_permission);
                break;
            case Manifest.permission.CALL_PHONE:
                charSequence = context.getString(R.string.per_ui_get_phone_permission);
                break;
            default:
                charSequence = context.getString(R.string.per_ui_agree);
                break;
        }

        return charSequence;
    }

    /**
     * Appends the tip of each listed permission followed by a newline, skipping names without a
     * tip, so a non-default result ends in "\n". Example: {CAMERA, "x", RECORD_AUDIO} yields
     * camera tip, newline, microphone tip, newline. A name listed twice is added twice, and if
     * nothing matched, defaultValue is returned.
     */
    public static CharSequence getPermissionTips(Context context, String[] permissions, CharSequence defaultValue) {
        if (permissions == null || permissions.length == 0) {
            return defaultValue;
        }

        // The map must be filled before the lookups below, or every permission would be skipped
        // and defaultValue returned.
        ensureTipsLoaded(context);

        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            String tip = tipMap.get(permission);
            // Covers both names absent from the map, for which get returns null, and null array
            // entries.
            if (TextUtils.isEmpty(tip)) {
                continue;
            }
            builder.append(tip);
            builder.append("\n");
        }

        String tips = builder.toString();
        if (TextUtils.isEmpty(tips)) {
            return defaultValue;
        }
        return tips;
    }

    /**
     * A non-empty group always decides the result and the permissions are then ignored; an unknown
     * group returns defaultValue. Without a group, only a single non-empty permission is looked
     * up. Example: ("APP_CLIPBOARD", {CAMERA}) gives the clipboard icon, ("OTHER", {CAMERA}) gives
     * defaultValue, (null, {CAMERA}) gives the camera icon, (null, {READ_CONTACTS}) gives
     * defaultValue.
     */
    public static int getPermissionIcon(String group, String[] permissions, int defaultValue) {
        int v = defaultValue;

        if (!TextUtils.isEmpty(group)) {
            switch (group) {
                case "APP_MICROPHONE": //录音
                    v = R.mipmap.per_ic_get_microphone;
                    break;

                case "APP_CLIPBOARD": //剪切板
                    v = R.mipmap.per_ic_get_clipboard;
                    break;

                case "APP_CAMERON": //相机
                    v = R.mipmap.per_ic_get_camera;
                    break;

                case "APP_PACKAGES_INFO": //应用列表
                    v = R.mipmap.per_ic_get_app_list;
                    break;

                case "APP_PHONE": //电话
                    v = R.mipmap.per_ic_get_phone;
                    break;

                case "APP_SMS": //短信
                    v = R.mipmap.per_ic_get_sms;
                    break;

                case "APP_STORAGE": //存储
                    v = R.mipmap.per_ic_get_storage;
                    break;

                case "APP_LOCATION": //定位
                    v = R.mipmap.per_ic_get_location;
                    break;
            }

            return v;
        }

        if (permissions == null || permissions.length != 1) {
            return v;
        }

        String permission = permissions[0];
        if (TextUtils.isEmpty(permission)) {
            return v;
        }

        // Only these seven permissions have icons; others such as READ_CONTACTS or
        // SYSTEM_ALERT_WINDOW keep defaultValue.
        switch (permission) {
            case Manifest.permission.CAMERA:
                v = R.mipmap.per_ic_get_camera;
                break;
            case Manifest.permission.RECORD_AUDIO:
                v = R.mipmap.per_ic_get_microphone;
                break;
            case Manifest.permission.SEND_SMS:
                v = R.mipmap.per_ic_get_sms;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                v = R.mipmap.per_ic_get_storage;
                break;
            case Manifest.permission.CALL_PHONE:
                v = R.mipmap.per_ic_get_phone;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                v = R.mipmap.per_ic_get_location;
                break;
        }

        return v;
    }

    /**
     * loadTips always inserts entries, so the map is filled once and later calls skip loading.
     */
    private static void ensureTipsLoaded(Context context) {
        if (tipMap.isEmpty()) {
            loadTips(context);
        }
    }

    /**
     * Several storage permissions share the read tip, so a request listing READ_EXTERNAL_STORAGE
     * and READ_MEDIA_IMAGES shows the same line twice.
     */
    private static void loadTips(Context context) {
        tipMap.put(Manifest.permission.CAMERA, context.getString(R.string.per_ui_camera_permission_tip));
        tipMap.put(Manifest.permission.RECORD_AUDIO, context.getString(R.string.per_ui_microphone_permission_tip));
        tipMap.put(Manifest.permission.SEND_SMS, context.getString(R.string.per_ui_sms_permission_tip));
        tipMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(R.string.per_ui_read_permission_tip));
        //Android 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Added only when running on API 33 or higher; on older devices these names have no
            // tip and are skipped.
            tipMap.put(Manifest.permission.READ_MEDIA_IMAGES, context.getString(R.string.per_ui_read_permission_tip));
            tipMap.put(Manifest.permission.READ_MEDIA_VIDEO, context.getString(R.string.per_ui_read_permission_tip));
        }
        //Android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Added only on API 30 or higher, in the same way as the media entries above for API
            // 33.
            tipMap.put(Manifest.permission.MANAGE_EXTERNAL_STORAGE, context.getString(R.string.per_ui_read_permission_tip));
        }
        tipMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.per_ui_write_permission_tip));
        tipMap.put(Manifest.permission.READ_CONTACTS, context.getString(R.string.per_ui_contacts_permission_tip));
        tipMap.put(Manifest.permission.CALL_PHONE, context.getString(R.string.per_ui_call_phone_permission_tip));
        tipMap.put(Manifest.permission.ACCESS_FINE_LOCATION, context.getString(R.string.per_ui_find_location_permission));
        tipMap.put(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getString(R.string.per_ui_system_alert_window_permission_tip));
    }


}
