/*
 * A dialog click handler that dismisses the dialog, then asks the CloudSdk singleton to launch the
 * app named by the activity's appId.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

import com.sq.sdk.cloudgame.CloudSdk;

public class RelaunchDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;

    public RelaunchDialogListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        dialog.dismiss();
        CloudSdk.getInstance().launchApp(this.activity.appId);
    }
}
