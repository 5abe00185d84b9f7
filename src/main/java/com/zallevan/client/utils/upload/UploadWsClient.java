/*
 * Runs a secure WebSocket connection for one user phone id that carries chunked file transfers and
 * the install and storage control messages of an upload pipeline. setup opens the wss endpoint
 * after loading a keystore. When the connection comes up, onKnockImpl builds an Lfts transfer
 * engine, registers it in OBSUploader's per-id map and reports success; binary frames are then
 * routed to that engine, and JSON frames drive queryStorage and installApk handling. On close, the
 * id's transfer is cancelled and reSetup posts a delayed reconnect, either outside the retry
 * budget right after the screen turns on or within a configured retry count. A static per-id flag,
 * flipped on certificate path failures, picks the keystore that the next openTLS loads.
 */
package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.launch.WsHelper;
import com.zallevan.client.trace.ElkWsUploadTracer;
import com.zallevan.client.utils.PackageInstallMessageUtils;
import com.zallevan.client.utils.ScreenMonitor;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.transport.WsClient;
import com.cylara.lfts.Lfts;
import com.cylara.utils.AppContext;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;
import com.sq.sdk.cloudgame.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadWsClient extends WsClient {
    public static final String TAG = "UploadWsClient";
    private UploadWssListener mUploadWssListener;
    private String mWsBaseAddress;
    //控制断开重连的变量
    private boolean mNeedReopen = true;
    /**
     * Refreshed from config in handleReSetupByRetryCount before each comparison, so a config
     * change applies to the next failed connection.
     */
    private int mRetryCount = SdkInitConfig.getConfigItem().uploadRetryCount;//重试次数
    /**
     * Overwritten on every close with the configured delay, raised to at least 1100 ms.
     */
    private long mRetryDelayed = SdkInitConfig.getConfigItem().uploadRetryDelayed;//延时
    /**
     * Counts reconnect attempts since the last successful connection; only onKnockImpl resets it
     * to 0.
     */
    private int mRetryCountDown = 0;//当前重试次数
    /**
     * True while a reconnect runnable is queued, which lets reSetup cancel the older runnable so
     * only the newest one runs.
     */
    private boolean mIsReconnecting = false;//是否正在重连
    private Runnable mReconnectionRunner;
    /**
     * Runs every delayed reconnect; it falls back to the main looper when none is passed in.
     */
    private Handler mHandler;
    private String mUserPhoneId;

    /**
     * Static, so it is shared by all instances; it is keyed by user phone id, created on first
     * write and dropped by clear().
     */
    private static Map<String, Boolean> sIsUseOldCertCacheMap;
    private static final int CLOSE_CODE_AUTH_FAILED = 4000;
    private static final int CLOSE_CODE_KICK_OUT = 4001;
    private static final int CLOSE_CODE_INVALID_REQUEST = 4002;
    private static final int CLOSE_CODE_INVALID_DEVICE_ID  = 4003;

    /**
     * lftsAddress goes to the base client; a null handler means reconnects run on the main thread.
     */
    public UploadWsClient(String lftsAddress, String userPhoneId, Handler handler, UploadWssListener uploadWssListener) {
        super(lftsAddress);
        this.mUserPhoneId = userPhoneId;
        this.mUploadWssListener = uploadWssListener;
        if(handler != null) {
            mHandler = handler;
        }else {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Wraps the text in two JSON layers, e.g.
     * {"action":"extend_message","boxid":id,"data":{"action":"_sdk2cloudapp","message":text}};
     * boxid is left out when the id is empty, and any send error is only printed.
     */
    public void sendSdk2CloudAppMessage(String message) {
        try {
            JSONObject data = new JSONObject();
            data.putOpt("action", "_sdk2cloudapp");
            data.putOpt("message", message);

            JSONObject extendMsg = new JSONObject();
            extendMsg.putOpt("action", "extend_message");
            if (!TextUtils.isEmpty(mUserPhoneId)) {
                extendMsg.putOpt("boxid", mUserPhoneId);
            }
            extendMsg.putOpt("data", data);
            client.send(extendMsg.toString());
            Log.info(TAG, "sendExtendMessage on uploadWsClient socket " + extendMsg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onConnectSuccess is called from onKnockImpl; onConnectFailed gets "code:reason" when a close
     * will not be retried.
     */
    public interface UploadWssListener {
        void onConnectFailed(String errorMessage);

        void onConnectSuccess();
    }

    @Override
    public void onKnockImpl() {
        Log.info(TAG, "onKnockImpl ");
        mRetryCountDown=0;
        Lfts lfts = new Lfts(AppContext.get(), null, 1000L, SdkInitConfig.getConfigItem().uploadFileTimeoutPeriod) {
            @Override
            public boolean sendBuffer(ByteBuffer buffer) {
                try {
                    WsClient wsClient = OBSUploader.mWsClientArrayMap.get(mUserPhoneId);
                    if(wsClient != null) {
                        wsClient.send(buffer);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onSuccess(String tag, String filePath, String msg) {
                super.onSuccess(tag, filePath, msg);
                try {
                    UploadModel uploadModel = OBSUploader.getUploadModelMap(mUserPhoneId).get(tag);
                    if(uploadModel != null) {
                        OBSUploader.sendProgress(100, uploadModel);
                    }
                    makeElkWsUploadTracerData(uploadModel != null ? uploadModel.pkgName : null, null, msg, 200, "success");
                    Log.info(TAG, "onSuccess: " + tag + ", " + filePath + ", " + msg + "," + OBSUploader.getCurrentSet(mUserPhoneId));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String tag, String filePath, long errorCode, String msg, Exception ex) {
                super.onFailure(tag, filePath, errorCode, msg, ex);
                Log.info(TAG , "onFailure: " + tag + ", " + filePath + ", " + errorCode + ", " + ex);
                /**
                 * 发送安装apk失败的消息给服务器
                 */
                try {
                    UploadModel uploadModel = OBSUploader.getUploadModelMap(mUserPhoneId).get(tag);
                    if(uploadModel != null) {
                        String errorCodeMsg = "[10001] " + AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                        if(PackageInstallMessageUtils.isCloudNoSpaceEnough(ex.getMessage())) {
                            errorCodeMsg = "[10001] " + AppContext.get().getString(R.string.streamsdk_ui_upload_space_not_enough) + "，" + AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed);
                        }
                        OBSUploader.sendFailedMessage(uploadModel, errorCodeMsg, uploadModel.mListener);
                        OBSUploader.sendInstallFailedMessage(uploadModel.userPhoneId, uploadModel.pkgName, errorCodeMsg);
                        makeElkWsUploadTracerData(uploadModel.pkgName, null, uploadModel.toString(), 10001, errorCodeMsg + " : " + ex.getMessage());
                        OBSUploader.removeRecord(uploadModel.pkgName, uploadModel, uploadModel.toJson().toString());
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProcess(String tag, String filePath, float percent, float mbps) {
                super.onProcess(tag, filePath, percent, mbps);
                try {
                    UploadModel uploadModel = OBSUploader.getUploadModelMap(mUserPhoneId).get(tag);
                    if(uploadModel != null) {
                        uploadModel.speed = new BigDecimal(mbps / 8).setScale(2, RoundingMode.HALF_UP).floatValue();
                        OBSUploader.sendProgress(percent * 100, uploadModel);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Replaces any engine left from an earlier connection for the same id.
        OBSUploader.mLftsArrayMap.put(mUserPhoneId, lfts);
        if(mUploadWssListener != null){
            mUploadWssListener.onConnectSuccess();
        }
    }

    @Override
    public void onMessageImpl(ByteBuffer msg) {
        try {
            msg.order(ByteOrder.BIG_ENDIAN);
            if(Lfts.hasSenderType(msg.getShort(0))) {
                OBSUploader.mLftsArrayMap.get(mUserPhoneId).recvBuffer(msg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseImpl(int code, String reason) {
        super.onCloseImpl(code, reason);
        Log.info(TAG, " ===onCloseImpl=== " + code + ", reason " + reason + ", usePhoneId " + mUserPhoneId);
        Lfts lfts = OBSUploader.mLftsArrayMap.get(mUserPhoneId);
        if(lfts != null) {
            lfts.cancel();
        }
        // Clamps the reconnect delay: a configured 500 or 1000 becomes 1100, while 3000 stays
        // 3000.
        mRetryDelayed = SdkInitConfig.getConfigItem().uploadRetryDelayed <= 1000 ? 1100 : SdkInitConfig.getConfigItem().uploadRetryDelayed;
        if (mNeedReopen) {
            // When the screen came on less than a second ago, reconnect without touching the retry
            // counter.
            if (isNeedReSetupByScreenOnEffect()) {
                //此时屏幕是亮着的，并且亮屏到现在间隔小于1s，那么直接重试，不考虑最大重试次数
                Log.info(TAG, "Reopen from screen off");
                reSetup();
            } else {
                handleReSetupByRetryCount(code, reason);
            }
        } else {
            Log.info(TAG, "onConnectFailed" + " no Reopen");
            if(mUploadWssListener != null) {
                mUploadWssListener.onConnectFailed(code + ":" + reason);
            }
        }
    }

    /**
     * The counter is raised before the comparison, so with a retry count of 3 the first three
     * closes reconnect and the fourth reports failure; a count of 0 fails on the first close.
     */
    private void handleReSetupByRetryCount(int code, String reason) {
        mRetryCount = SdkInitConfig.getConfigItem().uploadRetryCount;
        mRetryCountDown += 1;
        Log.info(TAG, "Reopen " + mRetryCountDown + " / " + mRetryCount + " Delayed " + mRetryDelayed + "ms" + " userPhoneId " + mUserPhoneId);
        if (mRetryCountDown <= mRetryCount) {
            reSetup();
        } else {
            Log.info(TAG, "onConnectFailed" + " " + mRetryCountDown + " / " + mRetryCount);
            if(mUploadWssListener != null) {
                mUploadWssListener.onConnectFailed(code + ":" + reason);
            }
        }
    }

    /**
     * True only if the screen is on and it came on less than 1000 ms ago, e.g. last screen-on at
     * 10000 and now 10600 gives 600, so true.
     */
    private boolean isNeedReSetupByScreenOnEffect() {
        boolean screenOn = ScreenMonitor.getInstance().isScreenOn();
        long lastScreenOnTime = ScreenMonitor.getInstance().getLastScreenOnTime();
        long currMills = System.currentTimeMillis();
        Log.debug(TAG, "isScreenOn " + screenOn + " lastScreenOnTime:" + lastScreenOnTime + " currMills:" + currMills);
        return screenOn && (currMills - lastScreenOnTime < 1000);
    }


    @Override
    public void onErrorImpl(Exception ex) {
        super.onErrorImpl(ex);
        if (ex instanceof SSLHandshakeException && ex.getMessage().contains("CertPathValidatorException")) {
            final boolean useOldCert = !isWsUseOldCert(mUserPhoneId);
            setWsUseOldCert(mUserPhoneId, useOldCert);
            //证书不对，需要reSetup
            mNeedReopen = true;
        }
    }

    @Override
    public void onMessageImpl(JSONObject msg) {
        super.onMessageImpl(msg);
        Log.info(TAG, " onMessageImpl = " + msg);
        try {
            String action = msg.optString("action");
            switch (action) {
                // The server's verdict on an install; result is success, rejected or fail.
                case "installApk":
                    String result = msg.optString("result");
                    String pkgName = msg.optString("pkgName");
                    JSONObject recordBody = new JSONObject();
                    UploadModel uploadModel = OBSUploader.getUploadModel(mUserPhoneId, pkgName);
                    if ("success".equals(result)) {
                        // 安装成功
                        try {
                            // Without a live model, the record body comes from the first stored
                            // record whose pkgName matches; otherwise it comes from the model.
                            if(uploadModel == null){
                                for (String recordJson : OBSUploader.getCurrentSet(mUserPhoneId)){
                                    JSONObject record = new JSONObject(recordJson);
                                    if(pkgName.equals(record.optString("pkgName"))){
                                        recordBody = record;
                                        break;
                                    }
                                }
                            }else {
                                recordBody = uploadModel.toJson();
                            }
                            // Runs before the cache delete, so a missing filename in the reply
                            // cannot leave the record behind.
                            OBSUploader.removeRecord(pkgName, uploadModel, recordBody.toString());
                            deleteCloudCacheFile(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        OBSUploader.handleInstallApkSuccess(uploadModel);
                        OBSUploader.removeUploadModel(mUserPhoneId, pkgName);
                    } else if ("rejected".equals(result)) {
                        // recordBody is still the empty object here, since only the success path
                        // fills it.
                        OBSUploader.handleInstallFailed(AppContext.get().getString(R.string.streamsdk_ui_install_app_failed), pkgName, recordBody, uploadModel);
                    } else if ("fail".equals(result)) {
                        // stderr is preferred and stdout is used when stderr is empty; the parsed
                        // failure code is appended to the message when one is found.
                        String output = msg.optString("stderr");
                        String errorCodeMsg;
                        if (TextUtils.isEmpty(output)) {
                            output = msg.optString("stdout");
                        }
                        errorCodeMsg = AppContext.get().getString(R.string.streamsdk_ui_install_app_fail);
                        String installFailedCodeMsg = PackageInstallMessageUtils.getInstallFailedCode(output);
                        if (!TextUtils.isEmpty(installFailedCodeMsg)) {
                            errorCodeMsg += installFailedCodeMsg;
                        }


                        Log.info(TAG, String.format(" handleInstallFailed  , stdout is %s  , stderr is %s ", msg.optString("stdout"),output));
                        //安装包文件有误时，删除云端不能安装的缓存文件
                        if (PackageInstallMessageUtils.wrongApkFile(installFailedCodeMsg)) {
                            Log.info(TAG, String.format(" deleteCloudCacheFile  , installFailedCode is %s  , root is %s ", installFailedCodeMsg,msg));
                            deleteCloudCacheFile(msg);
                        }

                        OBSUploader.handleInstallFailed(errorCodeMsg, pkgName, recordBody, uploadModel);
                    }
                    // Runs for every result, including unknown ones, and then releases the CPU
                    // keep-alive.
                    if (uploadModel != null) {
                        OBSUploader.removeRecord(pkgName, uploadModel, uploadModel.toJson().toString());
                    }
                    OBSUploader.keepCpuLive(false);
                    break;
                // Reply to queryCloudStorage; the model is looked up among active uploads first,
                // then taken out of the pre-upload map.
                case "queryStorage":
                    String pkgNameTmp = msg.optString("pkgName");
                    JSONObject dataJson = msg.optJSONObject("data");
                    UploadModel modelTmp = OBSUploader.getUploadModel(mUserPhoneId, pkgNameTmp);
                    if(modelTmp == null) {
                        modelTmp = OBSUploader.removePreUploadModel(mUserPhoneId, pkgNameTmp);
                    }
                    // With no model there is nothing to upload, so the failure is reported with
                    // code [10005] and the handler returns.
                    if (modelTmp == null) {
                        //安装失败
                        Log.error(TAG, "get upload Model error");
                        OBSUploader.handleInstallFailed("[10005] " + AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), pkgNameTmp, null, null);
                        return;
                    }

                    if (dataJson != null) {
                        // -1 marks a missing field.
                        long totalStorage = dataJson.optLong("total_storage", -1);
                        long availStorage = dataJson.optLong("avail_storage", -1);
                        String availStorageInfo;
                        // Below 1 MB the size is shown in KB, e.g. 512000 bytes gives 500.00KB,
                        // while 3145728 bytes gives 3.00MB.
                        if (availStorage < 1024 * 1024) {
                            availStorageInfo = String.format("%.2fKB", availStorage / 1024.0);
                        }else {
                            availStorageInfo = String.format("%.2fMB", availStorage / 1024.0 / 1024.0);
                        }
                        Log.info(TAG, "queryStorage total = " + String.format("%.2f", totalStorage / 1024.0 / 1024.0) + "MB" +", avail = " + availStorageInfo);
                        // The space check runs only when available space is known; otherwise the
                        // upload goes ahead.
                        if (availStorage != -1) {
                            Log.info(TAG, "queryStorage uploadModel1 = " + modelTmp);
                            File uploadFile = new File(modelTmp.filePath);
                            if (uploadFile.exists()) {
                                long length = uploadFile.length();
                                // The ratio depends on the MIME type; with a ratio of 2 a 100 MB
                                // file needs more than 200 MB free, and the configured minimum
                                // free space must also be met.
                                float uploadFileSizeRatio = modelTmp.fileMimeType == FileMimeType.APK ? SdkInitConfig.getConfigItem().uploadApkSizeRatio : SdkInitConfig.getConfigItem().uploadFileSizeRatio;
                                if((length * uploadFileSizeRatio > availStorage) || availStorage < SdkInitConfig.getConfigItem().uploadMinimumAvailableStorage) {
                                    String message = "[10001] " + String.format(AppContext.get().getString(R.string.streamsdk_ui_install_app_failed_space_not_enough), availStorageInfo);
                                    OBSUploader.handleInstallFailed(message, pkgNameTmp, null, modelTmp);
                                    // After reporting no space, the upload is cancelled and traced
                                    // with the available bytes and the file size.
                                    OBSUploader.cancelUpload(mUserPhoneId, pkgNameTmp, modelTmp.mListener);
                                    Bundle extBundle = new Bundle();
                                    extBundle.putLong("avail", availStorage);
                                    extBundle.putLong("fileSize", length);
                                    makeElkWsUploadTracerData(modelTmp.pkgName, extBundle, modelTmp.toString(), 10001, message);
                                }else {
                                    //剩余空间足够
                                    OBSUploader.doUploadFile(mUserPhoneId, modelTmp);
                                }
                            } else {
                                // The local file is gone, so the failure uses code [10005].
                                OBSUploader.handleInstallFailed("[10005] " + AppContext.get().getString(R.string.streamsdk_ui_upload_app_failed), pkgNameTmp, null, modelTmp);
                            }
                        } else {
                            //查询空间失败，请求服务器查询失败，继续上传文件
                            Log.error(TAG, "queryStorage avail is -1");
                            OBSUploader.doUploadFile(mUserPhoneId, modelTmp);
                        }
                    } else {
                        Log.error(TAG, "queryStorage dataJson is null");
                        //查询空间失败，继续上传文件
                        OBSUploader.doUploadFile(mUserPhoneId, modelTmp);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the cloud to delete its cached copy named by the reply's filename; a missing filename
     * throws JSONException, which the caller's catch handles.
     */
    private void deleteCloudCacheFile(JSONObject msg) throws JSONException {
        if(msg != null){
            String fileName = msg.getString("filename");
            JSONObject json = new JSONObject();
            json.put("action", "deleteFile");
            json.put("filename", fileName);
            Log.info(TAG, "deleteCloudCacheFile " + json.toString());
            send(json.toString());
        }
    }

    /**
     * Fills a bundle with connection details and hands it to the tracer; a base address
     * "host:8443" yields address host and aport 8443.
     */
    public void makeElkWsUploadTracerData(String pkgName, Bundle bundle, String data, int code, String msg) {
        if(bundle == null) {
            bundle = new Bundle();
        }
        String wsBaseAddress = getWsBaseAddress();
        try {
            if(!TextUtils.isEmpty(wsBaseAddress) && wsBaseAddress.contains(":")) {
                String[] spl = wsBaseAddress.split(":");
                bundle.putString("address", spl[0]);
                bundle.putString("aport", spl[1]);
            }
            // A failure to read the launch bundle is printed and the trace still goes out without
            // userId.
            bundle.putString("userId", PlayerLauncher.getInstance().getLaunchBundle().getString("userId"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        String lUserPhoneId = mUserPhoneId;
        // When this instance has no id, the caller's bundle value is kept.
        if(TextUtils.isEmpty(lUserPhoneId)) {
            lUserPhoneId = bundle.getString("userPhoneId");
        }
        bundle.putString("userPhoneId", lUserPhoneId);
        bundle.putString("wsAddress", wsBaseAddress);
        bundle.putString("pkgName", pkgName);
        ElkWsUploadTracer.getInstance().markWsUpload(bundle, pkgName, code, msg, data);
    }

    /**
     * Loads the keystore chosen by this id's flag; a failure is only printed and setup still opens
     * the connection.
     */
    private void openTLS() {
        try {
            boolean useOldCert = isWsUseOldCert(mUserPhoneId);
            Log.info(TAG, "== openTLS == useOldCert:" + useOldCert);
            enableTLS(JniNative.getKeyStore(useOldCert), "keypassword");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getWsBaseAddress(){
        return mWsBaseAddress;
    }

    /**
     * A null map or a missing entry both mean false, so new ids start with the default keystore.
     */
    private static boolean isWsUseOldCert(String userPhoneId) {
        if (sIsUseOldCertCacheMap == null) {
            return false;
        }
        Boolean useOldCert = sIsUseOldCertCacheMap.get(userPhoneId);
        if (useOldCert == null) {
            return false;
        }
        return useOldCert;
    }

    private static void setWsUseOldCert(String userPhoneId, boolean useOldCert) {
        if (sIsUseOldCertCacheMap == null) {
            sIsUseOldCertCacheMap = new HashMap<>();
        }
        sIsUseOldCertCacheMap.put(userPhoneId, useOldCert);
    }

    /**
     * Drops every id's flag; later lookups return false until onErrorImpl sets one again.
     */
    public static void clear() {
        if (sIsUseOldCertCacheMap == null) {
            return;
        }

        sIsUseOldCertCacheMap.clear();
        sIsUseOldCertCacheMap = null;
    }

    public boolean setup(String wsAddress) {
        this.mWsBaseAddress = wsAddress;
        openTLS();
        Map<String, String> params = WsHelper.buildWsParams("", Tools.randomString(10), "", mUserPhoneId);
        // An empty address returns false without opening, although TLS has already been
        // configured.
        if(!TextUtils.isEmpty(wsAddress)) {
            String address = String.format("wss://%s/setup/lfts/v2", wsAddress);
            open(address, params);
            Log.info(TAG, "wsclient open go ");
            return true;
        }else {
            Log.info(TAG, "wsclient open " + " wsAddress is null");
            return false;
        }
    }

    /**
     * Cancels any queued reconnect before posting the new one, so repeated closes collapse into a
     * single attempt after mRetryDelayed.
     */
    public void reSetup() {
        if (mIsReconnecting) {
            mHandler.removeCallbacks(mReconnectionRunner);
        }
        mIsReconnecting = true;
        mReconnectionRunner = this::reSetupInternal;
        mHandler.postDelayed(mReconnectionRunner, mRetryDelayed);

    }

    /**
     * Checks mNeedReopen again when the runnable fires, so a change made during the delay still
     * takes effect.
     */
    private void reSetupInternal() {
        if (!mNeedReopen) {
            Log.info(TAG, "reSetup need not");
            mIsReconnecting = false;
            return;
        }


        // The old client is closed and set to null even if close throws, so setup always starts a
        // fresh connection.
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                Log.error(TAG, "client.close() " + e.getMessage());
            } finally {
                client = null;
            }
        }
        setup(mWsBaseAddress);
        mIsReconnecting = false;
    }

    /**
     * Uses LightService when no handler exists, otherwise the handler.
     */
    private void postDelayed(Runnable runnable, long ms) {
        if (mHandler == null) {
            LightService.instance().execute(runnable, ms);
        } else {
            mHandler.postDelayed(runnable, ms);
        }
    }

    public void setOnUploadWssListener(UploadWssListener uploadWssListener) {
        this.mUploadWssListener = uploadWssListener;
    }

    /**
     * Returns true only when the request was sent on a live connection; the reply arrives as the
     * queryStorage action in onMessageImpl, and an empty package name returns false without
     * sending.
     */
    public boolean queryCloudStorage(String pkgName) {
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return false;
            }
            JSONObject json = new JSONObject();
            json.put("action", "queryStorage");
            json.put("userPhoneId", mUserPhoneId);
            json.put("pkgName", pkgName);
            Log.info(TAG, "queryCloudStorage on Upload socket isConnected " + isConnected() + " json: " + json.toString());
            if (isConnected()) {
                send(json.toString());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
