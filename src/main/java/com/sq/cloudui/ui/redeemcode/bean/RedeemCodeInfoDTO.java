/*
 * Holds one redeem code record parsed from the query response. The presenter builds it with
 * JsonUtil.toBean from the response data, then overwrites redeemCode with the encrypted code
 * before handing it to the view. Every field has a plain getter and setter, and toString turns the
 * whole object back into JSON through JsonUtil. The @Keep annotation stops code shrinking from
 * removing or renaming the class, so its field names stay exactly as written.
 */
package com.sq.cloudui.ui.redeemcode.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sq.cloudui.pub.JsonUtil;

/**
 * 兑换码信息
 */
@Keep
public class RedeemCodeInfoDTO {

    private long   appLicenseId;
    private int    appLicenseType;                                    // app证书类型
    private String createPerson;
    private String createTime;
    private int    dr;
    private long   id;
    private String itemCode;                                          // 标品编码
    private long   itemId;                                            // 标品Id
    private String itemName;
    /**
     * After a successful query the presenter replaces the server's value here with the encrypted
     * form of the user's input, so it no longer holds what the server sent.
     */
    private String redeemCode;
    private String skuCode;
    private long   skuId;
    private String skuName;
    private String updatePerson;
    private String updateTime;
    private int    usedFlag;

    public long getAppLicenseId() {
        return appLicenseId;
    }

    public int getAppLicenseType() {
        return appLicenseType;
    }

    public String getCreatePerson() {
        return createPerson;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDr() {
        return dr;
    }

    public long getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getUpdatePerson() {
        return updatePerson;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUsedFlag() {
        return usedFlag;
    }

    public void setAppLicenseId(long appLicenseId) {
        this.appLicenseId = appLicenseId;
    }

    public void setAppLicenseType(int appLicenseType) {
        this.appLicenseType = appLicenseType;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDr(int dr) {
        this.dr = dr;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public void setUpdatePerson(String updatePerson) {
        this.updatePerson = updatePerson;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsedFlag(int usedFlag) {
        this.usedFlag = usedFlag;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes through JsonUtil, so logging this object, as the presenter does when the
        // returned code differs from the input, prints every field including the code itself.
        return JsonUtil.toJson(this);
    }
}
