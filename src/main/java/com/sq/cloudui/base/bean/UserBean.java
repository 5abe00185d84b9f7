/*
 * Carries one user's account and profile data, such as identifiers, token, contact numbers,
 * avatar, counts and password settings. When read with Gson, JSON keys map to fields by field
 * name, and SerializedName pins the key for some fields. The accessors only read and write those
 * fields, apart from the avatar alias and the password check. The class is Serializable with no
 * serialVersionUID declared, so the runtime derives one from the class shape. Adding or removing
 * fields therefore makes copies serialized earlier unreadable.
 */
package com.sq.cloudui.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBean implements Serializable {

    private String apiTicket;
    private String appKey;
    private int bindMobile;
    private String birthdayDate;
    /**
     * The getter and setter pass this array reference through unchanged, so a caller that edits
     * the returned array edits this bean.
     */
    private String[] cloudLicense;
    /**
     * SerializedName keeps the JSON key fixed to this string even if the field is renamed.
     */
    @SerializedName("email")
    private String email;
    private boolean enableOperationPassword;
    @SerializedName("gameCnt")
    private int gameCnt;
    @SerializedName("giftCnt")
    private int giftCnt;
    private String id;
    private int identify;
    @SerializedName("imSign")
    private String imSign;

    /**
     * Gson matches this field by its own name, so the JSON key is isHasWorkNumber; the names of
     * the accessors isHasWorkNumber and setHasWorkNumber play no part in that.
     */
    private boolean isHasWorkNumber;
    private boolean isSecPhoneAsLocation;
    private long licenseCreateTime;
    @SerializedName("mobile")
    private String mobile;
    private int msgAccount;
    @SerializedName("myGolds")
    private int myGolds;
    @SerializedName("myIntegral")
    private int myIntegral;
    @SerializedName("nickName")
    private String nickName;
    /**
     * Read by isAlreadySetPassword, which treats only the value 1 as a password being set.
     */
    private int passwordStatus;
    private String personalitySign;
    private String phoneNumber;
    private String[] phoneSecNumber;
    /**
     * Also reached through getAvatar and setAvatar, so both accessor pairs read and write this one
     * value.
     */
    private String portraitUrl;
    private String qrCodeUrl;
    /**
     * Boxed, so it stays null when the JSON lacks the key; unboxing getSex() into an int would
     * then throw NullPointerException.
     */
    private Integer sex;
    private int signDays;
    private String status;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("token")
    private String token;
    @SerializedName("userId")
    private long userId;
    @SerializedName("userName")
    private String userName;

    public String getApiTicket() {
        return apiTicket;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Alias of getPortraitUrl.
     */
    public String getAvatar() {
        return portraitUrl;
    }

    public int getBindMobile() {
        return bindMobile;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    public String[] getCloudLicense() {
        return cloudLicense;
    }

    public String getEmail() {
        return email;
    }

    public int getGameCnt() {
        return gameCnt;
    }

    public int getGiftCnt() {
        return giftCnt;
    }

    public String getId() {
        return id;
    }

    public int getIdentify() {
        return identify;
    }

    public String getImSign() {
        return imSign;
    }

    public long getLicenseCreateTime() {
        return licenseCreateTime;
    }

    public String getMobile() {
        return mobile;
    }

    public int getMsgAccount() {
        return msgAccount;
    }

    public int getMyGolds() {
        return myGolds;
    }

    public int getMyIntegral() {
        return myIntegral;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPasswordStatus() {
        return passwordStatus;
    }

    public String getPersonalitySign() {
        return personalitySign;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String[] getPhoneSecNumber() {
        return phoneSecNumber;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public Integer getSex() {
        return sex;
    }

    public int getSignDays() {
        return signDays;
    }

    public String getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns true only when passwordStatus is exactly 1; for example, 0 or 2 both give false.
     */
    public boolean isAlreadySetPassword() {
        return (passwordStatus == 1);
    }

    public boolean isEnableOperationPassword() {
        return enableOperationPassword;
    }

    public boolean isHasWorkNumber() {
        return isHasWorkNumber;
    }

    public boolean isSecPhoneAsLocation() {
        return isSecPhoneAsLocation;
    }

    public void setApiTicket(String apiTicket) {
        this.apiTicket = apiTicket;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Writes portraitUrl, the same field setPortraitUrl writes, so whichever of the two runs last
     * wins.
     */
    public void setAvatar(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setBindMobile(int bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public void setCloudLicense(String[] cloudLicense) {
        this.cloudLicense = cloudLicense;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnableOperationPassword(boolean enableOperationPassword) {
        this.enableOperationPassword = enableOperationPassword;
    }

    public void setGameCnt(int gameCnt) {
        this.gameCnt = gameCnt;
    }

    public void setGiftCnt(int giftCnt) {
        this.giftCnt = giftCnt;
    }

    /**
     * Sets the is-prefixed field, which isHasWorkNumber reads back.
     */
    public void setHasWorkNumber(boolean hasWorkNumber) {
        isHasWorkNumber = hasWorkNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public void setImSign(String imSign) {
        this.imSign = imSign;
    }

    public void setLicenseCreateTime(long licenseCreateTime) {
        this.licenseCreateTime = licenseCreateTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsgAccount(int msgAccount) {
        this.msgAccount = msgAccount;
    }

    public void setMyGolds(int myGolds) {
        this.myGolds = myGolds;
    }

    public void setMyIntegral(int myIntegral) {
        this.myIntegral = myIntegral;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPasswordStatus(int passwordStatus) {
        this.passwordStatus = passwordStatus;
    }

    public void setPersonalitySign(String personalitySign) {
        this.personalitySign = personalitySign;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Stores the caller's array by reference, so later edits to that array show through the
     * getter.
     */
    public void setPhoneSecNumber(String[] phoneSecNumber) {
        this.phoneSecNumber = phoneSecNumber;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setSecPhoneAsLocation(boolean secPhoneAsLocation) {
        isSecPhoneAsLocation = secPhoneAsLocation;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
