/*
 * Shows a plain message dialog that uses BaseMessDialog's base builder and adds no views; its
 * Builder only supplies default cancel and OK labels.
 */
package com.sq.cloudui.wiget.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.sq.cloud.common.dialog.R;

/**
 * 提示性框
 */
public class MessDialog extends BaseMessDialog<BaseMessDialog.BaseBuilder> {

    public MessDialog(Context context, BaseBuilder builder) {
        super(context, builder);
    }


    public static class Builder extends BaseMessDialog.BaseBuilder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public MessDialog build() {
            // Labels are filled in only when both are empty; if one is set, the other stays empty.
            if (TextUtils.isEmpty(button1Text) && TextUtils.isEmpty(button2Text)) {
                button1Text = context.getText(R.string.bp_dialog_ui_cancel);
                button2Text = context.getText(R.string.bp_dialog_ui_ok);
            }
            return new MessDialog(context, this);
        }
    }
}
