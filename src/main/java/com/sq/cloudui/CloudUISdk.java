/*
 * Bootstraps the cloud UI SDK as a single shared instance and gives the host device, app-upload
 * and push controls. init stores the config and phone listener, then runs initOnAsyncThread on an
 * IO worker and passes FlutterUiSdk setup as that work's completion step. The worker configures
 * login, networking, environment, logging, voice and HTTP, and may first look up a regional
 * endpoint. Every path then reaches initSdkLast, which starts AppService and the cloud engine. The
 * engine's result is parsed for a project id and handed to the registered ISdkInitListener on the
 * main thread. Both initialised flags count only while mConfig is non-null.
 */
package com.sq.cloudui;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.jpush.JPushManager;
import com.cloud.web.QuickWeb;
import com.sq.cloud.flutter.util.LogUtil;
import com.sq.cloudui.api.HttpApis;
import com.sq.cloudui.api.OnApiResultListener;
import com.sq.cloudui.app.AppNetWorkService;
import com.sq.cloudui.app.AppService;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.jpush.JPushCustomMessageHandler;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.telribex.contract.CpContract;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ISdkInitListener;
import com.sq.voice.IflytekVoiceHelper;

import app.push.PushCallback;
import app.push.PushConfig;

import app.push.model.CustomMessageWrapper;
import app.push.model.NotificationMessageWrapper;

