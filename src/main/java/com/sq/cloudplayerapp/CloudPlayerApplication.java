/*
 * Gives SQApplication its debug flag and cloud environment from the BuildConfig constants.
 */
package com.sq.cloudplayerapp;

import com.sq.cloudui.app.SQApplication;

public class CloudPlayerApplication extends SQApplication {

    @Override
    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    public String getEnv() {
        return BuildConfig.CLOUD_ENV;
    }
}
