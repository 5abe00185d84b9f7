/*
 * Builds on the tip dialog by adding a checkbox row under the message. The Builder collects the
 * initial checked state, the label text, a lazy mode and a click listener, and initView reads them
 * from mParams. The checked state is kept as the selected state of the check view.
 * isSelectCheckBox returns that state once the view exists and the builder's value before then.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.sq.cloud.common.dialog.R;

public class AlertCheckDialog extends AlertTipDialog<AlertCheckDialog.Builder> {
    private View mCheckView;

    public AlertCheckDialog(@NonNull Context context, Builder params) {
        super(context, params);
    }

    @Override
    protected void initView() {
        super.initView();
        // The checkbox layout is inflated into the container below the content, so it must run
        // after super.initView() has set up that container.
        View.inflate(getContext(), R.layout.cu_dialog_part_check_box, mContentBellowLayoutExt);
        TextView checkView = findViewById(R.id.cu_dialog_check_view_text_des);
        mCheckView = findViewById(R.id.cu_dialog_check_view);
        mCheckView.setSelected(mParams.isCheck);
        checkView.setText(mParams.checkText);
        mCheckView.setOnClickListener(v -> {
            // In lazy mode a click does not toggle the box. The listener still runs and is left to
            // change the selection itself.
            if (!mParams.isLazyCheckMode) {
                v.setSelected(!v.isSelected());
            }
            if (mParams.onCheckboxClickListener != null) {
                mParams.onCheckboxClickListener.onClick(v);
            }
        });
    }

    public boolean isSelectCheckBox() {
        // Before initView has run, mCheckView is null, so the initial value from the builder is
        // returned.
        return mCheckView != null ? mCheckView.isSelected() : mParams.isCheck;
    }

    public static class Builder extends AlertTipDialog.Builder {
        private boolean isCheck;
        private CharSequence checkText;
        private boolean isLazyCheckMode;
        private View.OnClickListener onCheckboxClickListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setCheck(boolean check) {
            isCheck = check;
            return this;
        }

        public Builder setCheckText(CharSequence checkText) {
            this.checkText = checkText;
            return this;
        }

        public Builder setLazyCheckMode(boolean lazyCheckMode) {
            isLazyCheckMode = lazyCheckMode;
            return this;
        }

        public Builder setOnCheckboxClickListener(View.OnClickListener onCheckboxClickListener) {
            this.onCheckboxClickListener = onCheckboxClickListener;
            return this;
        }

        /**
         * This override only narrows the return type so that chained calls keep the checkbox
         * setters available. setConfirmButton does the same.
         */
        @Override
        public Builder setCancelButton(int textId, DialogInterface.OnClickListener onClickListener) {
            super.setCancelButton(textId, onClickListener);
            return this;
        }

        public Builder setCheckText(@StringRes int textId) {
            this.checkText = context.getText(textId);
            return this;
        }

        @Override
        public Builder setConfirmButton(int textId, DialogInterface.OnClickListener onClickListener) {
            super.setConfirmButton(textId, onClickListener);
            return this;
        }

        @Override
        public AlertCheckDialog build() {
            return new AlertCheckDialog(context, this);
        }
    }
}