import permissionstore.PermissionStore;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUISdk implements ICloudUISdkApi {
    private static final String TAG = "CloudUISdk";

    /**
     * Holder-class idiom: INSTANCE is built on the first call, and JVM class initialisation
     * creates it exactly once, even when calls race.
     */
    public static ICloudUISdkApi getInstance() {
        return InnerClass.INSTANCE;
    }

    private static class InnerClass {
        private static final CloudUISdk INSTANCE = new CloudUISdk();
    }

    /**
     * Set by init and cleared by fini.
     */
    private ICloudUIPhoneListener mCloudUIPhoneListener;
    private CloudUISdkConfig mConfig;

    private ISdkInitListener mISdkInitListener;
    /**
     * Created on the first "CloudAppNotification" push and reused for later ones.
     */
    private JPushCustomMessageHandler mJPushCustomMessageHandler;
    /**
     * Supplied through setCpPresenter; device requests are silently dropped while it is null.
     */
    private CpContract.Presenter mCpPresenter;
    private boolean mIsChangePhone;

    /**
     * Set only by the engine callback, for any result code. fini resets it.
     */
    private boolean mIsCpSdkInitialized;
    /**
     * Never reset by fini, but isUISdkInitialized also checks mConfig, so it still reads false
     * after fini.
     */
    private boolean mIsUiSdkInitialized;

    private CloudUISdk() {
    }

    /**
     * Returns with push left uninitialised when the key is empty or notification permission is not
     * allowed. It reads mConfig, so it needs init to have run first. Its only caller,
     * resumeJPushKitSdk, catches any exception it throws.
     */
    private void initJPushKitSdk(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "initJPushKitSdk jpushAppKey is empty");
            return;
        }
        boolean isAllowRequestPermission = PermissionStore.getInstance().isAllowed("CLOUD_APP_NOTIFICATION");
        if (!isAllowRequestPermission) {
            Log.d(TAG, "initJPushKitSdk not allowRequestPermission");
            return;
        }
        PushConfig pushConfig = new PushConfig().setJAppKey(key);
        JPushManager.getInstance().init(context, pushConfig, mConfig.isEnableLog());
        JPushManager.getInstance().setListener(new PushCallback() {
            @Override
            public void onNotifyMessageOpened(Context context, NotificationMessageWrapper notificationMessage) {
                JPushManager.getInstance().launchApp(context);
            }

            @Override
            public void onMessage(Context context, CustomMessageWrapper customMessage) {
                final String contentType = customMessage.getContentType();
                // Messages with any other content type are ignored.
                if ("CloudAppNotification".equals(contentType)) {
                    if (mJPushCustomMessageHandler == null) {
                        mJPushCustomMessageHandler = new JPushCustomMessageHandler();
                    }
                    mJPushCustomMessageHandler.handleCloudAppNotification(context, customMessage);
                }
            }
        });
    }

    /**
     * Runs on the IO worker. The environment and log switches are applied before HTTP setup and
     * the endpoint lookup, so both see them.
     */
    private void initOnAsyncThread(Context context, CloudUISdkConfig config) {
        LoginManager.getInstance().init(context);
        AppNetWorkService.getInstance().init(context);

        QuickWeb.setOptions(new QuickWeb.WebOptions(config.isEnableLog())
                .setEnabled(false));

        AppConst.sIsDemoBP = config.isForDemoBuild();
        Log.d(TAG, "init sIsDemoBP " + AppConst.sIsDemoBP);
        // When Builder.setEnv was never called, env is null and the current AppConst environment
        // is kept.
        if (config.getEnv() != null) {
            AppConst.setCloudEnv(config.getEnv(), "main");
        }

        LogUtil.enableLog(config.isEnableLog());
        Log.setEnable(config.isEnableLog());

        IflytekVoiceHelper.initSdk((Application) context.getApplicationContext(),
                "YOUR_IFLYTEK_APP_ID", config.isEnableLog());
        HttpApis.getInstance().initHttpEnv(AppConst.ENV, config.isEnableLog());
        // Example: an empty TOP_DOMAIN_NAME, or an available local env config, skips the lookup
        // and goes straight to initSdkLast.
        boolean isSupportNetworkBigDataReport = !TextUtils.isEmpty(AppConst.TOP_DOMAIN_NAME) &&
                !LocalEnvConfig.getLazyInstance().isAvailable();
        if (isSupportNetworkBigDataReport) {
            HttpApis.getMoApi().getEndpointAddress(new OnApiResultListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject baseData) {
                    JSONObject data = baseData.optJSONObject("data");
                    // A response without "data" leaves the region and host unchanged, but setup
                    // still continues.
                    if (data != null) {
                        String endpointDomain = JSONX.optString(data, "endpointDomain");
                        String regionCode = JSONX.optString(data, "regionCode");
                        AppConst.setRegionCode(regionCode);
                        AppConst.setRealMainApiHost(endpointDomain);
                    }
                    initSdkLast(context, config);
                }

                @Override
                public void onFailed(int code, String msg, Throwable throwable) {
                    // A failed lookup is not retried, and setup continues with the existing host.
                    initSdkLast(context, config);
                }
            });
        } else {
            initSdkLast(context, config);
        }
    }

    private void initSdkLast(Context context, CloudUISdkConfig config) {
        AppService.start(context, new Bundle());
        // Set before the engine reports back, so isUISdkInitialized can be true while
        // isCpSdkInitialized is still false.
        mIsUiSdkInitialized = true;
        CloudSdkEngine.getInstance().init(context, config, new ISdkInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                mIsCpSdkInitialized = true;
                Log.d(TAG, " onInitResult " + msg);
                // msg is read as JSON. For example, {"projectId":"p1"} sets project id "p1" and a
                // missing key sets "". Non-JSON text is printed and skipped, and msg is still
                // forwarded below either way.
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String projectId = jsonObject.optString("projectId");
                        HttpApis.getInstance().setProjectId(projectId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                performOnInitResult(code, msg);
            }

            @Override
            public boolean onMessage(int code, String msg) {
                // With no host listener, the message is reported as unhandled.
                if (mISdkInitListener != null) {
                    return mISdkInitListener.onMessage(code, msg);
                }
                return false;
            }
        });
    }

    /**
     * Calls the listener directly when already on the main thread and posts otherwise. The posted
     * task checks the listener again because setISdkInitListener(null) may clear it before the
     * task runs.
     */
    private void performOnInitResult(int code, String msg) {
        if (mISdkInitListener != null) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mISdkInitListener.onInitResult(code, msg);
            } else {
                WorkUtil.execMain(() -> {
                    if (mISdkInitListener != null) {
                        mISdkInitListener.onInitResult(code, msg);
                    }
                });
            }
        }
    }

    @Override
    public void fini() {
        mCloudUIPhoneListener = null;
        mConfig = null;
        CloudSdk.getInstance().fini();
        mIsCpSdkInitialized = false;
        AppNetWorkService.getInstance().dispose();
    }

    public ICloudUIPhoneListener getCloudUIPhoneListener() {
        return mCloudUIPhoneListener;
    }

    public CloudUISdkConfig getConfig() {
        return mConfig;
    }

    @Override
    public void init(Context context, CloudUISdkConfig config, ICloudUIPhoneListener listener) {
        this.mCloudUIPhoneListener = listener;
        this.mConfig = config;
        SQApplication.getAppContext().initReportLib();
        WorkUtil.execIo(() -> {
            initOnAsyncThread(context, config);
            return null;
        }, unused -> FlutterUiSdk.getInstance().init(context));
    }

    public boolean isChangePhone() {
        return mIsChangePhone;
    }

    @Override
    public boolean isCpSdkInitialized() {
        return mConfig != null && mIsCpSdkInitialized;
    }

    @Override
    public boolean isUISdkInitialized() {
        return mConfig != null && mIsUiSdkInitialized;
    }

    @Override
    public void requestDistributeDevice(Bundle data) {
        // data is not read here.
        if (mCpPresenter != null) {
            mCpPresenter.requestDeviceDistribute();
        }
    }

    @Override
    public void requestRenewalDevice(Bundle data) {
        if (mCpPresenter != null) {
            // These stay "" when data is null. A key missing from a non-null bundle gives null
            // from getString.
            String userId = "";
            String phoneId = "";
            String validEndTime = "";
            if (data != null) {
                userId = data.getString("userId");
                phoneId = data.getString("userPhoneId");
                validEndTime = data.getString("validEndTime");
            }
            mCpPresenter.requestDeviceRenewal(validEndTime, phoneId);
        }
    }

    @Override
    public void requestUploadApps(String instanceId, String cloudType, Map<String, String> filePath) {
        // Forwards the instance id and file map to the engine.
        CloudSdkEngine.getInstance().installAppsToTelriBex(instanceId, filePath);
    }

    @Override
    public void resumeJPushKitSdk() {
        // Initialises push on first use with AppConst.JPUSH_APP_KEY, then resumes it if stopped.
        // Any exception is printed and swallowed.
        try {
            if (!JPushManager.getInstance().isInitialized()) {
                initJPushKitSdk(SQApplication.getAppContext(), AppConst.JPUSH_APP_KEY);
            }
            if (JPushManager.getKit().isPushStopped(SQApplication.getAppContext())) {
                JPushManager.getKit().resumePush(SQApplication.getAppContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChangePhone(boolean changePhone) {
        Log.d("TAG", " ChangePhone " + changePhone);
        this.mIsChangePhone = changePhone;
    }

    public void setCpPresenter(CpContract.Presenter mCpPresenter) {
        this.mCpPresenter = mCpPresenter;
    }

    public void setISdkInitListener(ISdkInitListener ISdkInitListener) {
        mISdkInitListener = ISdkInitListener;
    }

    @Override
    public void stopJPushKitSdk() {
        try {
            // Does nothing when push was never initialised.
            if (!JPushManager.getInstance().isInitialized()) {
                return;
            }
            JPushManager.getKit().stopPush(SQApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
