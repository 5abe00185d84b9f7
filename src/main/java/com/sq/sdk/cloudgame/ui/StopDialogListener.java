/*
 * A dialog click handler that stops the cloud session and finishes the activity. When the SDK
 * config enables multiplexing, the activity's session time is first passed to setKeepingTime, so
 * the client receives it before stop() runs.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.AlertDialog;

import com.zallevan.client.api.CloudAppClient;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.pro.CloudPluginSdk;

public class StopDialogListener implements CloudPlayerDialog.DialogListener {

    public final CloudPlayerActivity activity;

    public StopDialogListener(CloudPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
            CloudAppClient.setKeepingTime(this.activity.sessionTime);
        }
        CloudPluginSdk.getInstance().stop();
        this.activity.finish();
    }
}
