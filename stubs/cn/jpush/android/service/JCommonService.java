/*
 * Stand-in for the JPush SDK's service (JPush is not served): the stand-in push channel runs in
 * cn.jpush.android.api.JPushInterface, so this service does nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
