/*
 * Serializable bean for a notification about an app running on a cloud device. fromJson and toJson
 * use the same seven keys, so a bean survives a round trip through JSON. Being Serializable, it
 * can be carried as an Intent extra, which is how the push handler passes it to the launched
 * activity.
 */
package com.sq.cloudui.jpush;

import com.sq.cloudui.pub.JSONX;

import java.io.Serializable;

import org.json.JSONObject;

public class CloudAppNotificationBean implements Serializable {

    private String appName;
    private String deviceId;
    private String message;
    private String pkg;
    private long receiveTime;
    private String title;
    private long userDeviceId;

    public static CloudAppNotificationBean fromJson(JSONObject jsonObj) {
        // A null object gives a null bean instead of an empty one, and callers check for that.
        if (jsonObj == null) {
            return null;
        }
        CloudAppNotificationBean bean = new CloudAppNotificationBean();
        bean.appName = JSONX.optString(jsonObj, "appName");
        bean.deviceId = JSONX.optString(jsonObj, "deviceId");
        bean.message = JSONX.optString(jsonObj, "message");
        bean.pkg = JSONX.optString(jsonObj, "pkg");
        // Both time and user device id are read as long, to match how toJson writes them.
        bean.receiveTime = JSONX.optLong(jsonObj, "receiveTime");
        bean.title = JSONX.optString(jsonObj, "title");
        bean.userDeviceId = JSONX.optLong(jsonObj, "userDeviceId");
        return bean;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return message;
    }

    public String getPkg() {
        return pkg;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public String getTitle() {
        return title;
    }

    public long getUserDeviceId() {
        return userDeviceId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserDeviceId(long userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    /**
     * Returns the JSON as a string rather than as a JSONObject, ready for storage or transport.
     */
    public String toJson() {
        JSONObject jsonObj = new JSONObject();
        JSONX.put(jsonObj, "appName", appName);
        JSONX.put(jsonObj, "deviceId", deviceId);
        JSONX.put(jsonObj, "message", message);
        JSONX.put(jsonObj, "pkg", pkg);
        JSONX.put(jsonObj, "receiveTime", receiveTime);
        JSONX.put(jsonObj, "title", title);
        JSONX.put(jsonObj, "userDeviceId", userDeviceId);
        return jsonObj.toString();
    }
}
