package com.sq.sdk.cloudgame;

/**
 * Business identity handed to the SDK at init: environment, member, license id, domains and
 * server token. Unset fields stay null.
 */
public class BusinessInfo {
    public String env;
    public String memId;
    public String appLicenseId;
    public String domainName;
    public String serverToken;
    public String proId;
    public String bakTopDomainName;
}
