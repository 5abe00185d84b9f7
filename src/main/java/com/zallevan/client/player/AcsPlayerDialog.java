/*
 * Builds and shows a full-width alert dialog with a transparent background for the player. It is
 * configured through a fluent Builder whose values are copied into the outer object by build().
 * Nothing is inflated until show(), which calls createDialog() to pick a one- or two-button
 * layout, wire the clicks and create the AlertDialog, then applies immersive window settings
 * before showing it. Button and background taps dismiss the dialog first and then pass it to the
 * matching DialogListener. On dismissal the navigation bar is hidden again, on the owning Activity
 * window or on the dialog's own window.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

public class AcsPlayerDialog {

    private static String TAG = "AcsPlayDialog";
    private String title;
    private int icon;
    private CharSequence content;
    private String confirm;
    private DialogListener confirmListener;
    private String cancel;
    private DialogListener cancelListener;
    private Context context;
    private View mCustomView;
    /**
     * Null until show() first runs; each show() replaces it with a newly created dialog, so
     * dismiss() and isShowing() act on the latest one.
     */
    private AlertDialog mDialog;
    /**
     * When false, back presses, outside touches and taps on the root view all leave the dialog
     * open.
     */
    private boolean mCancelable;

    /**
     * Collects settings through chainable setters; unset text stays null, the icon defaults to a
     * bell drawable, and the dialog is cancelable unless cancelable(false) is called.
     */
    public static final class Builder {

        private Context context;
        private String title;
        private int icon = R.drawable.streamsdk_ic_bell_white;
        private CharSequence content;
        private String cancel;
        private DialogListener cancelListener;
        private String confirm;
        private DialogListener confirmListener;
        private View mCustomView;
        private boolean mCancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Copies the builder's current field values into a new dialog object; no Android dialog
         * exists until show() is called.
         */
        public AcsPlayerDialog build() {
            return new AcsPlayerDialog(this);
        }

        public Builder cancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder cancelListener(DialogListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder confirm(String confirm) {
            this.confirm = confirm;
            return this;
        }

        public Builder confirmListener(DialogListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(View view) {
            this.mCustomView = view;
            return this;
        }

        public Builder icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder orientation(int orientation) {
            return this;
        }
    }

    public void dismiss() {
        // Only reached before show() has ever run; it logs instead of throwing.
        if (mDialog == null) {
            Log.error(TAG, "dismiss error, dialog is null");
            return;
        }

        mDialog.dismiss();
    }

    public boolean isShowing() {
        if (mDialog == null) {
            return false;
        }
        return mDialog.isShowing();
    }

    /**
     * Creates a fresh AlertDialog on every call rather than reusing the previous one, so current
     * field values are re-read each time.
     */
    public void show() {
        createDialog();

        if (mDialog == null) {
            Log.error(TAG, "createDialog error, dialog is null");
            return;
        }

        Utils.hideNavigation(mDialog.getWindow());

        final Window window = mDialog.getWindow();
        // On Android 9 and later the window may extend into the short-edge display cutout and is
        // laid out fullscreen behind the system bars, so the dialog can cover the area a notch
        // would otherwise reserve.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            window.setAttributes(layoutParams);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        mDialog.show();
        // The window was added non-focusable so that showing it does not take focus before the
        // immersive settings apply; clearing the flag now lets the dialog receive touches on its
        // buttons and key events.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private AcsPlayerDialog(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        content = builder.content;
        confirm = builder.confirm;
        confirmListener = builder.confirmListener;
        cancel = builder.cancel;
        cancelListener = builder.cancelListener;
        context = builder.context;
        mCustomView = builder.mCustomView;
        mCancelable = builder.mCancelable;
    }

    private void createDialog() {
        // Uses the AcsDialog theme; the cancelable state is set both on this builder and again on
        // the created dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AcsDialog);

        View root;

        // Two buttons are used only when both labels are non-empty; for example, cancel "" with
        // confirm "OK" falls back to the single-button layout, where dialog_cancel may be absent,
        // hence the null check below.
        if (!TextUtils.isEmpty(cancel) && !TextUtils.isEmpty(confirm)) { //两个按钮
            root = View.inflate(context, R.layout.streamsdk_view_dialog_tip_two_button, null);
        } else {
            root = View.inflate(context, R.layout.streamsdk_view_dialog_tip_single_button, null);
        }

        TextView mIvTitle = root.findViewById(R.id.dialog_title);
        TextView mTvContent = root.findViewById(R.id.dialog_content);
        TextView mTvConfirm = root.findViewById(R.id.dialog_confirm);
        TextView mTvCancel = root.findViewById(R.id.dialog_cancel);
        ViewGroup parent = root.findViewById(R.id.parent);
        // A one-slot holder lets the click listeners, created before the dialog exists, reach it;
        // it is filled right after builder.create(), so any click sees the real dialog.
        final AlertDialog[] dialogRef = new AlertDialog[1];

        // A tap on the root view that no child consumes behaves like cancel: it dismisses the
        // dialog and notifies cancelListener, but only when the dialog is cancelable.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCancelable) {
                    return;
                }
                dialogRef[0].dismiss();
                if (cancelListener == null) {
                    return;
                }

                cancelListener.onClick(dialogRef[0]);
            }
        });

        // A custom view replaces everything inside the parent container, so title, content and
        // buttons are neither set nor wired in this branch.
        if (mCustomView != null) {
            parent.removeAllViews();
            // A View can have only one parent, so it is detached from any earlier parent, such as
            // the dialog from a previous show(), before being added; addView would otherwise
            // throw.
            ViewParent vp = mCustomView.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(mCustomView);
            }

            parent.addView(mCustomView);
        } else {
            if (mTvCancel != null) {
                mTvCancel.setText(cancel);
                mTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRef[0].dismiss();
                        if (cancelListener == null) {
                            return;
                        }

                        cancelListener.onClick(dialogRef[0]);
                    }
                });
            }

            if (mTvConfirm != null) {
                mTvConfirm.setText(confirm);
                mTvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRef[0].dismiss();
                        if (confirmListener == null) {
                            return;
                        }

                        confirmListener.onClick(dialogRef[0]);
                    }
                });
            }

            mTvContent.setText(content);
            // A null or empty title falls back to the default dialog title string resource.
            mIvTitle.setText(TextUtils.isEmpty(title) ? context.getResources().getText(R.string.streamsdk_dialog_title) : title);
            mTvConfirm.setText(confirm);
        }

        builder.setView(root);
        builder.setCancelable(mCancelable);

        mDialog = builder.create();
        dialogRef[0] = mDialog;
        mDialog.setCancelable(mCancelable);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        mDialog.getWindow().setLayout(-1, -2);

        // Made non-focusable before show(); show() clears this flag only after the dialog is
        // visible.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window ownerWindow = null;
                // After dismissal the navigation bar is hidden again on the Activity's window when
                // the context is an Activity, otherwise on the dialog's own window.
                if (context != null && context instanceof Activity) {
                    ownerWindow = ((Activity) context).getWindow();
                } else {
                    ownerWindow = ((Dialog) dialog).getWindow();
                }
                Utils.hideNavigation(ownerWindow);
            }
        });
    }

    /**
     * Called with the dialog that was clicked, after it has already been dismissed.
     */
    public interface DialogListener {

        void onClick(AlertDialog dialog);
    }
}
