package com.sq.sdk.cloudgame.pro;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;

/**
 * Session controls of the in-session menu, handed on to the client SDK.
 */
public final class CloudPluginSdk {
    private static final CloudPluginSdk INSTANCE = new CloudPluginSdk();

    public static CloudPluginSdk getInstance() {
        return INSTANCE;
    }

    /**
     * A null bundle reboots the phone of the running session.
     */
    public void reboot(Bundle bundle) {
        CloudAppClient.reboot(bundle);
    }

    public void stop() {
        CloudAppClient.stop();
    }
}
