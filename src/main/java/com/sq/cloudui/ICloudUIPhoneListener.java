/*
 * Callbacks from the SDK to the host app for buy and renewal prompts and SDK messages, in addition
 * to the CMS listener events it inherits.
 */
package com.sq.cloudui;

import android.os.Bundle;

import com.sq.cloudui.ui.cms.CmsManager;

public interface ICloudUIPhoneListener extends CmsManager.Listener {
    void notifyBuyTelriBex(Bundle data);

    void notifyRenewalTelriBex(Bundle data);

    void onTelriBexMessage(CloudMsgType type, String message);

    /**
     * Tells the host which side a message came from.
     */
    public enum CloudMsgType {
        CLOUD_UI,
        CLOUD_PHONE
    }
}
