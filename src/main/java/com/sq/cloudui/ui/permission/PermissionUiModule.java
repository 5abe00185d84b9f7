/*
 * Wires the permission libraries in at startup. init gives PermissionStore a config that supplies
 * the user id, the log switch and default allow values, and it registers a factory so
 * PermissionManager shows its rationale prompts as RationaleDialog. Notification is allowed by
 * default for everyone. Personalized recommendation and clipboard are allowed by default only for
 * a logged-in user, and every other key defaults to not allowed. isUiContext and getUiContext pick
 * a context that can host a dialog, falling back to the current activity.
 */
package com.sq.cloudui.ui.permission;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;

import com.cloud.permission.PermissionDialog;
import com.cloud.permission.PermissionManager;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;

import permissionstore.PermissionStore;
import permissionconfig.PermissionStoreConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PermissionUiModule {
    public static void init(Application application,boolean debug) {
        // A key missing from this map reads as null, which getAllowDefault turns into false.
        final Map<String, Boolean> permissionAllowDefault = new HashMap<>(3);
        permissionAllowDefault.put("USER_PERSONALIZED_RECOMMENDATION", true);
        permissionAllowDefault.put("APP_CLIPBOARD", true);
        PermissionStore.getInstance().init(application, new PermissionStoreConfig() {
            @Override
            public String getUserId() {
                // Makes sure LoginManager is initialized with the app context before
                // AppConst.USER_ID is read.
                if (!LoginManager.getInstance().isInitialized()) {
                    LoginManager.getInstance().init(SQApplication.getAppContext());
                }
                return AppConst.USER_ID;
            }

            public boolean isEnableLog() {
                return debug;
            }

            @Override
            public boolean getAllowDefault(String key) {
                // Notification is checked before login, so it stays allowed when logged out. For
                // example, APP_CLIPBOARD gives false when logged out and true when logged in,
                // while APP_LOCATION gives false either way.
                if ("CLOUD_APP_NOTIFICATION".equals(key)) {
                    return true;
                }
                if (!LoginManager.getInstance().isLogin()) {
                    return false;
                }
                // Objects.equals accepts the null from an absent key without unboxing it.
                return Objects.equals(permissionAllowDefault.get(key), true);
            }
        });

        PermissionManager.getInstance().setDialogFactory(new PermissionDialog.DialogFactory() {
            @Override
            public PermissionDialog createDialog(Context context, PermissionDialog.DialogParams params) {
                return new RationaleDialog(context, params);
            }
        });
    }


    private static boolean isUiContext(Context context) {
        if (context instanceof Activity) {
            return true;
        }
        if (ActivityKit.getActivity(context) != null) {
            return true;
        }

        // Walks the wrapper chain, so a Service wrapped inside other ContextWrappers still counts
        // as a UI context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Service) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return false;
    }

    private static Context getUiContext(Context context) {
        if (isUiContext(context)) {
            return context;
        }

        // A context that fails every check, such as the application context, is swapped for the
        // current activity.
        return ActivityKit.getInstance().getCurrentActivity();
    }

    public static class RationaleDialog extends PermissionDialog {

        /**
         * Supplied by PermissionManager through the factory: icon, title, message and the confirm,
         * cancel-button and cancel listeners.
         */
        private DialogParams mParams;
        /**
         * Set only in show, so calling dismiss before show does nothing.
         */
        private AlertTipDialog mDialog;

        public RationaleDialog(Context context, DialogParams params) {
            super(context);
            mParams = params;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        public void show() {
            // Builds a new AlertTipDialog on every show from the base class's mContext, replacing
            // the reference that dismiss acts on.
            mDialog = (AlertTipDialog) new AlertTipDialog.Builder(mContext)
                    .setTopIcon(mParams.getIconResId())
                    .setTitle(mParams.getTitle())
                    .setMessage(mParams.getMessage())
                    .setCancelButton(R.string.bp_dialog_ui_cancel, mParams.getCancelButtonListener())
                    .setConfirmButton(R.string.bp_dialog_ui_ok, mParams.getConfirmButtonListener())
                    .setOnCancelListener(mParams.getCancelListener())
                    .show();
        }
    }
}
