/*
 * Describes one SKU of an item as a plain mutable record: identifiers and codes, display names and
 * image URLs, three prices, a sort position and several integer flags, each with a matching getter
 * and setter that stores or returns the value unchanged. ZeroGoodsDetailData keeps a list of these
 * as its itemSkuList. No constructor is declared, so a new instance starts with every number at 0
 * and every String at null until the setters run.
 */
package com.sq.cloudui.ui.telribex.bean;

public class ItemSkuListDTO {
   /**
    * Identifiers are long while resourceId and the flags are int; because setters store whatever
    * they get, a value that was never set reads back as 0, which cannot be told apart from a real
    * zero.
    */
   private long appLicenseId;
   private int durationSkuTime;
   private int freeBuyFlag;
   private long id;
   private String itemCode;
   private long itemId;
   private String itemName;
   /**
    * The three prices are double and so carry binary floating-point rounding; for example 0.1 +
    * 0.2 evaluates to 0.30000000000000004, which matters when prices are summed or compared for
    * equality.
    */
   private double originalPrice;
   private double renewPrice;
   private int resourceId;
   private double salePrice;
   /**
    * Kept as raw text; nothing in this class parses it or checks its format.
    */
   private String shelfTime;
   private int showSort;
   private String skuCode;
   private String skuMainPicUrl;
   private String skuName;
   private String skuSubscriptUrl;
   private int status;

   public long getAppLicenseId() {
      return appLicenseId;
   }

   public int getDurationSkuTime() {
      return durationSkuTime;
   }

   public int getFreeBuyFlag() {
      return freeBuyFlag;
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

   public double getOriginalPrice() {
      return originalPrice;
   }

   public double getRenewPrice() {
      return renewPrice;
   }

   public int getResourceId() {
      return resourceId;
   }

   public double getSalePrice() {
      return salePrice;
   }

   public String getShelfTime() {
      return shelfTime;
   }

   public int getShowSort() {
      return showSort;
   }

   public String getSkuCode() {
      return skuCode;
   }

   public String getSkuMainPicUrl() {
      return skuMainPicUrl;
   }

   public String getSkuName() {
      return skuName;
   }

   public String getSkuSubscriptUrl() {
      return skuSubscriptUrl;
   }

   public int getStatus() {
      return status;
   }

   public void setAppLicenseId(long appLicenseId) {
      this.appLicenseId = appLicenseId;
   }

   public void setDurationSkuTime(int durationSkuTime) {
      this.durationSkuTime = durationSkuTime;
   }

   public void setFreeBuyFlag(int freeBuyFlag) {
      this.freeBuyFlag = freeBuyFlag;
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

   public void setOriginalPrice(double originalPrice) {
      this.originalPrice = originalPrice;
   }

   public void setRenewPrice(double renewPrice) {
      this.renewPrice = renewPrice;
   }

   public void setResourceId(int resourceId) {
      this.resourceId = resourceId;
   }

   public void setSalePrice(double salePrice) {
      this.salePrice = salePrice;
   }

   public void setShelfTime(String shelfTime) {
      this.shelfTime = shelfTime;
   }

   public void setShowSort(int showSort) {
      this.showSort = showSort;
   }

   public void setSkuCode(String skuCode) {
      this.skuCode = skuCode;
   }

   public void setSkuMainPicUrl(String skuMainPicUrl) {
      this.skuMainPicUrl = skuMainPicUrl;
   }

   public void setSkuName(String skuName) {
      this.skuName = skuName;
   }

   public void setSkuSubscriptUrl(String skuSubscriptUrl) {
      this.skuSubscriptUrl = skuSubscriptUrl;
   }

   public void setStatus(int status) {
      this.status = status;
   }
}
