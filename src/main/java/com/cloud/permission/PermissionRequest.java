/*
 * Carries one permission request: the permission names, the dialog texts, the icon, and the
 * callback id under which its listener is registered. The builder fills each missing value with a
 * default. The description comes from the group labels, OK and Cancel come from platform strings,
 * and the title and icon come from PermissionManager. The builder has no setter for the callback
 * id, so every built request falls back to its hashCode.
 */
package com.cloud.permission;

import android.content.Context;

import com.ixdevia.permission.R;

public class PermissionRequest {


    String[] permissions;
    CharSequence description;
    String tag;
    CharSequence agreeText;
    final int callbackId;
    private int iconResId;
    CharSequence cancelText;
    CharSequence confirmText;

    public String[] getPermissions() {
        return permissions;
    }

    public CharSequence getDescription() {
        return description;
    }

    /**
     * A stored 0 means the id is unset. The hashCode stays the same for this object, so
     * registering and dispatching get the same id.
     */
    public int getCallbackId() {
        return callbackId == 0 ? this.hashCode() : callbackId;
    }

    public CharSequence getAgreeText() {
        return agreeText;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Only the permission array changes after build, when the manager writes the filtered list
     * back here.
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    private PermissionRequest(String tag, String[] permissions, int callbackId,
                              CharSequence agreeText,
                              CharSequence description, CharSequence confirmText,
                              CharSequence cancelText) {
        this.tag = tag;
        this.permissions = permissions;
        this.agreeText = agreeText;
        this.callbackId = callbackId;
        this.description = description;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public static final class PermissionRequestBuilder {
        private String tag;
        private CharSequence agreeText;
        private int callbackId;
        private CharSequence description;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private final String[] permissions;
        private Context context;
        private int iconResId;

        public PermissionRequestBuilder(Context context, String... permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        /**
         * The builder offers no setters for these fields, so each default is computed here. The
         * defaults are stored in the builder itself, so a second build reuses the values from the
         * first.
         */
        public PermissionRequest build() {
            if (description == null) {
                description = PermissionManager.getPermissionMessage(context, permissions);
            }
            if (confirmText == null) {
                confirmText = context.getString(android.R.string.ok);
            }
            if (cancelText == null) {
                cancelText = context.getString(android.R.string.cancel);
            }
            if (agreeText == null) {
                agreeText = PermissionManager.formatTitle(context, permissions, context.getString(R.string.per_ui_agree));
            }
            if (iconResId == 0) {
                // The tag passed is null, because the builder never assigns it, and the bind code
                // is 0.
                iconResId = PermissionManager.getPermissionIcon(tag, permissions, 0);
            }

            PermissionRequest request = new PermissionRequest(tag, permissions, callbackId,
                    agreeText,
                    description,
                    confirmText,
                    cancelText
            );
            // The icon found for these permissions; the dialog builder reads it through getIconResId().
            request.iconResId = iconResId;
            return request;
        }
    }
}
