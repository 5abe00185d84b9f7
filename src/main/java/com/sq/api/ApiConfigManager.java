/*
 * Keeps named ApiConfig entries in a process-wide singleton and picks the current one, either by
 * an explicit name or, failing that, the most recently inserted entry. init initializes AppContext
 * and then the logging flag, which flows through LogConfig to LogUtil. LogConfig is a second
 * lazily created singleton that also holds request and response log levels.
 */
package com.sq.api;

import android.content.Context;
import android.text.TextUtils;

import com.sq.api.core.util.LogUtil;
import com.cylara.utils.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ApiConfigManager {

    public static final String API_CONFIG_NAME_CLIENTAPI = "clientapi";
    public static final String API_CONFIG_NAME_CONSUMERAPI = "consumerapi";
    public static final String API_CONFIG_NAME_CONSUMERAPI_BAIPAI = "consumerapi_baipai";
    public static final String API_CONFIG_NAME_OPENAPI = "openapi";
    public static final String API_CONFIG_NAME_SPEEDSHIELDAPI = "speedshieldapi";

    /**
     * Insertion order is what getCurrentConfig falls back on; putting an existing key again
     * replaces its value but keeps its original position.
     */
    private LinkedHashMap<String, ApiConfig> mConfigMap = new LinkedHashMap<>();

    private String name;

    public static ApiConfigManager getInstance() {
        return Single.INSTANCE;
    }

    /**
     * Sets up AppContext and the log flag. Returns the same singleton as getInstance().
     */
    public static ApiConfigManager init(Context context, boolean enableLog) {
        AppContext.initialize(context);
        Single.INSTANCE.setEnableLog(enableLog);

        return Single.INSTANCE;
    }

    public List<ApiConfig> getAllConfigs() {
        return new ArrayList<>(mConfigMap.values());
    }

    public ApiConfig getConfig(String name) {
        if (name == null) return null;

        return mConfigMap.get(name);
    }

    public ApiConfig getCurrentConfig() {

        // Example: after setConfig for "a", then "b", then "a" again, with no name set, the result
        // is b's config, since the order stays a, b. With the name set to "c" and no such entry,
        // the result is null.
        if (TextUtils.isEmpty(name)) {
            if (!mConfigMap.isEmpty()) {
                ArrayList<ApiConfig> list = new ArrayList<>(mConfigMap.values());
                return list.get(list.size() - 1);
            }

            return null;
        } else {
            return mConfigMap.get(name);
        }
    }

    public ApiConfigManager setConfig(ApiConfig config) {
        // Keys by config.getId(), so a second config with the same id replaces the first; a null
        // config throws NullPointerException here.
        return setConfig(config.getId(), config);
    }

    public ApiConfigManager setConfig(String name, ApiConfig config) {
        mConfigMap.put(name, config);
        return this;
    }

    public ApiConfigManager setCurrentConfigName(String name) {
        this.name = name;
        return this;
    }

    public ApiConfigManager setEnableLog(boolean enableLog) {
        LogConfig.getInstance().setEnableLog(enableLog);

        return this;
    }

    /**
     * 单例的静态内部类
     */
    public final static class Single {

        /**
         * Created when Single is first loaded, on the first getInstance or init call; the JVM runs
         * class initialization once, so every caller gets this one instance.
         */
        private static final ApiConfigManager INSTANCE = new ApiConfigManager();

        private Single() {
        }
    }

    public static class LogConfig {
        private static volatile LogConfig sInstance;

        public static LogConfig getInstance() {
            // Double-checked locking: the volatile field lets the unlocked read see a fully built
            // instance, and the second check inside the lock stops two threads from each creating
            // one.
            if (sInstance != null) {
                return sInstance;
            }

            synchronized (LogConfig.class) {
                if (sInstance == null) {
                    sInstance = new LogConfig();
                }
            }

            return sInstance;
        }

        public static final int LEVEL_NONE = 0;

        public static final int LEVEL_HEADER = 1;

        public static final int LEVEL_BODY = 2;

        /**
         * Both levels default to 0 (LEVEL_NONE); the setters accept any int without checking it
         * against the three constants.
         */
        private int requestLogLevel;

        private int responseLogLevel;

        private boolean enableLog;

        public int getRequestLogLevel() {
            return requestLogLevel;
        }

        public int getResponseLogLevel() {
            return responseLogLevel;
        }

        public boolean isEnableLog() {
            return enableLog;
        }

        public void setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            LogUtil.setEnableLog(enableLog);
        }

        public void setRequestLogLevel(int requestLogLevel) {
            this.requestLogLevel = requestLogLevel;
        }

        public void setResponseLogLevel(int responseLogLevel) {
            this.responseLogLevel = responseLogLevel;
        }
    }
}
