/*
 * Registers one receiver for the whole process for package add and remove broadcasts, and forwards
 * them to the AppManager singleton. An added package is loaded asynchronously, and a removal that
 * is not part of an update goes to removeApp. register is synchronized and does nothing after its
 * first success.
 */
package com.cloud.web.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

import app.ipc.ReceiverCompat;
import app.pkg.AppManager;

/**
 * Tells AppManager when a package is installed or removed, so its listeners (the open pages)
 * hear of it.
 */
public class AppManagerReceiver extends BroadcastReceiver {
    private static final AppManagerReceiver instance = new AppManagerReceiver();
    /**
     * Set after the first registration and never cleared, so later calls to register return at
     * once.
     */
    private boolean registered;

    public static AppManagerReceiver getInstance() {
        return instance;
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        ReceiverCompat.registerReceiverCompat(Utils.getApp(), this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a package: URI the scheme-specific part is the bare name, so package:com.example.app
        // gives com.example.app.
        String packageName = data.getSchemeSpecificPart();
        // An update sends REMOVED then ADDED, both with EXTRA_REPLACING; only the ADDED counts.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            AppManager.getInstance().loadAppAsync(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            AppManager.getInstance().removeApp(packageName);
        }
    }
}
