/*
 * Serializable record of stored version markers: an app version string, a function-list version
 * string of the same type as AppFuncListBean.latestVersion, and a long stamp of the last
 * option-upgrade tip.
 */
package com.sq.cloudui.app.bean;

import java.io.Serializable;

public class StorageInfoBean implements Serializable{
    private String appVersion;
    private String funcLatestVersion;
    /**
     * Reads 0 until set; this class fixes no time unit.
     */
    private long appOptionUpgradeLastTipStamp;

    public long getAppOptionUpgradeLastTipStamp() {
        return appOptionUpgradeLastTipStamp;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getFuncLatestVersion() {
        return funcLatestVersion;
    }

    public void setAppOptionUpgradeLastTipStamp(long appOptionUpgradeLastTipStamp) {
        this.appOptionUpgradeLastTipStamp = appOptionUpgradeLastTipStamp;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setFuncLatestVersion(String funcLatestVersion) {
        this.funcLatestVersion = funcLatestVersion;
    }
}
