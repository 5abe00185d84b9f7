/*
 * Acts as the app-wide entry point for the Flutter UI. A lazily created singleton, once init runs,
 * registers native handlers for named Flutter method calls with FlutterUIKit and forwards each
 * call to one shared FlutterCallHandler. It also reads and caches the Flutter build-info asset and
 * holds the init data string and the feature switches. It opens Flutter pages either behind a
 * login check or after a background lookup of the machine location. A one-shot flag lets the
 * closing of a Flutter activity trigger a single main-list refresh event.
 */
package com.sq.cloudui.ui.flutter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.sq.cloud.flutter.FlutterRouteTable;
import com.sq.cloud.flutter.FlutterRouteUtil;
import com.sq.cloud.flutter.FlutterUIKit;
import com.sq.cloud.flutter.config.EngineConfig;
import com.sq.cloud.flutter.ui.FlutterUIActivity;
import com.sq.cloud.flutter.ui.FlutterUIFragment;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.app.document.MachineManager;
import com.sq.cloudui.pub.IOUtil;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FlutterUiSdk implements IFlutterUiConst {

    static final String TAG = FlutterUiSdk.class.getSimpleName();

    /**
     * Uses the holder-class idiom: the instance is created on the first call, and class
     * initialisation makes that creation happen once, even across threads.
     */
    public static FlutterUiSdk getInstance() {
        return SingleHolder.INSTANCE;
    }

    public interface Const {
        String SP_KEY_HOME_INIT_ENITY = "homeInitEnity";

        String USER_PHONE_ID = "userPhoneId";
        String MACHINE_INFO = "machineInfo";
    }

    public static class Paths {
        /**
         * Returns a cache-dir file for the current user's avatar; for a user ID of 42 this is
         * usr/avatar_42.png. The usr folder is not created here.
         */
        public static File getUsrCurrAvatarFile(){
            return new File(SQApplication.getAppContext().getCacheDir(),
                    "usr/avatar_"+AppConst.USER_ID+".png");
        }
    }

    /**
     * JSON text of the data object from the last setInitJsonData call that had one; null until
     * then.
     */
    String mInitDataJson;

    private JSONObject flutterBuildInfo = new JSONObject();

    public String getFlutterAssetName(String path) {
        return FlutterUIKit.getInstance().getFlutterAssetName(path);
    }

    /**
     * Loads lazily: while the cached object is empty, every call retries reading and parsing the
     * asset. A missing or malformed file is therefore logged and an empty object returned on each
     * call, never null.
     */
    public JSONObject getFlutterBuildInfo() {
        if (flutterBuildInfo == null || flutterBuildInfo.length() == 0) {
            String name = getFlutterAssetName("assets/json/flutter_version.json");
            String buildInfoJson = null;
            try {
                buildInfoJson = IOUtil.readToString(SQApplication.getAppContext().getAssets().open(name));
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
            if (!TextUtils.isEmpty(buildInfoJson)) {
                try {
                    flutterBuildInfo = new JSONObject(buildInfoJson);
                } catch (JSONException e) {
                    Log.w(TAG, android.util.Log.getStackTraceString(e));
                }
            }
        }
        if (flutterBuildInfo == null) {
            flutterBuildInfo = new JSONObject();
        }
        return flutterBuildInfo;
    }

    /**
     * 获取Fultter工程版本名称
     */
    public String getFlutterProjectVersionName() {
        // Returns an empty string when the build info has no version entry.
        return getFlutterBuildInfo().optString("version", "");
    }

    /**
     * Joins the version, the first six characters of the commit and the buildNumber with dashes,
     * skipping empty parts. Version 1.2.0, commit a1b2c3d4e5 and build 57 give 1.2.0-a1b2c3-57,
     * while an empty version with that commit gives -a1b2c3.
     */
    public String getFlutterProjectSmartVersion() {
        JSONObject jo = getFlutterBuildInfo();
        String version = jo.optString("version", "");
        String commit = jo.optString("commit", "");
        String buildNumber = jo.optString("buildNumber", "");
        StringBuffer smartVersion = new StringBuffer(version);
        if (!TextUtils.isEmpty(commit)) {
            if (commit.length() > 6) {
                commit = commit.substring(0, 6);
            }
            smartVersion.append("-").append(commit);
        }
        if (!TextUtils.isEmpty(buildNumber)) {
            smartVersion.append("-").append(buildNumber);
        }
        return smartVersion.toString();
    }

    private static final class SingleHolder {
        private static final FlutterUiSdk INSTANCE = new FlutterUiSdk();
    }

    /**
     * Created by init and read by the registered lambdas only when a call arrives, so init must
     * run before any Flutter call. A later init swaps in a new handler.
     */
    private FlutterCallHandler mFlutterCallHandler;

    public void init(final Context context) {
        mFlutterCallHandler = new FlutterCallHandler();
        FlutterUIKit.getInstance().checkInit(context)
                .setEngineConfig(new EngineConfig.Builder()
                        .setInitRouteCallback(flutterRoute -> {
                        })
                        .setCommonFlutterCall(params -> false)
                        .setFlutterCall("flutter.getInitData", params -> {
                            mFlutterCallHandler.handleGetInitData(context, params);
                            return true;
                        }).setFlutterCall("flutter.routeToNative", params -> {
                            mFlutterCallHandler.handleRouteToNative(context, params);
                            return true;
                        }).setFlutterCall("flutter.getTempTokenAndKey", params -> {
                            // Unlike the other registered calls, this lambda returns false after
                            // running its handler.
                            mFlutterCallHandler.handleGetTempTokenAndKey(context, params);
                            return false;
                        }).setFlutterCall("flutter.startPay", params -> {
                            mFlutterCallHandler.handleStartPay(context, params);
                            return true;
                        }).setFlutterCall("flutter.checkAppUpdate", params -> {
                            mFlutterCallHandler.handleCheckAppUpdate(context, params);
                            return true;
                        })
                        .setFlutterCall("flutter.logReport", params -> {
                            mFlutterCallHandler.handleLogReport(context, params);
                            return true;
                        })

                        .setFlutterCall("flutter.userInfoManager", params -> {
                            mFlutterCallHandler.handleUserInfoManager(context, params);
                            return true;
                        })

                        .setFlutterCall("flutter.refreshTelriBexMainPage", params -> {
                            mFlutterCallHandler.handleRefreshTelriBexMainPage(context, params);
                            return true;
                        })
                        .setFlutterCall("flutter.getNativeLanguageText", params -> {
                            mFlutterCallHandler.handleGetNativeLanguageText(context, params);
                            return true;
                        })
                        .setFlutterCall("flutter.callAnalysisApi", params -> {
                            mFlutterCallHandler.handleCallAnalisysApi(context, params);
                            return true;
                        })
                        .setOnFlutterActivityFinish(flutterActivity -> {
                            // Clears the flag before posting, so one setNeedRefreshMainPage(true)
                            // yields at most one refresh event, however many Flutter activities
                            // finish.
                            if (mNeedRefreshMainPage) {
                                mNeedRefreshMainPage = false;
                                EventBus.getDefault().post(new OnRefreshTelriBexListEvent(false));
                            }
                        })
                        .build());
    }

    /**
     * Keeps only the data object: {"code":0,"data":{"a":1}} stores {"a":1}. Input without a data
     * object keeps the previous value, and any parse error is logged and ignored.
     */
    public void setInitJsonData(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            JSONObject joData = jo.optJSONObject("data");
            if (joData != null) {
                mInitDataJson = joData.toString();
            }
        } catch (Exception e) {
            Log.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    public void startFlutterActivity(Context context, String path) {
        // Routes that FlutterRouteUtil marks as not needing login open even when the user is
        // logged out. Otherwise the login screen opens with an empty bundle, and the requested
        // path is not passed on.
        if (LoginManager.getInstance().isLogin() || FlutterRouteUtil.isNotNeedLogin(path)) {
            FlutterRouteUtil.startFlutterActivity(context, FlutterUIActivity.class, path);
        } else {
            IntentUtils.startLoginActivity(context, new Bundle());
        }
    }

    public Fragment createFlutterFragment(String path) {
        return FlutterRouteUtil.createFlutterFragment(FlutterUIFragment.class, path);
    }

    public void startFlutterActivityBuy(Context context) {
        // Reads the machine location on an IO thread and opens the page on the main thread. The
        // Uri builder encodes the value, so room 1 becomes machineInfo=room%201.
        WorkUtil.io(() ->
                        MachineManager.getInstance().getTargetMachineLocation())
                .onMain((String machineLocation) ->
                        IntentUtils.startFlutterActivity(context,
                                Uri.parse("/buy_goods").buildUpon()
                                        .appendQueryParameter(Const.MACHINE_INFO,
                                                machineLocation)
                                        .build().toString())
                )
                .exec();
    }

    public static void startFlutterActivityRecharge(Context context, String userPhoneId) {
        // Static, so it can be used before the singleton exists. The page opens on the main thread
        // once the background lookup finishes, with type=recharge and the given userPhoneId
        // encoded into the query.
        WorkUtil.io(() ->
                        MachineManager.getInstance().getTargetMachineLocation())
                .onMain((String machineLocation) ->
                        IntentUtils.startFlutterActivity(context,
                                Uri.parse("/buy_goods").buildUpon()
                                        .appendQueryParameter("type", "recharge")
                                        .appendQueryParameter(Const.USER_PHONE_ID,
                                                userPhoneId)
                                        .build().toString())
                )
                .exec();
    }

    /**
     * Set by setNeedRefreshMainPage and consumed by the activity-finish callback registered in
     * init.
     */
    private boolean mNeedRefreshMainPage;

    public void setNeedRefreshMainPage(boolean needRefreshMainPage) {
        mNeedRefreshMainPage = needRefreshMainPage;
    }

    public static final class RoutePath extends FlutterRouteTable {
    }

    /**
     * Default switches, used until setFeatureSwitch replaces the whole set: the device page, the
     * discovery page and dev test are off, and the other listed options are on.
     */
    private FeatureSwitch mFeatureSwitch = new FeatureSwitch.Builder()
            .isEnableEntry(true)
            .devTest(false)
            .enableBuyPage(true)
            .enableRenewBugPage(true)
            .enableSettingPage(true)
            .enableMyOrderPage(true)
            .enableMyDevicePage(false)
            .enableMsgCenterPage(true)
            .enableFeedbackPage(true)
            .enableDiscoveryPage(false)
            .enableShowAgreement(true)
            .build();

    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        mFeatureSwitch = featureSwitch;
    }

    public FeatureSwitch getFeatureSwitch() {
        return mFeatureSwitch;
    }
}
