/*
 * Handles the reply to a device-classification request and relaunches the player when the result
 * changes. The JSON reply is mapped to a "mobile" or "tablet" label and compared with the label
 * SpConst holds for this user. If they differ, the new label is saved and launchWithConfig runs
 * with the stored StartConfig. Request errors are ignored.
 */
package com.sq.sdk.cloudgame.ui;

import com.zallevan.client.api.CloudAppRequestHelper;
import com.zallevan.client.api.IRequestListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SpConst;
import com.sq.sdk.cloudgame.StartConfig;

import org.json.JSONObject;

public class ClassifyRequestListener implements IRequestListener {
    public final CloudPlayerActivity activity;
    public final StartConfig config;

    public ClassifyRequestListener(CloudPlayerActivity activity, StartConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override // com.zallevan.client.api.IRequestListener
    public void onProgress(String eventCode, float progress) {
        // Progress events go straight to CloudAppRequestHelper with this listener attached.
        CloudAppRequestHelper.sendRequest(this, eventCode, progress);
    }

    @Override // com.zallevan.client.api.IRequestListener
    public void onSuccess(String result) {
        try {
            Log.d(this.activity.tag, "getTelriBexClassify onSuccess  " + result);
            JSONObject obj = new JSONObject(result);
            if (obj.optInt("code") == 1) {
                String classify = null;
                // Only data 1 or 2 maps to a label; any other value, or a code other than 1,
                // leaves nothing saved or relaunched.
                int type = obj.optInt("data");
                if (type == 1) {
                    classify = "mobile";
                } else if (type == 2) {
                    classify = "tablet";
                }
                // For example, stored "mobile" and data 2 gives "tablet", so it is saved and the
                // player relaunches, while a later "tablet" reply does nothing.
                if (classify != null && !classify.equals(SpConst.getTelriBexClassify(this.activity, this.activity.userId))) {
                    SpConst.putTelriBexClassify(this.activity, this.activity.userId, classify);
                    this.activity.launchWithConfig(this.config);
                }
            }
        } catch (Exception e) {
            Log.w(this.activity.tag, "updateTelriBexClassifyAndCallback onSuccess error " + e);
        }
    }

    @Override // com.zallevan.client.api.IRequestListener
    public void onError(String error) {
    }
}
