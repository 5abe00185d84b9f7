/*
 * A dialog click handler that dismisses the dialog and clears the activity's currentDialog
 * reference, so no closed dialog stays recorded, then refreshes the activity.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

public class ResetDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;

    public ResetDialogListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override // com.sq.sdk.cloudgame.ui.CloudPlayerDialog.DialogListener
    public void onClick(AlertDialog dialog) {
        dialog.dismiss();
        this.activity.currentDialog = null;
        this.activity.refresh();
    }
}
