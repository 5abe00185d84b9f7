/*
 * Serves as a single entry point that sits between the app's UI and the cloud-phone SDK
 * (CloudSdk), CloudAppClient and the app's HTTP helpers. Most device operations first check login
 * through LoginManager, then fill a Bundle with the license token, secret and user id from
 * AppConst, and forward it with the caller's listener. The license lifetime is handled by
 * checkLicenseInvalid and requestCloudLicense; requestCloudLicense stores a fetched token pair in
 * LoginManager and CloudSdk. init configures CloudSdk and, for a logged-in user, fetches a license
 * and then posts a LoginEvent. It also turns the SDK's JSON upload entries into typed states and
 * loads device screenshots into ImageViews through Picasso.
 */
package com.sq.cloudui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.ChannelManager;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.CloudUISdkConfig;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.api.HttpClientRequest;
import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.api.OnApiResultListener;
import com.sq.cloudui.api.HttpRespHelper;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.thirdpart.eventbus.LoginEvent;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.filesync.bean.IUploading;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.util.LanguageUitls;
import com.sq.cloudui.wiget.help.PicassoBlurTransformation;
import com.sq.cloudui.wiget.help.PicassoRotate2HighShapeTransformation;
import com.sq.sdk.cloudgame.BusinessInfo;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.ISdkInitListener;
import com.sq.sdk.cloudgame.LaunchHelper;
import com.sq.sdk.cloudgame.SdkConfig;
import com.sq.sdk.cloudgame.StartConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description:
 * 1.封装 外部使用的 入口
 *
 */
public class CloudSdkEngine {
    private static final String TAG = "CloudSdkEngine";

    /**
     * Age limits for a license, measured from UserBean.getLicenseCreateTime: 90 min is 5,400,000
     * ms and 60 min is 3,600,000 ms. checkLicenseInvalid compares against both.
     */
    private static final long MAX_VALID_PROD = 90 * 60 * 1000;//90min
    private static final long MIN_VALID_PROD = 60 * 60 * 1000;//1hour
    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this holds at most 32
     * entries and evicts the least recently used one beyond that.
     */
    public static final LruCache<String, String> sQueryUserIdCache = new LruCache<>(32);

    /**
     * startQRCodeScan passes this value to startScanQRCode as the request code.
     */
    public static final int SCAN_REQUEST_CODE = 0x1005;

    /**
     * Runs the action only for code 200; any other code goes to the listener with its message
     * instead, and the action is not run.
     */
    public static boolean runOnSuccessOrNotify(Runnable runnable, @NonNull ICloudSdkListener listener,
                                               int code, String errorMsg) {
        if (200 == code) {
            runnable.run();
            return false;
        }
        listener.onMessage(code, errorMsg);
        return false;
    }

    private CloudSdkEngine() {
    }

    /**
     * Lazy, thread-safe singleton: the JVM creates InnerCls, and with it INSTANCE, only on the
     * first call here.
     */
    public static CloudSdkEngine getInstance() {
        return InnerCls.INSTANCE;
    }

    private static final class InnerCls {
        private static final CloudSdkEngine INSTANCE = new CloudSdkEngine();
    }

    /**
     * Calls checkLicenseInvalid first, which may start a license request, and then copies the
     * license fields into the bundle. A null bundle is replaced by a new one. A userPhoneId is
     * generated as a random UUID only when the caller left it empty, so a caller-supplied id is
     * kept.
     */
    private Bundle putBundlePub(@Nullable Bundle bundle, ICloudSdkListener listener) {
        checkLicenseInvalid(true, listener);

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("accessToken", AppConst.getCloudLicense()[0]);
        bundle.putString("secretKey", AppConst.getCloudLicense()[1]);
        bundle.putString("userId", AppConst.USER_ID);

        if (TextUtils.isEmpty(bundle.getString("userPhoneId"))) {
            bundle.putString("userPhoneId", UUID.randomUUID().toString());
        }
        return bundle;
    }

