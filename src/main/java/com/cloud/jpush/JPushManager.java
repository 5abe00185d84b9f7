/*
 * Holds the process-wide push state: a lazily created singleton, the application Context saved by
 * init, and the PushCallback that JPushCloudMessageReceiver reads on each event. init must run
 * before getRegistrationId returns anything, because a null appContext is what isInitialized
 * reports as not ready. setListener can be called at any time, and the receiver picks up the
 * current value on each callback.
 */
package com.cloud.jpush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import app.push.JPushControl;
import app.push.Logs;
import app.push.PushCallback;
import app.push.PushConfig;
import app.push.PushControl;

public class JPushManager {
    private static JPushManager instance;
    /**
     * Set by init to the application Context; whether it is non-null serves as the initialization
     * flag.
     */
    private Context appContext;

    /**
     * Package-private so the receiver in this package can read it directly; null means events are
     * not forwarded.
     */
    PushCallback listener;

    private JPushManager() {
    }

    public static PushControl getKit() {
        return JPushControl.getInstance();
    }

    public static JPushManager getInstance() {
        if (instance == null) {
            synchronized (JPushManager.class) {
                if (instance == null) {
                    instance = new JPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Registration Id，如果还未初始化完成，返回 null。
     */
    public String getRegistrationId() {
        // Before init, this returns null without touching the SDK. A thrown error is logged and
        // also yields null, so callers cannot tell the two cases apart.
        if (!isInitialized()) {
            return null;
        }

        try {
            return getKit().getRegistrationId(appContext);
        } catch (Throwable e) {
            Logs.warn(e);
            return null;
        }
    }

    public void init(Context context, PushConfig config, boolean debug) {
        try {
            // The context is stored before the SDK init call, so if that call then throws,
            // isInitialized still reports true.
            this.appContext = context.getApplicationContext();
            Logs.setEnabled(debug);
            if (config == null) {
                JPushInterface.init(context);
            } else {
                JPushInterface.init(context, config.toJPushConfig());
                Logs.debug("init jpushKit end.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        return this.appContext != null;
    }

    /**
     * 设置消息监听器
     *
     * @param listener 监听器实例
     */
    public void setListener(PushCallback listener) {
        this.listener = listener;
    }


    /**
     * 启动应用的主界面
     */
    public void launchApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (null != launchIntent) {
                // Intent的标志位 FLAG_ACTIVITY_BROUGHT_TO_FRONT
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // NEW_TASK is required because the given Context may not be an Activity, as when
                // this is called from the receiver.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Logs.warn("JPushKit", "can not find launch activity for this app");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
