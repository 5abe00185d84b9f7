package com.sq.sdk.cloudgame;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.zallevan.client.api.CloudAppClient;
import com.cylara.utils.AppContext;

import org.json.JSONObject;

import java.io.File;

public final class LaunchHelper {

    /**
     * Where the client SDK's screenshot socket keeps the phone's last picture, one file per phone.
     */
    public static String getScreenshotPicturePath(String userPhoneId) {
        Context context = AppContext.get();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return dir.getAbsolutePath() + "/screenshots/" + userPhoneId + ".png";
    }

    public static boolean isExistScreenshotPicture(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * A phone counts as started once the client SDK keeps its session licence.
     */
    public static boolean isHasStartedDevice(String userPhoneId) {
        return CloudAppClient.checkIsHasLicenseCache(userPhoneId);
    }

    /**
     * Asks the session's caller to start the phone at list position {@code position} instead
     * ("onChangePhone"); the callback hears whether the caller took it.
     */
    public static void actionChangeDevice(Context context, StartConfig config, int position, Consumer<Boolean> callback) {
        boolean handled = false;
        ICloudSdkListener listener = config.getListener();
        if (listener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("action", "onChangePhone");
                json.put("position", position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = listener.onMessage(200, json.toString());
        }
        if (callback != null) {
            callback.accept(handled);
        }
    }
}