    /**
     * Unlike putBundlePub, a null bundle is left alone and nothing is created. The user id comes
     * from AppConst.getUserId() here rather than the USER_ID field.
     */
    private void putClientApiCommonParams(@Nullable Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putString("accessToken", AppConst.getCloudLicense()[0]);
        bundle.putString("secretKey", AppConst.getCloudLicense()[1]);
        bundle.putString("userId", AppConst.getUserId());
    }

    /**
     * Renews with a null listener, so nobody is told when the renewal finishes or fails.
     */
    private void requestRenewalToken() {
        this.requestCloudLicense(new Bundle(), null);
    }

    /**
     * Sends a "setLocale" extra message carrying the current app language tag to the device, using
     * the SDK's offline message channel, and returns whether the send succeeded.
     */
    public boolean applyAppLanguageToTelriBex(String userPhoneId) {
        Map<String, String> msgParams = new HashMap<>(2);
        msgParams.put("type", "setLocale");
        msgParams.put("value", LanguageUitls.getLanguageTag());
        return CloudAppClient.sendExtraMsgToCloudServiceInOffline(userPhoneId, new JSONObject(msgParams));
    }

    /**
     * Makes one immediate attempt; on failure it retries exactly once after 1500 ms. Success on
     * the first try is reported as GetResult.success(null). After the retry the listener gets a
     * GetResult with code 0 and the retry's boolean, so a false value there means both attempts
     * failed.
     */
    public void applyAppLanguageToTelriBex(String userPhoneId, OnGetResultListener<Boolean> listener) {
        boolean isSuccess = applyAppLanguageToTelriBex(userPhoneId);
        if (isSuccess) {
            if (listener != null) {
                listener.onResult(GetResult.success(null));
            }
            return;
        }
        WorkUtil.execMainDelay(() -> {
            boolean isRetrySuccess = applyAppLanguageToTelriBex(userPhoneId);

            if (listener != null) {
                listener.onResult(new GetResult<>(0, isRetrySuccess, null, null));
            }
        }, 1500);
    }

    /**
     * 检查云授权是否过期：超过1小时续期，超过90分钟重新请求。
     */
    public boolean checkLicenseInvalid(boolean isApi, ICloudSdkListener listener) {
        // Case table, with age = now minus the license creation time. If there is no user or the
        // creation time is 0, 200 is reported (when isApi) and the method returns false. If 60 min
        // < age < 90 min, for example 75 min, a silent renewal starts and 200 is reported at once.
        // If age > 90 min, for example 100 min, the listener is handed to requestCloudLicense and
        // true is returned; the listener then gets 200 or 400 from that request even when isApi is
        // false. An age of exactly 60 or 90 min, or under 60, requests nothing and reports 200.
        Log.d(TAG, "checkLicenseInvalid  isApi " + isApi);


        UserBean userBean = LoginManager
                .getInstance()
                .getUserInfo();
        // token ，已创建
        if (userBean == null || (userBean.getLicenseCreateTime() == 0L)) {
            if (isApi && listener != null) {
                listener.onMessage(200, "");
            }
            return false;
        }
        long useTime = System.currentTimeMillis() - userBean.getLicenseCreateTime();
        Log.d(TAG, "checkLicenseInvalid useTime  " + useTime);
        // A 400 from the background renewal never reaches this listener, because
        // requestRenewalToken passes null.
        if (useTime > MIN_VALID_PROD && useTime < MAX_VALID_PROD) {
            Log.d(TAG, "checkLicenseInvalid to requestRenewalToken  !");
            requestRenewalToken();
        } else if (useTime > MAX_VALID_PROD) {
            this.requestCloudLicense(new Bundle(), listener);
            return true;
        }
        // 其他情况
        if (isApi && listener != null) {
            listener.onMessage(200, "");
        }
        return false;
    }

    public boolean openSharedDevice(Context context, StartConfig startConfig) {
        return false;
    }

