/*
 * Environment settings stored under KEY_DEV_ENV_CONFIG. Key names the fields used inside the
 * stored JSON. getLazyInstance creates and caches one loaded instance on its first call. load
 * builds a fresh instance from storage on every call, separate from the cached one. isAvailable
 * reports true only when the data is non-empty and envEnable is true.
 */
package com.sq.cloudui.common.util;

/** 环境配置 */
public class LocalEnvConfig extends LocalConfig {
    private static final String TABLE_KEY = "KEY_DEV_ENV_CONFIG";
    /**
     * Set by the first getLazyInstance call and never reset afterwards; reload refreshes it in
     * place.
     */
    private static LocalEnvConfig sLazyInstance;

    private LocalEnvConfig() {
        super(TABLE_KEY);
    }
    /** 常用key */
    public interface Key {
        String envEnable = "envEnable";
        /** 环境名称 */
        String envName = "envName";
        /** 域名 */
        String domainName = "domainName";
        /** 目标项目中的用户id */
        String memId = "memId";
        /** 项目id */
        String proId = "proId";
        String applicenseId = "applicenseId";
        String serverToken = "serverToken";
        /** 项目域名（或自定义的根域名） */
        String topDomainName = "topDomainName";
        String regionCode = "regionCode";
        /**
         * The stored key name lacks the "is" prefix that the constant's name carries.
         */
        String isQueryUserIdByTopDomainName = "queryUserIdByTopDomainName";
    }

    /**
     * Synchronized so that concurrent first calls create and cache only one instance.
     */
    public static synchronized LocalEnvConfig getLazyInstance() {
        if (sLazyInstance == null) {
            sLazyInstance = load();
        }
        return sLazyInstance;
    }

    /**
     * Each call returns a new instance. Saves made through it are not seen by the cached instance
     * until that instance is reloaded.
     */
    public static LocalEnvConfig load() {
        return new LocalEnvConfig().loadFromLocal();
    }

    @Override
    public LocalEnvConfig reload() {
        // The cast holds because the parent method returns this, and this object is a
        // LocalEnvConfig.
        return (LocalEnvConfig) super.reload();
    }

    @Override
    protected LocalEnvConfig loadFromLocal() {
        return (LocalEnvConfig) super.loadFromLocal();
    }

    /** 环境能否使用 */
    public boolean isAvailable() {
        // A missing envEnable key counts as false.
        return !isEmpty() && optBoolean(Key.envEnable, false);
    }
}
