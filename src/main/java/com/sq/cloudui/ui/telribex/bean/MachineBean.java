/*
 * Carries the state of one machine as a mutable, Serializable record: identifiers and foreign-key
 * ids, names and aliases, image and screenshot addresses, time stamps kept as text, integer status
 * codes and three boolean enable switches. Each field has a getter and setter that store and
 * return values unchanged, with no checks and no links between fields. The fields are protected,
 * so subclasses and classes in this package can read and write them directly, bypassing the
 * setters.
 */
package com.sq.cloudui.ui.telribex.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to deserialize
 * with InvalidClassException.
 */
public class MachineBean implements Serializable {
    protected int bindStatus;
    /**
     * This field, lastRenewTime, validStartTime and validEndTime are plain Strings; nothing here
     * parses or orders them, so any date comparison has to parse them first.
     */
    protected String buyTime;
    protected long cpTnUserDeviceId;
    protected String deviceAliases;
    /**
     * equals and hashCode are not overridden, so two instances with the same deviceId are still
     * different keys in a HashSet or HashMap.
     */
    protected String deviceId;
    /**
     * The three enable switches are the only boolean fields; their getters use the is prefix, for
     * example isEnableHide().
     */
    protected boolean enableBlurThumbnail;
    protected boolean enableHide;
    protected boolean enablePassword;
    protected String extCloudRegionName;
    /**
     * Foreign-key ids are primitive long, so an id that was never set reads back as 0 rather than
     * null.
     */
    protected long fkCpTnResourcePoolId;
    protected long fkCpTnUserId;
    protected long fkExtCloudRegionId;
    protected String fkOdItemCode;
    protected String fkOdItemName;
    protected String fkOdItemSkuCode;
    protected String fkOdItemSkuName;
    protected long fkTenantId;
    protected long fkVizTnMachineId;
    /**
     * Boxed, unlike the other status codes, so it can be null; auto-unboxing the getter's result
     * into an int then throws NullPointerException.
     */
    protected Integer healthStatus;
    protected String instanceId;

    /**
     * Held as an int rather than a boolean, so its accessor is getIsReseting and returns the raw
     * code.
     */
    protected int isReseting;
    protected String itemMainPicAddress;
    protected String lastRenewTime;
    protected int maintStatus;
    protected String orderNo;
    protected int oversoldStatus;
    /**
     * Stored as text, so leading zeros and a leading plus sign are kept as entered.
     */
    protected String phoneNumber;
    protected long regionId;
    protected String resourcePoolName;
    protected int restartStatus;
    protected String screenshotAddress;
    protected int shareStatus;
    protected String specificationModel;
    protected int status;//设备状态

    protected int tenantMaint;
    protected String userName;
    protected String validEndTime;
    protected String validStartTime;

    public int getBindStatus(){
        return bindStatus;
    }

    public String getBuyTime(){
        return buyTime;
    }

    public long getCpTnUserDeviceId() {
        return cpTnUserDeviceId;
    }

