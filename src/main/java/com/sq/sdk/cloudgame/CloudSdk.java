/*
 * A single process-wide instance stores the init and start configs and passes each call through to
 * CloudAppClient. init must come first: it stores the application context, initialises the client,
 * and registers the session callback and the global upload listener. start and openSharedDevice
 * store the StartConfig and open the player screen. Session events and upload progress return as
 * JSON and go through dispatch, which tries the start config's listener and then the init
 * listener. Files the cloud phone hands out that no listener takes are stored per phone id in
 * SharedPreferences.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.request.cpc.HttpConfig;
import com.cylara.acsdk.widget.PermissionListener;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud phone SDK facade: it keeps the init and start settings and hands each call on to the
 * client SDK (CloudAppClient). The client's callbacks come back as JSON messages
 * {"action", "status", "message"} to the running session's listener first and, when that one does
 * not take them, to the init listener.
 */
public final class CloudSdk implements ICloudSdkApi {
    private static final String TAG = "CloudSdk";
    private static final String SP_FETCH_RECORDS = "sq_cloud_sdk_fetch_records";
    /**
     * Created with the class; getInstance always returns this same object.
     */
    private static final CloudSdk INSTANCE = new CloudSdk();

    /**
     * Application context from init, so the singleton holds no activity; it is null before init.
     */
    private Context mContext;
    private SdkConfig mSdkConfig;
    /**
     * Replaced on each start or openSharedDevice. Its listener is the first one dispatch tries,
     * and its phone id keys new fetch records.
     */
    private StartConfig mStartConfig;
    /**
     * A copy of the last list given to setDeviceList and never null; getDeviceList hands out this
     * list itself.
     */
    private List<String> mDeviceList = new ArrayList<>();
    /**
     * Cleared or replaced only by setPlayerActivity; every use in SdkCallback checks it for null
     * first.
     */
    private CloudPlayerActivity mPlayerActivity;
    /**
     * Stays the same object for the SDK's life, so the remove-then-add in init finds and replaces
     * it.
     */
    private final UploadListener mUploadListener = new UploadListener();

    private CloudSdk() {
    }

    public static ICloudSdkApi getInstance() {
        return INSTANCE;
    }

    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    public StartConfig getStartConfig() {
        return mStartConfig;
    }

    public List<String> getDeviceList() {
        return mDeviceList;
    }

    /**
     * The player screen of the running session, which the client's session callbacks also reach.
     */
    public void setPlayerActivity(CloudPlayerActivity activity) {
        mPlayerActivity = activity;
    }

