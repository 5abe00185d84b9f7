/*
 * The calls a UI makes on the cloud phone SDK. They cover setting up from an SdkConfig, opening a
 * phone from a StartConfig (also as a shared device), acting on the running phone, and uploads and
 * other requests. Most request methods return nothing and take an ICloudSdkListener or
 * IRequestListener argument instead. requestUploadApps is the one request without a listener.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The cloud phone SDK as the UI calls it; CloudSdk is the one implementation.
 */
public interface ICloudSdkApi {

    void init(Context context, SdkConfig config);

    void start(Activity activity, StartConfig config);

    void openSharedDevice(Activity activity, StartConfig config);

    void fini();

    void launchApp(String appId);

    void reboot(Bundle bundle);

    void setDeviceList(List<String> userPhoneIds);

    void sendMsgToCloud(String msg);

    /**
     * StartConfig has a method with the same name that replaces its licence pair in place; every
     * toBundle call after that carries the new token and secret.
     */
    void updateTokenAndSecret(String token, String secret);

    void requestDeviceDistribute(Bundle bundle, ICloudSdkListener listener);

    void requestShareDeviceApi(CloudShareApiType type, Bundle bundle, ICloudSdkListener listener);

    void requestUploadSdkLogs(Bundle bundle, ICloudSdkListener listener);

    void requestUploadApps(String type, Map<String, String> apkPaths, Bundle bundle);

    void uploadFileToTelriBex(String srcPath, String targetPath, FileMimeType mimeType, Bundle bundle, IRequestListener listener);

    void cancelUploadFile(String userPhoneId, String pkgName, IRequestListener listener);

    Set<String> getUploadingFiles();

    List<JSONObject> getFetchFileRecordList(String userPhoneId);

    long startSystemDownload(Bundle bundle);

    void cleanCloudSdkCache(String userPhoneId);

    void startScanQRCode(Activity activity, int requestCode);

    boolean verifyJoinLinkParams(String link);

    /**
     * Audio and video quality (bitrate, frame rate) a caller may show in its menu.
     */
    final class QualityLevel {
    }
}
