/*
 * Public contract of the SDK, implemented by the CloudUISdk singleton. init starts asynchronous
 * setup, the two status queries report how far it has got, and fini tears it down.
 */
package com.sq.cloudui;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public interface ICloudUISdkApi {
    void fini();

    void init(Context context, CloudUISdkConfig config, ICloudUIPhoneListener listener);

    boolean isCpSdkInitialized();

    boolean isUISdkInitialized();

    void requestDistributeDevice(Bundle data);

    void requestRenewalDevice(Bundle data);

    void requestUploadApps(String instanceId, String cloudType, Map<String, String> filePath);

    void resumeJPushKitSdk();

    void stopJPushKitSdk();
}
