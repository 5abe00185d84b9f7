/*
 * Holds one process-wide set of tunable SDK settings: retry counts, intervals, timeouts, upload
 * limits, and domain-fallback options, together with their default values. Every caller of
 * getConfigItem gets the same mutable object, so a change to a field is visible to all later
 * readers.
 */
package com.zallevan.client.config;

import java.util.Map;

public final class SdkInitConfig {
    /**
     * Created when the class loads and never replaced, so getConfigItem never returns null.
     */
    private static ConfigItem sConfigItem = new ConfigItem();

    public static ConfigItem getConfigItem() {
        return sConfigItem;
    }

    /**
     * The fields are public and unsynchronized. A value changed on one thread carries no
     * visibility guarantee for readers on other threads.
     */
    public static class ConfigItem {
        public String channel; //指定域名通道
        public String t18nLanguagePkgVersionCode;

        /**
         * Stays null unless it is assigned, since no default map is created here.
         */
        public Map<String, Integer> errCodeForceClearCache; //强制重新获取新域名，不重试当前域名的 code
        /**
         * 重试当前域名次数
         */
        public int errMaxTimesClearCache = 3;
        public boolean isForceClearCache = false; //是否强制清空缓存

        public int httpTimeout = 5000;
        public int httpReadTimeout = 5000;
        public int httpStartLoopInterval = 500;
        public int httpApiLoopInterval = 1000;
        public int httpApiFailRetryInterval = 500;
        public int httpApiFailRetryMaxCount = 2;
        public int httpApiLoopRetryMaxCount = 5;
        public int httpApiReqCloudGameLoopRetryMaxCount = 10;
        public int httpApiHotFixFailRetryMaxCount = 2;
        public int httpApiHotFixFailRetryInterval = 1000;

        public int wssUploadFileRetryCount = 2;
        public int wssUploadFileRetryInterval = 1500;

        public int retryConnectionMaxCount = 1;

        public int uploadRetryCount = 3;
        public long uploadRetryDelayed = 3000L;
        public long uploadFileTimeoutPeriod = 120000L;
        public float uploadApkSizeRatio = 3f;
        public float uploadFileSizeRatio = 1f;
        /**
         * 500 × 1024 × 1024 = 524,288,000 bytes, which is 500 MiB.
         */
        public long uploadMinimumAvailableStorage = 500L * 1024L * 1024L; //最小空余空间判断（单位：字节）

        public int httpApiGetNewWorkerDomainFailRetryInterval = 500;
        public int httpApiGetNewWorkerDomainFailRetryMaxCount = 1;
        public String bakTopDomainNameEncrypted; //备用域名（加密）
        public int cbTopDomainNameUnavailableLimitCount = 2; //备用域名不可用次数限制

        public int msgKeepDevicesAliveInterval = 5000;
        public int msgTryKeepErrorDevicesAliveInterval = 8000;
        public int mtuUdp = -1;
        public String elkWhiteListKeys;
        /**
         * Defaults to false, like any uninitialized Java boolean field.
         */
        public boolean isEnableCallInstallBlackList;
    }
}
