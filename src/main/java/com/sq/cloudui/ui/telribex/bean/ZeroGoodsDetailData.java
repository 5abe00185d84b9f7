/*
 * Holds the detail of one item as a mutable record: identifiers, names and descriptions, main
 * picture and subscript URLs, colours, description strings for memory, storage and resolution,
 * stock counts, sale and display flags, tenant data, and the list of ItemSkuListDTO entries the
 * item offers. Getters return stored values and references as they are, and setters store them
 * without checks, so the record computes nothing from its fields. Several fields are typed Object
 * or List<?>, so their contents have no compile-time type and callers must test and cast them.
 */
package com.sq.cloudui.ui.telribex.bean;

import java.util.List;

public class ZeroGoodsDetailData {
    private long appLicenseId;
    /**
     * Because of the wildcard element type, elements read back only as Object, and the compiler
     * allows adding nothing but null through this reference.
     */
    private List<?> brightSpotList;
    private String telriBexCpuDescription;
    private String colorKey;
    /**
     * Typed Object, like costDescription, externalItemCode, purchaseDescription and tenantCode;
     * any value is accepted and the getters return it uncast, so callers need an instanceof check
     * before casting to avoid ClassCastException.
     */
    private Object colorKeyId;
    private Object costDescription;
    private Object externalItemCode;
    private String featureColour;
    private boolean filterFlag;
    private long id;
    /**
     * initTotalStockNum, soldStockNum and usableDayStockNum are stored independently; nothing here
     * derives one from another or keeps them consistent.
     */
    private int initTotalStockNum;
    private String itemCode;
    private String itemDescribe;
    private String itemMainPicUrl;
    private String itemName;
    /**
     * Null until set; the setter keeps the caller's list reference, not a copy.
     */
    private List<ItemSkuListDTO> itemSkuList;
    private String itemSubscriptUrl;
    private String itemTitle;
    /**
     * memory, storageSpace and resolution are free text, so any numeric comparison needs parsing
     * first.
     */
    private String memory;
    private int overSoldSwitch;
    private Object purchaseDescription;
    private int purchaseLimitNum;
    private String resolution;
    /**
     * This is long, while ItemSkuListDTO.resourceId is int, so copying it there needs a narrowing
     * cast that drops the high bits; for example 2147483648L cast to int becomes -2147483648.
     */
    private long resourceId;
    private int saleStatus;
    /**
     * Defaults to false when never set; the class does not evaluate it from the stock or limit
     * fields.
     */
    private boolean satisfyBuyCondition;
    private int showFlag;
    private int showSort;
    private int soldStockNum;
    private String storageSpace;
    private Object tenantCode;
    private long tenantId;
    private String tenantName;
    /**
     * Colours are kept as raw strings and are not parsed here.
     */
    private String titleColour;
    private int usableDayStockNum;


    public long getAppLicenseId() {
        return appLicenseId;
    }

    public List<?> getBrightSpotList() {
        return brightSpotList;
    }

    public String getTelriBexCpuDescription() {
        return telriBexCpuDescription;
    }

    public String getColorKey() {
        return colorKey;
    }

    public Object getColorKeyId() {
        return colorKeyId;
    }

    public Object getCostDescription() {
        return costDescription;
    }

    public Object getExternalItemCode() {
        return externalItemCode;
    }

    public String getFeatureColour() {
        return featureColour;
    }

    public long getId() {
        return id;
    }

    public int getInitTotalStockNum() {
        return initTotalStockNum;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemDescribe() {
        return itemDescribe;
    }

    public String getItemMainPicUrl() {
        return itemMainPicUrl;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object.
     */
    public List<ItemSkuListDTO> getItemSkuList() {
        return itemSkuList;
    }

    public String getItemSubscriptUrl() {
        return itemSubscriptUrl;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getMemory() {
        return memory;
    }

    public int getOverSoldSwitch() {
        return overSoldSwitch;
    }

    public Object getPurchaseDescription() {
        return purchaseDescription;
    }

    public int getPurchaseLimitNum() {
        return purchaseLimitNum;
    }

    public String getResolution() {
        return resolution;
    }

    public long getResourceId() {
        return resourceId;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public int getShowSort() {
        return showSort;
    }

    public int getSoldStockNum() {
        return soldStockNum;
    }

    public String getStorageSpace() {
        return storageSpace;
    }

    public Object getTenantCode() {
        return tenantCode;
    }

    public long getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTitleColour() {
        return titleColour;
    }

    public int getUsableDayStockNum() {
        return usableDayStockNum;
    }

    public boolean isFilterFlag() {
        return filterFlag;
    }

    public boolean isSatisfyBuyCondition() {
        return satisfyBuyCondition;
    }

    public void setAppLicenseId(long appLicenseId) {
        this.appLicenseId = appLicenseId;
    }

    public void setBrightSpotList(List<?> brightSpotList) {
        this.brightSpotList = brightSpotList;
    }

    public void setTelriBexCpuDescription(String telriBexCpuDescription) {
        this.telriBexCpuDescription = telriBexCpuDescription;
    }

    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public void setColorKeyId(Object colorKeyId) {
        this.colorKeyId = colorKeyId;
    }

    public void setCostDescription(Object costDescription) {
        this.costDescription = costDescription;
    }

    public void setExternalItemCode(Object externalItemCode) {
        this.externalItemCode = externalItemCode;
    }

    public void setFeatureColour(String featureColour) {
        this.featureColour = featureColour;
    }

    public void setFilterFlag(boolean filterFlag) {
        this.filterFlag = filterFlag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInitTotalStockNum(int initTotalStockNum) {
        this.initTotalStockNum = initTotalStockNum;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemDescribe(String itemDescribe) {
        this.itemDescribe = itemDescribe;
    }

    public void setItemMainPicUrl(String itemMainPicUrl) {
        this.itemMainPicUrl = itemMainPicUrl;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemSkuList(List<ItemSkuListDTO> itemSkuList) {
        this.itemSkuList = itemSkuList;
    }

    public void setItemSubscriptUrl(String itemSubscriptUrl) {
        this.itemSubscriptUrl = itemSubscriptUrl;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setOverSoldSwitch(int overSoldSwitch) {
        this.overSoldSwitch = overSoldSwitch;
    }

    public void setPurchaseDescription(Object purchaseDescription) {
        this.purchaseDescription = purchaseDescription;
    }

    /**
     * Stored as given; zero or negative values are not rejected, and nothing here checks a
     * quantity against this limit.
     */
    public void setPurchaseLimitNum(int purchaseLimitNum) {
        this.purchaseLimitNum = purchaseLimitNum;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public void setSatisfyBuyCondition(boolean satisfyBuyCondition) {
        this.satisfyBuyCondition = satisfyBuyCondition;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public void setShowSort(int showSort) {
        this.showSort = showSort;
    }

    public void setSoldStockNum(int soldStockNum) {
        this.soldStockNum = soldStockNum;
    }

    public void setStorageSpace(String storageSpace) {
        this.storageSpace = storageSpace;
    }

    public void setTenantCode(Object tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTitleColour(String titleColour) {
        this.titleColour = titleColour;
    }

    /**
     * Accepts negative values as well; no bounds are applied.
     */
    public void setUsableDayStockNum(int usableDayStockNum) {
        this.usableDayStockNum = usableDayStockNum;
    }
}