    /**
     * Both share-creation entry points differ only in the CloudShareApiType passed on; the login
     * gate and the credential filling happen in requestShareDeviceApi.
     */
    public void createDeviceShareByQrCode(Bundle bundle, ICloudSdkListener listener) {
        requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, bundle, listener);
    }

    public void createDeviceShareBySpecifyUser(Bundle bundle, ICloudSdkListener listener) {
        requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_MASTER_SPECIFY_SHARE, bundle, listener);
    }

    /**
     * This gate reports 400 with a null message. requestShareDeviceApi would instead send a
     * localized "not logged in" string, so callers of this method see null.
     */
    public void getAvailableDevices(Bundle bundle, ICloudSdkListener listener) {
        if (!LoginManager.getInstance().isLogin()) {
            if (null != listener) {
                listener.onMessage(400, null);
            }
            return;
        }
        requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_AVAILABLE_DEVICES, bundle, listener);
    }

    /**
     * Counts the SDK's upload entries. Each entry is a JSON string, as parsed in
     * getUploadingFiles.
     */
    public int getCurrUploadingSize() {
        Set<String> persons = CloudSdk.getInstance().getUploadingFiles();
        return persons.size();
    }

    /**
     * Shared device list. It is replaced through setDeviceBeanList and returned as-is by
     * getDeviceBeanList, with no copy made.
     */
    private List<DeviceMachine> mDeviceBeanList;

    public List<DeviceMachine> getDeviceBeanList() {
        return mDeviceBeanList;
    }

    /**
     * 获取设备截图在本地的路径信息
     *
     * @param userPhoneId 设备id
     */
    public String getDeviceScreenshotFileLocalPath(Context context, String userPhoneId) {
        // The context argument is not used; the path depends only on userPhoneId.
        return LaunchHelper.getScreenshotPicturePath(userPhoneId);
    }

    /**
     * Maps an environment string to CloudEnv: only the YYX and NEWTEST values are matched
     * explicitly. Anything else falls back to SQC, including SQC's own value, an unknown string or
     * null (equals(null) is false).
     */
    public SdkConfig.CloudEnv getEnv(String env) {
        SdkConfig.CloudEnv sqcEnv = SdkConfig.CloudEnv.SQC;
        SdkConfig.CloudEnv yyxEnv = SdkConfig.CloudEnv.YYX;
        if (yyxEnv.getValue().equals(env)) {
            return yyxEnv;
        }
        if (SdkConfig.CloudEnv.NEWTEST.getValue().equals(env)) {
            return SdkConfig.CloudEnv.NEWTEST;
        }
        if (sqcEnv.getValue().equals(env)) {

        }

        return sqcEnv;
    }


    /**
     * Returns null, not an empty list, when the SDK has no upload entries. Otherwise each entry is
     * parsed as JSON, and its fileMimeType picks the bean class. An entry with another type yields
     * a null state and is skipped. An entry whose JSON or bean conversion throws is logged and
     * dropped, so the result can be shorter than the input set.
     */
    public List<IUploading.FileState> getUploadingFiles(Context context) {
        Set<String> uploadingPkgs = CloudSdk.getInstance().getUploadingFiles();
        if (uploadingPkgs != null && !uploadingPkgs.isEmpty()) {
            Log.i(TAG, " reload list == " + uploadingPkgs.toString());
        } else {
            Log.i(TAG, " getUploadingApps is empty ... ");
            return null;
        }

        // The copy keeps the SDK set's iteration order for the output list.
        Set<String> uploadingAppsNoRepeat = new LinkedHashSet<>(uploadingPkgs);
        List<IUploading.FileState> list = new ArrayList<>(uploadingAppsNoRepeat.size());
        // 每项为json，filePath：本地文件路径 userPhoneId：设备id
        // fileMimeType: image==》IMAGE    apk==》APK       其他==》FILES
        for (String item : uploadingAppsNoRepeat) {
            try {
                Log.i(TAG, "uploading item : " + item);
                JSONObject json = new JSONObject(item);
                String fileMimeType = json.optString("fileMimeType", "");

                IUploading.FileState state = null;
                if (FileMimeType.FILES.name().equals(fileMimeType)) {
                    state = JsonUtil.toBean(item, IUploading.FileState.class);
                } else if (FileMimeType.IMAGE.name().equals(fileMimeType)) {
                    state = JsonUtil.toBean(item, IUploading.ImageState.class);
                } else if (FileMimeType.APK.name().equals(fileMimeType)) {
                    state = JsonUtil.toBean(item, IUploading.ApkState.class);
                    // 过滤掉系统预装应用
                    String pkgName = json.optString("pkgName");
                    // If the package is not installed on this device, getPackageInfo throws
                    // NameNotFoundException, and the entry is kept as a non-system app.
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    // Only installed system apps are filtered out. For example, an APK entry whose
                    // pkgName resolves to a preinstalled system package is skipped, while an
                    // unresolvable name yields no PackageInfo and the entry is kept.
                    if (packageInfo != null && SystemUtils.isSystemApp(packageInfo)) {
                        Log.i(TAG, "pkg:" + pkgName + " is system, ignore");
                        continue;
                    }
                }

                if (state != null) {
                    // An entry whose package is already on the device's installing list is shown
                    // as fully uploaded (progress 100) even if the stored progress is lower.
                    if (FileUploadManager.getInstance().getInstallingList(state.userPhoneId).contains(state.pkgName)) {
                        Log.d(TAG, "pkg:" + state.pkgName + " is installing, progress set 100");
                        state.progress = 100.0F;
                    }
                    list.add(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 通过 用户email获取用户userId
     */
    public void getUserIdByEmail(Bundle bundle, IHttpRespListener listener) {
        // Delegates directly; the bundle and listener go to HttpClientRequest unchanged.
        HttpClientRequest.getUserIdByEmail(bundle, listener);
    }

    public void getUserIdByPhoneNumber(Bundle bundle, IRequestListener requestListener) {
        // Two routes chosen by the AppConst flag. The top-domain route writes secretKey, and
        // regionCode when non-empty, into the caller's bundle, so the bundle must be non-null, and
        // calls CloudAppClient with the listener directly. The other route goes through
        // HttpClientRequest with an adapter.
        if (AppConst.IS_QUERY_USER_ID_BY_TOP_DOMAIN_NAME) {
            bundle.putString("secretKey", LoginManager.getInstance().getAppKey());
            if (!TextUtils.isEmpty(AppConst.REGION_CODE)) {
                bundle.putString("regionCode", AppConst.REGION_CODE);
            }

            CloudAppClient.reqGetUserIdByPhoneNumber(bundle, requestListener);
        } else {
            // 请求参数
            HttpClientRequest.getUserIdByPhoneNumber(bundle, new IHttpRespListener() {
                @Override
                public void onSuccess(String resultData) {
                    if (null != requestListener) {
                        requestListener.onSuccess(resultData);
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    if (null != requestListener) {
                        requestListener.onError(errMsg);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    HttpRespHelper.notifyResult(this, progress);
                }
            });
        }
    }

    /**
     * All BusinessInfo fields are read from AppConst at call time. The license request at the end
     * runs only for a logged-in user whose UserBean is available.
     */
    public void init(Context context, CloudUISdkConfig sdkConfig, ISdkInitListener sdkInitListener) {

        BusinessInfo businessInfo = new BusinessInfo();
        businessInfo.env = AppConst.ENV.getValue();
        businessInfo.memId = AppConst.MEM_ID;
        businessInfo.appLicenseId = AppConst.AID;
        businessInfo.domainName = AppConst.getHost();

        businessInfo.serverToken = AppConst.SERVER_TOKEN;
        businessInfo.proId = AppConst.PRO_ID;
        businessInfo.bakTopDomainName = AppConst.TOP_DOMAIN_NAME;
        String subChannel = ChannelManager.getSubChannel();
        // When logging is enabled, a "demo_" prefix is added once. For example "store1" becomes
        // "demo_store1", while "demo_store1", or any name already containing "demo_", is left
        // unchanged.
        if (subChannel != null && !subChannel.contains("demo_") && sdkConfig.isEnableLog()) {
            subChannel = "demo_" + subChannel;
        }
        CloudSdk.getInstance().init(context, new SdkConfig.Builder(AppConst.ENV).
                setSupportH265(true).setEnableLog(sdkConfig.isEnableLog())
                .setBusinessChannelCode(subChannel).
                setPermissionCheck(false)
                .setBusinessInfo(businessInfo)
                .setSdkInitListener(sdkInitListener)
                .setSupportLiveIm(true)
                .setShortcutTargetClassName(sdkConfig.getMainActivityClassName())
                .setRenderView(SdkConfig.RenderView.GLSURFACEVIEW)
                .create());


        if (!LoginManager.getInstance().isLogin()) {
            return;
        }
        UserBean userBean = LoginManager
                .getInstance()
                .getUserInfo();
        if (userBean == null) {
            return;
        }
        // The LoginEvent is posted whatever the result code, so it fires after a failed license
        // request (400) as well as after success. The token and user id come from the UserBean
        // read above, not from the response.
        getInstance().requestCloudLicense(new Bundle(), new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String data) {
                EventBus.getDefault().post(
                        new LoginEvent(true,
                                userBean.getToken(),
                                userBean.getUserId()));
                return false;
            }
        });
    }

    /**
     * Asks the SDK to upload the given files with the "INSTALL" action to the device named in the
     * bundle.
     */
    public void installAppsToTelriBex(String userPhoneId, Map<String, String> filePathSet) {
        Bundle bundle = new Bundle();
        bundle.putString("userPhoneId", userPhoneId);
        CloudSdk.getInstance().requestUploadApps("INSTALL", filePathSet, bundle);
    }

    public boolean isEnableLog() {
        // Assumes CloudUISdk.getInstance() returns a CloudUISdk, since the cast throws otherwise.
        // A missing config counts as logging disabled.
        CloudUISdk cloudUISdk = (CloudUISdk) CloudUISdk.getInstance();
        CloudUISdkConfig config = cloudUISdk.getConfig();
        if (config == null) {
            return false;
        }
        return config.isEnableLog();
    }

    /**
     * An empty or null id short-circuits to false before LaunchHelper is asked.
     */
    public boolean isHasStartedDevice(String userPhoneId) {
        if (TextUtils.isEmpty(userPhoneId)) {
            return false;
        }
        return LaunchHelper.isHasStartedDevice(userPhoneId);
    }

    /**
     * A user who is not logged in is sent to the login screen and no reboot is attempted.
     * Otherwise the license check runs first. The credentials are read inside the callback, so
     * when the license was older than 90 min they are read only after requestCloudLicense has
     * stored the new pair.
     */
    public void reboot(Context context, String userId, String userPhoneId) {
        if (!LoginManager
                .getInstance().isLogin()) {
            Bundle bundle = new Bundle();
            IntentUtils.startLoginActivity(context, bundle);
            return;
        }
        checkLicenseInvalid(true, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String data) {
                if (200 == code) {
                    Bundle bundle = new Bundle();
                    bundle.putString("accessToken", AppConst.getCloudLicense()[0]);
                    bundle.putString("secretKey", AppConst.getCloudLicense()[1]);
                    // An empty userId argument falls back to the global AppConst.USER_ID.
                    bundle.putString("userId", TextUtils.isEmpty(userId) ? AppConst.USER_ID : userId);
                    bundle.putString("userPhoneId", userPhoneId);
                    CloudSdk.getInstance().reboot(bundle);
                } else {
                    ToastUtils.show(R.string.bp_toast_cloud_phone_reboot_fail_please_retry);
                }
                return false;
            }
        });
    }

    /**
     * Callers can preset clientTokenEffectiveTime and userId, and those are kept. accessToken and
     * secretKey are always overwritten with SERVER_TOKEN and the app key, so a caller cannot
     * supply them.
     */
    public void requestCloudLicense(Bundle bundle, ICloudSdkListener listener) {

        // A null bundle is replaced. The token lifetime defaults to 604800 seconds (7 days) only
        // if the caller did not set it.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("clientTokenEffectiveTime")) {
            // 604800秒（7天）
            bundle.putInt("clientTokenEffectiveTime", 604800);
        }

        if (!bundle.containsKey("userId")) {
            bundle.putString("userId", AppConst.USER_ID);
        }
        bundle.putString("accessToken", AppConst.SERVER_TOKEN);
        bundle.putString("secretKey", LoginManager.getInstance().getAppKey());
        HttpClientRequest.requestTempToken(bundle, new OnApiResultListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The response is read as
                // {"data":{"clientToken","clientSecretKey","expiredTimes"}}. The new pair is
                // stored in LoginManager first and then handed to CloudSdk. If "data" is missing,
                // clientTokenObj is null and the resulting exception is only printed.
                try {
                    JSONObject dataObject = new JSONObject(data);
                    JSONObject clientTokenObj = dataObject.optJSONObject("data");
                    String clientToken = clientTokenObj.optString("clientToken");
                    String clientSecretKey = clientTokenObj.optString("clientSecretKey");
                    int expiredTime = clientTokenObj.optInt("expiredTimes", 0);//秒
                    LoginManager.getInstance().updateCloudLicense(clientToken, clientSecretKey);
                    CloudSdk.getInstance().updateTokenAndSecret(clientToken, clientSecretKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is told 200 with the raw response whenever the HTTP call succeeds,
                // even if parsing above failed and no license was stored.
                if (listener != null) {
                    listener.onMessage(200, data);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg, Throwable e) {
                // Any HTTP failure is reported as 400 with the server or client message; the error
                // code and throwable are not passed on.
                if (listener != null) {
                    listener.onMessage(400, errMsg);
                }
            }
        });
    }

    /**
     * Login gate only; the bundle goes to the SDK without credential fields being added here.
     */
    public void requestDeviceDistribute(Bundle bundle, ICloudSdkListener listener) {
        if (!LoginManager
                .getInstance().isLogin()) {
            if (listener != null) {
                listener.onMessage(400, null);
            }
            return;
        }
        CloudSdk.getInstance().requestDeviceDistribute(bundle, listener);
    }


    //=================场景化分享=====================
    public void requestJoinQrShareRoom(Bundle bundle, ICloudSdkListener listener) {
        requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_QR_CODE_JOIN_ROOM, bundle, listener);
    }

    /**
     * Shared path for every scene-sharing call. It fails with 400 and a localized message when
     * logged out. Otherwise it writes the license fields into the caller's bundle, which changes
     * the caller's object, and forwards the call. A null bundle is passed through unchanged.
     */
    public void requestShareDeviceApi(CloudShareApiType cloudShareApiType, Bundle bundle, ICloudSdkListener listener) {
        if (!LoginManager
                .getInstance().isLogin()) {
            if (listener != null) {
                listener.onMessage(400, ResUtil.getString(R.string.bp_toast_user_have_not_login));
            }
            return;
        }
        putClientApiCommonParams(bundle);
        CloudSdk.getInstance().requestShareDeviceApi(cloudShareApiType, bundle, listener);
    }

    public void requestShareDeviceList(Bundle bundle, ICloudSdkListener listener) {
        requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_DEVICE_SHARING_LIST, bundle, listener);
    }

    /**
     * Forwards the raw string to the connected cloud app through the SDK.
     */
    public void sendExtendMsgToCloudApp(String content) {
        CloudSdk.getInstance().sendMsgToCloud(content);
    }

    /**
     * The previous list is cleared before being replaced, so anyone still holding it from
     * getDeviceBeanList sees it empty, unless that same list is passed back in.
     */
    public void setDeviceBeanList(List<DeviceMachine> deviceBeanList) {
        if (mDeviceBeanList != null && mDeviceBeanList != deviceBeanList) {
            mDeviceBeanList.clear();
        }
        mDeviceBeanList = deviceBeanList;
    }

    /**
     * 设置设备截图到imageView
     *
     * @param bacImg      背景图
     */
    public boolean setDeviceScreenshot(ImageView bacImg, String userPhoneId, @DrawableRes int placeHolder) {
        // Overload chain: each step fills in one default (high quality off, no callback, no blur,
        // no placeholder drawable) and ends in the seven-argument version.
        return setDeviceScreenshot(bacImg, userPhoneId, placeHolder, false);
    }

    public boolean setDeviceScreenshot(ImageView bacImg, String userPhoneId, @DrawableRes int placeHolder, boolean useHightQuality) {
        return setDeviceScreenshot(bacImg, userPhoneId, placeHolder, useHightQuality, null);
    }

    public boolean setDeviceScreenshot(ImageView bacImg, String userPhoneId, @DrawableRes int placeHolder, boolean useHightQuality,
                                       Consumer<Boolean> resultCb) {
        return setDeviceScreenshot(bacImg, userPhoneId, placeHolder, useHightQuality, false, resultCb);
    }

    public boolean setDeviceScreenshot(ImageView bacImg, String userPhoneId, @DrawableRes int placeHolder, boolean useHightQuality,
                                       boolean useBlur, Consumer<Boolean> resultCb) {
        return setDeviceScreenshot(bacImg, userPhoneId, placeHolder, null, useHightQuality, useBlur, resultCb);
    }

    /**
     * Shows the local screenshot file if one exists; otherwise it shows the placeholder resource,
     * blurred or not. Any exception, for example a null path making new File throw, falls through
     * to the placeholder path after the catch. The method returns true on every path, so the
     * outcome is reported only through resultCb.
     */
    public boolean setDeviceScreenshot(ImageView bacImg, String userPhoneId, @DrawableRes int placeHolderImg, Drawable placeHolderDrawable,
                                       boolean useHightQuality, boolean useBlur, Consumer<Boolean> resultCb) {

        //需要判断是否有本地文件，有文件就直接加载。
        String localScreenshot = getDeviceScreenshotFileLocalPath(bacImg.getContext(), userPhoneId);

        try {
            File filePic = new File(localScreenshot);
            // 拼接缓存标记，目的使缓存失效，重新加载
            if (filePic.exists() && filePic.isFile()) {
                Log.i(TAG, " --- set localScreenshot path ---" + filePic.getAbsolutePath());
                // This tag becomes the transformation key and so part of Picasso's cache key. For
                // example "shot.png_12345_1" changes when the file is rewritten (new lastModified)
                // or the quality flag differs, which forces a fresh decode instead of a stale
                // cached bitmap.
                String screenshotTag = filePic.getName() + "_" + filePic.lastModified() + "_" + (useHightQuality ? 1 : 0);

                Drawable oldDrawable = bacImg.getDrawable();
                RequestCreator creator = (Picasso
                        .get()
                        .load(filePic)
                        .error(placeHolderImg)
                        .noFade()
                        .transform(new PicassoRotate2HighShapeTransformation(
                                useHightQuality) {
                            @Override
                            public String key() {
                                return screenshotTag;
                            }
                        }));
                // placeHolderDrawable is passed on only while the view is still empty and its bitmap
                // has not been recycled.
                if (!BitmapUtil.isBitmapDrawableRecycled(placeHolderDrawable) && oldDrawable == null) {
                    Log.d(TAG, " --- set placeholderImg ---");
                    creator.placeholder(placeHolderDrawable);
                }
                // The blur is added after the rotate transformation, so Picasso applies it to the
                // rotated bitmap.
                if (useBlur) {
                    Context applicationContext = bacImg.getContext().getApplicationContext();
                    creator.transform(new PicassoBlurTransformation(applicationContext));
                }
                creator.into(bacImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (resultCb != null) {
                            resultCb.accept(true);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (resultCb != null) {
                            resultCb.accept(false);
                        }
                    }
                });
            } else {
                if (useBlur) {
                    Context applicationContext = bacImg.getContext().getApplicationContext();
                    Picasso.get().load(placeHolderImg)
                            .transform(new PicassoBlurTransformation(applicationContext))
                            .into(bacImg, new Callback() {
                                @Override
                                public void onSuccess() {
                                    if (resultCb != null) {
                                        resultCb.accept(true);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (resultCb != null) {
                                        resultCb.accept(false);
                                    }
                                }
                            });
                } else {
                    // Without blur the resource is set synchronously, so the callback reports true
                    // immediately.
                    bacImg.setImageResource(placeHolderImg);
                    if (resultCb != null) {
                        resultCb.accept(true);
                    }
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, " --- setImageResource my default ---");
        // Same placeholder fallback as when no file exists, reached here only after an exception
        // above.
        if (useBlur) {
            Context applicationContext = bacImg.getContext().getApplicationContext();
            Picasso.get().load(placeHolderImg)
                    .transform(new PicassoBlurTransformation(applicationContext))
                    .into(bacImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (resultCb != null) {
                                resultCb.accept(true);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (resultCb != null) {
                                resultCb.accept(false);
                            }
                        }
                    });
        } else {
            bacImg.setImageResource(placeHolderImg);
            if (resultCb != null) {
                resultCb.accept(true);
            }
        }
        return true;
    }

    public void startQRCodeScan(Activity activity) {
        CloudSdk.getInstance().startScanQRCode(activity, SCAN_REQUEST_CODE);
    }

    /**
     * If either cached license field is empty, a license is fetched first and the upload runs
     * through CloudSdkListenerAdapter. Otherwise the upload runs at once. The runnable reads the
     * license when it runs, not when it is built, so the deferred path uses whatever was stored by
     * then.
     */
    public void uploadClientLog(Context context, ICloudSdkListener listener) {
        final Bundle bundle = new Bundle();
        String licenseToken = AppConst.getCloudLicense()[0];
        String licenseSecretKey = AppConst.getCloudLicense()[1];


        // 检测是否非空

        boolean isNotEmpty = !TextUtils.isEmpty(licenseToken) && !TextUtils.isEmpty(licenseSecretKey);


        Runnable doneApp = () -> {
            bundle.putString("accessToken", AppConst.getCloudLicense()[0]);
            bundle.putString("secretKey", AppConst.getCloudLicense()[1]);
            bundle.putString("userId", AppConst.USER_ID);
            bundle.putString("pkgName", context.getPackageName());
            CloudSdk.getInstance().requestUploadSdkLogs(bundle, listener);
        };

        if (!isNotEmpty) {

            this.requestCloudLicense(new Bundle(), new CloudSdkListenerAdapter(doneApp, listener));
        } else {

            doneApp.run();
        }
    }

    /**
     * Convenience overload that uploads without a result listener.
     */
    public void uploadFileToTelriBex(String userPhoneId, String sourceLocalAbsolutePath, String targetPath, FileMimeType version) {
        uploadFileToTelriBex(userPhoneId, sourceLocalAbsolutePath, targetPath, version, null);
    }

    /**
     * Only the device id goes into the bundle. Unlike putBundlePub, no license fields are added
     * here before the SDK call.
     */
    public void uploadFileToTelriBex(String userPhoneId, String sourceLocalAbsolutePath, String targetPath,
                                       FileMimeType
                                               version, IRequestListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("userPhoneId", userPhoneId);
        CloudSdk.getInstance().
                uploadFileToTelriBex(sourceLocalAbsolutePath, targetPath, version, bundle, listener);
    }
}
