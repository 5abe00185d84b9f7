/*
 * Holds the settings one named API needs to build, sign and send requests: base URL, signer, HTTP
 * client, credentials and extra headers. HttpApiRequest reads the base URL, extra params, client
 * and signer. BaseSigner reads the license id, sign key, user token, API version and phone uid.
 * Instances are mutable and passed around by reference, so a setter called after registration
 * changes every later request made with that config.
 */
package com.misafen.api;

import com.misafen.api.sign.SignHandler;

import net.jalvovia.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {
    private String apiName;
    /**
     * Joined with each request's path through UrlUtil.joinUrl to form the full URL.
     */
    private String baseUrl;
    /**
     * Called after the request is built; when null, requests go out unsigned.
     */
    private SignHandler signHandler;

    private String appSecret;
    private String apiVersion;
    /**
     * HMAC key for requests that need a token check; when empty, BaseSigner falls back to
     * appLicenseId.
     */
    private String signKey;
    /**
     * Sent as the APP_LICENSE_ID header and placed in the signed text. It is also the signing key
     * for URLs exempt from token checks.
     */
    private String appLicenseId;
    private String accessToken;

    /**
     * Sent as USER_TOKEN, and again as SERVER_TOKEN by ServerTokenSigner.
     */
    private String userToken;
    /**
     * Sent as MOBILE_PHONE_UID only when non-empty.
     */
    private String mobilePhoneUid;

    private String appId;
    private String clientId;

    private String appChannel;

    /**
     * Added to every request as headers, before the per-request headers; build() replaces this
     * empty default with the builder's value.
     */
    private Map extraParams = new HashMap();

    private String locale;
    private String platform;
    private String userAgent;

    /**
     * When null, HttpApiRequest uses the shared client from HttpClientProvider.
     */
    private HttpClient httpClient;

    /**
     * Takes only the API name up front; build() copies every other field, overwriting the defaults
     * set by the outer class.
     */
    public static final class ApiConfigBuilder {
        private String apiName;
        private String baseUrl;
        private SignHandler signHandler;
        private Map extraParams;
        private HttpClient httpClient;
        private String locale;
        private String platform;
        private String appLicenseId;
        private String signKey;
        private String userToken;
        private String accessToken;
        private String appId;
        private String clientId;
        private String apiVersion;
        private String mobilePhoneUid;
        private String appChannel;
        private String userAgent;
        private String appSecret;

        public ApiConfigBuilder(String apiName) {
            this.apiName = apiName;
        }

        /**
         * Each call makes a new ApiConfig, but the extraParams map and the client are shared by
         * reference across them.
         */
        public ApiConfig build() {
            ApiConfig apiConfig = new ApiConfig(apiName, baseUrl, signHandler);
            apiConfig.httpClient = this.httpClient;
            apiConfig.extraParams = this.extraParams;
            apiConfig.signKey = this.signKey;
            apiConfig.appLicenseId = this.appLicenseId;
            apiConfig.userToken = this.userToken;
            apiConfig.accessToken = this.accessToken;
            apiConfig.appId = this.appId;
            apiConfig.clientId = this.clientId;
            apiConfig.apiVersion = this.apiVersion;
            apiConfig.mobilePhoneUid = this.mobilePhoneUid;
            apiConfig.appChannel = this.appChannel;
            apiConfig.userAgent = this.userAgent;
            apiConfig.platform = this.platform;
            apiConfig.locale = this.locale;
            apiConfig.appSecret = this.appSecret;
            return apiConfig;
        }
    }

    public ApiConfig(String apiName, String baseUrl, SignHandler signHandler) {
        this.apiName = apiName;
        this.baseUrl = baseUrl;
        this.signHandler = signHandler;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setAppLicenseId(String appLicenseId) {
        this.appLicenseId = appLicenseId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Stores the caller's map itself, so later changes to it show up in request headers.
     */
    public void setExtraParams(Map extraParams) {
        this.extraParams = extraParams;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMobilePhoneUid(String mobilePhoneUid) {
        this.mobilePhoneUid = mobilePhoneUid;
    }

    public void setSignHandler(SignHandler signHandler) {
        this.signHandler = signHandler;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getAppLicenseId() {
        return appLicenseId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map getExtraParams() {
        return extraParams;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public String getApiName() {
        return apiName;
    }

    public String getMobilePhoneUid() {
        return mobilePhoneUid;
    }

    public SignHandler getSignHandler() {
        return signHandler;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
