package com.sq.cloudui.ui.telribex;

import com.blankj.utilcode.util.Utils;
import com.sq.cloudplayerapp.AppStart;
import com.sq.cloudplayerapp.CloudPlayerApplication;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.stub.backend.BackendServer;

/**
 * The app, started with its environment setting pointed at the backend stand-in that the test
 * started before.
 */
public class HomeTestApplication extends CloudPlayerApplication {
    static BackendServer backend;

    @Override
    public void onCreate() {
        // Android starts utilcode's provider (in the manifest) before the app; Robolectric does not.
        Utils.init(this);
        LocalStorage.getDefault().edit().putString("KEY_DEV_ENV_CONFIG", backend.envConfigJson()).commit();
        // Robolectric keeps statics between test classes; a new process would read the setting afresh.
        LocalEnvConfig.getLazyInstance().reload();
        AppStart.clearSdkInitFlags();
        super.onCreate();
    }
}
