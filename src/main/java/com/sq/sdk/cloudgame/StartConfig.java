/*
 * Carries what one cloud phone session is started with: the licence pair, the target app, the
 * phone's identity, behaviour flags, the caller's UI and listeners. A Builder fills a single
 * instance. toBundle turns the fields the client SDK takes into a launch Bundle, and getters serve
 * the UI fields to CloudPlayerActivity. The licence pair and the TelriBex switch can still change
 * after building, and each toBundle call reads the current values, so a later refresh launches
 * with them.
 */
package com.sq.sdk.cloudgame;

import android.os.Bundle;
import android.text.TextUtils;

import com.sq.sdk.cloudgame.widget.ILifecycleListener;

import java.util.List;

/**
 * What CloudSdk.start needs to open one cloud phone: the licence pair, the phone, and the in-session
 * UI. Built with {@link Builder}.
 */
public class StartConfig {
    /**
     * The licence pair, replaced together by updateTokenAndSecret and written to the bundle under
     * their own field names.
     */
    private String accessToken;
    private String secretKey;
    private String pkgName;
    /**
     * One of three fields whose bundle key differs from its name: queue goes in as useQueue,
     * sharedToken as sharedStreamToken, and domainName as httpDomainName.
     */
    private boolean queue;
    private int orientation;
    private String userId;
    private String userPhoneId;
    private int bindStatus;
    private String deviceId;
    private String instanceId;
    private long regionId;
    private List<String> deviceNameList;
    private int deviceTotal;
    private int position;
    /**
     * CloudPlayerActivity copies this into sessionTime when it is created; it is not part of the
     * launch bundle.
     */
    private int keepingTime;
    private FloatUIConfig floatUIConfig;
    private boolean switchTelriBex;
    /**
     * When this is null, or holds a null view, the player activity builds its own blur loading
     * view.
     */
    private LoadingUIConfig loadingUIConfig;
    private int screenshotInterval;
    private boolean uploadAppLocalTest;
    private boolean spiltMultiTaskWindow;
    private boolean floatButtonRTTMs;
    private int[] screenShotWH;
    /**
     * Read through isOpenSysBarByStretchScreen; it decides both whether the navigation keys show
     * and whether the player fragment stretches.
     */
    private boolean openSysBarDefault;
    private boolean disableTphdAuthCtrl;
    private int idleTime;
    private String sharedToken;
    private int protocol;
    private String domainName;
    /**
     * Gets menu clicks before the SDK and the onChangePhone request from LaunchHelper; null means
     * the SDK handles all of these itself.
     */
    private ICloudSdkListener listener;
    /**
     * Optional; it hears the player activity's create, resume, pause and destroy.
     */
    private ILifecycleListener lifecycleListener;
    /**
     * Only changes the app id that getAppId reports; the bundle always carries pkgName.
     */
    private String secPkgName;
    private Bundle expendParams;

