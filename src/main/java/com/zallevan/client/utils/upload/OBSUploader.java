/*
 * Manages file and APK uploads to cloud devices, keyed by userPhoneId. uploadFile checks a
 * request, adds it to an in-memory queue that is also saved to SharedPreferences, and posts it to
 * a background HandlerThread, which submits the file through that user's Lfts object and retries
 * on failure. Completion, failure and progress events go to a main-looper handler, which tells
 * every global listener before the request's own listener. Each queue change is also sent to the
 * cloud launcher as a syncUploadList message, and doReUpload replays the saved queue later. init
 * creates both handlers and the per-user UploadWsClient, and uploadFile and doUploadFile call init
 * themselves when no connected client exists.
 */
package com.zallevan.client.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.config.InstallBlackConfig;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PortsHelper;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkWsUploadTracer;
import com.zallevan.client.utils.ScreenMonitor;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.helper.ExtendHandler;
import com.cylara.lfts.Lfts;
import com.cylara.utils.AppContext;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and keyed by userPhoneId, so one pair of handlers serves every device while
 * queues, clients and models stay separate per id.
 */
public class OBSUploader extends ErrorCode {

    public static final boolean USE_WSS = true;

    /**
     * Bandwidth argument passed to every Lfts.submitFile call, for the uploaded file and for the
     * shortcut icon; it is mutable, so a change applies to the next submit.
     */
    public static int MAX_BAND_WIDTH = 100000;

    private static final String TAG = "OBSUploader";

    /**
     * Key of the string set inside the per-box preference file; the file name comes from
     * RELOAD_LIST with the box id filled in, so box id abc gives reload_list_abc.
     */
    private static final String RELOAD_LIST_KEY = "reload_list_key";

    private static final String RELOAD_LIST = "reload_list_%s";

    /**
     * What codes handled by WORK_HANDLER on the background thread.
     */
    private static final int CODE_DO_UPLOAD = 0xFF44;

    private static final int CODE_CANCEL_UPLOAD = 0xFF55;

    /**
     * What codes handled by UI_CALLBACK_HANDLER on the main looper; CALLBACK_RE_UPLOAD carries the
     * userPhoneId as its obj instead of a listener.
     */
    private static final int CALLBACK_SUCCESS = 0xFF00;

    private static final int CALLBACK_FAIL = 0xFF11;

    private static final int CALLBACK_UPDATE_PROGRESS = 0xFF22;

    private static final int CALLBACK_RE_UPLOAD = 0xFF33;

    /**
     * Limit on queued records per userPhoneId; see the capacity check in the private uploadFile
     * for how an already queued package is counted.
     */
    private static final int MAX_UPLOAD = 5;

    /**
     * Assigned inside onLooperPrepared on HANDLER_THREAD, so it stays null until that thread's
     * looper is running; each sender checks it for null and drops its message if it is still null.
     */
    private static Handler WORK_HANDLER;

    /**
     * Main-looper handler for listener callbacks, delayed reloads and upload retries; it is also
     * passed to each UploadWsClient.
     */
    private static Handler UI_CALLBACK_HANDLER;

    private static HandlerThread HANDLER_THREAD;

    /**
     * Partial wake lock, created on the first keepCpuLive(true) and reused after that.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Live queue per userPhoneId: each entry is a JSON string with userPhoneId, pkgName, session,
     * filePath, saveTargetDir and fileMimeType. saveUploadList writes this set to preferences and
     * sends it to the launcher.
     */
    private static volatile ArrayMap<String, Set<String>> mUploadArray = new ArrayMap<>();

    /**
     * Per-userPhoneId map from the uuid that Lfts.submitFile returns to the model of that
     * transfer; cancel and removal search it by pkgName, not by key.
     */
    private static volatile ArrayMap<String, Map<String, UploadModel>> mUploadModelMap = new ArrayMap<>();

    /**
     * One UploadWsClient per userPhoneId; init stores a client only when its setup returned true,
     * and a connect failure removes it again.
     */
    public static volatile ArrayMap<String, UploadWsClient> mWsClientArrayMap = new ArrayMap<>();

    /**
     * Lfts transfer object per userPhoneId, used to submit and cancel files; it is removed
     * together with the ws client when a connection fails.
     */
    public static volatile ArrayMap<String, Lfts> mLftsArrayMap = new ArrayMap<>();

    /**
     * Cache from userPhoneId to preference file name, filled by updateBoxId and read before the
     * name is computed again.
     */
    private static volatile ArrayMap<String, String> mDeviceArrayMap = new ArrayMap<>();

    /**
     * Global listeners; each one hears every success, error and progress event before the listener
     * of the request itself.
     */
    private static volatile List<IRequestListener> mRequestListeners = new ArrayList<>();

    /**
     * Models of requests made with queryCloudStorage, keyed as userPhoneId_pkgName, for example
     * u1_com.example.app; removePreUploadModel builds the same key.
     */
    private static volatile ArrayMap<String, UploadModel> mPreModelMap = new ArrayMap<>();

    /**
     * Delegates to addGlobalListener, so it adds and does not replace; listeners registered
     * earlier stay registered.
     */
    @Deprecated
    public static void setGlobalListener(IRequestListener listener) {
        addGlobalListener(listener);
    }

