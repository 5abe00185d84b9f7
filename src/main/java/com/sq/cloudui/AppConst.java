/*
 * Holds process-wide mutable configuration for the cloud client: environment, licence id, member
 * and project ids, server token, API host and the key chain. setCloudEnv fills these in three
 * layers. It picks defaults by environment and sub-flavor, lets the channel info loaded by
 * ChannelManager.init override them, then lets an available local env config override again.
 * Finally it rebuilds API_KEY_CHAIN from the resulting AID. Until it runs, getHost returns null
 * and AID keeps its initial value, so ChannelManager.init and setCloudEnv should run before
 * requests are built.
 */
package com.sq.cloudui;

import android.text.TextUtils;

import com.zallevan.client.utils.SpUtils;
import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.cloud.ChannelInfo;
import com.sq.cloudui.common.util.LocalEnvConfig;
import com.sq.cloudui.common.util.UriUtil;
import com.sq.cloudui.http.H5UrlConst;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.sdk.cloudgame.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppConst {

    public interface ParamName {
        String DEVICE_MACHINE = "device_machine";
        String PAGE = "page";
        String TARGET_PATH = "target_path";
    }

    public static String MEM_ID = ""; //会员ID

    public static String PRO_ID = "";

    /**
     * Default environment; setCloudEnv reassigns it, and a local env config can change it again.
     */
    public static SdkConfig.CloudEnv ENV = SdkConfig.CloudEnv.SQC;

    private static final String AID_NEW_TEST = "";
    private static final String AID_SQC_UAT = "";
    private static final String AID_SQC = "";
    /**
     * Sub-flavor set by setCloudEnv; in the SQC environment it is compared with SubEnvFlavor.UAT
     * to choose between the two AID constants.
     */
    private static String sSubEnvFlavor = SubEnvFlavor.MAIN;

    /**
     * Declared as a non-static inner class, but it holds only constants, so they are read without
     * creating an instance.
     */
    public class SubEnvFlavor {
        public static final String MAIN = "main"; // 主环境的标识
        public static final String UAT = ""; // 其他环境的标识
    }

    /**
     * Per-environment member ids; setCloudEnv copies one of them into MEM_ID.
     */
    private static String MEMID_PRO = "";
    private static String MEMID_CP_TEST = "";

    public static final String ORIGINAL_TOKEN = AppConst.SERVER_TOKEN;

    /**
     * Licence id in effect; setCloudEnv overwrites it, and API_KEY_CHAIN is built from it.
     */
    public static String AID = "";
    public static String BUGLY_AID = SpUtils.decodeString(new byte[] {});

    public static final String HTTP_HOST_YYX = "https://dev-south-1.cloud-host.example/";

    public static final String HTTP_HOST_NEW_TEST = "https://development.cloud-host.example/";

    public static final String RSA_PUBLIC_KEY_SCREEN_LOCK = "";

    public static final String USER_TEST_ID = "";


    public static final String CONST_API_VERSION = "1460";

    public static final String PKG_NAME_CLOUD_PHONE = "qcom.android"; //云手机
    public static String SERVER_TOKEN = "";
    public static final String RSA_PUBLIC_KEY_OF_LOGIN_PW = "";
    private static String CONST_MOBILE_PHONE_UID; //手机的唯一标识
    public static final int ORIENTATION = 1; //竖屏
    public static final boolean QUEUE = false;
    // 截屏默认分辨率
    public static final int[] SCREENSHOT_WMSIZE_DEFAULT = new int[]{1080, 1920};
    /**
     * demo包 多bp集成切换功能开关
     */
    public static boolean sIsDemoBP = false;
    /**
     * demo包 多登录方式功能登录开关
     */
    public static boolean sIsDemoLoginWithEmail = false;

    public static boolean isInternationalAccount = false;

    private static String KEY_CHAIN_LAST = SpUtils.decodeString(new byte[] {});
    /**
     * Computed once at class load from the AID value at that moment; setCloudEnv recomputes it
     * after AID settles, so read it only after that call.
     */
    public static String API_KEY_CHAIN = AppConst.AID + KEY_CHAIN_LAST;   //加密接口密钥，用aid+字符串保存
    public static final String RSA_REDEEM_CODE_PUBLIC_KEY = new String(new byte[] {}, StandardCharsets.UTF_8);  //兑换码加密公钥
    public static final String DECODE_KEY_FOR_JPUSH_APP_KEY = "";  //极光推送解码密钥
    public static final boolean UPLOAD_CLIENT_LOG_AT_EXIT_STREAMING_YYX = true;   //打开云手机上报日志

    public static final String QQ_GROUP_CUSTOMER = ""; //qq群

    private static String SERVER_TOKEN_PRO = "";
    private static String SERVER_TOKEN_CP_TEST = "";
    public static String JPUSH_APP_KEY;
    public static final String IFLYTEK_VOICE_APP_ID = "";

    /**
     * 是否按顶级域名查询用户设备
     */
    public static boolean IS_QUERY_USER_ID_BY_TOP_DOMAIN_NAME = false;

    /**
     * 正式服灰度测试包开关
     */
    private static final boolean SERVER_API_GRAY_TEST = false;

    /**
     * Starts from a two-slot array of nulls so the log line can index 0 and 1 when no user is
     * logged in or the user has no licence. Otherwise it returns the logged-in user's own array.
     */
    public static String[] getCloudLicense() {
        String[] license = new String[2];
        if (null != LoginManager.getInstance().getUserInfo()) {
            String[] l = LoginManager.getInstance().getUserInfo().getCloudLicense();
            if (null != l) {
                license = l;
            }
        }
        Log.d("AppConst", "getCloudLicense " + license[0] + ", " + license[1]);
        return license;
    }

    public static String USER_ID = "";
    public static String getUserId() {
        return USER_ID;
    }

    /**
     * Null until setCloudEnv applies a channel domain or local config, or setRealMainApiHost is
     * called; getMainApiBaseUrl joins whatever is here.
     */
    private static String sRealMainApiHost = null;

    public static String getHost() {
        return sRealMainApiHost;
    }

    public static String getMainApiBaseUrl() {
        return UriUtil.joinUrl(getHost(), "");
    }

    /**
     * Order matters because each later layer overwrites the earlier ones. Example: env SQC with
     * flavor MAIN selects AID_SQC, SERVER_TOKEN_PRO and MEMID_PRO. Channel info, if loaded, then
     * replaces AID, MEM_ID, PRO_ID, the token and the host. Then local config, if available,
     * replaces any keys it contains.
     */
    public static void setCloudEnv(SdkConfig.CloudEnv env, String subEnvFlavor) {
        Log.d("AppConst", "setCloudEnv " + env.getValue());
        ENV = env;
        sSubEnvFlavor = subEnvFlavor;
        if (ENV == SdkConfig.CloudEnv.SQC) {
            if (SubEnvFlavor.UAT.equals(sSubEnvFlavor)) {
                AID = AID_SQC_UAT;
            } else {
                AID = AID_SQC;
            }
            SERVER_TOKEN = SERVER_TOKEN_PRO;
            MEM_ID = MEMID_PRO;
        } else {
            AID = AID_NEW_TEST;
            SERVER_TOKEN = SERVER_TOKEN_CP_TEST;
            MEM_ID = MEMID_CP_TEST;
        }

        // Null when ChannelManager.init was not called or failed to parse the asset; the
        // environment defaults then stay.
        ChannelInfo channelInfo = ChannelManager.getChannelInfo();
        if (null != channelInfo) {
            AID = channelInfo.getApplicenseId();
            MEM_ID = channelInfo.getMemId();
            PRO_ID = channelInfo.getProId();
            SERVER_TOKEN = channelInfo.getServerToken();
            setRealMainApiHost(channelInfo.getDomainName());
        }
        syncFromLocalIfNeed();
        // Must follow both overrides so the key chain matches the final AID.
        API_KEY_CHAIN = AppConst.AID + KEY_CHAIN_LAST;   //加密接口密钥，用aid+字符串保存
        H5UrlConst.initCloudEnv(env);
    }

    public static void setJPushAppKey(String key) {
        AppConst.JPUSH_APP_KEY = key;
        AppInitStorage.saveLocalJPushAppKey(key);
    }

    public static void setRealMainApiHost(String sctMainHost) {
        AppConst.sRealMainApiHost = sctMainHost;
    }

    public static String REGION_CODE = null;

    /**
     * Null or empty codes are ignored, keeping the previous REGION_CODE rather than clearing it.
     */
    public static void setRegionCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            REGION_CODE = code;
        }
    }

    public static String TOP_DOMAIN_NAME = null;

    public static void setUserId(String userId) {
        Log.d("AppConst", "setUserId " + userId);
        USER_ID = userId;
    }

    /**
     * Caches in memory after the first call. On first use it reads the persisted id, and only if
     * none is stored it generates a random UUID and saves it, so the id survives restarts.
     */
    public static String getMobilePhoneUid() { // 获取设备的唯一号，如果没有就自己生成
        if (null == CONST_MOBILE_PHONE_UID) {
            String id = LocalStorage.getDefault().getString("CONST_MOBILE_PHONE_UID", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                LocalStorage.getDefault().edit().putString("CONST_MOBILE_PHONE_UID", id).apply();
            }
            CONST_MOBILE_PHONE_UID = id;
        }
        return CONST_MOBILE_PHONE_UID;
    }

    public static String getSubEnvFlavor() {
        return sSubEnvFlavor;
    }

    /**
     * Each optString and optBoolean call passes the current value as fallback, so keys missing
     * from the config leave the earlier setting untouched. An exception partway through keeps the
     * fields already overwritten and skips the rest.
     */
    private static void syncFromLocalIfNeed() {
        LocalEnvConfig config = LocalEnvConfig.getLazyInstance();
        if (null != config && config.isAvailable()) {
            // 本地配置可用时覆盖全局配置
            try {
                AID = config.optString("applicenseId", AID);
                MEM_ID = config.optString("memId", MEM_ID);
                PRO_ID = config.optString("proId", PRO_ID);

                // The envName must match an enum constant name exactly; an unknown name throws
                // IllegalArgumentException, which is caught so ENV stays as it was.
                String envName = config.optString("envName", ENV.name());
                try {
                    ENV = SdkConfig.CloudEnv.valueOf(envName);
                } catch (IllegalArgumentException ignored) {
                    ignored.printStackTrace();
                }
                SERVER_TOKEN = config.optString("serverToken", SERVER_TOKEN);
                // Sets the host field directly, bypassing setRealMainApiHost.
                sRealMainApiHost = config.optString("domainName", sRealMainApiHost);
                REGION_CODE = config.optString("regionCode", REGION_CODE);
                TOP_DOMAIN_NAME = config.optString("topDomainName", TOP_DOMAIN_NAME);

                IS_QUERY_USER_ID_BY_TOP_DOMAIN_NAME = config.optBoolean("queryUserIdByTopDomainName", IS_QUERY_USER_ID_BY_TOP_DOMAIN_NAME);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
