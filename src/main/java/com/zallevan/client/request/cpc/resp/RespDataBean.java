package com.zallevan.client.request.cpc.resp;

/**
 * "data" of the CPC phone status and check-ready answers.
 */
public class RespDataBean {
    private int status;
    private String deviceId;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return message;
    }
}
