/*
 * Sets up crash reporting and analytics for the app from a metadata Bundle, through one shared
 * instance returned by getInstance. init first creates a CrashInitializer and starts crash
 * reporting. It then pre-initializes UMengAnalysis with the app key, channel and debug flag, and
 * applies any optional um_* overrides found in the Bundle. Finally it initializes UMengAnalysis
 * and registers it with AnalysisDataUnionApi. The crashInitializer field also serves as the "init
 * has run" flag that test and fini check before calling CrashReport.
 */
package com.sq.ireport;

import android.content.Context;
import android.os.Bundle;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.cloud.analysis.umeng.UMengAnalysis;
import com.tencent.bugly.crashreport.CrashReport;

import app.crash.CrashInitializer;

/**
 * 基础的功能初始化
 */
public class IReportFactory {

    /**
     * Null until init runs; test and fini do nothing while it is null.
     */
    public CrashInitializer crashInitializer;

    /**
     * Type 1 triggers a native test crash, 2 an ANR, and any other value a Java crash; nothing
     * happens before init has set crashInitializer.
     */
    public void test(int type) {
        if (crashInitializer != null) {
            if (type == 1) {
                CrashReport.testNativeCrash();
            } else if (type == 2) {
                CrashReport.testANRCrash();
            } else {
                CrashReport.testJavaCrash();
            }
        }
    }

    public void fini() {
        if (crashInitializer != null) {
            CrashReport.closeBugly();
        }
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialization makes that happen once even across threads.
     */
    public static final class InstanceHolder {
        public static final IReportFactory INSTANCE = new IReportFactory();
    }

    public static IReportFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void init(Context context, Bundle metaData) {
        if (crashInitializer == null) {
            crashInitializer = new CrashInitializer();
        }

        // Runs before the analytics block and outside its try, so crash reporting is set up even
        // when the analytics setup fails.
        crashInitializer.initCrashReport(context, metaData);

        try {
            preInitUmeng(context, metaData);

            // preInitUmeng swallows its own errors, so the config can still be null here; one more
            // attempt is made below, and if both fail the analytics setup is skipped.
            UMengAnalysis.UmInitConfig umInitConfig = UMengAnalysis.getInstance().getUmInitConfig();

            if (umInitConfig == null) {
                preInitUmeng(context, metaData);
                umInitConfig = UMengAnalysis.getInstance().getUmInitConfig();
            }

            if (umInitConfig != null) {
                // Each override is applied only when its key exists, so otherwise the values set
                // by preInitUmeng stay; the two boolean reads fall back to false.
                if (metaData.containsKey(BUNDLE_KEY_UM_DEVICE_TYPE)) {
                    umInitConfig.setDeviceType(metaData.getInt(BUNDLE_KEY_UM_DEVICE_TYPE));
                }
                if (metaData.containsKey(BUNDLE_KEY_UM_PUSH_SECRET)) {
                    umInitConfig.setPushSecret(metaData.getString(BUNDLE_KEY_UM_PUSH_SECRET));
                }
                if (metaData.containsKey(BUNDLE_KEY_UM_AUTO_COLLECT_PAGE)) {
                    umInitConfig.setAutoCollectPage(metaData.getBoolean(BUNDLE_KEY_UM_AUTO_COLLECT_PAGE, false));
                }
                if (metaData.containsKey(BUNDLE_KEY_UM_ENABLE_SUB_PROCESS_EVENT)) {
                    umInitConfig.setEnableSubProcessEvent(metaData.getBoolean(BUNDLE_KEY_UM_ENABLE_SUB_PROCESS_EVENT, false));
                }

                UMengAnalysis.getInstance().init(context, umInitConfig);
                AnalysisDataUnionApi.getInstance().init(UMengAnalysis.getInstance());
            }

        } catch (Throwable throwable) {
            // Any failure in the analytics setup, including a null metaData, is printed and
            // swallowed, so init still returns normally.
            throwable.printStackTrace();
        }

    }


    public void preInit(Context context, Bundle metaData) {
        preInitUmeng(context, metaData);
    }

    public final void preInitUmeng(Context context, Bundle metaData) {

        try {
            // Missing keys give null strings and a false debug flag, which turns UMeng logging
            // off.
            String umAppKey = metaData.getString(BUNDLE_KEY_UM_APP_KEY);
            String channelId = metaData.getString(BUNDLE_KEY_APP_CHANNEL);
            boolean debug = metaData.getBoolean(BUNDLE_KEY_DEBUG);
            UMengAnalysis.UmInitConfig umInitConfig = new UMengAnalysis.UmInitConfig(umAppKey, channelId);
            umInitConfig.setEnableLog(debug);
            UMengAnalysis.getInstance().preInit(context, umInitConfig);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static final String BUNDLE_KEY_BUGLY_APID = "bugly_aid";

    public static final String BUNDLE_KEY_APP_VERSION = "app_version";

    public static final String BUNDLE_KEY_APP_CHANNEL = "app_channel";

    public static final String BUNDLE_KEY_DEBUG = "debug";

    /**
     * Read by preInitUmeng; the four keys after it are the optional overrides applied in init.
     */
    public static final String BUNDLE_KEY_UM_APP_KEY = "um_app_key";

    public static final String BUNDLE_KEY_UM_DEVICE_TYPE = "um_device_type";

    public static final String BUNDLE_KEY_UM_PUSH_SECRET = "um_push_secret";

    public static final String BUNDLE_KEY_UM_AUTO_COLLECT_PAGE = "um_auto_collect_page";

    public static final String BUNDLE_KEY_UM_ENABLE_SUB_PROCESS_EVENT = "um_enable_sub_process_event";
}
