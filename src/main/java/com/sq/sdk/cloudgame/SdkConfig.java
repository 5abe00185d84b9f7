/*
 * Holds the options CloudSdk.init reads: the server environment, codec and logging switches,
 * business identity and the listener for the init result. Only the environment is required, and it
 * is given to the Builder's constructor. Every other option has a Builder setter, and unset
 * options keep Java defaults, except renderView.
 */
package com.sq.sdk.cloudgame;

/**
 * Settings of CloudSdk.init, built with {@link Builder}.
 */
public class SdkConfig {

    /**
     * The same environments as HttpConfig.CloudEnv of the client SDK, under the same names and
     * values; CloudSdk hands them on by name.
     */
    public enum CloudEnv {
        NEWTEST("local"),
        YYX("pro"),
        SQC("pro_cluster");

        private final String value;

        CloudEnv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The view the player draws into.
     */
    public enum RenderView {
        GLSURFACEVIEW
    }

    /**
     * Set only by the Builder constructor and never changed afterwards; a null env is stored as
     * given.
     */
    private CloudEnv env;
    private boolean supportH265;
    private boolean enableLog;
    private String businessChannelCode;
    private boolean permissionCheck;
    private BusinessInfo businessInfo;
    private ISdkInitListener sdkInitListener;
    private boolean supportLiveIm;
    private String shortcutTargetClassName;
    /**
     * GLSURFACEVIEW is the only constant, so this default stays in place unless a caller passes
     * null to setRenderView.
     */
    private RenderView renderView = RenderView.GLSURFACEVIEW;
    /** 多开复用云手机会话，退出时保留会话时长 */
    private boolean multiplexing;

    public CloudEnv getEnv() {
        return env;
    }

    public boolean isSupportH265() {
        return supportH265;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public String getBusinessChannelCode() {
        return businessChannelCode;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public ISdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public boolean isMultiplexing() {
        return multiplexing;
    }

    public static class Builder {
        /**
         * One config per Builder: every setter writes straight into this instance and create
         * returns it rather than a copy, so setters called after create still change the config
         * already handed out.
         */
        private final SdkConfig config = new SdkConfig();

        /**
         * Unset booleans stay false and unset references stay null; only the environment has to be
         * supplied up front.
         */
        public Builder(CloudEnv env) {
            config.env = env;
        }

        public Builder setSupportH265(boolean supportH265) {
            config.supportH265 = supportH265;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            config.enableLog = enableLog;
            return this;
        }

        public Builder setBusinessChannelCode(String businessChannelCode) {
            config.businessChannelCode = businessChannelCode;
            return this;
        }

        public Builder setPermissionCheck(boolean permissionCheck) {
            config.permissionCheck = permissionCheck;
            return this;
        }

        public Builder setBusinessInfo(BusinessInfo businessInfo) {
            config.businessInfo = businessInfo;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener sdkInitListener) {
            config.sdkInitListener = sdkInitListener;
            return this;
        }

        public Builder setSupportLiveIm(boolean supportLiveIm) {
            config.supportLiveIm = supportLiveIm;
            return this;
        }

        public Builder setShortcutTargetClassName(String shortcutTargetClassName) {
            config.shortcutTargetClassName = shortcutTargetClassName;
            return this;
        }

        public Builder setRenderView(RenderView renderView) {
            config.renderView = renderView;
            return this;
        }

        public Builder setMultiplexing(boolean multiplexing) {
            config.multiplexing = multiplexing;
            return this;
        }

        public SdkConfig create() {
            return config;
        }
    }
}