    public String getDeviceAliases() {
        return deviceAliases;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public String getExtCloudRegionName() {
        return extCloudRegionName;
    }

    public long getFkCpTnResourcePoolId() {
        return fkCpTnResourcePoolId;
    }

    public long getFkCpTnUserId() {
        return fkCpTnUserId;
    }

    public long getFkExtCloudRegionId() {
        return fkExtCloudRegionId;
    }

    public String getFkOdItemCode() {
        return fkOdItemCode;
    }

    public String getFkOdItemName() {
        return fkOdItemName;
    }

    public String getFkOdItemSkuCode() {
        return fkOdItemSkuCode;
    }

    public String getFkOdItemSkuName() {
        return fkOdItemSkuName;
    }

    public long getFkTenantId() {
        return fkTenantId;
    }

    public long getFkVizTnMachineId() {
        return fkVizTnMachineId;
    }

    public Integer getHealthStatus() {
        return healthStatus;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getIsReseting() {
        return isReseting;
    }

    public String getItemMainPicAddress() {
        return itemMainPicAddress;
    }

    public String getLastRenewTime() {
        return lastRenewTime;
    }

    public int getMaintStatus() {
        return maintStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getOversoldStatus() {
        return oversoldStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getRegionId() {
        return regionId;
    }

    public String getResourcePoolName() {
        return resourcePoolName;
    }

    public int getRestartStatus() {
        return restartStatus;
    }

    public String getScreenshotAddress() {
        return screenshotAddress;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public String getSpecificationModel() {
        return specificationModel;
    }

    public int getStatus() {
        return status;
    }

    public int getTenantMaint() {
        return tenantMaint;
    }

    public String getUserName() {
        return userName;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public boolean isEnableBlurThumbnail() {
        return enableBlurThumbnail;
    }

    public boolean isEnableHide() {
        return enableHide;
    }

    public boolean isEnablePassword() {
        return enablePassword;
    }

    public void setBindStatus(int bindStatus){
        this.bindStatus = bindStatus;
    }

    public void setBuyTime(String buyTime){
        this.buyTime = buyTime;
    }

    public void setCpTnUserDeviceId(long cpTnUserDeviceId) {
        this.cpTnUserDeviceId = cpTnUserDeviceId;
    }

    public void setDeviceAliases(String deviceAliases) {
        this.deviceAliases = deviceAliases;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnableBlurThumbnail(boolean enableBlurThumbnail) {
        this.enableBlurThumbnail = enableBlurThumbnail;
    }

    public void setEnableHide(boolean enableHide) {
        this.enableHide = enableHide;
    }

    public void setEnablePassword(boolean enablePassword) {
        this.enablePassword = enablePassword;
    }

    public void setExtCloudRegionName(String extCloudRegionName) {
        this.extCloudRegionName = extCloudRegionName;
    }

    public void setFkCpTnResourcePoolId(long fkCpTnResourcePoolId) {
        this.fkCpTnResourcePoolId = fkCpTnResourcePoolId;
    }

    public void setFkCpTnUserId(long fkCpTnUserId) {
        this.fkCpTnUserId = fkCpTnUserId;
    }

    public void setFkExtCloudRegionId(long fkExtCloudRegionId) {
        this.fkExtCloudRegionId = fkExtCloudRegionId;
    }

    public void setFkOdItemCode(String fkOdItemCode) {
        this.fkOdItemCode = fkOdItemCode;
    }

    public void setFkOdItemName(String fkOdItemName) {
        this.fkOdItemName = fkOdItemName;
    }

    public void setFkOdItemSkuCode(String fkOdItemSkuCode) {
        this.fkOdItemSkuCode = fkOdItemSkuCode;
    }

    public void setFkOdItemSkuName(String fkOdItemSkuName) {
        this.fkOdItemSkuName = fkOdItemSkuName;
    }

    public void setFkTenantId(long fkTenantId) {
        this.fkTenantId = fkTenantId;
    }

    public void setFkVizTnMachineId(long fkVizTnMachineId) {
        this.fkVizTnMachineId = fkVizTnMachineId;
    }

    /**
     * Accepts null, which clears the health status instead of setting it to 0.
     */
    public void setHealthStatus(Integer healthStatus) {
        this.healthStatus = healthStatus;
    }

    public void setInstanceId(String instanceId){
        this.instanceId = instanceId;
    }

    public void setIsReseting(int isReseting) {
        this.isReseting = isReseting;
    }

    public void setItemMainPicAddress(String itemMainPicAddress) {
        this.itemMainPicAddress = itemMainPicAddress;
    }

    public void setLastRenewTime(String lastRenewTime) {
        this.lastRenewTime = lastRenewTime;
    }

    public void setMaintStatus(int maintStatus) {
        this.maintStatus = maintStatus;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOversoldStatus(int oversoldStatus) {
        this.oversoldStatus = oversoldStatus;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setResourcePoolName(String resourcePoolName) {
        this.resourcePoolName = resourcePoolName;
    }

    public void setRestartStatus(int restartStatus) {
        this.restartStatus = restartStatus;
    }

    public void setScreenshotAddress(String screenshotAddress) {
        this.screenshotAddress = screenshotAddress;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setSpecificationModel(String specificationModel){
        this.specificationModel = specificationModel;
    }

    /**
     * Writes only status; maintStatus, restartStatus, shareStatus and the other codes keep their
     * previous values.
     */
    public void setStatus(int status){
        this.status = status;
    }

    public void setTenantMaint(int tenantMaint) {
        this.tenantMaint = tenantMaint;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    /**
     * Start and end are set independently; nothing checks that validStartTime comes before
     * validEndTime.
     */
    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }
}
