/*
 * Decides whether the server's version info describes a newer build of this app and, if so, starts
 * an upgrade in one of three modes picked by the update type: background download, forced upgrade,
 * or optional upgrade limited by a reminder interval. There are two entry points.
 * checkVersionUpgrade asks the server and then upgrades with the reminder interval bypassed.
 * withActivityLaunch reads cached upgrade info from AppInitStorage and upgrades with the interval
 * applied. Both pass through checkNeedUpgrade, then onAppUpgrade and invokeSdkUpgrade, which hands
 * the download to DownloadTask, and the optional mode keeps its last reminder time in the
 * StorageInfoBean stored by AppInitStorage.
 */
package com.sq.cloudui.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.app.bean.AppVersionBean;
import com.sq.cloudui.app.bean.StorageInfoBean;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.wiget.dialog.MessDialog;

import updateconfig.UpgradeOptions;

import updatelistener.ButtonClickListener;
import updatemanager.DownloadTask;
import updateutil.ApkInstaller;
import updateutil.BridgeResponse;
import updateutil.DownloadEventBus;

/**
 * APK 升级
 */
public class ApkUpgrade {
    private static final String TAG = "ApkUpgrade";
    /**
     * Values of AppVersionBean.getUpdateType(): 1 downloads in the background, 2 forces the
     * upgrade and 3 lets the user choose. Any other positive value takes the non-forced dialog
     * path in invokeSdkUpgrade.
     */
    private static final int UPGRADE_BACKGROUND = 0x1;
    private static final int UPGRADE_ENFORCE = 0x2;
    private static final int UPGRADE_OPTION = 0x3;

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, on the first
     * getInstance call.
     */
    private static class SingletonInner {
        private static final ApkUpgrade UPGRADE_MANAGER = new ApkUpgrade();
    }

    public static ApkUpgrade getInstance() {
        return SingletonInner.UPGRADE_MANAGER;
    }

