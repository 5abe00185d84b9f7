// Stand-in for the iFlytek MSC speech SDK's recognizer dialog (speech recognition; not served): a
// plain dialog.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {
    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
    }
}
