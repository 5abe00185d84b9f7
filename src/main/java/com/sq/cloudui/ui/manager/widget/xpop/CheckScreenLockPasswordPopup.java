/*
 * Shows a CheckScreenLockPasswordView as a full-screen popup configured through the nested
 * Builder. The Builder collects texts, a result listener and a lifecycle callback. build only
 * creates the popup, while show also displays it through XPopup. In onCreate the builder's texts
 * are copied into the content view, and the content's verify result is passed on to the listener.
 */
package com.sq.cloudui.ui.manager.widget.xpop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.XPopup;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.manager.widget.CheckScreenLockPasswordView;
import com.sq.cloudui.ui.manager.widget.FullScreenPopupViewX;

import app.popup.PopupLifecycleListener;

public class CheckScreenLockPasswordPopup extends FullScreenPopupViewX {
    private CheckScreenLockPasswordView content;
    /**
     * The builder itself holds the parameters, and they are read in onCreate, so setters called on
     * it before the popup is created still take effect.
     */
    private Builder mParams;

    public interface OnVerifyResultListener {
        void onResult(CheckScreenLockPasswordPopup popup, boolean isValid);
    }

    public CheckScreenLockPasswordPopup(@NonNull Context context, Builder params) {
        super(context);
        this.mParams = params;
    }

    /**
     * Looks the view up by id instead of returning the field set in onCreate, so the result
     * depends on whether the layout has been inflated yet.
     */
    public CheckScreenLockPasswordView getContent() {
        return findViewById(R.id.eslpv_content);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_encode_screen_lock_pop;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        content = findViewById(R.id.eslpv_content);
        content.getTitleBar().setTitleText(mParams.titleText);
        content.getTvLockTitle().setText(mParams.lockTitleText);
        content.getTvCheckContentDes().setText(mParams.lockDes);
        content.getTvCheckContentBoldDes().setText(mParams.lockBoldDes);
        // A valid result dismisses the popup before the listener runs. An invalid result keeps it
        // open, and the listener is still told of the failure.
        content.setOnVerifyResultListener((view, isValid) -> {
            if (isValid) {
                dismiss();
            }
            if(mParams.onVerifyResultListener != null){
                mParams.onVerifyResultListener.onResult(CheckScreenLockPasswordPopup.this, isValid);
            }
        });
        // Closing from the back icon does not notify the verify listener.
        content.getTitleBar().setBackIconClickListener(v -> {
            dismiss();
        });
    }

    public static class Builder {
        private String lockTitleText;
        private String lockDes;
        private String lockBoldDes;
        private String titleText;
        private OnVerifyResultListener onVerifyResultListener;
        /**
         * Only show passes this to XPopup; a popup created with build alone never receives it.
         */
        private PopupLifecycleListener mPopupCallback;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLockTitleText(String lockTitleText) {
            this.lockTitleText = lockTitleText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setLockDes(String lockDes) {
            this.lockDes = lockDes;
            return this;
        }

        public Builder setLockBoldDes(String lockBoldDes) {
            this.lockBoldDes = lockBoldDes;
            return this;
        }

        public Builder setOnVerifyResultListener(OnVerifyResultListener onVerifyResultListener) {
            this.onVerifyResultListener = onVerifyResultListener;
            return this;
        }

        public Builder setPopupCallback(PopupLifecycleListener popupCallback) {
            this.mPopupCallback = popupCallback;
            return this;
        }

        /**
         * Creates the popup without displaying it; the caller must show it through XPopup and
         * attach any lifecycle callback itself.
         */
        public CheckScreenLockPasswordPopup build() {
            return new CheckScreenLockPasswordPopup(context, this);
        }

        public CheckScreenLockPasswordPopup show() {
            CheckScreenLockPasswordPopup checkScreenLockPopup = build();
            // Shows the popup unanchored, with a dimmed background and dragging disabled. The back
            // key dismisses it, and it is destroyed on dismiss, so each show should use a freshly
            // built popup.
            new XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .atView(null)
                    .hasShadowBg(Boolean.TRUE)
                    .isViewMode(true)
                    .enableDrag(false)
                    .dismissOnBackPressed(Boolean.TRUE)
                    .setPopupCallback(mPopupCallback)
                    .asCustom(checkScreenLockPopup)
                    .show();
            return checkScreenLockPopup;
        }

    }
}
