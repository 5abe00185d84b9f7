/*
 * Keeps one process-wide registry of ApiConfig objects keyed by API name, plus the log settings
 * HttpApiRequest reads. init() should run first with an Android Context, so AppContext is set up
 * and the debug flag reaches LogUtil. getInstance() then returns the same lazily created instance.
 */
package com.misafen.api;

import android.content.Context;

import com.cylara.utils.AppContext;
import com.sq.api.core.util.LogUtil;

import java.util.LinkedHashMap;

public class ApiConfigManager {

    /**
     * Unsynchronized; putting a name twice replaces the earlier config.
     */
    private LinkedHashMap configs = new LinkedHashMap();

    public static ApiConfigManager init(Context context, boolean debug) {
        AppContext.initialize(context);
        InstanceHolder.INSTANCE.setDebug(debug);
        return InstanceHolder.INSTANCE;
    }

    public static class LogSettings {
        /**
         * Volatile so the unlocked null check in getInstance never sees a half-built object.
         */
        private static volatile LogSettings instance;
        /**
         * HttpApiRequest logs nothing at 0 or below, headers from 1 and the body from 2; both
         * levels start at 0.
         */
        private int requestLogLevel;
        private int resultLogLevel;
        private boolean debugEnabled;

        public static LogSettings getInstance() {
            if (instance != null) {
                return instance;
            }

            synchronized (LogSettings.class) {
                if (instance == null) {
                    instance = new LogSettings();
                }
                return instance;
            }
        }

        public int getRequestLogLevel() {
            return requestLogLevel;
        }

        public int getResultLogLevel() {
            return resultLogLevel;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            LogUtil.setEnableLog(debugEnabled);
        }

        public void setRequestLogLevel(int requestLogLevel) {
            this.requestLogLevel = requestLogLevel;
        }

        public void setResultLogLevel(int resultLogLevel) {
            this.resultLogLevel = resultLogLevel;
        }
    }

    public static ApiConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null or unregistered name yields null.
     */
    public ApiConfig getConfig(String apiName){
        if (apiName == null) {
            return null;
        }
        return (ApiConfig) configs.get(apiName);
    }

    public ApiConfigManager addConfig(ApiConfig config) {
        return putConfig(config.getApiName(), config);
    }

    /**
     * The key need not match the config's own name, so getConfig finds it only under the key given
     * here.
     */
    public ApiConfigManager putConfig(String apiName, ApiConfig config) {
        configs.put(apiName, config);
        return this;
    }

    public ApiConfigManager setDebug(boolean debug) {
        LogSettings.getInstance().setDebugEnabled(debug);
        return this;
    }

    /**
     * The holder delays creating the singleton until first access, and class initialization runs
     * once even with concurrent callers.
     */
    private static abstract class InstanceHolder {
        private static final ApiConfigManager INSTANCE = new ApiConfigManager();
    }
}
