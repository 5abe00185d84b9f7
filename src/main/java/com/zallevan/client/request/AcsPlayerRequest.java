/*
 * Extends stream-bundle assembly from IRequestV2: after the inherited step fills the bundle, the
 * bundle is pushed to PlayerLicenseCache under its userPhoneId.
 */
package com.zallevan.client.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.exception.AcsPlayerException;

import org.json.JSONException;
import org.json.JSONObject;

public class AcsPlayerRequest extends IRequestV2 {
    private static final String TAG = "AcsPlayerRequest";
    @Override
    public void assembleStreamBundle(Bundle bundle,JSONObject data) throws AcsPlayerException, JSONException {
        super.assembleStreamBundle(bundle,data);
        // The empty default makes a missing key and an empty value both skip caching.
        String phoneId = bundle.getString("userPhoneId","");
        if(!TextUtils.isEmpty(phoneId))
            PlayerLicenseCache.getInstance().pushLicense(phoneId,bundle);
    }

    @Override
    public void recycle() {

    }

}
