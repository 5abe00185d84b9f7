/*
 * A dialog click handler that asks the plugin SDK singleton to reboot, passing null, then
 * refreshes the player activity; the dialog is not dismissed here.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

import com.sq.sdk.cloudgame.pro.CloudPluginSdk;

public class RebootDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;

    public RebootDialogListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // com.sq.sdk.cloudgame.ui.CloudPlayerDialog.DialogListener
    public void onClick(AlertDialog dialog) {
        CloudPluginSdk.getInstance().reboot(null);
        this.activity.refresh();
    }
}