    @Override
    public void init(Context context, SdkConfig config) {
        mContext = context.getApplicationContext();
        mSdkConfig = config;
        Log.setEnable(config.isEnableLog());
        // A config without business info gets an empty one, so each of the fields below is stored
        // as null.
        BusinessInfo info = config.getBusinessInfo() != null ? config.getBusinessInfo() : new BusinessInfo();
        // Maps by constant name, so both enums must share names; otherwise valueOf throws
        // IllegalArgumentException.
        HttpConfig.CloudEnv env = HttpConfig.CloudEnv.valueOf(config.getEnv().name());
        Bundle initConfig = new Bundle();
        initConfig.putBoolean("isH265", config.isSupportH265());
        initConfig.putString("aid", info.appLicenseId);
        initConfig.putString("userToken", info.serverToken);
        initConfig.putString("projectId", info.proId);
        initConfig.putString("memberId", info.memId);
        initConfig.putString("bakTopDomainName", info.bakTopDomainName);
        // One domain per environment; the empty ones keep the client's own hosts.
        if (!TextUtils.isEmpty(info.domainName)) {
            // The domain goes in the slot at env's ordinal, so the second declared CloudEnv
            // constant gives {"", domainName, ""}; an ordinal of 3 or more would throw
            // ArrayIndexOutOfBoundsException.
            String[] domains = {"", "", ""};
            domains[env.ordinal()] = info.domainName;
            initConfig.putStringArray("httpDomainName", domains);
        }
        // The sub channel must be set before the first init, which reads it for the log rule.
        CloudAppClient.setClientGroupCode(config.getBusinessChannelCode());
        // A new SdkCallback per init; it reads the singleton's current fields when each event
        // arrives.
        CloudAppClient.init(mContext, new SdkCallback(), env, config.isEnableLog(), initConfig);
        // A repeated init keeps one upload listener.
        CloudAppClient.removeUploadGlobalListener(mUploadListener);
        CloudAppClient.setUploadGlobalListener(mUploadListener);

        ISdkInitListener initListener = config.getSdkInitListener();
        if (initListener != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("projectId", info.proId);
                result.put("env", env.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reports 200 only if the client says it is initialised after the call, else 400. The
            // JSON carries projectId and env; if a put fails, whatever was built so far is still
            // sent.
            initListener.onInitResult(CloudAppClient.hasInit() ? 200 : 400, result.toString());
        }
    }

    @Override
    public void start(Activity activity, StartConfig config) {
        openPlayer(activity, config, false);
    }

    @Override
    public void openSharedDevice(Activity activity, StartConfig config) {
        openPlayer(activity, config, true);
    }

    /**
     * The player screen starts the session itself once its player view is there.
     */
    private void openPlayer(Activity activity, StartConfig config, boolean shared) {
        Log.i(TAG, "openPlayer " + config.getUserPhoneId() + ", shared " + shared);
        // From here on, dispatch and the payment and permission callbacks use this config's
        // listener, even before the player screen appears.
        mStartConfig = config;
        Intent intent = new Intent(activity, CloudPlayerActivity.class);
        intent.putExtra(CloudPlayerActivity.EXTRA_SHARED, shared);
        activity.startActivity(intent);
    }

    @Override
    public void fini() {
        CloudAppClient.fini();
    }

    @Override
    public void launchApp(String appId) {
        // Starts the app in the current session with no extra bundle.
        CloudAppClient.startGame(appId, null);
    }

    @Override
    public void reboot(Bundle bundle) {
        CloudAppClient.reboot(bundle);
    }

    @Override
    public void setDeviceList(List<String> userPhoneIds) {
        // A null list becomes empty; copying means later changes to the caller's list do not reach
        // this one.
        mDeviceList = userPhoneIds != null ? new ArrayList<>(userPhoneIds) : new ArrayList<>();
        // The listed phones whose address the client knows get their screenshot (message) socket;
        // an empty list would mean every known phone, so it connects none.
        if (!mDeviceList.isEmpty()) {
            CloudAppClient.connectWsScreenshotAppRestart(null, mDeviceList);
        }
    }

    @Override
    public void sendMsgToCloud(String msg) {
        CloudAppClient.sendExtMessageToCloud(msg);
    }

    @Override
    public void updateTokenAndSecret(String token, String secret) {
        CloudAppClient.updateTokenAndSecret(token, secret);
        // Keeps the stored start config in step with the client; before any start there is nothing
        // to update.
        if (mStartConfig != null) {
            mStartConfig.updateTokenAndSecret(token, secret);
        }
    }

    @Override
    public void requestDeviceDistribute(Bundle bundle, ICloudSdkListener listener) {
        // The wrapper turns the client's answer into 200 or 400 on the given listener, or drops it
        // if that listener is null.
        CloudAppClient.requestDeviceDistribute(bundle, new ResultListener(listener));
    }

    @Override
    public void requestShareDeviceApi(CloudShareApiType type, Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.invokeCloudShareApi(type, bundle, new ResultListener(listener));
    }

    @Override
    public void requestUploadSdkLogs(Bundle bundle, ICloudSdkListener listener) {
        CloudAppClient.uploadClientLogs(bundle, new ResultListener(listener));
    }

    /**
     * Each entry is a package name and its apk path; the uploads report through the global
     * upload listener.
     */
    @Override
    public void requestUploadApps(String type, Map<String, String> apkPaths, Bundle bundle) {
        // All apks go to the one phone id in the bundle, and each entry starts its own upload; an
        // empty map starts none.
        String userPhoneId = bundle.getString("userPhoneId");
        for (Map.Entry<String, String> apk : apkPaths.entrySet()) {
            CloudAppClient.uploadFile(userPhoneId, apk.getKey(), apk.getValue(), true, null);
        }
    }

    @Override
    public void uploadFileToTelriBex(String srcPath, String targetPath, FileMimeType mimeType, Bundle bundle, IRequestListener listener) {
        CloudAppClient.uploadFile(bundle.getString("userPhoneId"), srcPath, targetPath, mimeType, true, listener);
    }

    @Override
    public void cancelUploadFile(String userPhoneId, String pkgName, IRequestListener listener) {
        CloudAppClient.cancelUploadFile(userPhoneId, pkgName, listener);
    }

    @Override
    public Set<String> getUploadingFiles() {
        return CloudAppClient.getUploadingList();
    }

    /**
     * The files the cloud phone handed out to this client, newest last: fileName, fileSize, url
     * and time.
     */
    @Override
    public List<JSONObject> getFetchFileRecordList(String userPhoneId) {
        // A fresh list on each call, so edits to it are not stored.
        List<JSONObject> list = new ArrayList<>();
        if (mContext == null) {
            return list;
        }
        try {
            // Each phone id maps to one JSON array string; a phone with no entry reads "[]".
            // Unparsable text gives an empty list, and a non-object element stops the loop,
            // keeping the records read before it.
            JSONArray records = new JSONArray(mContext.getSharedPreferences(SP_FETCH_RECORDS, Context.MODE_PRIVATE)
                    .getString(userPhoneId, "[]"));
            for (int i = 0; i < records.length(); i++) {
                list.add(records.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.w(TAG, "getFetchFileRecordList " + e);
        }
        return list;
    }

    /**
     * Rebuilds the whole array: reads the stored records, appends the new one at the end and
     * writes it back with apply, an asynchronous commit. For example, two stored records become
     * three. Missing fields are stored as "" or 0, as optString and optLong give them.
     */
    private void addFetchFileRecord(String userPhoneId, JSONObject fetch) {
        try {
            JSONObject record = new JSONObject();
            record.put("fileName", fetch.optString("fileName"));
            record.put("fileSize", fetch.optLong("fileSize"));
            record.put("url", fetch.optString("url"));
            record.put("time", System.currentTimeMillis());
            JSONArray records = new JSONArray();
            for (JSONObject old : getFetchFileRecordList(userPhoneId)) {
                records.put(old);
            }
            records.put(record);
            mContext.getSharedPreferences(SP_FETCH_RECORDS, Context.MODE_PRIVATE).edit()
                    .putString(userPhoneId, records.toString()).apply();
        } catch (Exception e) {
            Log.w(TAG, "addFetchFileRecord " + e);
        }
    }

    /**
     * Hands url/title/fileName/description to the system download manager; 0 when it cannot.
     */
    @Override
    public long startSystemDownload(Bundle bundle) {
        try {
            // Any failure while building or enqueuing, such as a missing context before init, ends
            // in the catch and returns 0 instead of a download id.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bundle.getString("url")))
                    .setTitle(bundle.getString("title"))
                    .setDescription(bundle.getString("description"))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, bundle.getString("fileName"));
            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (Exception e) {
            Log.w(TAG, "startSystemDownload " + e);
            return 0;
        }
    }

    @Override
    public void cleanCloudSdkCache(String userPhoneId) {
        CloudAppClient.cleanCloudSdkCache(userPhoneId);
    }

    /**
     * Asks a scanner app for a QR code through the ZXing scan intent; the text comes back to the
     * activity's onActivityResult as "SCAN_RESULT".
     */
    @Override
    public void startScanQRCode(Activity activity, int requestCode) {
        try {
            // If no installed app answers this intent, ActivityNotFoundException is logged and
            // dropped, and the caller never gets a result.
            activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), requestCode);
        } catch (Exception e) {
            Log.w(TAG, "startScanQRCode " + e);
        }
    }

    /**
     * A link joins a shared phone when it carries the room code.
     */
    @Override
    public boolean verifyJoinLinkParams(String link) {
        try {
            // A link ending in ?code=abc gives true. A missing or empty code gives false, and so
            // does an opaque URI, where getQueryParameter throws.
            return !TextUtils.isEmpty(Uri.parse(link).getQueryParameter("code"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends a message to the session's listener, then, when it is not taken, to the init listener.
     */
    boolean dispatch(int code, String action, Object message, int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("status", status);
            // A JSONObject message is nested as an object; a String goes in as text.
            json.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dispatch(code, json);
    }

    private boolean dispatch(int code, JSONObject json) {
        String msg = json.toString();
        Log.d(TAG, "dispatch " + msg);
        // The session listener answers first, and only a false return or a missing listener passes
        // the message on; before any start, only the init listener can take it.
        ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
        if (listener != null && listener.onMessage(code, msg)) {
            return true;
        }
        ISdkInitListener initListener = mSdkConfig != null ? mSdkConfig.getSdkInitListener() : null;
        // The result says whether a listener took the message; onExtMessageReceived uses it to
        // decide whether to store a fetch record.
        return initListener != null && initListener.onMessage(code, msg);
    }

    /**
     * Answers of a one-off request: 200 with the result, 400 with the error.
     */
    private static final class ResultListener implements IRequestListener {
        private final ICloudSdkListener listener;

        ResultListener(ICloudSdkListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String result) {
            if (listener != null) {
                listener.onMessage(200, result);
            }
        }

        @Override
        public void onError(String error) {
            if (listener != null) {
                listener.onMessage(400, error);
            }
        }
    }

    /**
     * Upload progress of apps, images and files, as onAppUploading / onImageUploading /
     * onFilesUploading messages with the upload's state in "message".
     */
    private final class UploadListener implements IRequestListener {

        @Override
        public void onProgress(String uploadModel, float progress) {
            // The float progress is truncated, so 42.9 becomes 42.
            send(uploadModel, false, (int) progress);
        }

        @Override
        public void onSuccess(String uploadModel) {
            send(uploadModel, true, 100);
        }

        @Override
        public void onError(String error) {
            try {
                // The error must be JSON with an uploadModel object and goes out with progress -1.
                // Text that is not JSON, or has no uploadModel (then toString hits null), is only
                // logged.
                send(new JSONObject(error).optJSONObject("uploadModel").toString(), false, -1);
            } catch (Exception e) {
                Log.w(TAG, "upload error " + error);
            }
        }

        private void send(String uploadModel, boolean isSuccess, int progress) {
            try {
                JSONObject model = new JSONObject(uploadModel);
                String mimeType = model.optString("fileMimeType");
                // Matches APK and IMAGE by enum name; any other or missing fileMimeType counts as
                // a file upload.
                String action = FileMimeType.APK.name().equals(mimeType) ? "onAppUploading"
                        : FileMimeType.IMAGE.name().equals(mimeType) ? "onImageUploading" : "onFilesUploading";
                JSONObject json = new JSONObject();
                json.put("action", action);
                json.put("isSuccess", isSuccess);
                json.put("progress", progress);
                json.put("pkgName", model.optString("pkgName"));
                json.put("message", uploadModel);
                // Always code 200, also for failures; a failure shows as isSuccess false with
                // progress -1.
                dispatch(200, json);
            } catch (Exception e) {
                Log.w(TAG, "upload message " + e);
            }
        }
    }

    /**
     * The client SDK's session callbacks, turned into messages and, for the running session, into
     * what the player screen shows.
     */
    private final class SdkCallback implements CloudAppClient.Callback {

        @Override
        public void onSuccess() {
            // Listeners hear of the launch before the player screen reacts.
            dispatch(200, "onLaunchSuccess", "", 200);
            if (mPlayerActivity != null) {
                mPlayerActivity.onLaunchSuccess();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            // The client's code serves as both the dispatch code and the status.
            dispatch(code, "onFailureConnect", message, code);
            if (mPlayerActivity != null) {
                mPlayerActivity.showFailure(message);
            }
        }

        @Override
        public void onInterrupted(int code, String message) {
            dispatch(code, "onInterrupted", message, code);
            if (mPlayerActivity != null) {
                mPlayerActivity.showInterrupted(message);
            }
        }

        @Override
        public void onConnectedSuccess() {
            dispatch(200, "onConnectedSuccess", "", 200);
        }

        /**
         * Only the player screen reacts; no message is dispatched.
         */
        @Override
        public void onExitConfirm() {
            if (mPlayerActivity != null) {
                mPlayerActivity.showStopDialog();
            }
        }

        @Override
        public void onTerminated() {
            // Listeners see the action onTerminal, and the player screen is then closed.
            dispatch(200, "onTerminal", "", 200);
            if (mPlayerActivity != null) {
                mPlayerActivity.finish();
            }
        }

        @Override
        public void onUserIdle() {
            dispatch(200, "onUserIdle", "", 200);
        }

        @Override
        public void onUserExit() {
            dispatch(200, "onUserExit", "", 200);
            if (mPlayerActivity != null) {
                mPlayerActivity.showRelaunch();
            }
        }

        @Override
        public void onRetry(int retryCount) {
            // The count serves as both text and status, so a third retry gives message "3", status
            // 3, code 200.
            dispatch(200, "onRetry", String.valueOf(retryCount), retryCount);
        }

        /**
         * Menu clicks are ignored.
         */
        @Override
        public void onMenuOnClick(Activity activity, int menuBarId) {
        }

        @Override
        public void onExpiredTick(Activity activity, long leftSeconds) {
            dispatch(200, "onExpiredTick", String.valueOf(leftSeconds), 200);
        }

        @Override
        public void onPayment(Activity activity, String paymentInfo) {
            // Goes straight to the session listener, bypassing dispatch, so the init listener
            // never sees payments.
            ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
            if (listener != null) {
                listener.onPayment(activity, paymentInfo);
            }
        }

        /**
         * The client hands the phone id first and the new picture's path second.
         */
        @Override
        public void onScreenshotUpdate(String userPhoneId, String path) {
            // Built by hand because the payload sits under data instead of message, with no
            // status.
            JSONObject json = new JSONObject();
            try {
                JSONObject data = new JSONObject();
                data.put("path", path);
                data.put("deviceId", userPhoneId);
                json.put("action", "onScreenshotUpdate");
                json.put("data", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dispatch(200, json);
        }

        @Override
        public void onScreenshotFailed(String reason) {
            dispatch(400, "onScreenshotFailed", reason, 400);
        }

        @Override
        public void onScreenshotAuthFailed(String reason) {
            dispatch(400, "onScreenshotAuthFailed", reason, 400);
        }

        @Override
        public void onOrientationChange(int orientation) {
            dispatch(200, "onOrientationChange", String.valueOf(orientation), orientation);
        }

        @Override
        public void onApkInstalled(String packageName) {
            dispatch(200, "onApkInstalled", packageName, 200);
        }

        @Override
        public void onApkInstallFailed(String downloadUrl, String errorCode) {
            // Only the error code is sent on; the download url is not included.
            dispatch(400, "onApkInstallFailed", errorCode, 400);
        }

        @Override
        public void onSlotsInfo(String slotId) {
            dispatch(200, "onSlotsInfo", slotId, 200);
        }

        @Override
        public void onAcquireCtrl(String event) {
            dispatch(200, "onAcquireCtrl", event, 200);
        }

        @Override
        public void onPermissionResult(String state) {
            // Shares the action name onUserPermission with onPermissionRequest, so listeners
            // cannot tell the two apart by action alone.
            dispatch(200, "onUserPermission", state, 200);
        }

        @Override
        public void onActionMessage(String message) {
            dispatch(200, "onActionMessage", message, 200);
        }

        @Override
        public void onRoomInfoUpdate(String message) {
            dispatch(200, "onRoomInfoUpdate", message, 200);
        }

        @Override
        public void onProfileReceived(String profileInfo) {
            // Profile data goes out as onStreamingData, and a changed profile below as
            // onProfileChanged.
            dispatch(200, "onStreamingData", profileInfo, 200);
        }

        @Override
        public void onProfileChangedResult(String profileInfo) {
            dispatch(200, "onProfileChanged", profileInfo, 200);
        }

        @Override
        public void onHttpResponse(String json) {
            dispatch(200, "onHttpResponse", json, 200);
        }

        /**
         * A message of the cloud phone; a file the phone hands out that the caller does not take
         * is kept in the fetch records.
         */
        @Override
        public void onExtMessageReceived(Activity activity, String sExtendMsg) {
            Object message = sExtendMsg;
            try {
                // Text that parses as a JSON object is nested as an object; anything else goes on
                // as the raw string.
                message = new JSONObject(sExtendMsg);
            } catch (Exception e) {
                // not JSON: passed on as text
            }
            boolean handled = dispatch(200, "onCloud2AppMessage", message, 200);
            // Stored only when no listener took the message, it parsed as JSON with action
            // fetchTelriBexFile, and a start config exists to supply the phone id.
            if (!handled && message instanceof JSONObject && mStartConfig != null
                    && "fetchTelriBexFile".equals(((JSONObject) message).optString("action"))) {
                addFetchFileRecord(mStartConfig.getUserPhoneId(), (JSONObject) message);
            }
        }

        @Override
        public boolean onCloudAppPermissionRequest(PermissionListener permissionListener, String... permission) {
            ICloudSdkListener listener = mStartConfig != null ? mStartConfig.getListener() : null;
            // Returns false when no session has a listener to take the request.
            return listener != null && listener.onCloudAppApplyPermissions(permissionListener, permission);
        }

        @Override
        public void onRestoreFilesDownloadComplete(String stat) {
            dispatch(200, "onRestoreFilesDownloadComplete", stat, 200);
        }

        @Override
        public void onRestoreFilesDownloadFailure(Bundle info, String stat, String error) {
            // Only the error text is sent on; info and stat are left out.
            dispatch(400, "onRestoreFilesDownloadFailure", error, 400);
        }

        @Override
        public void onPermissionRequest(String permission) {
            dispatch(200, "onUserPermission", permission, 200);
        }

        @Override
        public void onRebootSuccess() {
            dispatch(200, "onRebootSuccess", "", 200);
        }

        @Override
        public void onRebootFailed(String msg) {
            dispatch(400, "onRebootFailed", msg, 400);
        }

        @Override
        public void onUpdateTopBackupDomainName(int errorCode, String errorUrl) {
            // The client's error code serves as both the dispatch code and the status, with the
            // failed url as the message.
            dispatch(errorCode, "onUpdateTopBackupDomainName", errorUrl, errorCode);
        }
    }
}
