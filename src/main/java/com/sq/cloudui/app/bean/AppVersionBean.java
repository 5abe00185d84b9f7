/*
 * Serializable record of one app package release, reached through AppInitBean.apkVersionInfo. It
 * only stores values: each getter returns exactly what the matching setter or a deserializer last
 * wrote, with no validation, conversion or derived state, so any rule on these values lives in the
 * code that reads them.
 */
package com.sq.cloudui.app.bean;

import java.io.Serializable;

public class AppVersionBean implements Serializable{
    /**
     * createTime and updateTime are raw strings; this class parses no date format, so ordering or
     * comparing them is left to the reader.
     */
    private String createTime;
    private String downloadUrl;
    /**
     * A String, while version is an int, so comparing the two needs a conversion this class does
     * not supply.
     */
    private String minCompatibilityVersion;
    /**
     * Each int field here reads as 0 until set, so a 0 cannot be told apart from a value that was
     * never supplied.
     */
    private int os;
    private String packName;
    private String remake;
    /**
     * No unit is fixed by this class; the count is stored and returned unchanged.
     */
    private int reminderFrequency;
    private int status;
    private int updateObject;
    private String updateObjectVersion;
    private int updatePackType;

    private String updateTime;
    private int updateType;
    /**
     * versionName is stored separately, and nothing here keeps it in step with this number.
     */
    private int version;
    private String versionName;

    public String getCreateTime() {
        return createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMinCompatibilityVersion() {
        return minCompatibilityVersion;
    }

    public int getOs() {
        return os;
    }

    public String getPackName() {
        return packName;
    }

    public String getRemake() {
        return remake;
    }

    public int getReminderFrequency() {
        return reminderFrequency;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdateObject() {
        return updateObject;
    }

    public String getUpdateObjectVersion() {
        return updateObjectVersion;
    }

    public int getUpdatePackType() {
        return updatePackType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMinCompatibilityVersion(String minCompatibilityVersion) {
        this.minCompatibilityVersion = minCompatibilityVersion;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setRemake(String remake) {
        this.remake = remake;
    }

    public void setReminderFrequency(int reminderFrequency) {
        this.reminderFrequency = reminderFrequency;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateObject(int updateObject) {
        this.updateObject = updateObject;
    }

    public void setUpdateObjectVersion(String updateObjectVersion) {
        this.updateObjectVersion = updateObjectVersion;
    }

    public void setUpdatePackType(int updatePackType) {
        this.updatePackType = updatePackType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
