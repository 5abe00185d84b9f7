/*
 * Holds process-wide static HTTP settings: a domain table with one slot per environment, the
 * selected CloudEnv, access id and key, token, API version, project id, member id, device uid and
 * log flag. initConfig is expected to run first, since getCurHost reads mCloudEnv and indexes the
 * table by its ordinal. Each domain update restarts the CpcApiRequestFactory singleton so requests
 * are rebuilt against the new host. Individual setters such as setUserToken and setMemberId change
 * their own fields without touching the rest.
 */
package com.zallevan.client.request.cpc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sq.api.ApiConfigManager;

/**
 * http配置
 */
public class HttpConfig {
    private static final String TAG = "HttpConfig";

    //api交互域名 请根据自己的分配更改，假数据
    private static String[] mHttpDomainName = {"",//TEST
            "",//YYX
            ""//SQC
    };

    /**环境*/
    public enum CloudEnv {
        /**
         * Declaration order matters: each constant's ordinal is its slot in mHttpDomainName, so
         * the enum and the array must keep the same three-entry order.
         */
        NEWTEST("local"),
        YYX("pro"),
        SQC("pro_cluster");

        private String value;

        CloudEnv(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**调用者在官方申请对应的accessid*/
    private static String mAID = "1722514291930796033";

    /**授权令牌*/
    private static String mToken;

    /**环境*/
    private static CloudEnv mCloudEnv;

    /**访问密钥*/
    private static String mAK;

    /** 是否启用日志,默认是false,请现在正式环境设置为false */
    private static boolean mEnableLog = false;

    /**api版本信息*/
    private static String mApiVersion;

    /**手机桐鹅云设备UID, 由调用者生成 */
    private static String mMobilePhoneUid;

    /**项目id*/
    private static String mProjectId;


    /**终端设备id*/
    private static String mMemeberId;

    /**
     *
     * @param context 上下文
     * @param cloudEnv 环境
     * @param domains  分配的api域名
     * @param accessId 调用者申请的accessid
     * @param accessKey 访问密钥
     * @param token 用户授权表示
     * @param projectId 项目id
     * @param memberIdStr 用户id
     * @param enableLog 是否开启debug日志
     * @param apiVersion api版本号
     * @param mobilePhoneUidStr 终端设备身份标识Id
     */
    public static void initConfig(Context context, CloudEnv cloudEnv, String[] domains, String accessId, String accessKey,String token,
                                  String projectId, String memberIdStr, boolean enableLog, String apiVersion,String mobilePhoneUidStr) {
        // cloudEnv is dereferenced here, so a null environment throws before any field is
        // assigned.
        Log.i(TAG," http initConfig Begin "+apiVersion+", "+enableLog+", "+projectId+", "+cloudEnv.getValue());
        //更新分配的domain
        updateHttpDomainName(domains);

        mCloudEnv = cloudEnv;
        mAID = accessId;
        mAK = accessKey;
        mToken = token;
        mApiVersion = apiVersion;
        mMobilePhoneUid = mobilePhoneUidStr;
        mEnableLog = enableLog;
        mProjectId = projectId;
        mMemeberId = memberIdStr;

        // The application context is passed so the library does not keep a reference to a
        // shorter-lived Activity context.
        ApiConfigManager.init(context.getApplicationContext(), enableLog);


        com.cylara.utils.Log.info(TAG, "http initConfig enableLog " + enableLog);
        // Request and response log levels are raised to 2 only when logging is enabled. Otherwise
        // ApiConfigManager keeps whatever levels it already has.
        if (enableLog) {
            ApiConfigManager.LogConfig.getInstance().setRequestLogLevel(2);
            ApiConfigManager.LogConfig.getInstance().setResponseLogLevel(2);
        }
    }



    /**
     * 获取授权令牌
     */
    public static String getToken() {
        return mToken;
    }

    /**
     * 获取apiversion
     */
    public static String getApiVersion() {
        return mApiVersion;
    }

    /**
     * 获取accessid
     */
    public static String getAID() {
        return mAID;
    }

    public static String getProjectId() {
        return mProjectId;
    }

    /**
     * 更新api授权token
     */
    public static void setUserToken(String token, String accessKey) {
        // Replaces the token and the access key together; the environment and domains are left as
        // they are.
        mToken = token;
        mAK = accessKey;
    }

    /**
     * 获取accessKey
     */
    public static String getAK() {
        return mAK;
    }

    /**
     * 获取domain
     */
    public static String getCurHost() {
        // The table slot comes from the enum ordinal, so YYX reads index 1. A null mCloudEnv here
        // throws a NullPointerException.
        String httpDomainName = mHttpDomainName[mCloudEnv.ordinal()];
        if (httpDomainName.startsWith("http") || httpDomainName.startsWith("https")) {
            return httpDomainName;
        }

        return "https://" + httpDomainName.trim();
    }

    /**
     * 获取云手机手机唯一标识
     */
    public static String getMobilePhoneUid() {
        return mMobilePhoneUid;
    }

    /**
     * 是否开启log
     */
    public static boolean isEnableLog() {
        return mEnableLog;
    }

    public static String getMemeberId() {
        return mMemeberId;
    }

    public static void setMemberId(String memeberid) {
        mMemeberId = memeberid;
    }

    /**
     * 支持中途更改域名
     */
    public static void updateHttpDomainName(String[] domains) {
        // The table changes only when the array has exactly as many entries as the table. For
        // example, {"", "hostB", null} replaces only slot 1, because null or empty entries keep
        // the existing domain. A wrong length changes nothing and triggers no restart.
        if (null != domains && mHttpDomainName.length == domains.length) {
            int length = domains.length;
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(domains[i]))
                    mHttpDomainName[i] = domains[i];
            }
            // The restart runs after any array of matching length, even one whose entries are all
            // empty.
            CpcApiRequestFactory.getInstance().restart();
            com.cylara.utils.Log.info(TAG, "updateHttpDomainName success");
        }

        // This logging runs whether or not the table was changed.
        StringBuffer prt = new StringBuffer();
        for (String host : mHttpDomainName) {
            prt.append(host).append(",");
        }
        com.cylara.utils.Log.info(TAG, "updateHttpDomainName success " + prt.toString());
    }

    /**
     * 改变某个环境下的domain
     */
    public static boolean updateHttpDomainNameWithCloudEnv(String domain, CloudEnv cloudEnv) {
        boolean result = true;
        try {
            // A null or empty domain leaves the slot untouched, but the factory restart below
            // still runs. A null cloudEnv or an exception from restart is caught, and the method
            // returns false.
            if (null != domain && !TextUtils.isEmpty(domain)) {
                mHttpDomainName[cloudEnv.ordinal()] = domain;
            }
            CpcApiRequestFactory.getInstance().restart();
            com.cylara.utils.Log.info(TAG, "updateHttpDomainNameWithCloudEnv success");
        } catch (Exception e) {
            com.cylara.utils.Log.info(TAG, "updateHttpDomainNameWithCloudEnv error: " + e.getMessage());
            result = false;
        }

        return result;
    }


    public static CloudEnv getCloudEnv() {
        return mCloudEnv;
    }

    public static String[] getHttpDomainName() {
        // The internal array itself is returned, so writes through it change the live domain
        // table.
        return mHttpDomainName;
    }
}
