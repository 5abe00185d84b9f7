/*
 * Gives an app one static entry point for a cloud-app streaming client. The init overloads build a
 * Bundle carrying enableLog, a workspace directory and fixed flags, then pass it to
 * CloudAppClient.init. start passes a fragment and bundle to CloudAppClient.directStart, and stop
 * shuts down the shared AcsPlayerService singleton. Most other methods forward straight to
 * CloudAppClientInternal, IPlayer, IPlayerEx or ExtendHandler. The one shared state is the static
 * fragment stored by bindFragment, which stop later detaches from the player.
 */
package com.telribex.client.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.AcsPlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.acsdk.helper.LogcatHelper;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.io.File;

import org.json.JSONObject;

public final class TelriBexClient {
    private static final String TAG = "TelriBexClient";
    /**
     * Holds the fragment from the latest bindFragment call, possibly null; stop reads it to clear
     * the fragment's player binding.
     */
    private static PlayerFragment mPlayerFragment;

    private TelriBexClient() {

    }

    /**
     * Stores the fragment first, so a null argument just forgets the previous fragment without
     * unbinding it; a non-null fragment gets the UI callback and the shared player service.
     */
    public static void bindFragment(PlayerFragment fragment) {
        Log.info(TAG, "bindFragment == " + fragment);
        mPlayerFragment = fragment;
        if (mPlayerFragment != null) {
            mPlayerFragment.setCallback(CloudAppClientInternal.getUiCallback());
            mPlayerFragment.bindPlayer(AcsPlayerService.instance());
        }
    }

    public static void connectDevices(JSONObject args, int timeout) {
        CloudAppClientInternal.connectDevices(args, timeout);
    }

    public static void disconnectDevices() {
        CloudAppClientInternal.disconnectDevices();
    }

    /**
     * Only the third of the five PlayerFragment.initialize flags follows the argument; the other
     * four are fixed at true, false, false, false.
     */
    public static void enablePlayerStretch(boolean stretch) {
        PlayerFragment.initialize(true, false, stretch, false, false);
    }

    public static void fini() {
        Log.info(TAG, "==== fini ===== ");
        CloudAppClient.fini();
    }

    public static String getDeviceId() {
        return Utils.getBoxId();
    }

    public static void init(Context context, CloudAppClient.Callback callback) {
        init(context, callback, false);
    }

    public static boolean isPlaying() {
        return CloudAppClientInternal.isPlaying();
    }

    public static void pauseStreaming(boolean flag) {
        Log.info(TAG, "=======pauseStreaming=======" + flag);
        CloudAppClientInternal.pauseStreaming(flag);
    }

    public static final void uploadFile(String url, String orgFileName, IRequestListener listener) {
        // empty
    }

    public static void sendExtMessageToCloud(String msg) {
        // Sends msg as the key with a null value through the two-argument overload.
        sendExtMessageToCloud(msg, null);
    }

    public static void sendKeyEvent(int keyCode) {
        CloudAppClientInternal.sendKeyEvent(keyCode);
    }

    public static void setCallBack(CloudAppClient.Callback callback) {
        Log.info(TAG, "setCallBack == " + callback);
        CloudAppClientInternal.setCallback(callback);
    }

    public static void setCloudScreenAspect(TelriBexAspect telriBexAspect) {
        int frameAspect = telriBexAspect.getAspect();
        Log.info(TAG, "frameAspect::  setCloudScreenAspect == " + frameAspect);
        ExtendHandler.setFrameAspect(frameAspect,
                null);
    }

    public static void setDefaultProfile(int pf) {
        Log.info(TAG, "=======setDefaultProfile=======" + pf);
        // Resets the current player's profile group to 0, then records pf as the default group
        // through IPlayerEx.
        IPlayer.player().setProfileGroup(0);
        IPlayerEx.defaultProfileGroup(pf);
    }

    public static void setInputIdle(int time) {
        CloudAppClientInternal.setInputIdle(time);
    }

    public static void setPlayerType(PlayerType playerType) {
        // the player type at ordinal 1 selects feature 1, every other type feature 0
        if (playerType.ordinal() != 1) {
            IPlayer.setFeature(0);
        } else {
            IPlayer.setFeature(1);
        }
    }

