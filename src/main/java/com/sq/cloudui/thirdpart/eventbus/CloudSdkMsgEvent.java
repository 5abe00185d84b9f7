package com.sq.cloudui.thirdpart.eventbus;

/**
 * A message of the cloud SDK, passed on to the pages that show devices.
 */
public class CloudSdkMsgEvent {
    private final int code;
    private final String json;

    public CloudSdkMsgEvent(int code, String json) {
        this.code = code;
        this.json = json;
    }

    public int getCode() {
        return code;
    }

    public String getJson() {
        return json;
    }
}
