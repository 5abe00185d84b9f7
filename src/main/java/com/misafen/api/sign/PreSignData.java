/*
 * Carries the four values BaseSigner joins into the pre-sign text; the signer reads its
 * package-private fields directly.
 */
package com.misafen.api.sign;

public class PreSignData {
    String appLicenseId;
    String signKey;
    String httpParams;
    long   timestamp;

    public PreSignData(String appLicenseId, String signKey, String httpParams, long timestamp) {
        this.appLicenseId = appLicenseId;
        this.signKey = signKey;
        this.httpParams = httpParams;
        this.timestamp = timestamp;
    }
}