    public String getUserPhoneId() {
        return userPhoneId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The app to open in the phone: the second package when one is given, else the start package.
     */
    public String getAppId() {
        // For example, pkgName "a" with secPkgName null or "" gives "a", and with secPkgName "b"
        // gives "b".
        return TextUtils.isEmpty(secPkgName) ? pkgName : secPkgName;
    }

    public int getKeepingTime() {
        return keepingTime;
    }

    public FloatUIConfig getFloatUIConfig() {
        return floatUIConfig;
    }

    public LoadingUIConfig getLoadingUIConfig() {
        return loadingUIConfig;
    }

    public ICloudSdkListener getListener() {
        return listener;
    }

    public ILifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * Unlike most fields, this switch can be changed after building; it is not put into the launch
     * bundle.
     */
    public boolean isSwitchTelriBex() {
        return switchTelriBex;
    }

    public void setSwitchTelriBex(boolean switchTelriBex) {
        this.switchTelriBex = switchTelriBex;
    }

    /**
     * The system bars are opened for the user by stretching the picture over them.
     */
    public boolean isOpenSysBarByStretchScreen() {
        return openSysBarDefault;
    }

    /**
     * Both values change in place; bundles already built keep the old pair, and later toBundle
     * calls send the new one.
     */
    public void updateTokenAndSecret(String token, String secret) {
        this.accessToken = token;
        this.secretKey = secret;
    }

    /**
     * The launch bundle of CloudAppClient.start, under the client SDK's keys; the expend params go
     * in last, so they may add room and share keys.
     */
    public Bundle toBundle() {
        // A fresh Bundle on each call, so callers such as the screenshot item can add keys without
        // touching the config.
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", accessToken);
        bundle.putString("secretKey", secretKey);
        bundle.putString("pkgName", pkgName);
        bundle.putBoolean("useQueue", queue);
        bundle.putInt("orientation", orientation);
        bundle.putString("userId", userId);
        bundle.putString("userPhoneId", userPhoneId);
        bundle.putInt("bindStatus", bindStatus);
        bundle.putString("deviceId", deviceId);
        bundle.putString("instanceId", instanceId);
        bundle.putInt("screenshotInterval", screenshotInterval);
        bundle.putInt("idleTime", idleTime);
        bundle.putString("sharedStreamToken", sharedToken);
        bundle.putString("httpDomainName", domainName);
        // putAll runs last, so an expend key equal to a built-in one, for example "userId",
        // replaces the built-in value.
        if (expendParams != null) {
            bundle.putAll(expendParams);
        }
        return bundle;
    }

    public static class Builder {
        /**
         * create returns this same instance, so setters used after create still change the config
         * already handed out.
         */
        private final StartConfig config = new StartConfig();

        /**
         * The three required values; every other field keeps Java's default (false, 0 or null)
         * unless a setter supplies it.
         */
        public Builder(String accessToken, String secretKey, String pkgName) {
            config.accessToken = accessToken;
            config.secretKey = secretKey;
            config.pkgName = pkgName;
        }

        public Builder setQueue(boolean queue) {
            config.queue = queue;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserPhoneId(String userPhoneId) {
            config.userPhoneId = userPhoneId;
            return this;
        }

        public Builder setBindStatus(int bindStatus) {
            config.bindStatus = bindStatus;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setInstanceId(String instanceId) {
            config.instanceId = instanceId;
            return this;
        }

        public Builder setRegionId(long regionId) {
            config.regionId = regionId;
            return this;
        }

        public Builder setDeviceNameList(List<String> deviceNameList) {
            config.deviceNameList = deviceNameList;
            return this;
        }

        public Builder setDeviceTotal(int deviceTotal) {
            config.deviceTotal = deviceTotal;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public Builder setKeepingTime(int keepingTime) {
            config.keepingTime = keepingTime;
            return this;
        }

        public Builder customizeFloatUiConfig(FloatUIConfig floatUIConfig) {
            config.floatUIConfig = floatUIConfig;
            return this;
        }

        public Builder switchTelriBex(boolean switchTelriBex) {
            config.switchTelriBex = switchTelriBex;
            return this;
        }

        public Builder setLoadingUIConfig(LoadingUIConfig loadingUIConfig) {
            config.loadingUIConfig = loadingUIConfig;
            return this;
        }

        public Builder setScreenshotInterval(int screenshotInterval) {
            config.screenshotInterval = screenshotInterval;
            return this;
        }

        public Builder enableUploadAppLocalTest(boolean enable) {
            config.uploadAppLocalTest = enable;
            return this;
        }

        public Builder enableSpiltMultiTaskWindow(boolean enable) {
            config.spiltMultiTaskWindow = enable;
            return this;
        }

        public Builder enableFloatButtonRTTMs(boolean enable) {
            config.floatButtonRTTMs = enable;
            return this;
        }

        public Builder setScreenShotWH(int[] screenShotWH) {
            config.screenShotWH = screenShotWH;
            return this;
        }

        public Builder enableOpenSysBarDefault(boolean enable) {
            config.openSysBarDefault = enable;
            return this;
        }

        public Builder disableTphdAuthCtrlInSdk(boolean disable) {
            config.disableTphdAuthCtrl = disable;
            return this;
        }

        public Builder setIdleTime(int idleTime) {
            config.idleTime = idleTime;
            return this;
        }

        public Builder setSharedToken(String sharedToken) {
            config.sharedToken = sharedToken;
            return this;
        }

        public Builder setProtocol(int protocol) {
            config.protocol = protocol;
            return this;
        }

        public Builder setDomainName(String domainName) {
            config.domainName = domainName;
            return this;
        }

        public Builder setListener(ICloudSdkListener listener) {
            config.listener = listener;
            return this;
        }

        public Builder setLifecycleListener(ILifecycleListener lifecycleListener) {
            config.lifecycleListener = lifecycleListener;
            return this;
        }

        public Builder setSecPkgName(String secPkgName) {
            config.secPkgName = secPkgName;
            return this;
        }

        public Builder setExpendParams(Bundle expendParams) {
            config.expendParams = expendParams;
            return this;
        }

        public StartConfig create() {
            return config;
        }
    }
}
