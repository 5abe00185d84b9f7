/*
 * Holds one set of API connection settings as a mutable bean with getters and setters: base URL,
 * signing strategy, HTTP client, global headers and a group of app, user and merchant credential
 * strings. ApiConfig.Builder gathers the same values through chained setters. Its build() passes
 * id, baseUrl and signStrategy to the constructor and copies every other value through the
 * setters. Nothing is validated, so any field may be null after building.
 * ApiConfigManager.setConfig(ApiConfig) stores a config under its id.
 */
package com.sq.api;

import com.sq.api.core.IHttpClient;
import com.sq.api.sign.ISignStrategy;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {

    private String accessToken;

    private String apiSecureKeyChain;

    private String apiVersion;

    private String appKey;

    private String appLicenseId;

    private String baseUrl;

    private String envName;

    /**
     * Starts as an empty HashMap for configs made directly with the constructor. build() replaces
     * it with whatever the builder holds, which is null when Builder.setGlobalHeaders was never
     * called.
     */
    private Map<String, String> globalHeaders = new HashMap<>();

    private String host;

    private IHttpClient httpClient;

    private String id;

    private String merchantOriginToken;

    private String mobilePhoneUid;

    private String osName;

    private String merchantOriginSecretKey;

    private ISignStrategy signStrategy;

    private String userId;

    private String userToken;

    /**
     * Sets only these three values. Every other field stays null, and globalHeaders stays an empty
     * map, until its setter runs.
     */
    public ApiConfig(String id, String baseUrl, ISignStrategy signStrategy) {
        this.id = id;
        this.baseUrl = baseUrl;
        this.signStrategy = signStrategy;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiSecureKeyChain() {
        return apiSecureKeyChain;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLicenseId() {
        return appLicenseId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEnvName() {
        return envName;
    }

    /**
     * Returns the stored map itself, not a copy, so entries a caller adds or removes change this
     * config's headers directly.
     */
    public Map<String, String> getGlobalHeaders() {
        return globalHeaders;
    }

    public String getHost() {
        return host;
    }

    public IHttpClient getHttpClient() {
        return httpClient;
    }

    public String getId() {
        return id;
    }

    public String getMerchantOriginToken() {
        return merchantOriginToken;
    }

    public String getMobilePhoneUid() {
        return mobilePhoneUid;
    }

    public String getOsName() {
        return osName;
    }

    /**
     * Returns the value stored by setMerchantOriginSecretKey; no setter shares this getter's name.
     */
    public String getSecretKey() {
        return merchantOriginSecretKey;
    }

    public ISignStrategy getSignStrategy() {
        return signStrategy;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApiSecureKeyChain(String apiSecureKeyChain) {
        this.apiSecureKeyChain = apiSecureKeyChain;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppLicenseId(String appLicenseId) {
        this.appLicenseId = appLicenseId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setEnvName(String envName) {
        this.envName = envName;
    }

    /**
     * Keeps the given reference, so later changes to the caller's map show through here; null is
     * stored as is.
     */
    public void setGlobalHeaders(Map<String, String> globalHeaders) {
        this.globalHeaders = globalHeaders;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHttpClient(IHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Changing the id after registration does not move the entry in ApiConfigManager, which reads
     * getId only inside setConfig(ApiConfig).
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMerchantOriginSecretKey(String merchantOriginSecretKey) {
        this.merchantOriginSecretKey = merchantOriginSecretKey;
    }

    public void setMerchantOriginToken(String merchantOriginToken) {
        this.merchantOriginToken = merchantOriginToken;
    }

    public void setMobilePhoneUid(String mobilePhoneUid) {
        this.mobilePhoneUid = mobilePhoneUid;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setSignStrategy(ISignStrategy signStrategy) {
        this.signStrategy = signStrategy;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Mirrors every ApiConfig field. Each setter stores one value and returns this so calls can
     * chain. Calling a setter twice keeps the last value.
     */
    public final static class Builder {

        private String accessToken;

        private String apiSecureKeyChain;

        private String apiVersion;

        private String appKey;

        private String appLicenseId;

        private String baseUrl;

        private String envName;

        /**
         * Unlike ApiConfig, no default map is created here, so this stays null unless set.
         */
        private Map<String, String> globalHeaders;

        private String host;

        private IHttpClient httpClient;

        private String id;

        private String merchantOriginToken;

        private String mobilePhoneUid;

        private String osName;

        private String merchantOriginSecretKey;

        private ISignStrategy signStrategy;

        private String userId;

        private String userToken;

        // 必须在构建器构造函数中要求必填属性，其余必须在方法中
        public Builder(String id) {
            this.id = id;
        }

        /**
         * Creates a fresh ApiConfig on each call, so one builder can produce several configs,
         * though they share the same globalHeaders map reference. For example, new
         * Builder("openapi").setBaseUrl(u).build() yields a config whose getId() is "openapi" and
         * getBaseUrl() is u, with every credential getter returning null.
         */
        public ApiConfig build() {
            ApiConfig config = new ApiConfig(id, baseUrl, signStrategy);
            config.setHttpClient(httpClient);
            // Overwrites the constructor's empty map, so a builder without setGlobalHeaders yields
            // a config whose getGlobalHeaders() returns null.
            config.setGlobalHeaders(globalHeaders);
            config.setAppKey(appKey);
            config.setAppLicenseId(appLicenseId);
            config.setUserToken(userToken);
            config.setAccessToken(accessToken);
            config.setHost(host);
            config.setEnvName(envName);
            config.setApiVersion(apiVersion);
            config.setMobilePhoneUid(mobilePhoneUid);
            config.setOsName(osName);
            config.setUserId(userId);
            config.setMerchantOriginToken(merchantOriginToken);
            config.setMerchantOriginSecretKey(merchantOriginSecretKey);
            config.setApiSecureKeyChain(apiSecureKeyChain);
            return config;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setApiSecureKeyChain(String apiSecureKeyChain) {
            this.apiSecureKeyChain = apiSecureKeyChain;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppLicenseId(String appLicenseId) {
            this.appLicenseId = appLicenseId;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setEnvName(String envName) {
            this.envName = envName;
            return this;
        }

        public Builder setGlobalHeaders(Map<String, String> globalHeaders) {
            this.globalHeaders = globalHeaders;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setHttpClient(IHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        /**
         * Replaces the id given to the Builder constructor; the last value set before build() is
         * the one used.
         */
        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMerchantOriginSecretKey(String merchantOriginSecretKey) {
            this.merchantOriginSecretKey = merchantOriginSecretKey;
            return this;
        }

        public Builder setMerchantOriginToken(String merchantOriginToken) {
            this.merchantOriginToken = merchantOriginToken;
            return this;
        }

        public Builder setMobilePhoneUid(String mobilePhoneUid) {
            this.mobilePhoneUid = mobilePhoneUid;
            return this;
        }

        public Builder setOsName(String osName) {
            this.osName = osName;
            return this;
        }

        /**
         * Goes to the ApiConfig constructor in build() together with id and baseUrl; null is
         * accepted.
         */
        public Builder setSignStrategy(ISignStrategy signStrategy) {
            this.signStrategy = signStrategy;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }
    }

}
