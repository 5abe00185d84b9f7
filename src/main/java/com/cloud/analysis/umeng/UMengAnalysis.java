package com.cloud.analysis.umeng;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cloud.analysis.IAnalysisApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import com.sq.cloudui.base.bean.UserBean;

/**
 * IAnalysisApi backed by the Umeng SDK. Event and kill calls use the Context stored by preInit.
 * init never stores one, so preInit must run first or those calls receive null.
 */
public class UMengAnalysis implements IAnalysisApi {
    private UmInitConfig mUmInitConfig;
    /**
     * Assigned only in preInit, even when the app key is empty. It stays null until preInit runs.
     */
    private Context mAppContext;
    private static UMengAnalysis sInstance;


    public static synchronized UMengAnalysis getInstance() {
        if (sInstance == null) {
            sInstance = new UMengAnalysis();
        }
        return sInstance;
    }


    @Override
    public void trackEvent(String eventID) {
        MobclickEvnetProxy.onEvent(mAppContext, eventID);
    }

    @Override
    public void trackEvent(String eventID, String label) {
        MobclickEvnetProxy.onEvent(mAppContext, eventID, label);
    }

    @Override
    public void trackEvent(String eventId, Map<String, Object> map) {
        MobclickEvnetProxy.onEventObject(mAppContext, eventId, map);
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickEvnetProxy.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickEvnetProxy.onPageEnd(pageName);
    }

    /**
     * Returns here for a null or empty name; switching on a null String would throw
     * NullPointerException.
     */
    @Override
    public void onPageLifeMethod(String methodName, String pageName) {
        if (TextUtils.isEmpty(methodName)) {
            return;
        }
        switch (methodName) {
            case METHOD_PAGE_START:
                onPageStart(pageName);
                break;
            case METHOD_PAGE_END:
                onPageEnd(pageName);
                break;
            // Any name other than the two interface constants is ignored.
            default:
        }
    }

    @Override
    public void onUserLoginIn(UserBean userInfo) {

    }

    @Override
    public void onUserLogout() {
        MobclickEvnetProxy.onProfileSignOff();
    }

    @Override
    public void onKillProcess() {
        try {
            MobclickAgent.onKillProcess(mAppContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 是否启用采集 ICCID
     *
     * @param enabled the enabled
     */
    public void enableIccidCollection(boolean enabled) {
        try {
            UMConfigure.enableIccidCollection(enabled);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 是否启用采集 IMEI
     */
    public void enableImeiCollection(boolean enabled) {
        try {
            UMConfigure.enableImeiCollection(enabled);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否启用采集 IMSI
     */
    public void enableImsiCollection(boolean enabled) {
        try {
            UMConfigure.enableImsiCollection(enabled);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否启用采集 WIFI Mac 地址
     */
    public void enableWiFiMacCollection(boolean enabled) {
        try {
            UMConfigure.enableWiFiMacCollection(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 是否启用子进程统计
     */
    public void enableSubProcessEvent(boolean enabled) {
        try {
            UMConfigure.setProcessEvent(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Pre init.
     *
     * @param context        the context
     * @param umInitConfig the um init config
     */
    public void preInit(Context context, UmInitConfig umInitConfig) {
        // Both fields are stored before the key check, so getUmInitConfig returns this config even
        // if the SDK is never pre-initialised. A null config throws on the field read below and is
        // swallowed by the catch, with both fields already assigned.
        try {
            mUmInitConfig = umInitConfig;
            mAppContext = context;
            // With a null or empty appKey, the log switch and the SDK preInit are both skipped.
            if (TextUtils.isEmpty(umInitConfig.appKey)) {
                return;
            }
            UMConfigure.setLogEnabled(umInitConfig.enableLog);
            UMConfigure.preInit(context, umInitConfig.appKey, umInitConfig.channelId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Init.
     *
     * @param context        the context
     * @param umInitConfig the um init config
     */
    public void init(Context context, UmInitConfig umInitConfig) {

        // Overwrites any config stored by preInit, even when it then returns early for an empty
        // appKey.
        try {
            mUmInitConfig = umInitConfig;
            if (TextUtils.isEmpty(umInitConfig.appKey)) {
                return;
            }
            // All three steps share one try. If this call throws, the page mode and sub-process
            // settings below are skipped as well.
            UMConfigure.init(context, umInitConfig.appKey, umInitConfig.channelId, umInitConfig.deviceType, umInitConfig.pushSecret);
            MobclickEvnetProxy.setPageCollectionMode(umInitConfig.autoCollectPage ?
                    MobclickAgent.PageMode.AUTO : MobclickAgent.PageMode.MANUAL);
            enableSubProcessEvent(umInitConfig.enableSubProcessEvent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * On activity resume.
     *
     * @param activity the activity
     */
    public void onActivityResume(Activity activity) {
        MobclickEvnetProxy.onResume(activity);
    }

    /**
     * On activity pause.
     *
     * @param activity the activity
     */
    public void onActivityPause(Activity activity) {
        MobclickEvnetProxy.onPause(activity);
    }

    /**
     * Gets um init config.
     *
     * @return the um init config
     */
    public UmInitConfig getUmInitConfig() {
        return mUmInitConfig;
    }

    /**
     * Is init boolean.
     *
     * @return the boolean
     */
    public boolean isInit() {
        // Reads the SDK's own flag. An early return in init above changes nothing here.
        return UMConfigure.isInit;
    }

    /**
     * The type Um init config.
     */
    public static class UmInitConfig {
        private final String appKey;
        private final String channelId;
        /**
         * Defaults to phone unless setDeviceType changes it. pushSecret stays null unless set. The
         * booleans default to false, which means manual page mode, no log and no sub-process
         * events.
         */
        private int deviceType = UMConfigure.DEVICE_TYPE_PHONE;
        private String pushSecret;
        private boolean enableLog;
        private boolean autoCollectPage;
        private boolean enableSubProcessEvent;

        /**
         * Instantiates a new Um init config.
         *
         * @param appkey    the appkey
         * @param channelId the channel id
         */
        public UmInitConfig(String appkey, String channelId) {
            // appKey and channelId are fixed at construction. The setters below return this so
            // calls can be chained.
            appKey = appkey;
            this.channelId = channelId;
        }


        /**
         * Sets push secret.
         * <p>
         * Optional the push secret
         *
         * @param pushSecret the push secret
         */
        public UmInitConfig setPushSecret(String pushSecret) {
            this.pushSecret = pushSecret;
            return this;
        }

        /**
         * Define the app device type. default UMConfigure.DEVICE_TYPE_PHONE
         *
         * @param deviceType UMConfigure.DEVICE_TYPE_PHONE、UMConfigure.DEVICE_TYPE_BOX
         *                   {@link UMConfigure}
         */
        public UmInitConfig setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /**
         * Sets auto collect page: {@link MobclickAgent.PageMode#AUTO} if true,
         * else {@link MobclickAgent.PageMode#MANUAL}.
         *
         * @param autoCollectPage the auto collect page
         */
        public UmInitConfig setAutoCollectPage(boolean autoCollectPage) {
            this.autoCollectPage = autoCollectPage;
            return this;
        }

        /**
         * Sets enable sub process event.
         *
         * @param enableSubProcessEvent if enable collect SubProcess event
         */
        public UmInitConfig setEnableSubProcessEvent(boolean enableSubProcessEvent) {
            this.enableSubProcessEvent = enableSubProcessEvent;
            return this;
        }

        /**
         * Sets enable log.
         *
         * @param enableLog the enable log
         */
        public UmInitConfig setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

    }
}