    public static void addGlobalListener(IRequestListener listener) {
        // Null is ignored. Duplicates are not checked, so a listener added twice is called twice
        // for each event.
        if (listener == null) {
            return;
        }

        try {
            mRequestListeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes one occurrence, matched by equals, so a listener added twice needs two calls.
     */
    public static void removeGlobalListener(IRequestListener listener) {
        try {
            mRequestListeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper from UI_CALLBACK_HANDLER; null entries are dropped through the
     * iterator and never called.
     */
    private static void callOnSuccess(String result) {
        Iterator<IRequestListener> iterator = mRequestListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            Log.info(TAG, String.format(" callback onSuccess , listener is %s ", listener));
            listener.onSuccess(result);
        }
    }

    /**
     * Receives the failure JSON text built by sendFailedMessage; null entries are dropped the same
     * way as in callOnSuccess.
     */
    private static void callOnError(String errorText) {
        Iterator<IRequestListener> iterator = mRequestListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            Log.info(TAG, String.format(" callback onError , listener is %s ", listener));
            listener.onError(errorText);
        }
    }

    private static void callOnProgress(String fileName, float percentage) {
        Iterator<IRequestListener> iterator = mRequestListeners.iterator();
        while (iterator.hasNext()) {
            IRequestListener listener = iterator.next();
            if (listener == null) {
                iterator.remove();
                continue;
            }
            listener.onProgress(fileName, percentage);
        }
    }

    /**
     * Returns a copy for the id in the current request bundle, so a caller can iterate it while
     * the live queue changes.
     */
    public static Set<String> getUploadingList() {
        return getCurrentSet();
    }

    /**
     * Sets up the shared handlers and opens a WebSocket client for the bundle's userPhoneId. The
     * bundle is copied before the address lookup. When the id is empty, only the handlers are
     * created. When a client is already registered for the id, nothing more happens and listener
     * is never called.
     */
    public static void init(Bundle bundle, final UploadWsClient.UploadWssListener listener) {
        Log.info(TAG, " ---- obs upload init ---- ");
        ScreenMonitor.getInstance().registerBroadcastReceiver();
        final Bundle wsBundle = new Bundle(bundle);
        // A missing or dead thread is replaced, and WORK_HANDLER is reassigned once the new looper
        // is ready.
        if (HANDLER_THREAD == null || !HANDLER_THREAD.isAlive()) {
            Log.info(TAG, " ---- new  HANDLER_THREAD ---- ");
            HANDLER_THREAD = new HandlerThread(TAG) {

                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    WORK_HANDLER = new Handler(getLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            switch (msg.what) {
                                // Rebuilds the request from the bundle. FileMimeType.valueOf
                                // throws on an unknown name, and the catch then drops the request
                                // with no callback.
                                case CODE_DO_UPLOAD: {
                                    try {
                                        Bundle bundle = msg.getData();
                                        Log.info(TAG, " ===handleMessage== " + bundle.toString());
                                        String userPhoneId = bundle.getString("userPhoneId");
                                        String pkgName = bundle.getString("pkgName");
                                        String filePath = bundle.getString("filePath");
                                        long session = bundle.getLong("session");
                                        String saveTargetDir = bundle.getString("saveTargetDir");
                                        FileMimeType fileMimeType =
                                            FileMimeType.valueOf(bundle.getString("fileMimeType"));
                                        doUpload(userPhoneId, pkgName, session, filePath,
                                            saveTargetDir, fileMimeType,
                                            (IRequestListener)msg.obj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                // Cancels run on the same thread as uploads, so a cancel is
                                // handled after any upload message already queued for the package.
                                case CODE_CANCEL_UPLOAD: {
                                    try {
                                        Bundle bundle = msg.getData();
                                        String userPhoneId = bundle.getString("userPhoneId");
                                        String pkgName = bundle.getString("pkgName");
                                        IRequestListener listener = null;
                                        if (msg.obj instanceof IRequestListener) {
                                            listener = (IRequestListener)msg.obj;
                                        }
                                        doCancelUpload(userPhoneId, pkgName, listener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                    break;
                                default:
                                    break;
                            }
                            // Returning false makes Handler pass the message on to its own
                            // handleMessage, which this handler does not override.
                            return false;
                        }
                    });
                }

                @Override
                public void run() {
                    super.run();
                    Log.info(TAG, " ===running== ");
                }
            };
            HANDLER_THREAD.start();
        }

        if (UI_CALLBACK_HANDLER == null) {
            Log.info(TAG, " ---- new  UI_CALLBACK_HANDLER ---- ");
            // For every event type, the global listeners run before the request's own listener.
            UI_CALLBACK_HANDLER = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    Object bj = msg.obj;
                    Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case CALLBACK_SUCCESS: {
                            // data holds the result JSON text, which is the model JSON when posted
                            // by handleInstallApkSuccess or sendProgress.
                            String result = bundle.getString("data");
                            callOnSuccess(result);
                            if (bj != null && bj instanceof IRequestListener) {
                                Log.info(TAG, String.format(
                                    " callback onSuccess  %s , result is %s ", bj, result));
                                ((IRequestListener)bj).onSuccess(result);
                            } else {
                                Log.info(TAG, String.format(" callback onSuccess  %s", bj));
                            }
                        }
                            break;
                        case CALLBACK_FAIL: {
                            // data here is the JSON built by sendFailedMessage, with a message
                            // field and an uploadModel field.
                            String result = bundle.getString("data");
                            callOnError(result);
                            if (bj != null && bj instanceof IRequestListener) {
                                Log.info(TAG, String
                                    .format(" callback onError  %s , result is %s ", bj, result));
                                ((IRequestListener)bj).onError(result);
                            } else {
                                Log.info(TAG,
                                    String.format(" callback onError  %s , result is %s ", bj, result));
                            }
                        }
                            break;
                        case CALLBACK_UPDATE_PROGRESS: {
                            // uploadModel holds the model's JSON text, and listeners receive it as
                            // their fileName argument.
                            float percentage = bundle.getFloat("data");
                            String uploadModel = bundle.getString("uploadModel");
                            callOnProgress(uploadModel, percentage);
                            if (bj != null && bj instanceof IRequestListener) {
                                ((IRequestListener)bj).onProgress(uploadModel, percentage);
                            }
                        }
                            break;
                        case CALLBACK_RE_UPLOAD: {
                            // Posted by reUpload(String) with a 2000 ms delay; doReUpload reads
                            // the saved list from preferences, not the in-memory set.
                            String userPhoneId = (String)bj;
                            doReUpload(userPhoneId);
                        }
                            break;
                        default:
                            break;
                    }

                }
            };
        }

        Log.info(TAG, " === USE_WSS == ");
        // Without a userPhoneId there is no key for the client maps, so only the handlers are set
        // up.
        String userPhoneId = wsBundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.info(TAG, " ==== userPhoneId is null , no handle ==== ");
            return;
        }
        UploadWsClient uploadWsClient = mWsClientArrayMap.get(userPhoneId);
        if (uploadWsClient == null) {
            Log.info(TAG, " ---- obs upload new wsclient ---- ");
            final String finalUserPhoneId = userPhoneId;
            uploadWsClient = new UploadWsClient(TAG, userPhoneId, UI_CALLBACK_HANDLER, new UploadWsClient.UploadWssListener() {
                @Override
                public void onConnectSuccess() {
                    Log.info(TAG, " ==== onConnectSuccess ==== ");
                    if (listener != null) {
                        listener.onConnectSuccess();
                    }

                }

                @Override
                public void onConnectFailed(String message) {
                    Log.info(TAG, " ==== onConnectFailed ==== ");
                    // Removing both entries makes isUploadWsClientReady false, so the next upload
                    // for this id calls init again and a new client is built.
                    mWsClientArrayMap.remove(finalUserPhoneId);
                    mLftsArrayMap.remove(finalUserPhoneId);
                    if (listener != null) {
                        listener.onConnectFailed(message);
                    }
                }
            });
            try {
                // The address comes from the copied bundle. When setup returns false the client is
                // not stored. An exception here is reported to listener through onConnectFailed
                // with its message.
                String wsAddress = PortsHelper.getWsAddressPort(wsBundle);
                Log.info(TAG, " ==== wsAddress is " + wsAddress + " ==== ");
                boolean result = uploadWsClient.setup(wsAddress);
                if (result) {
                    mWsClientArrayMap.put(userPhoneId, uploadWsClient);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onConnectFailed(e.getMessage());
                }
            }
        }

    }

    /**
     * Stops the background thread and drops both handlers; senders that check for null then skip
     * their messages until init runs again. Every client is closed with 200 and every Lfts is
     * cancelled. The in-memory queues and pre-models are cleared, but the saved preference lists
     * stay, so doReUpload can still replay them.
     */
    public static void release() {
        if (WORK_HANDLER != null) {
            WORK_HANDLER.removeCallbacksAndMessages(null);
            WORK_HANDLER = null;
        }

        if (HANDLER_THREAD != null) {
            HANDLER_THREAD.quit();
            HANDLER_THREAD = null;
        }

        if (UI_CALLBACK_HANDLER != null) {
            UI_CALLBACK_HANDLER.removeCallbacksAndMessages(null);
            UI_CALLBACK_HANDLER = null;
        }

        Set<String> userPhoneIds = mWsClientArrayMap.keySet();
        for (String userPhoneId : userPhoneIds) {
            UploadWsClient wsClient = mWsClientArrayMap.get(userPhoneId);
            if (wsClient != null) {
                wsClient.close(200);
            }
        }

        Set<String> userPhoneIdsLfts = mLftsArrayMap.keySet();
        for (String userPhoneId : userPhoneIdsLfts) {
            Lfts lfts = mLftsArrayMap.get(userPhoneId);
            if (lfts != null) {
                lfts.cancel();
            }
        }

        mUploadArray.clear();
        mPreModelMap.clear();
    }

    /**
     * Caches the preference file name for the id. When no box id is known the cached value is
     * null, and saveUploadList and doReUpload then compute the name again on each call.
     */
    public static void updateBoxId(String userPhoneId) {
        final String shareFileName = getSharePreferencesName(userPhoneId);
        mDeviceArrayMap.put(userPhoneId, shareFileName);
    }

    /**
     * Uses the global box id first and falls back to the per-user one only when that is empty.
     * Returns null when neither exists, and saving and reloading are then skipped.
     */
    private static String getSharePreferencesName(String userPhoneId) {
        String boxId = Utils.getBoxId();
        Log.info(TAG, "getSharePreferencesName  " + boxId);
        if (TextUtils.isEmpty(boxId) && !TextUtils.isEmpty(userPhoneId)) {
            boxId = SpUtils.getBoxId(userPhoneId);
        }
        Log.info(TAG, "getSharePreferencesName  " + boxId);

        if (TextUtils.isEmpty(boxId)) {
            return null;
        }
        return String.format(RELOAD_LIST, boxId);
    }

    /**
     * sync box upload list ,
     */
    public static void initSyncAllUpload(Bundle bundle) {
        // Caches the preference name, then connects. Only a successful connection runs doReUpload.
        // If a client already exists for the id, init calls no callback, so no reload happens from
        // this call.
        Log.info(TAG, "------initSyncAllUpload------" + bundle.toString());
        final String userPhoneId = bundle.getString("userPhoneId");
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.info(TAG, " userPhoneId is null return ");
            return;
        }

        updateBoxId(userPhoneId);

        OBSUploader.init(bundle, new UploadWsClient.UploadWssListener() {
            @Override
            public void onConnectFailed(String message) {
                Log.info(TAG, " --------- InitWsListener failed ----------" + message);
            }

            @Override
            public void onConnectSuccess() {
                Log.info(TAG, " --------- initSyncAllUpload success ----------");
                if (mDeviceArrayMap != null) {
                    Log.info(TAG, " mDeviceArrayMap size " + mDeviceArrayMap.size());
                    doReUpload(userPhoneId);
                }
            }
        });
    }

