/*
 * A message dialog with a top icon and styled message text. It is generic over its builder type so
 * that subclasses such as the checkbox variant get their own builder as mParams. initView runs
 * after the base view setup and restyles the top area and the message view from the builder's
 * values.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.sq.cloud.common.dialog.R;
import com.sq.cloudui.util.SizeUtil;

public class AlertTipDialog<P extends AlertTipDialog.Builder> extends BaseMessDialog<P> {


    public AlertTipDialog(@NonNull Context context, P params) {
        super(context, params);
    }


    @Override
    protected void initView() {
        super.initView();
        // A topIcon of 0 means none was set, so the default warning image is used.
        if (mParams.topIcon != 0) {
            mContentTopLayoutExt.setBackgroundResource(mParams.topIcon);
        } else {
            mContentTopLayoutExt.setBackgroundResource(R.mipmap.bp_ic_dialog_top_tip_waring);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContentTopLayoutExt.getLayoutParams();
        // The icon area is fixed at 36dp square with a 27dp top margin, whatever image is shown.
        layoutParams.width = SizeUtil.dp2px(getContext(), 36);
        layoutParams.height = SizeUtil.dp2px(getContext(), 36);
        layoutParams.topMargin = SizeUtil.dp2px(getContext(), 27);

        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvMessage.setTextColor(0xff666666);
        // A messageGravity of -1 means no gravity was chosen, and the text is then centered.
        if (mParams.messageGravity == -1) {
            mTvMessage.setGravity(Gravity.CENTER);
        } else {
            mTvMessage.setGravity(mParams.messageGravity);
        }
    }

    public static class Builder extends BaseMessDialog.BaseBuilder {
        protected int topIcon;

        public Builder(Context context) {
            super(context);
        }

        public Builder setTopIcon(@DrawableRes int topIcon) {
            this.topIcon = topIcon;
            return this;
        }

        @Override
        public AlertTipDialog build() {
            // Only when both button texts are empty are the default cancel and OK texts filled in.
            // If either text is set, both are kept as they are.
            if (TextUtils.isEmpty(button1Text) && TextUtils.isEmpty(button2Text)) {
                this.button1Text = context.getText(R.string.bp_dialog_ui_cancel);
                this.button2Text = context.getText(R.string.bp_dialog_ui_ok);
            }
            return new AlertTipDialog<>(context, this);
        }
    }
}
