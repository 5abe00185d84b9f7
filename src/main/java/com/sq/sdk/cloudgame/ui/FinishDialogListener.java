/*
 * A dialog click handler that closes the player activity by calling finish(); the clicked dialog
 * itself is left untouched.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

public class FinishDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;

    public FinishDialogListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // com.sq.sdk.cloudgame.ui.CloudPlayerDialog.DialogListener
    public void onClick(AlertDialog dialog) {
        this.activity.finish();
    }
}
