/*
 * Shows a permission prompt built from a DialogParams that cannot be closed by back press or
 * outside touch. It fills in the app's label, the app's icon and the params message. It wires a
 * close icon to cancel and an apply label to confirm, and it forwards dismiss and cancel events to
 * the listeners carried in the params. The dialog field is assigned only in show, so both click
 * handlers need show to have run first.
 */
package com.cloud.permission;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdevia.permission.R;

public class PermissionApplyDialog extends PermissionDialog {


    private AlertDialog dialog;
    private PermissionDialog.DialogParams params;

    public PermissionApplyDialog(Context context, PermissionDialog.DialogParams params) {
        super(context);
        this.params = params;
    }

    /**
     * Cancelling also dismisses, so both the cancel listener and the dismiss listener from the
     * params run.
     */
    private void onCancelClicked(View v) {
        if (dialog.isShowing()){
            dialog.cancel();
        }
    }

    /**
     * Dismisses first, then calls the confirm listener, if one is set, with the dialog and a which
     * value of 0.
     */
    private void onConfirmClicked(View v) {
        dialog.dismiss();
        if (params.confirmButtonListener != null) {
            params.confirmButtonListener.onClick(dialog, 0);
        }
    }

    @Override
    public void show() {
        Context ctx = params.getContext();
        final View mView = View.inflate(ctx, R.layout.per_dialog_permission_apply, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.PermissionDialog);

        builder.setView(mView);
        builder.setCancelable(false);
        dialog = builder.create();

        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The width is set again after show below.
        dialog.getWindow().setLayout(-1, -2);

        // Keeps the dialog window from taking input focus.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ImageView closeView = mView.findViewById(R.id.permission_dialog_close);
        ImageView appLogo = mView.findViewById(R.id.app_logo);
        TextView appName = mView.findViewById(R.id.app_name);
        // Each lookup is guarded on its own, so a failed label or icon lookup leaves that view as
        // inflated and the dialog still shows.
        try {
            appName.setText(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            appLogo.setImageDrawable(ctx.getPackageManager().getApplicationIcon(ctx.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView permissionLabel = mView.findViewById(R.id.permission_label);
        TextView permissionLabelLarge = mView.findViewById(R.id.permission_label_large);
        TextView permissionTips = mView.findViewById(R.id.permission_tips);
        TextView permissionApply = mView.findViewById(R.id.permission_apply);

        permissionTips.setText(params.message);
        permissionTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        closeView.setOnClickListener(v -> onCancelClicked(v));
        permissionApply.setOnClickListener(v -> onConfirmClicked(v));
        dialog.setOnDismissListener(params.dismissListener);
        dialog.setOnCancelListener(params.cancelListener);
        dialog.show();
        // Sizing happens after show. The width becomes the shorter screen side, e.g. 1080 on a
        // 1080x2400 display, or MATCH_PARENT if that side reads 0. The height wraps its content
        // and the window is centered.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int dialogWidth = Math.min(dm.widthPixels, dm.heightPixels);
        if (dialogWidth == 0) {
            dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        }
        attr.width = dialogWidth;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.CENTER;


        dialogWindow.setAttributes(attr);
    }
}
