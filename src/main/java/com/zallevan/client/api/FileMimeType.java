package com.zallevan.client.api;

/**
 * Kind of a file uploaded to the cloud phone.
 */
public enum FileMimeType {
    APK,
    FILES,
    IMAGE
}