    /**
     * Returns false without starting anything when the download URL is empty or does not start
     * with "http", or when the update type is zero or negative. Otherwise it starts or offers the
     * upgrade and returns true, except in the optional mode, whose result comes from
     * invokeSdkUpgradeOptionImpl. withCheckVersion is only passed on to that mode.
     */
    private boolean invokeSdkUpgrade(Activity activity, AppVersionBean versionInfo, boolean withCheckVersion) {
        String apkDownUrl = versionInfo.getDownloadUrl();
        if (TextUtils.isEmpty(apkDownUrl) || !(apkDownUrl.startsWith("http") || apkDownUrl.startsWith("https"))) {
            Log.d(TAG, "apkDownUrl null return ");
            return false;
        }
        int updateType = versionInfo.getUpdateType();
        if (updateType <= 0) {
            Log.d(TAG, "updateType is <= 0 return ");
            return false;
        }
        // The name is built from the numeric version, so version 106 gives "BpUpgrade106.apk". The
        // same name is used to find an earlier finished download.
        String apkFileName = "BpUpgrade" + versionInfo.getVersion() + ".apk";
        UpgradeOptions upgradeOptions = new UpgradeOptions();
        // Set to false for every mode, but the background mode never passes these options to
        // DownloadTask; only the forced and optional paths do.
        upgradeOptions.setShowDialog(false);
        if (UPGRADE_BACKGROUND == updateType) {
            // If a file with this name already sits in the external cache directory, the user is
            // asked to install it instead of downloading it again.
            if (DownloadEventBus.hasDownloaded(activity.getExternalCacheDir().getPath(), apkFileName)) {
                Log.d(TAG, " Has downloaded  " + apkFileName);
                new MessDialog.Builder(activity).setTitle(R.string.bp_dialog_title_reminder)
                        .setMessage(R.string.bp_dialog_msg_exist_last_download_complete_but_not_install_tip)
                        .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                        .setConfirmButton(R.string.bp_dialog_ui_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Installs the cached file through ApkInstaller; the cancel button
                                // only dismisses the dialog.
                                ApkInstaller.install(activity, BridgeResponse.INSTALL_ACTION, DownloadEventBus.getDownloadedFile(activity.getExternalCacheDir().getPath(), apkFileName));
                            }
                        })
                        .build().show();
                // Returns true without downloading, whatever the user picks in the dialog.
                return true;
            }
            // Background download: only the name, URL and icon are passed, with no version,
            // description or options.
            DownloadTask.with(activity)
                    .setFileName(apkFileName)
                    .setUrl(versionInfo.getDownloadUrl())
                    .setIcon(R.mipmap.bp_icon_download)
                    .start();
        } else if (UPGRADE_OPTION == updateType) {
            return invokeSdkUpgradeOptionImpl(activity, versionInfo, upgradeOptions, withCheckVersion);
        } else {
            // Reached for type 2 and for any positive type other than 1 and 3; only type 2 sets
            // the forced flag.
            boolean isForce = UPGRADE_ENFORCE == updateType;
            Log.d(TAG, "to do upgrade isForce ... " + isForce);
            upgradeOptions.setForceUpdate(isForce);
            upgradeOptions.setShowProgress(true);
            // Empty callback, so button clicks in the update dialog trigger nothing here beyond
            // what DownloadTask itself does.
            upgradeOptions.setOnButtonClickListener(new ButtonClickListener() {//更新弹出框，点击按钮时的回调
                @Override
                public void onButtonClick(int id) {
                }
            });
            // The server's getRemake text becomes the dialog description. When it is empty, a
            // localized message filled with the version name is used instead.
            String version = versionInfo.getRemake();
            if (TextUtils.isEmpty(version)) {
                version = String.format(activity.getResources().getString(R.string.bp_dialog_msg_upgrade_version_desc), versionInfo.getVersionName());
            }
            DownloadTask.with(activity)
                    .setFileName("BpUpgrade" + versionInfo.getVersion() + ".apk")
                    .setIcon(R.mipmap.bp_icon_download)
                    .setUrl(versionInfo.getDownloadUrl())
                    .setVersion(versionInfo.getVersion())
                    .setDescription(version)
                    .setOptions(upgradeOptions)
                    .start();
        }
        return true;
    }

    /**
     * Optional upgrade. Unless the call comes from an explicit version check (withCheckVersion
     * true), the dialog is skipped and false returned while less time than the reminder interval
     * has passed since the last reminder. When the dialog is shown, the current time is stored as
     * the new last-reminder time.
     */
    private boolean invokeSdkUpgradeOptionImpl(Activity activity, AppVersionBean versionInfo, UpgradeOptions upgradeOptions, boolean withCheckVersion) {
        StorageInfoBean storageInfoBean = AppInitStorage.getStorageInfoBean();
        long lastTipStamp = storageInfoBean.getAppOptionUpgradeLastTipStamp();
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTipStamp;
        // 提醒频率[1:每天,2:每三天,3:每周,4:每两周,5:每30天]
        int reminderFrequency = versionInfo.getReminderFrequency();
        // Frequencies outside 1 to 5 leave the interval at 0, so any non-negative elapsed time
        // passes and the reminder shows on every call.
        long reminderFrequencyMillis = 0;
        switch (reminderFrequency) {
            case 1:
                reminderFrequencyMillis = TimeUtils.ONE_DAY; // 每天
                break;
            case 2:
                reminderFrequencyMillis = TimeUtils.ONE_DAY * 3; // 每三天
                break;
            case 3:
                reminderFrequencyMillis = TimeUtils.ONE_DAY * 7; // 1周
                break;
            case 4:
                reminderFrequencyMillis = TimeUtils.ONE_DAY * 14; // 2周
                break;
            case 5:
                reminderFrequencyMillis = TimeUtils.ONE_DAY * 30; // 30天
                break;
        }
        // Example: frequency 2 gives three days. If the last reminder was one day ago,
        // timeInterval is one day, which is less than three, so nothing is shown and false is
        // returned.
        if (!withCheckVersion && timeInterval < reminderFrequencyMillis) {
            // 当前选择状态,不显示提示升级对话框。当前时间与上次提醒的时间差小于重新提醒时间设定。
            String timeFormat = TimeUtils.millis2TimeSpanTextDefault(reminderFrequencyMillis);
            String upgradeLastTimeStr = TimeUtils.millis2String(lastTipStamp, "yyyy-MM-dd hh:mm:ss");
            Log.i(TAG, "ignore remind app upgrade, lastRemindTime: " +
                    upgradeLastTimeStr + " , reminderFrequency: " + reminderFrequency + " --> " + timeFormat);
            return false;
        }
        upgradeOptions.setOnButtonClickListener(new ButtonClickListener() {//更新弹出框，点击按钮时的回调
            @Override
            public void onButtonClick(int id) {
            }
        });
        // Same description rule as the forced path: use the server text, or fall back to the
        // localized version-name message.
        String version = versionInfo.getRemake();
        if (TextUtils.isEmpty(version)) {
            version = String.format(activity.getResources().getString(R.string.bp_dialog_msg_upgrade_version_desc), versionInfo.getVersionName());
        }
        upgradeOptions.setForceUpdate(false);
        upgradeOptions.setShowProgress(true);
        DownloadTask.with(activity)
                .setFileName("BpUpgrade" + versionInfo.getVersion() + ".apk")
                .setIcon(R.mipmap.bp_icon_download)
                .setUrl(versionInfo.getDownloadUrl())
                .setVersion(versionInfo.getVersion())
                .setDescription(version)
                .setOptions(upgradeOptions)
                .start();
        // The stamp is saved only after the download task has started, so a skipped reminder does
        // not restart the interval.
        storageInfoBean.setAppOptionUpgradeLastTipStamp(currentTime);
        AppInitStorage.save(storageInfoBean); // 保存当前提醒时间
        return true;
    }

    /**
     * Null version info gives false, and any exception thrown inside invokeSdkUpgrade is caught
     * and also turned into false.
     */
    private boolean onAppUpgrade(Activity activity, AppVersionBean versionInfo, boolean withCheckVersion) {
        Log.d(TAG, "onAppUpgrade ...");
        try {
            if (versionInfo != null) {
                if (invokeSdkUpgrade(activity, versionInfo, withCheckVersion)) {
                    Log.d(TAG, "onAppUpgrade true");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Entry used after a server check; it passes true so the optional mode ignores the reminder
     * interval.
     */
    private boolean withCheckVersion(Activity activity, AppVersionBean versionInfo) {
        Log.d(TAG, "withCheckVersion ");
        return onAppUpgrade(activity, versionInfo, true);
    }

    /**
     * An upgrade is needed only when the info targets platform 1, names this app's package, and
     * carries a higher version code than the installed one. For example, installed 105 with server
     * 106 gives true, and server 105 gives false.
     */
    public boolean checkNeedUpgrade(Context context, AppVersionBean versionInfo) {
        if (versionInfo == null) return false;
        if (versionInfo.getOs() != 1) { // 只处理平台 1 的版本信息
            return false;
        }
        String packName = context.getPackageName();
        if (!packName.equals(versionInfo.getPackName())) {
            return false;
        }
        int versionCode = SystemUtils.getAppVersionCode(context, context.getPackageName());
        int v = versionInfo.getVersion();
        return versionCode < v;
    }

    public void checkVersionUpgrade(Activity activity) {
        checkVersionUpgrade(activity, null);
    }

    /**
     * Upgrade info cached under SP_KEY_INIT_UPGRADE_INFO is acted on at most once, because it is
     * cleared after loading whether or not an upgrade ran. Passing false keeps the reminder
     * interval in force for the optional mode.
     */
    public void withActivityLaunch(Activity activity) {
        Log.d(TAG, "withActivityLaunch check apk upgrade go ");
        {
            AppVersionBean versionInfo = AppInitStorage.load(AppInitStorage.SP_KEY_INIT_UPGRADE_INFO, AppVersionBean.class);
            if (versionInfo != null) {
                if (checkNeedUpgrade(activity, versionInfo)) {
                    onAppUpgrade(activity, versionInfo, false);
                }
                AppInitStorage.clear(AppInitStorage.SP_KEY_INIT_UPGRADE_INFO);
            }
        }
    }

    /**
     * 检查是否有新版本
     */
    public void checkVersionUpgrade(final Activity context, final OnGetResultListener<String> onGetResultListener) {
        // Exceptions thrown while building or sending the request are printed and swallowed; in
        // that case the listener is never called.
        try {
            Log.d(TAG, "context " + context);
            Bundle bundles = new Bundle();
            // Sends the installed version code (as a string), the package name and the version
            // name.
            bundles.putString("apkVersion", "" + SystemUtils.getAppVersionCode(context, context.getPackageName()));
            bundles.putString("packName", context.getPackageName());
            bundles.putString("apkVersionName", SystemUtils.getAppVersionName(context, context.getPackageName()));
            HttpClientRequest.checkVersionUpgrade(bundles, new IHttpRespListener() {

                @Override
                public void onFailed(String msg) {
                    Log.d(TAG, " onFailed " + msg);
                    // Shows a toast, then reports the failure message through the listener if one
                    // was given.
                    Toast.makeText(context, context.getResources().getString(R.string.bp_toast_request_fail), Toast.LENGTH_SHORT).show();
                    if (onGetResultListener != null) {
                        onGetResultListener.onResult(GetResult.error(msg));
                    }
                }

                @Override
                public void onSuccess(String msg) {
                    Log.d(TAG, " onSuccess " + msg);
                    // An empty response skips parsing and shows no toast, but the listener still
                    // gets a success result.
                    if (!TextUtils.isEmpty(msg)) {
                        HttpResult<AppVersionBean> httpResult = JsonUtil.toBean(msg, JsonUtil.getType(HttpResult.class, AppVersionBean.class));
                        AppVersionBean versionInfo = httpResult.getData();
                        if (versionInfo != null) {
                            boolean isNeedUpgrade = checkNeedUpgrade(context, versionInfo);
                            Log.d(TAG, " isNeedUpgrade " + isNeedUpgrade);
                            if (isNeedUpgrade) {
                                // The server's version code is stored as the local APK version
                                // before the upgrade starts. The stored function version is left
                                // unchanged because an empty string is passed.
                                AppInitStorage.saveLocVersionInfo(Integer.toString(versionInfo.getVersion()), "");
                                // The boolean result is ignored, so a skipped or failed upgrade
                                // shows no toast here.
                                withCheckVersion(context, versionInfo);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.bp_toast_already_newest_version), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A response without data is treated as already up to date.
                            Toast.makeText(context, context.getResources().getString(R.string.bp_toast_already_newest_version), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The listener receives the raw response body, whether or not an upgrade was
                    // started.
                    if (onGetResultListener != null) {
                        onGetResultListener.onResult(GetResult.success(msg));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
