/*
 * Immutable settings for CloudUISdk.init, built through the nested Builder. create copies every
 * builder field into a new instance, so later builder changes do not reach configs already
 * created. Unset fields default to logging off, demo off, and a null env, float UI config and main
 * activity name.
 */
package com.sq.cloudui;

import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.sdk.cloudgame.FloatUIConfig;
import com.sq.sdk.cloudgame.SdkConfig;

public final class CloudUISdkConfig {
    private boolean enableLog;
    private SdkConfig.CloudEnv env;
    private FloatUIConfig floatUIConfig;
    private boolean isForDemoBuild;
    private String mainActivityClassName;

    private CloudUISdkConfig() {
    }

    public SdkConfig.CloudEnv getEnv() {
        return env;
    }

    public FloatUIConfig getFloatUIConfig() {
        return floatUIConfig;
    }

    public String getMainActivityClassName() {
        return mainActivityClassName;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isForDemoBuild() {
        return isForDemoBuild;
    }

    /**
     * Each setter returns the builder for chaining, and create is called last.
     */
    public final static class Builder {
        private SdkConfig.CloudEnv cloudEnv;
        private FloatUIConfig floatUIConfig;
        private boolean isEnableLog;
        private boolean isForDemoBuild;
        private String mainActivityClassName;

        /**
         * Several create calls on one builder give separate configs with the same values.
         */
        public CloudUISdkConfig create() {
            CloudUISdkConfig cloudUISdkConfig = new CloudUISdkConfig();
            cloudUISdkConfig.enableLog = this.isEnableLog;
            cloudUISdkConfig.floatUIConfig = this.floatUIConfig;
            cloudUISdkConfig.env = this.cloudEnv;
            cloudUISdkConfig.isForDemoBuild = this.isForDemoBuild;
            cloudUISdkConfig.mainActivityClassName = this.mainActivityClassName;
            return cloudUISdkConfig;
        }

        public Builder customizeFloatUIConfig(FloatUIConfig floatUiConfig) {
            this.floatUIConfig = floatUiConfig;
            return this;
        }

        public Builder enableLog(boolean enable) {
            this.isEnableLog = enable;
            return this;
        }

        public Builder setDemoBuild(boolean demoBuild) {
            isForDemoBuild = demoBuild;
            return this;
        }

        public Builder setEnv(String env) {
            // The string is resolved through CloudSdkEngine when the setter is called, not when
            // create runs.
            this.cloudEnv = CloudSdkEngine.getInstance().getEnv(env);
            return this;
        }

        public Builder setMainActivityClassName(String mainActivityClassName) {
            this.mainActivityClassName = mainActivityClassName;
            Log.d("TAG", " setMainActivityClassName " + mainActivityClassName);
            return this;
        }
    }
}
