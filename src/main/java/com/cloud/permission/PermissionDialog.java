/*
 * Defines the abstract permission-prompt dialog, a holder for its parameters, and a pluggable
 * factory that turns parameters into a dialog. PermissionDialogBuilder fills a DialogParams
 * through chained setters. On create it asks the PermissionManager singleton for its current
 * factory, so a factory set there changes every dialog built afterwards. DefaultDialogFactory
 * produces a PermissionApplyDialog.
 */
package com.cloud.permission;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;

public abstract class PermissionDialog {
    protected Context mContext;

    /**
     * The context is kept for subclasses, although PermissionApplyDialog reads the context from
     * its params instead.
     */
    public PermissionDialog(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void show();

    /**
     * Implementations receive the builder's context and params. The manager falls back to
     * DefaultDialogFactory when no factory is set.
     */
    public interface DialogFactory {
        PermissionDialog createDialog(Context context, DialogParams params);
    }

    /**
     * The builder in this package writes the fields directly, while the getters and listener
     * setters serve other code. Any text left unset stays null, and iconResId stays 0.
     */
    public static class DialogParams {
        Context context;
        CharSequence message;
        CharSequence cancelText;
        OnClickListener cancelButtonListener;
        CharSequence confirmText;
        OnClickListener confirmButtonListener;
        CharSequence title;
        OnDismissListener dismissListener;
        OnCancelListener cancelListener;
        int iconResId;

        public Context getContext() {
            return context;
        }

        public CharSequence getMessage() {
            return message;
        }

        public OnClickListener getCancelButtonListener() {
            return cancelButtonListener;
        }

        public OnCancelListener getCancelListener() {
            return cancelListener;
        }

        public OnClickListener getConfirmButtonListener() {
            return confirmButtonListener;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setOnCancelButtonClickListener(OnClickListener ql) {
            this.cancelButtonListener = ql;
        }

        public void setOnCancelListener(OnCancelListener ql) {
            this.cancelListener = ql;
        }

        public void setOnConfirmButtonClickListener(OnClickListener ql) {
            this.confirmButtonListener = ql;
        }

        public void setOnDismissListener(OnDismissListener ql) {
            this.dismissListener = ql;
        }


    }

    public static class DefaultDialogFactory implements DialogFactory {
        @Override
        public PermissionDialog createDialog(Context context, DialogParams params) {
            return new PermissionApplyDialog(context, params);
        }
    }

    public static class PermissionDialogBuilder {

        private DialogParams params;

        public PermissionDialogBuilder(Context context) {
            this.params = new DialogParams();
            this.params.context = context;
        }


        /**
         * Each call asks the factory current at that moment for a new dialog. The builder passes
         * its own params object rather than a copy, so every dialog it creates gets that same
         * object.
         */
        public PermissionDialog create() {
            PermissionManager manager = PermissionManager.getInstance();
            DialogFactory factory = manager.getDialogFactory();
            return factory.createDialog(params.context, params);
        }

        public PermissionDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener) {
            params.cancelText = text;
            params.cancelButtonListener = listener;
            return this;
        }

        /**
         * Writes the same listener field as setConfirmButtonListener, so whichever of the two is
         * called last wins.
         */
        public PermissionDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener) {
            params.confirmText = text;
            params.confirmButtonListener = listener;
            return this;
        }

        public PermissionDialogBuilder setMessage(CharSequence text) {
            params.message = text;
            return this;
        }

        public PermissionDialogBuilder setCancelListener(OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public PermissionDialogBuilder setConfirmButtonListener(OnClickListener listener) {
            params.confirmButtonListener = listener;
            return this;
        }

        public PermissionDialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public PermissionDialogBuilder setIconResId(int iconResId) {
            params.iconResId = iconResId;
            return this;
        }

        /**
         * Creates the dialog through the factory, shows it at once, and returns it so the caller
         * can keep it.
         */
        public PermissionDialog show() {
            PermissionDialog dialog = create();
            dialog.show();
            return dialog;
        }


    }

}
