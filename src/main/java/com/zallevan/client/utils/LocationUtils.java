/*
 * Looks up the device's IP location through HttpHelper.queryAddressInfo with an argument of 1000,
 * then logs and returns the string it gives back.
 */
package com.zallevan.client.utils;

import com.cylara.https.HttpHelper;
import com.cylara.utils.Log;

public final class LocationUtils {

    private static final String TAG = "LocationUtils";
    private static final int RETRY_TIMES = 3;
    private static final int CONNECT_TIMEOUT = 1000;


    public static String queryIPLocation() {
        String url = HttpHelper.queryAddressInfo(1000);
        Log.info(TAG, " queryLocation " + url);
        return url;
    }
}
