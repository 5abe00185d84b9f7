/*
 * Event naming a phone by userPhoneId; the no-argument constructor leaves the id null.
 */
package com.sq.cloudui.thirdpart.eventbus;

public class OnRefreshDeviceScreenshotEvent {
    private String userPhoneId;

    public OnRefreshDeviceScreenshotEvent() {
    }

    public String getUserPhoneId() {
        return userPhoneId;
    }

    public OnRefreshDeviceScreenshotEvent(String id) {
        userPhoneId = id;
    }
}
