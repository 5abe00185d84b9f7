/*
 * Holds the four values onProvidePreSignText concatenates into the text to sign, in the order
 * appTime, appLicenseId, signKey, paramsLinkStr. Subclasses overriding that hook receive this
 * object to reorder or extend the text.
 */
package com.sq.api.sign;

public class SignInfoEntity  {
    public String appLicenseId;
    public String signKey;
    public String paramsLinkStr;
    /**
     * The same millisecond timestamp sent in the APP_TIME header and, for empty bodies, as the t
     * parameter.
     */
    public long appTime;

    public SignInfoEntity( String appLicenseId,  String signKey,  String paramsLinkStr,  long appTime) {
        this.appLicenseId = appLicenseId;
        this.signKey = signKey;
        this.paramsLinkStr = paramsLinkStr;
        this.appTime = appTime;
    }

    public String getAppLicenseId() {
        return appLicenseId;
    }

    public long getAppTime() {
        return appTime;
    }

    public String getParamsLinkStr() {
        return paramsLinkStr;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setAppLicenseId(String appLicenseId) {
        this.appLicenseId = appLicenseId;
    }

    public void setAppTime(long appTime) {
        this.appTime = appTime;
    }

    public void setParamsLinkStr(String paramsLinkStr) {
        this.paramsLinkStr = paramsLinkStr;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }
}
