package com.zallevan.client.api;

/**
 * Kind of a file uploaded to the cloud phone, with what the phone does with it once received.
 */
public enum FileMimeType {
    APK("installApk"),
    FILES("saveFile"),
    IMAGE("saveImage");

    private final String action;

    FileMimeType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
