/*
 * Restores player state when a dialog closes. It clears the activity's dialog-showing flag and
 * resumes the player fragment only while the activity is neither finishing nor destroyed. It then
 * sets dialogState to 10 and removes any pending handler messages with code 5242881.
 */
package com.sq.sdk.cloudgame.ui;

import android.content.DialogInterface;
import android.os.Handler;

import com.cylara.acsdk.widget.PlayerFragment;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final CloudPlayerActivity activity;

    public DialogDismissListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        this.activity.dialogShowing.set(false);
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            PlayerFragment fragment = this.activity.playerFragment;
            if (fragment != null) {
                fragment.onResume();
            }
        }
        this.activity.dialogState.set(10);
        Handler handler = this.activity.handler;
        if (handler != null) {
            handler.removeMessages(5242881);
        }
    }
}
