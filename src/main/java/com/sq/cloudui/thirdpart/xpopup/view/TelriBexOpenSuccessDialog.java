/*
 * Shows a centered dialog saying a cloud phone was opened, with confirm and cancel buttons.
 * Builder keeps an optional confirm callback, and show() creates the dialog with that builder and
 * shows it through XPopup. init wires the buttons and fills the description from the app name and
 * a day count built from MemoryHolder's zero-buy SKU hours.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;

/**
 * 云机开通成功弹窗
 */
public class TelriBexOpenSuccessDialog extends CenterPopupView {

    public static class Builder {
        private Context context;
        private Consumer<BasePopupView> onConfirmClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnConfirmClickListener(Consumer<BasePopupView> onConfirmClickListener) {
            this.onConfirmClickListener = onConfirmClickListener;
            return this;
        }

        /**
         * Every call builds a new dialog; with autoDismiss(false), the two buttons close it
         * themselves by calling dismiss().
         */
        public void show() {
            TelriBexOpenSuccessDialog popupView = new TelriBexOpenSuccessDialog(context, this);
            new XPopup.Builder(context)
                    .isViewMode(true)
                    .isDestroyOnDismiss(true)
                    .autoDismiss(false)
                    .asCustom(popupView)
                    .show();
        }
    }

    private Builder mParams;

    public TelriBexOpenSuccessDialog(@NonNull Context context, Builder params) {
        super(context);
        this.mParams = params;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_dialog_cloud_phone_open_success;
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(v -> {
            // The callback gets this popup before dismiss() runs, so it can still read the popup's
            // state.
            if (mParams.onConfirmClickListener != null) {
                mParams.onConfirmClickListener.accept(this);
            }
            dismiss();
        });

        // Cancel only closes the dialog and never calls the confirm callback.
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(v -> dismiss());
        TextView descText = findViewById(R.id.tv_dialog_des);
        String dayText = TimeUtils.hour2DayText(getContext(), MemoryHolder.INSTANCE.getZeroBuySkuHours());
        // The format string gets the app name followed by the same day text twice.
        descText.setText(getContext().getString(R.string.bp_dialog_cp_free_get_des_format, SystemUtils.getAppName(getContext()), dayText, dayText));
    }

}