    /**
     * For APKs, sendProgress at 100 posts no success, so this method does it: speed is set to 0
     * and success is posted with the model JSON. The queue record is left in place.
     */
    public static void handleInstallApkSuccess(UploadModel uploadModel) {
        if (uploadModel == null) {
            Log.info(TAG, "handleInstallApkSuccess uploadModel is null");
            return;
        }

        uploadModel.speed = 0;

        Bundle bundle = new Bundle();
        bundle.putString("data", uploadModel.toJson().toString());
        Message msg = UI_CALLBACK_HANDLER
                .obtainMessage(CALLBACK_SUCCESS, uploadModel.mListener);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Reports a failure for pkgName and removes its queue record. With a model, the cloud app gets
     * install_failed, listeners get onError, and the model's JSON is used for removal. Without a
     * model, the record is looked up by pkgName; if none matches, the json argument is used as
     * given and userPhoneId is read from it.
     */
    public static void handleInstallFailed(String message, String pkgName, JSONObject json, UploadModel uploadModel) {
        if (uploadModel != null) {
            uploadModel.speed = 0;
        }

        /*发送安装失败消息*/
        if (uploadModel != null) {
            sendInstallFailedMessage(uploadModel.userPhoneId, pkgName, message);
            sendFailedMessage(uploadModel, message, uploadModel.mListener);
        }

        try {
            if (uploadModel != null) {
                json = uploadModel.toJson();
            } else {
                // Searches by pkgName only, and in the queue of the current request's user, which
                // may not be the user of the failed upload.
                Set<String> uploadingList = getCurrentSet();
                for (String item : uploadingList) {
                    JSONObject itemJson = new JSONObject(item);
                    String failedPkgName = itemJson.optString("pkgName");
                    if (pkgName.equals(failedPkgName)) {
                        json = itemJson;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uploadModel != null) {
            // If the model's JSON text differs from the stored record, removeRecordInternal falls
            // back to matching by pkgName.
            removeRecord(pkgName, uploadModel, json.toString());
        } else {
            if (json != null) {
                String userPhoneId = json.optString("userPhoneId");
                removeRecordInternal(userPhoneId, pkgName, json.toString());
            } else {
                Log.info(TAG, "handleInstallFailed json is null");
            }

        }
    }

    /**
     * Public entry point: an empty userPhoneId falls back to the current player request's id, the
     * start is traced, and the private overload runs with session -1 so that a new session is
     * stamped.
     */
    public static void uploadFile(String userPhoneId, String pkgName, String filePath, String saveTargetDir, FileMimeType fileMimeType, boolean queryCloudStorage, IRequestListener listener) {

        Bundle extendBundle = new Bundle();
        extendBundle.putString("pkgName", pkgName);
        extendBundle.putBoolean("isQueryCloudStorage", queryCloudStorage);
        if (TextUtils.isEmpty(userPhoneId)) {
            // Lets callers omit the id while a player request holds one.
            userPhoneId = RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId");
        }

        extendBundle.putString("userPhoneId", userPhoneId);
        JSONObject initExt = new JSONObject();
        try {
            initExt.putOpt("filePath", filePath);
            initExt.putOpt("saveTargetDir", saveTargetDir);
            initExt.putOpt("fileMimeType", fileMimeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The trace records the caller's original path and type before any check, so requests that
        // are refused are traced too.
        ElkWsUploadTracer.getInstance()
            .markWsUpload(extendBundle, pkgName, 0, " upload begin ", initExt.toString());
        uploadFile(userPhoneId, pkgName, -1, filePath, saveTargetDir, fileMimeType, queryCloudStorage, listener, 0);
    }

    /**
     * Checks one request, queues it, and starts the transfer. Checks run in this order: id
     * present, queue capacity, APK blocklist and path fallback, file exists, not a directory,
     * target dir for FILES and IMAGE. Each refusal posts onError with a bracketed code and returns
     * before this request is queued.
     */
    private static void uploadFile(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, boolean queryCloudStorage, IRequestListener listener, int retryCount) {
        if (TextUtils.isEmpty(userPhoneId)) {
            // An empty id also removes any record for pkgName through removeRecordBySearch; no
            // listener is called on this path.
            sendInstallFailedMessageAndRemoveReload(userPhoneId, pkgName,
                        String.format("current userPhoneId %s  is null ", userPhoneId));
            return;
        }

        final UploadModel uploadModel = new UploadModel(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);

        Set<String> currentSet = getCurrentSet(userPhoneId);
        // A package or path that is already queued needs no new slot. With MAX_UPLOAD 5 and five
        // records queued, a new package gives 5 + 1 > 5 and fails with 10002, while an already
        // queued one gives 5 > 5, which is false, and goes on.
        if (isPkgOrFilePathOnCurrentSet(userPhoneId, pkgName, filePath)) {
            /* pkg 已存在队列中*/
            if (currentSet.size() > MAX_UPLOAD) {
                /* 队列已满 ， 提示  */
                String message = AppContext.get().getString(R.string.streamsdk_ui_upload_max_error);
                message = "[10002] " + message;
                sendFailedMessage(uploadModel, message, listener);
                return;
            }
        } else {
            if ((currentSet.size() + 1) > MAX_UPLOAD) {
                String message = AppContext.get().getString(R.string.streamsdk_ui_upload_max_error);
                message = "[10002] " + message;
                sendFailedMessage(uploadModel, message, listener);
                return;
            }
        }

        // file keeps the caller's original path, so the directory check below tests that path even
        // if an APK path is replaced next.
        File file = new File(filePath);
        String orginFilePath = filePath;

        if (FileMimeType.APK == fileMimeType) {
            if (InstallBlackConfig.hasAppInBlackList(pkgName)) {
                String message = AppContext.get().getString(R.string.streamsdk_ui_upload_black_error);
                message = "[10003] " + String.format(message, pkgName);
                sendFailedMessage(uploadModel, message, listener);
                return;
            } else {
                // For a missing APK, the installed app's sourceDir is used. When neither the app
                // nor the archive is found, getApplicationInfo returns an empty object, filePath
                // becomes an empty string, and the existence check below fails with 10005.
                if (!new File(filePath).exists()) {
                    Context context = AppContext.get();
                    JSONObject appInfo = getApplicationInfo(context, pkgName, filePath);
                    filePath = appInfo.optString("sourceDir");
                    Log.info(TAG, String
                        .format(" origin file path %s not found , change to local path  %s ", orginFilePath, filePath));
                    uploadModel.filePath = filePath;
                }
            }
        }

        // Unlike the other refusals, this one goes through handleInstallFailed, which also tells
        // the cloud app and removes any queued record for the package.
        if (filePath == null || !new File(filePath).exists()) {
            handleInstallFailed(
                "[10005] " + AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), pkgName,
                    uploadModel.toJson(), uploadModel);
            /* original file path pkg install failed*/
            return;
        }

        if (file.isDirectory()) {
            String message = AppContext.get().getString(R.string.streamsdk_ui_upload_unsupport_folder_error);
            message = "[10004] " + message;
            sendFailedMessage(uploadModel, message, listener);
            /* is file path . not support */
            return;
        }

        // FILES and IMAGE need a target directory; without one the request fails with 10005.
        if (FileMimeType.FILES == fileMimeType || FileMimeType.IMAGE == fileMimeType) {
            if (!TextUtils.isEmpty(saveTargetDir)) {
                // 上传文件夹 && 有保存地址
            } else {
                // 上传文件不支持
                String message = AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                message = "[10005] " + message;
                sendFailedMessage(uploadModel, message, listener);
                return;
            }
        }

        // -1 marks a fresh request; reloaded records pass their stored session, so a replay keeps
        // the same session.
        if (-1 == session) {
            session = System.currentTimeMillis();
            uploadModel.session = session;
        }

        // Duplicates are detected by pkgName only, so a reload or a repeated request adds no
        // second record, and the existing record keeps its original session and path.
        boolean hasCache = false;
        for (String item : getCurrentSet(userPhoneId)) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                String pkgNameTemp = jsonObject.optString("pkgName");
                if (pkgName.equals(pkgNameTemp)) {
                    hasCache = true;
                    Log.info(TAG, " pkg has cache queue , no handle " + pkgName);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hasCache) {
            Log.info(TAG, " pkg has not cache queue ");
            // reUpload parses this record shape, and the exact-string removal compares against it,
            // so both its fields and its key order matter.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("userPhoneId", userPhoneId);
                jsonObject.putOpt("pkgName", pkgName);
                jsonObject.putOpt("session", session);
                jsonObject.putOpt("filePath", filePath);
                jsonObject.putOpt("saveTargetDir", saveTargetDir);
                jsonObject.putOpt("fileMimeType", fileMimeType.toString());
                // The record is added and saved, which also sends it to the launcher, before the
                // transfer starts, so an interrupted upload can be replayed.
                currentSet.add(jsonObject.toString());
                Log.info(TAG, " ======UPLOAD====== " + currentSet.toString());
                saveUploadList(userPhoneId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        final String finalFilePath = filePath;
        final long finalSession = session;
        // Posts the upload to WORK_HANDLER and, for APKs, submits the app icon for a shortcut. If
        // WORK_HANDLER is still null the upload message is dropped, but the shortcut is still
        // submitted.
        Runnable task = () -> {
            if (WORK_HANDLER != null) {
                Message msg = WORK_HANDLER.obtainMessage();
                msg.what = CODE_DO_UPLOAD;
                msg.obj = listener;
                Bundle data = new Bundle();
                data.putString("userPhoneId", userPhoneId);
                data.putString("pkgName", pkgName);
                data.putString("filePath", finalFilePath);
                data.putLong("session", finalSession);
                data.putString("saveTargetDir", saveTargetDir);
                data.putString("fileMimeType", fileMimeType.toString());
                msg.setData(data);
                msg.sendToTarget();
            }
            createShortcut(userPhoneId, pkgName, finalFilePath, finalSession, fileMimeType);
        };

        // The model is stored so the cloud-storage result can find it under userPhoneId_pkgName.
        if (queryCloudStorage) {
            /* 查云端存储 */
            putPreUploadModel(uploadModel);
        }

        // With no connected client, init opens one and the request goes on only from
        // onConnectSuccess. If a client is registered but disconnected, init builds none and
        // neither callback runs.
        if (!isUploadWsClientReady(userPhoneId)) {
            Log.warn(TAG, " upload ws client not ready , try to init and upload");
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);

            init(bundle, new UploadWsClient.UploadWssListener() {
                @Override
                public void onConnectSuccess() {

                    if (queryCloudStorage) {// 查询云端只会查询带queryCloudStorage=true的pre model ， 所以这里直接使用originMode
                        // When queryCloudStorage returns false, the file is uploaded through
                        // doUploadFile, which, unlike task, also takes the wake lock.
                        if (!queryCloudStorage(userPhoneId, pkgName)) {
                            doUploadFile(userPhoneId, uploadModel);
                        }
                    } else {
                        // Without a cloud-storage query the prepared task runs, with the final
                        // path and session from above.
                        task.run();
                    }
                }

                @Override
                public void onConnectFailed(String message) {
                    Log.error(TAG, " upload ws client try init fail. Connect Failed.");
                    sendFailedMessage(uploadModel, "[10000] " + AppContext
                        .get().getString(R.string.streamsdk_ui_upload_app_failed), listener);
                }
            });
        } else {
            if (queryCloudStorage) {    //查询云端只会查询带queryCloudStorage=true的pre model ， 所以这里直接使用originMode
                if (!queryCloudStorage(userPhoneId, pkgName)) {
                    doUploadFile(userPhoneId, uploadModel);
                }
            } else {
                task.run();
            }
        }
    }

    /**
     * Asks only a connected client and returns false otherwise, which callers take as the cue to
     * upload directly.
     */
    private static boolean queryCloudStorage(String userPhoneId, String pkgName) {
        UploadWsClient uploadWsClient = mWsClientArrayMap.get(userPhoneId);
        if (uploadWsClient != null && uploadWsClient.isConnected()) {
            return uploadWsClient.queryCloudStorage(pkgName);
        }
        return false;
    }

    /**
     * Null is ignored; a second model for the same user and package replaces the first.
     */
    public static void putPreUploadModel(UploadModel uploadModel) {
        if (null == uploadModel) return;
        mPreModelMap.put(uploadModel.userPhoneId + "_" + uploadModel.pkgName, uploadModel);
    }

    public static UploadModel removePreUploadModel(String userPhoneId, String pkgName) {
        return mPreModelMap.remove(userPhoneId + "_" + pkgName);
    }

    /**
     * Matches by pkgName, or else by filePath when both paths are non-empty. A record with no
     * pkgName, or an empty pkg argument, is skipped entirely, so its path is not checked either.
     * Unparsable records are skipped. The call creates an empty queue for an unseen id.
     */
    public static boolean isPkgOrFilePathOnCurrentSet(String userPhoneId, String pkg, String filePath) {
        boolean has = false;
        Iterator<String> iterator = getCurrentSet(userPhoneId).iterator();
        while (iterator.hasNext()) {
            String json = iterator.next();
            try {
                JSONObject jsonObject = new JSONObject(json);
                String packageName = jsonObject.optString("pkgName", "");
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pkg)) {
                    continue;
                }
                if (packageName.equals(pkg)) {
                    has = true;
                    break;
                }

                if (TextUtils.isEmpty(filePath))
                    continue;
                String fp = jsonObject.optString("filePath", "");
                if (TextUtils.isEmpty(fp))
                    continue;
                if (filePath.equals(fp)) {
                    has = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return has;
    }

    /**
     * For APKs, each progress value is also sent to the cloud app as update_progress. At 100 or
     * more, a non-APK upload counts as done: its record is removed and success is posted. APK
     * records stay until install success or failure. Progress is posted in every case, after
     * success when both apply, so listeners see success first.
     */
    public static void sendProgress(float percentage, UploadModel uploadModel) {
        try {
            JSONObject extendObject = new JSONObject();
            extendObject.putOpt("funcName", "update_progress");
            extendObject.putOpt("userPhoneId", uploadModel.userPhoneId);
            extendObject.putOpt("pkgName", uploadModel.pkgName);
            extendObject.putOpt("progress", percentage);
            extendObject.putOpt("session", uploadModel.session);
            extendObject.putOpt("filePath", uploadModel.filePath);
            extendObject.putOpt("saveTargetDir", uploadModel.saveTargetDir);
            extendObject.putOpt("fileMimeType", uploadModel.fileMimeType.toString());
            if (FileMimeType.APK == uploadModel.fileMimeType) {
                sdk2cloudappMessage(uploadModel.userPhoneId, extendObject.toString());
            }

            if (percentage >= 100) {
                // Removing these two keys leaves the same fields in the same order as a queue
                // record, so the exact-string removal can match when the values are equal.
                extendObject.remove("funcName");
                extendObject.remove("progress");
                if (FileMimeType.APK != uploadModel.fileMimeType) {
                    /*remove*/
                    removeRecord(uploadModel.pkgName, uploadModel, extendObject.toString());

                    Bundle bundle = new Bundle();
                    bundle.putString("data", uploadModel.toJson().toString());
                    Message msg = UI_CALLBACK_HANDLER
                        .obtainMessage(CALLBACK_SUCCESS, uploadModel.mListener);
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (UI_CALLBACK_HANDLER == null) {
            Log.info(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putFloat("data", percentage);
        bundle.putString("uploadModel", uploadModel.toJson().toString());
        Message msg = UI_CALLBACK_HANDLER
            .obtainMessage(CALLBACK_UPDATE_PROGRESS, uploadModel.mListener);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Sends a message to the cloud app: through ExtendHandler while this id is being played or
     * when the id is empty; otherwise over the connected upload ws client; and as a last resort
     * through CloudAppClient's offline path.
     */
    private static void sdk2cloudappMessage(String userPhoneId, String json) {

        if (TextUtils.isEmpty(userPhoneId) || isPlaying(userPhoneId)) {
            // 玩机状态，走 ExtendHandler
            ExtendHandler.sdk2cloudappMessage(json);
        } else {
            UploadWsClient wsClient = mWsClientArrayMap.get(userPhoneId);
            if (wsClient != null && wsClient.isConnected()) {
                wsClient.sendSdk2CloudAppMessage(json);
            } else {
                Log.info(TAG, "sendExtendMessage on uploadWsClient socket failed, client: " + wsClient + " data:" + json);
                // A false result means the offline path failed as well, and the message is then
                // only logged.
                if (!CloudAppClient.sendExtraMsgToCloudAppInOffline(userPhoneId, json)) {
                    Log.info(TAG, "sendExtendMessage last by screenshot failed： " + json);
                }
            }
        }
    }

    /**
     * True only when the player request's id equals userPhoneId and CloudAppClient reports
     * playing.
     */
    private static boolean isPlaying(String userPhoneId) {
        final String playerUserPhoneId = RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId");
        return playerUserPhoneId != null && CloudAppClient.isPlaying() && playerUserPhoneId.equals(userPhoneId);
    }

    /**
     * Sends install_failed with pkgName and message; errors while building or sending are only
     * printed.
     */
    public static void sendInstallFailedMessage(String userPhoneId, String pkgName, String message) {
        try {
            JSONObject extendObject = new JSONObject();
            extendObject.putOpt("funcName", "install_failed");
            extendObject.putOpt("pkgName", pkgName);
            extendObject.putOpt("message", message);
            sdk2cloudappMessage(userPhoneId, extendObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the cloud app first, then removes the package's queue record and model and saves the
     * list.
     */
    public static void sendInstallFailedMessageAndRemoveReload(String userPhoneId, String pkgName, String message) {
        sendInstallFailedMessage(userPhoneId, pkgName, message);
        removeRecordBySearch(userPhoneId, pkgName);
    }

    /**
     * Posts CALLBACK_FAIL with data holding message and uploadModel. When UI_CALLBACK_HANDLER is
     * null the failure is dropped and no listener hears of it.
     */
    public static void sendFailedMessage(UploadModel uploadModel, String message,
        IRequestListener listener) {
        if (UI_CALLBACK_HANDLER == null) {
            Log.info(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }
        Bundle bundle = new Bundle();
        JSONObject extendObject = new JSONObject();
        try {
            extendObject.putOpt("message", message);
            extendObject.putOpt("uploadModel", uploadModel.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("data", extendObject.toString());
        Message msg = UI_CALLBACK_HANDLER.obtainMessage(CALLBACK_FAIL, listener);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Writes the live queue for the id to its per-box preference file with commit, which blocks
     * until the write is done, then sends the same list to the launcher. When no box id is found,
     * nothing is saved and the launcher is not told.
     */
    private static void saveUploadList(String userPhoneId) {
        final Context context = AppContext.get();
        String shareFileName = mDeviceArrayMap.get(userPhoneId);
        Log.info(TAG, "saveUploadList " + shareFileName + ", " + userPhoneId);
        if (TextUtils.isEmpty(shareFileName)) {
            shareFileName = getSharePreferencesName(userPhoneId);
        }

        if (TextUtils.isEmpty(shareFileName)) {
            Log.info(TAG, " ===== spName is null ==== ");
            return;
        }

        SharedPreferences sharedPreferences = context
            .getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet(RELOAD_LIST_KEY, getCurrentSet(userPhoneId)).commit();

        sendLocalUploadListToLauncher(userPhoneId);

    }

    /**
     * Queues the cancel behind pending work on the background thread. When that thread or its
     * handler is gone, the cancel runs at once on the caller's thread, and the listener is called
     * on that thread too.
     */
    public static void cancelUpload(String userPhoneId, String pkgName, IRequestListener listener) {
        if (HANDLER_THREAD == null || !HANDLER_THREAD.isAlive() || WORK_HANDLER == null) {
            Log.info(TAG, "handler-thread is not alive!!! cancel immediately");
            doCancelUpload(userPhoneId, pkgName, listener);
        } else {
            Message msg = WORK_HANDLER.obtainMessage(CODE_CANCEL_UPLOAD);
            msg.obj = listener;
            Bundle data = new Bundle();
            data.putString("pkgName", pkgName);
            data.putString("userPhoneId", userPhoneId);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Turns any exception into isSuccess false with err, so the listener gets exactly one
     * callback; with a null listener the result is discarded.
     */
    private static void doCancelUpload(String userPhoneId, String pkgName, IRequestListener listener) {
        JSONObject cancelUploadResult;
        try {
            cancelUploadResult = doCancelUploadWithResult(userPhoneId, pkgName);
        } catch (Exception e) {
            Log.info(TAG, "doCancelUpload exception! \n" + android.util.Log.getStackTraceString(e));
            Map<String, Object> map = new HashMap<>();
            map.put("isSuccess", false);
            map.put("err", e.getMessage());
            cancelUploadResult = new JSONObject(map);
        }

        if (listener != null) {
            if (cancelUploadResult.optBoolean("isSuccess")) {
                listener.onSuccess(cancelUploadResult.toString());
            } else {
                listener.onError(cancelUploadResult.toString());
            }
        }
    }

    /**
     * Finds the transfer for pkgName among the id's models. With an Lfts, it cancels that uuid,
     * tells the cloud app and removes the record by search; without one, it removes the record
     * directly. If no model matches, removal still runs with a placeholder model and empty JSON.
     * The result counts as success only when no record for the package remains.
     */
    private static JSONObject doCancelUploadWithResult(String userPhoneId, String pkgName) {
        Log.info(TAG, "cancelUpload userPhoneId " + userPhoneId + ", pkgName " + pkgName + " begin ");
        Map<String, Object> json = new HashMap<>();
        json.put("isSuccess", false);
        if (TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = RequestFactory.getPlayerRequest().getBundle().getString("userPhoneId");
        }

        Map<String, UploadModel> uploadModelMap = getUploadModelMap(userPhoneId);
        if (uploadModelMap == null) {
            Log.info(TAG, " mUploadModelMap  is null");
            json.put("msg", "upload record map is null");
            json.put("isSuccess", checkCancelResult(userPhoneId, pkgName));
            return new JSONObject(json);
        }

        // An empty pkgName returns isSuccess false and changes nothing.
        if (TextUtils.isEmpty(pkgName)) {
            Log.info(TAG, " pkgName  is null");
            json.put("msg", "cancel id(pkgName) is null");
            return new JSONObject(json);
        }

        if (!uploadModelMap.isEmpty()) {
            String removeKey = null;
            for (String key : uploadModelMap.keySet()) {
                UploadModel uploadModel = uploadModelMap.get(key);
                if (uploadModel != null) {
                    if (uploadModel.pkgName.equals(pkgName)) {
                        removeKey = key;
                        Log.info(TAG, " find cancel pkg is " + uploadModel.toJson());
                        Lfts lfts = mLftsArrayMap.get(uploadModel.userPhoneId);
                        if (lfts != null) {
                            Log.info(TAG, " ========== cancel =========" + key);
                            // The key is the uuid under which doUploadIfPutSuccess stored the
                            // model.
                            lfts.cancel(key);
                            /* notify that the upload was cancelled */
                            sendInstallFailedMessageAndRemoveReload(uploadModel.userPhoneId, uploadModel.pkgName,
                                AppContext.get().getString(R.string.streamsdk_ui_upload_cancel));
                        } else {
                            removeRecord(pkgName, uploadModel, uploadModel.toJson().toString());
                        }
                        break;
                    }
                }
            }

            Log.info(TAG, " removeKey： " + removeKey + " pkg:" + pkgName + " uploadModelMap: " + uploadModelMap);
            if (!TextUtils.isEmpty(removeKey)) {
                Log.info(TAG, " ========== remove =========" + removeKey);

            } else {
                Log.info(TAG, String
                    .format(" ====== not found cancel pkg is %s  set is %s ====== ", pkgName, uploadModelMap
                        .toString()));
                // An empty json normally matches no stored string, so removeRecordInternal removes
                // by pkgName instead.
                removeRecord(pkgName, new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null), "");
            }
        } else {
            removeRecord(pkgName, new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null), "");
        }

        json.put("isSuccess", checkCancelResult(userPhoneId, pkgName));
        return new JSONObject(json);
    }

    /**
     * Returns false for an empty id, or while any queued record still names pkgName; unparsable
     * records are ignored.
     */
    private static boolean checkCancelResult(String userPhoneId, String pkgName) {
        if (TextUtils.isEmpty(userPhoneId)) return false;
        Set<String> set = getCurrentSet(userPhoneId);
        JSONObject jsonObject;
        for (String json : set) {
            try {
                jsonObject = new JSONObject(json);
                String pkg = jsonObject.optString("pkgName", "");
                if (TextUtils.isEmpty(pkg)) continue;
                if (pkg.equals(pkgName)) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Iterates a copy, because removeRecord changes the live set. The first record for pkgName is
     * removed by its exact text, along with its in-memory model. With no matching record, a
     * placeholder model drives a removal by pkgName.
     */
    private static void removeRecordBySearch(String userPhoneId, String pkgName) {
        String json = null;
        UploadModel uploadModel = null;
        for (String item : getCurrentSet(userPhoneId, true)) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                String packageName = jsonObject.optString("pkgName");
                if (TextUtils.isEmpty(pkgName) || !pkgName.equals(packageName)) {
                    continue;
                }
                uploadModel = getUploadModel(userPhoneId, pkgName);
                json = item;
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(json)) {
            Log.info(TAG, " remove item is " + json);
            removeRecord(pkgName, uploadModel, json);
            Log.info(TAG, " reload list is " + getCurrentSet(userPhoneId));

        } else {
            removeRecord(pkgName, new UploadModel(userPhoneId, pkgName, 0, "", "", FileMimeType.FILES, null), "");
        }
    }

    /**
     * Does nothing, not even saving, when uploadModel is null. Otherwise it removes under the
     * model's userPhoneId, not any id in json.
     */
    public static void removeRecord(String pkgName, UploadModel uploadModel, String json) {
        if (uploadModel == null) {
            Log.info(TAG, "removeRecord uploadModel is null" + json);
            return;
        }
        removeRecordInternal(uploadModel.userPhoneId, pkgName, json);
    }

    /**
     * Removes the record from the id's queue, first by exact string, then by scanning. The scan
     * drops blank entries and removes every parsed record whose pkgName equals the argument and
     * whose filePath is non-empty. The model is removed and the list saved in every case, even
     * when nothing matched.
     */
    private static void removeRecordInternal(String userPhoneId, String pkgName, String jsonText) {
        if (TextUtils.isEmpty(userPhoneId)) {
            Log.debug(TAG, "removeRecordInternal userPhoneId is null");
            return;
        }

        Set<String> currentSet = getCurrentSet(userPhoneId);
        if (currentSet == null || currentSet.isEmpty()) {
            Log.debug(TAG, "removeRecord currentSet is empty");
        } else {
            // Exact removal works only when the text matches exactly, including key order.
            if (!currentSet.remove(jsonText)) {
                Log.debug(TAG, "removeRecord remove failed, " +
                        "try to parse jsonText to remove. this pkgName: " + pkgName + ", json: " + jsonText);
                boolean hasRemove = false;
                try {
                    Iterator<String> it = currentSet.iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        if (TextUtils.isEmpty(next)) {
                            it.remove();
                            continue;
                        }

                        // A cheap substring test before parsing: com.a also passes for a record of
                        // com.ab, and the exact comparison below then rejects it.
                        if (!next.contains(pkgName)) {
                            continue;
                        }

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(next);
                            String packageName = jsonObject.optString("pkgName", "");
                            String fp = jsonObject.optString("filePath", "");
                            // Records with an empty pkgName or filePath are never removed by this
                            // scan.
                            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(fp))
                                continue;

                            if (packageName.equals(pkgName)) {
                                //如果packageName与参数传递的pkgName相同,则此条记录为需要删除的记录;
                                it.remove();
                                hasRemove = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasRemove) {
                    Log.info(TAG, "try to parse jsonText to remove. success, packName: " + pkgName);
                }
            }
        }

        // Runs even when no record matched, so a leftover model for the package is still dropped
        // and the launcher gets the current list.
        removeUploadModel(userPhoneId, pkgName);
        saveUploadList(userPhoneId);
        Log.info(TAG, " ====== removeRecord ====== " + currentSet);
    }

    /**
     * Removes at most one model, the last match in iteration order, because the loop keeps
     * overwriting removeKey.
     */
    public static void removeUploadModel(String userPhoneId, String pkgName) {
        Map<String, UploadModel> uploadModelMap = mUploadModelMap.get(userPhoneId);
        if (uploadModelMap != null) {
            String removeKey = null;
            for (String key : uploadModelMap.keySet()) {
                UploadModel uploadModel = uploadModelMap.get(key);
                if (uploadModel != null) {
                    if (uploadModel.pkgName.equals(pkgName)) {
                        removeKey = key;
                    }
                }
            }
            if (!TextUtils.isEmpty(removeKey)) {
                uploadModelMap.remove(removeKey);
            }
        }
    }

    /**
     * Replays the saved queue for the id. If the preference file has never held the key, the
     * launcher is asked for its list with getLocalUploadList instead. An empty saved set means
     * there is nothing to do.
     */
    public static void doReUpload(final String userPhoneId) {
        Log.info(TAG, " doReUpload " + userPhoneId);
        final Context context = AppContext.get();
        String shareFileName = mDeviceArrayMap.get(userPhoneId);
        if (TextUtils.isEmpty(shareFileName)) {
            shareFileName = getSharePreferencesName(userPhoneId);
        }

        if (TextUtils.isEmpty(shareFileName)) {
            Log.info(TAG, " ===== spName is null ==== ");
            return;
        }
        SharedPreferences sharedPreferences = context
            .getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
        // reUpload only reads this set and never changes it, as SharedPreferences requires for
        // sets it returns.
        final Set<String> reloadList = sharedPreferences.getStringSet(RELOAD_LIST_KEY, null);

        if (reloadList == null) {
            sendSyncUploadListToLauncher(userPhoneId);
            return;
        }

        if (reloadList.isEmpty()) {
            Log.info(TAG, " no reload list");
            return;
        }

        reUpload(reloadList);
    }

    /**
     * Schedules doReUpload for the id 2000 ms later on the main looper; nothing happens when init
     * has not created the handler.
     */
    public static void reUpload(String userPhoneId) {
        if (UI_CALLBACK_HANDLER != null) {
            UI_CALLBACK_HANDLER
                .sendMessageDelayed(UI_CALLBACK_HANDLER.obtainMessage(CALLBACK_RE_UPLOAD, userPhoneId), 2000);
        }
    }

    /**
     * Returns the live set, so changes made by callers go straight into the queue.
     */
    public static Set<String> getCurrentSet(String userPhoneId) {
        return getCurrentSet(userPhoneId, false);
    }

    /**
     * Uses the userPhoneId from Utils.getRequestBundle and returns a copy.
     */
    public static Set<String> getCurrentSet() {
        Bundle bundle = Utils.getRequestBundle();
        String userPhoneId = bundle.getString("userPhoneId");
        Set<String> set = new HashSet<>();
        set.addAll(getCurrentSet(userPhoneId));
        Log.info(TAG, " getCurrentSet = " + set.toString());
        return set;
    }

    /**
     * Creates and registers an empty live set on the first use of an id, a null id included; that
     * new set is returned live even when a copy is asked for.
     */
    private static Set<String> getCurrentSet(String userPhoneId, boolean returnCopy) {
        Set<String> set = mUploadArray.get(userPhoneId);
        if (set != null) {
            Log.info(TAG, "getCurrentSet size " + set.size());
        } else {
            Log.info(TAG, "getCurrentSet is null ");
        }
        if (set == null) {
            set = new HashSet<>();
            mUploadArray.put(userPhoneId, set);
            return set;
        }
        if (returnCopy) {
            Set<String> copySet = new HashSet<>();
            copySet.addAll(set);
            return copySet;
        }
        return set;
    }

    /**
     * Replays each record through the private uploadFile with its stored session, no cloud-storage
     * query and no listener, so all the normal checks run again. A record that fails to parse, or
     * names an unknown type, is skipped.
     */
    private static void reUpload(Set<String> reloadList) {
        Log.info(TAG, " reload list == " + reloadList.toString());
        for (String item : reloadList) {
            try {
                Log.info(TAG, " start reload " + item);
                JSONObject jsonObject = new JSONObject(item);
                String userPhoneId = jsonObject.optString("userPhoneId");
                String pkgName = jsonObject.optString("pkgName");
                long session = jsonObject.optLong("session");
                String filePath = jsonObject.optString("filePath");
                String saveTargetDir = jsonObject.optString("saveTargetDir");
                FileMimeType fileMimeType = FileMimeType.valueOf(jsonObject.optString("fileMimeType"));
                uploadFile(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, false, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search by pkgName; returns the first match, or null.
     */
    public static UploadModel getUploadModel(String userPhoneId, String pkgName) {
        Map<String, UploadModel> uploadModelMap = mUploadModelMap.get(userPhoneId);
        if (uploadModelMap != null) {
            for (String key : uploadModelMap.keySet()) {
                UploadModel uploadModel = uploadModelMap.get(key);
                if (uploadModel != null) {
                    if (uploadModel.pkgName.equals(pkgName)) {
                        return uploadModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: an unseen id gets a new empty map, which is stored for later calls.
     */
    public static Map<String, UploadModel> getUploadModelMap(String userPhoneId) {
        Map<String, UploadModel> uploadModelMap = mUploadModelMap.get(userPhoneId);
        if (uploadModelMap == null) {
            uploadModelMap = new HashMap<>();
            mUploadModelMap.put(userPhoneId, uploadModelMap);
        }
        return uploadModelMap;
    }

    /**
     * Merges a JSON array of record strings from the launcher into the queue and saves it, which
     * also sends the merged list back. Then the in-memory set is emptied, and the reload two
     * seconds later reads the saved copy and adds each record again through uploadFile, with its
     * capacity and file checks.
     */
    public static void syncLauncherUploadList(String userPhoneId, String uploadList) {
        /*sync reLoadSet*/
        Log.info(TAG, " syncLauncherUploadList is " + uploadList);
        try {
            JSONArray jsonArray = new JSONArray(uploadList);
            Set<String> currentSet = getCurrentSet(userPhoneId);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                currentSet.add(jsonArray.optString(i));
            }
            saveUploadList(userPhoneId);
            currentSet.clear();
            reUpload(userPhoneId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data field holds the array's JSON text as a string, not a nested array; an empty queue
     * still sends [].
     */
    private static void sendLocalUploadListToLauncher(String userPhoneId) {
        try {
            Set<String> currentSet = getCurrentSet(userPhoneId);
            JSONObject extendObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            extendObject.putOpt("funcName", "syncUploadList");
            if (currentSet != null && !currentSet.isEmpty()) {
                for (String item : currentSet) {
                    jsonArray.put(item);
                }
            }
            extendObject.putOpt("data", jsonArray.toString());
            sdk2cloudappMessage(userPhoneId, extendObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the cloud app for its list when this device has no saved one.
     */
    private static void sendSyncUploadListToLauncher(String userPhoneId) {
        try {
            JSONObject extendObject = new JSONObject();
            extendObject.putOpt("funcName", "getLocalUploadList");
            sdk2cloudappMessage(userPhoneId, extendObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on LightService, so package parsing and icon writing stay off the caller's thread. It
     * then submits the cached icon through the id's Lfts, with a createShortcut action that
     * carries pkgName, app label and session.
     */
    private static void submitApplicationInfo(final String userPhoneId, final String pkgName, final String apkPath, final long session) {

        LightService.instance().execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.get();
                JSONObject info = getApplicationInfo(context, pkgName, apkPath);
                try {
                    String label = info.optString("title");
                    String iconPath = info.optString("iconPath");

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("action", "createShortcut");
                    jsonObject.putOpt("pkgName", pkgName);
                    jsonObject.putOpt("appName", label);
                    jsonObject.putOpt("session", session);
                    Log.info(TAG, " submitFile == " + jsonObject);
                    Lfts lfts = mLftsArrayMap.get(userPhoneId);
                    if (lfts == null) {
                        Log.info(TAG, " mLfts is null ");
                    } else {
                        lfts.submitFile(iconPath, jsonObject, MAX_BAND_WIDTH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds sourceDir, title and iconPath for pkgName, from the installed app when there is one,
     * else from the archive at apkPath. Any failure returns what was gathered so far, which may be
     * an empty object.
     */
    private static JSONObject getApplicationInfo(Context context, String pkgName, String apkPath) {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            // An installed package takes priority over the file at apkPath, so label, icon and
            // sourceDir come from the installed version.
            if (Utils.isAppInstalled(context, pkgName)) {
                // get applicationInfo from package name directly
                applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            } else {
                Log.debug(TAG, " app is not installed, try to get info from apk");
                // get applicationInfo from apk
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (packageInfo == null) {
                    Log.info(TAG, " apkPath is not valid, can't getPackageArchiveInfo");
                    return jsonObject;
                }
                applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    // ApplicationInfo from getPackageArchiveInfo does not carry these paths;
                    // setting both lets loadLabel and loadIcon read the archive's resources.
                    applicationInfo.sourceDir = apkPath;
                    applicationInfo.publicSourceDir = apkPath;
                }
            }

            if (applicationInfo != null) {
                String sourceDir = applicationInfo.sourceDir;
                jsonObject.putOpt("sourceDir", sourceDir);
                String label = applicationInfo.loadLabel(packageManager).toString();
                jsonObject.putOpt("title", label);
                /* 图片路径 */
                Drawable icon = applicationInfo.loadIcon(packageManager);
                if (icon != null) {
                    // Falls back to the default upload icon when the drawable cannot be turned
                    // into a bitmap.
                    Bitmap iconBitmap = Utils.getBitmapFromDrawable(icon);
                    if (iconBitmap == null) {
                        iconBitmap = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.streamsdk_ic_default_upload);
                    }
                    // The icon is cached per package name and written only once, so later calls
                    // reuse the file even if the app's icon has changed.
                    File cacheFile = new File(context.getExternalCacheDir() + File.separator + pkgName + ".png");
                    if (!cacheFile.exists()) {
                        FileOutputStream output = new FileOutputStream(cacheFile);
                        boolean written = false;
                        try {
                            written = iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        } finally {
                            output.close();
                            // A failed compress deletes the partly written file, so the next call
                            // writes it again instead of reusing it.
                            if (!written) {
                                cacheFile.delete();
                            }
                        }
                    }
                    jsonObject.putOpt("iconPath", cacheFile.getAbsolutePath());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Only APKs get a shortcut; other types are ignored.
     */
    private static void createShortcut(String userPhoneId, String pkgName, String filePath, long session, FileMimeType fileMimeType) {
        if (FileMimeType.APK == fileMimeType) {
            submitApplicationInfo(userPhoneId, pkgName, filePath, session);
        }
    }

    /**
     * True only when a client exists with a non-empty base address that differs from the address
     * PortsHelper now gives for the id.
     */
    private static boolean isUploadWsClientAddressChange(String userPhoneId) {
        UploadWsClient uploadWsClient = mWsClientArrayMap.get(userPhoneId);
        if (uploadWsClient == null) {
            return false;
        }

        String wsAddress = uploadWsClient.getWsBaseAddress();
        if (TextUtils.isEmpty(wsAddress)) {
            return false;
        }

        final Bundle wsBundle = new Bundle();
        wsBundle.putString("userPhoneId", userPhoneId);
        return !wsAddress.equals(PortsHelper.getWsAddressPort(wsBundle));
    }

    /**
     * Ready means a registered client that reports connected; a registered but disconnected client
     * counts as not ready.
     */
    private static boolean isUploadWsClientReady(String userPhoneId) {
        UploadWsClient uploadWsClient = mWsClientArrayMap.get(userPhoneId);
        return (uploadWsClient != null && uploadWsClient.isConnected());
    }

    /**
     * Same flow as the task in uploadFile, but built from a model and with keepCpuLive(true)
     * before the shortcut. When no client is ready it connects first, and reports 10000 if that
     * fails.
     */
    public static void doUploadFile(String userPhoneId, UploadModel uploadModel) {
        Runnable task = () -> {
            if (WORK_HANDLER != null) {
                Message msg = WORK_HANDLER.obtainMessage();
                msg.what = CODE_DO_UPLOAD;
                msg.obj = uploadModel.mListener;
                Bundle data = new Bundle();
                data.putString("userPhoneId", userPhoneId);
                data.putString("pkgName", uploadModel.pkgName);
                data.putString("filePath", uploadModel.filePath);
                data.putLong("session", uploadModel.session);
                data.putString("saveTargetDir", uploadModel.saveTargetDir);
                data.putString("fileMimeType", uploadModel.fileMimeType.toString());
                msg.setData(data);
                msg.sendToTarget();
            }
            keepCpuLive(true);
            createShortcut(userPhoneId, uploadModel.pkgName, uploadModel.filePath, uploadModel.session, uploadModel.fileMimeType);
        };

        if (!isUploadWsClientReady(userPhoneId)) {
            Log.warn(TAG, " upload ws client not ready , try to init and upload");
            Bundle bundle = new Bundle();
            bundle.putString("userPhoneId", userPhoneId);
            init(bundle, new UploadWsClient.UploadWssListener() {
                @Override
                public void onConnectSuccess() {
                    task.run();
                }

                @Override
                public void onConnectFailed(String message) {
                    sendFailedMessage(uploadModel, "[10000] " + AppContext.get()
                        .getString(R.string.streamsdk_ui_upload_app_failed), uploadModel.mListener);
                    Log.warn(TAG, " upload ws client try init fail. submit file, ignore.");
                }
            });
        } else {
            task.run();
        }
    }

    /**
     * Submits the file through the id's Lfts with action, optional dir, pkgName and a fixed
     * fileMd5 of 0. A non-empty uuid counts as success and stores a new model under it, which
     * cancel and removal later find by pkgName. An exception or a missing Lfts gives isSuccess
     * false with msg.
     */
    private static JSONObject doUploadIfPutSuccess(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("isSuccess", false);
        JSONObject extendObject = new JSONObject();
        try {
            extendObject.putOpt("action", fileMimeType.getAction());
            if (!TextUtils.isEmpty(saveTargetDir)) {
                extendObject.putOpt("dir", saveTargetDir);
            }
            extendObject.putOpt("pkgName", pkgName);
            extendObject.putOpt("fileMd5", "0");
            Log.info(TAG, " ======submitFile====== " + extendObject.toString());
            if (!mLftsArrayMap.isEmpty()) {
                Lfts lfts = mLftsArrayMap.get(userPhoneId);
                if (lfts != null) {
                    String uuid = lfts.submitFile(filePath, extendObject, MAX_BAND_WIDTH);

                    Log.info(TAG, " submitFile uuid = " + uuid);
                    if (!TextUtils.isEmpty(uuid)) {
                        Map<String, UploadModel> uploadModelMap = getUploadModelMap(userPhoneId);
                        uploadModelMap.put(uuid, new UploadModel(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener));
                        map.put("isSuccess", true);
                    }

                } else {
                    Log.info(TAG, " lfts is null");
                    map.put("msg", "lfts is null");
                }
            } else {
                map.put("msg", "lfts is null");
                Log.info(TAG, "lftsList size is empty, the uploader maybe not init.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.put("msg", e.getMessage());
        }
        return new JSONObject(map);
    }

    /**
     * Makes up to retryTime + 1 attempts: a configured count of 2 gives up to three submits,
     * spaced by wssUploadFileRetryInterval. The first attempt runs on the work thread and retries
     * run on the main looper. Listeners are called directly, not through UI_CALLBACK_HANDLER, so
     * their thread depends on which attempt ends it. onError comes only after the last attempt.
     */
    private static void doUploadWithRetry(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener, int retryTime) {
        JSONObject result = doUploadIfPutSuccess(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);
        if (result.optBoolean("isSuccess")) {
            if (listener != null) {
                listener.onSuccess(result.toString());
            }

            return;
        }

        if (retryTime > 0) {
            UI_CALLBACK_HANDLER.postDelayed(() -> {
                Log.info(TAG, "=====doUploadWithRetry retry ====== " + retryTime);
                doUploadWithRetry(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener, retryTime - 1);
            }, SdkInitConfig.getConfigItem().wssUploadFileRetryInterval);
        } else {
            if (listener != null) {
                listener.onError(result.toString());
            }
            Log.warn(TAG, "=====doUploadWithRetry fail end======");
        }
    }

    private static void doUpload(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener) {
        doUploadWithRetry(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener, SdkInitConfig.getConfigItem().wssUploadFileRetryCount);
    }

    /**
     * Each keep call acquires the partial wake lock with a timeout of uploadFileTimeoutPeriod plus
     * 30000 ms, so the lock lets go by itself even if release is never called; keepCpuLive(false)
     * releases it earlier. Errors, such as releasing a lock that is not held, are only printed.
     */
    public static void keepCpuLive(boolean isKeep) {
        try {
            if (sWakeLock == null && isKeep) {
                PowerManager powerManager = (PowerManager)AppContext.get().getSystemService(Context.POWER_SERVICE);
                // The tag names this lock in the system's wake-lock reports.
                sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SqStream::OBSUploader");
            }

            if (isKeep) {
                sWakeLock.acquire(SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod + 30000L);
            } else {
                if (sWakeLock != null) {
                    sWakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