    public static void setProfile(int quality) {
        CloudAppClientInternal.setProfile(quality);
    }

    public static synchronized boolean start(PlayerFragment fragment, Bundle startBundle) {
        Log.info(TAG, "=======start=======");
        // Writes "direct"=true into the caller's own bundle, so the caller sees this key
        // afterwards; the method returns true whenever directStart returns normally.
        startBundle.putBoolean("direct", true);
        CloudAppClient.directStart(fragment, startBundle);
        return true;
    }

    public static synchronized void stop() {
        Log.info(TAG, "=======stop=======");
        // Calls terminate and then stop on the same service singleton, then releases the internal
        // dialog, and finally detaches the player from the fragment remembered by bindFragment.
        AcsPlayerService.instance().terminate();
        AcsPlayerService.instance().stop();
        Utils.releaseInternalAcsDialog();
        if (mPlayerFragment != null) {
            mPlayerFragment.bindPlayer(null);
        }
    }

    public static void updateScreenShot(boolean enable) {
        CloudAppClientInternal.updateScreenShot(enable, null);
    }

    public static String version() {
        // Joins the fixed client version and the AcsConfig version with a comma.
        return "9.1.46," + AcsConfig.version();
    }

    public static File zipLogfile() {
        return LogcatHelper.zipLogfile();
    }

    @Deprecated
    public static int getPlayerOrientation() {
        return 1;
    }

    public static void init(Context context, CloudAppClient.Callback callback, boolean enableLog) {
        Bundle bundle = new Bundle();
        // Builds a fresh Bundle holding just enableLog, so the Bundle overload fills in the
        // workspace default and the fixed flags.
        bundle.putBoolean("enableLog", enableLog);
        init(context, callback, bundle);
    }

    public static void sendExtMessageToCloud(String key, String value) {
        Log.info(TAG, "=======sendExtMessageToCloud=======" + key);
        CloudAppClientInternal.sendExtMessageToCloud(key, value);
    }

    public static void updateScreenShot(boolean enable, String url) {
        CloudAppClientInternal.updateScreenShot(enable, url);
    }

    public static void setCloudScreenAspect(int width, int height) {
        // MediaInfo converts the pixel size into the same frame-aspect code the TelriBexAspect
        // overload passes to ExtendHandler.
        int frameAspect = MediaInfo.translateFrameAspect(width, height);
        Log.info(TAG, "frameAspect::  setCloudScreenAspect == " + frameAspect + ", w " + width + ", h " + height);
        ExtendHandler.setFrameAspect(frameAspect,
                null);
    }

    public static synchronized void init(Context context, CloudAppClient.Callback caller, Bundle bundle) {
        CloudAppClient.setChannel("tanwansqcapp");
        CloudAppClient.useCpcApi(false);
        // Copies the caller's bundle so the keys added below change only the copy; enableLog is
        // read from the copy with false as the default.
        Bundle initBundle = new Bundle(bundle);
        boolean enableLog = initBundle.getBoolean("enableLog", false);
        initBundle.putBoolean("integrate_use_direct_no_http", true);
        // Reads the workspace from the original bundle; the copy holds the same mappings, so the
        // result matches.
        String workspace = bundle.getString("workspace", "");
        // A missing or empty "workspace" falls back to the app's external "qcom" files directory,
        // or to an internal "qcom" files directory when external storage is unavailable.
        if (TextUtils.isEmpty(workspace)) {
            // getExternalFilesDir returns null when external storage is unavailable, which
            // triggers the internal-storage fallback.
            File workspaceDir = context.getExternalFilesDir("qcom");
            if (workspaceDir == null) {
                workspaceDir = new File(context.getFilesDir(), "qcom");
                workspaceDir.mkdirs();
            }
            workspace = workspaceDir.getAbsolutePath();
        }
        initBundle.putString("workspace", workspace);
        // Stretch is forced on here no matter what the caller's bundle held.
        initBundle.putBoolean("enableStretch", true);
        // enableLog is passed both as its own argument and inside initBundle, together with the
        // SQC cloud environment.
        CloudAppClient.init(context, caller, HttpConfig.CloudEnv.SQC, enableLog, initBundle);
        android.util.Log.i(TAG, "init VERSION=" + version());
    }
}
