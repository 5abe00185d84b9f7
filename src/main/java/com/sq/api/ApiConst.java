/*
 * Shared constants: OS name strings, integer response code values, and the key strings for cloud
 * UI and cloud app launch parameters. As interface fields they are implicitly public static final
 * compile-time constants, so their values are inlined into the classes that use them. Changing a
 * value therefore needs those classes recompiled too. Several keys share one string value under
 * different names, so either name produces the same key.
 */
package com.sq.api;

public interface ApiConst {

    String ANDROID_OS = "Android";

    String HARMONY_OS = "harmony";

    int API_RESP_CODE_SUCCESS = 200;

    int API_RESP_CODE_FAILED = 400;

    int API_RESP_CODE_DATA_DECRYPT_FAIL = -101;

    String CLOUD_UI_KEY_TOKEN = "token";
    String CLOUD_UI_KEY_API_VERSION = "apiVersion";
    String CLOUD_UI_KEY_PHONE_NUMBER = "phoneNumber";
    String CLOUD_UI_KEY_PROTOCOL_TYPE = "protocolType";
    /**
     * Same string as CLOUD_APP_LAUNCH_KEY_USER_ID; the two are separate constants, so editing one
     * leaves the other unchanged.
     */
    String CLOUD_UI_KEY_USER_ID = "userId";
    String CLOUD_UI_KEY_USER_TOKEN = "userToken";
    String CLOUD_UI_KEY_AK = "ak";
    String CLOUD_UI_KEY_AID = "aid";

    /**
     * 云应用操作相关KEY
     */
    String CLOUD_APP_LAUNCH_KEY_ACCESS_TOKEN = "accessToken";
    String CLOUD_APP_LAUNCH_KEY_SECRET_KEY = "secretKey";
    String CLOUD_APP_LAUNCH_KEY_USER_PHONE_ID = "userPhoneId";
    String CLOUD_APP_LAUNCH_KEY_USER_ID = "userId";
    String CLOUD_APP_LAUNCH_KEY_TRACE_CODE = "traceCode";
    String CLOUD_UI_KEY_APP_FK_EXT_CLOUD_REGION_ID = "fkVizExtCloudRegionIds";
    String CLOUD_UI_KEY_APP_CLOUD_REGION_ID = "cloudRegionIds";
    String CLOUD_UI_KEY_APP_DEVICE_ID = "deviceId";
    String CLOUD_UI_KEY_APP_USER_DEVICE_ID = "userDeviceId";
    String CLOUD_UI_KEY_APP_CP_USER_DEVICE_ID = "cpTnUserDeviceId";
    String CLOUD_UI_KEY_APP_VERSION_NAME = "apkVersionName";
    String CLOUD_UI_KEY_APP_VERSION = "apkVersion";
    String CLOUD_UI_KEY_APP_INSTANCE_ID = "instanceId";
    String CLOUD_UI_KEY_APP_TYPE = "type";
    String CLOUD_UI_KEY_APP_STATUS = "status";
    String CLOUD_UI_KEY_APP_BIND_STATUS = "bindStatus";
    String CLOUD_UI_KEY_APP_TIME = "appTime";
    String CLOUD_UI_KEY_APP_PACK_NAME = "packName";
    String CLOUD_UI_KEY_APP_DOC_VERSION = "version";


    /**
     * Same string as CLOUD_UI_KEY_APP_USER_DEVICE_ID.
     */
    String CLOUD_UI_USER_DEVICE_ID = "userDeviceId";
    String CLOUD_UI_HOME_PAGE_LIST = "home_page_list";

    /**
     * Same string as CLOUD_UI_KEY_APP_TYPE.
     */
    String CLOUD_UI_TYPE = "type";

    String CLOUD_UI_TITLE = "title";

    String CLOUD_UI_PAGE_NO = "pageNo";

    String CLOUD_UI_PAGE_SIZE = "pageSize";

    String CLOUD_UI_DEVICE_ALIASES = "deviceAliases";

    String CLOUD_UI_PASSWORD = "password";
    String CLOUD_UI_KEY_AUTH_FEATURE = "authFeature";

    String CLOUD_UI_VERIFICATION_CODE = "verificationCode";

    /**
     * Same string as CLOUD_UI_VERIFICATION_CODE.
     */
    String CLOUD_UI_KEY_PHONE_SMS_CODE = "verificationCode";

    String CLOUD_UI_KEY_SIGN = "sign";

    String CLOUD_UI_KEY_NICK_NAME = "nickName";

    String CLOUD_UI_KEY_ID = "id";

    String CLOUD_UI_BLUR_THUMBNAIL = "blurThumbnail";
    String CLOUD_UI_ENABLE_SCREEN_LOCK_PASSWORD = "enableScreenLockPassword";

    String CLOUD_UI_KEY_DATA = "data";
    String CLOUD_UI_KEY_FUNC_VERSION = "functionVersion";
    String CLOUD_UI_KEY_MOBILE_PHONE_UID = "mobilePhoneUid";
    String CLOUD_UI_KEY_USER_PHONE_ID = "userPhoneId";
    String CLOUD_UI_KEY_HTTP_DOMAIN_NAME = "httpDomainName";
    String CLOUD_UI_KEY_STREAM_TOKEN = "streamToken";
    String CLOUD_UI_KEY_USER_PHONE_NUMBER = "userPhoneNumber";
}
