/*
 * Starts crash reporting from a bundle of options. It reads the app id, debug flag, version and
 * channel, puts the version and channel into a user strategy, and passes everything to
 * CrashReport.
 */
package app.crash;

import android.content.Context;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 崩溃初始化器
 */
public final class CrashInitializer {
    public void initCrashReport(Context context, Bundle options) {
        String buglyAid = options.getString("bugly_aid");
        boolean debug = options.getBoolean("debug");
        String appVersion = options.getString("app_version");
        String appChannel = options.getString("app_channel");

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(appVersion);
        strategy.setAppChannel(appChannel);
        CrashReport.initCrashReport(context, buglyAid, debug, strategy);
    }
}
