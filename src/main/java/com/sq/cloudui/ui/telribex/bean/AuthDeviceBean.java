/*
 * Holds one share authorization for a cloud device: the device and users involved, the member's
 * role and touch permission, the stream token, and a validity window stored as strings. The time
 * strings are parsed on demand as "yyyy-MM-dd HH:mm:ss" in GMT+8. convertToDeviceMachine turns the
 * authorization into a DeviceMachine, so a shared device can be listed like an owned one.
 */
package com.sq.cloudui.ui.telribex.bean;

import com.sq.cloudui.pub.TimeUtils;

import java.util.TimeZone;

public class AuthDeviceBean {

    public static final int ROLE_ANCHOR = 0;//主播
    public static final int ROLE_AUDIENCE = 1;//观众

    /**
     * Status values for sharing switched on and switched off.
     */
    public static final int STATUS_SHARING_OPEN = 50; //开启
    public static final int STATUS_SHARING_CLOSE = -50; //关闭


    private String validEndTime;
    private long userDeviceShareRoomId;
    private boolean touchPermission;

    /**
     * The new machine takes its device id, status, anchor user id and validity times from this
     * bean through DeviceMachine.setAuthDeviceBean, and keeps a reference back to it.
     */
    public DeviceMachine convertToDeviceMachine() {
        DeviceMachine deviceMachine = new DeviceMachine();
        deviceMachine.setAuthDeviceBean(this);
        return deviceMachine;
    }

    private int status;

    private int streamStatus;
    private long userDeviceShareRoomMemberId;
    /**
     * 主播ID
     */
    private long anchorCpTnUserId;
    private long userId;
    private long userDeviceId;//云机ID


    /**
     * 授权方式
     */
    private int shareType;

    /**
     * 角色
     * 0 -- 主播
     * 1 -- 观众
     */
    private int role;
    private String streamToken;
    private String validStartTime;

    public long getAnchorCpTnUserId() {
        return anchorCpTnUserId;
    }

    public int getRole() {
        return role;
    }

    public int getShareType() {
        return shareType;
    }

    public int getStatus() {
        return status;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    public String getStreamToken() {
        return streamToken;
    }

    public long getUserDeviceId() {
        return userDeviceId;
    }

    public long getUserDeviceShareRoomId() {
        return userDeviceShareRoomId;
    }

    public long getUserDeviceShareRoomMemberId() {
        return userDeviceShareRoomMemberId;
    }

    public long getUserId() {
        return userId;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    /**
     * The string is read as wall-clock time at UTC+8, so a value showing 08:00:00 is midnight UTC
     * of that same day.
     */
    public long getValidEndTimeStamp() {
        return TimeUtils.string2Millis(validEndTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    /**
     * Uses the same pattern and GMT+8 zone as the end-time parsing.
     */
    public long getValidStartTimeStamp() {
        return TimeUtils.string2Millis(validStartTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
    }

    public boolean isTouchPermission() {
        return touchPermission;
    }

    //是否过期
    public boolean isVailExpireDate() {
        // Counts as expired when the parsed end time is at or before the device's current clock,
        // so an end time equal to now is already expired. The result therefore depends on the
        // device clock.
        long expireDate = getValidEndTimeStamp();
        long devTime = System.currentTimeMillis();
        long tempTime = expireDate - devTime;
        if (tempTime <= 0) {//已过期
            return true;
        } else {
            return false;
        }
    }

    public void setAnchorCpTnUserId(long anchorCpTnUserId) {
        this.anchorCpTnUserId = anchorCpTnUserId;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStreamStatus(int streamStatus) {
        this.streamStatus = streamStatus;
    }

    public void setStreamToken(String streamToken) {
        this.streamToken = streamToken;
    }

    public void setTouchPermission(boolean touchPermission) {
        this.touchPermission = touchPermission;
    }

    public void setUserDeviceId(long userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public void setUserDeviceShareRoomId(long userDeviceShareRoomId) {
        this.userDeviceShareRoomId = userDeviceShareRoomId;
    }

    public void setUserDeviceShareRoomMemberId(long userDeviceShareRoomMemberId) {
        this.userDeviceShareRoomMemberId = userDeviceShareRoomMemberId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }
}
