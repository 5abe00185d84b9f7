/*
 * Holds the request field names and fixed values used when building API bodies, on top of those
 * inherited from the library ApiConst interface. Several constants share one wire key:
 * verificationCode appears three times, and password and type twice each. Editing one of them
 * changes only the callers that use that constant.
 */
package com.sq.cloudui.api;

public class ApiConst implements com.misafen.api.ApiConst {
    /**
     * Holds constants only; the private constructor blocks creating instances.
     */
    private ApiConst() {
    }

    public static final String CLOUD_UI_KEY_USER_ID = "userId";
    public static final String CLOUD_UI_KEY_APP_TYPE = "type";
    public static final String CLOUD_UI_KEY_APK_PACK_NAME = "packName";
    public static final String CLOUD_UI_KEY_APK_VERSION = "apkVersion";
    public static final String CLOUD_UI_KEY_APK_VERSION_NAME = "apkVersionName";
    public static final String CLOUD_UI_KEY_APP_DOC_VERSION = "version";
    public static final String CLOUD_UI_KEY_SIGN = "sign";
    public static final String CLOUD_UI_KEY_FUNC_VERSION = "functionVersion";
    public static final String CLOUD_UI_KEY_APP_TIME = "appTime";

    public static final String CLOUD_UI_VERIFICATION_CODE = "verificationCode";
    public static final String CLOUD_UI_KEY_PASSWORD = "password";
    /**
     * ApiRequestImpl fills this with a fresh random 16-character value whenever it sends a
     * password.
     */
    public static final String CLOUD_UI_KEY_PASSWORD_SALT = "passwordSalt";
    public static final String CLOUD_UI_TITLE = "title";
    public static final String CLOUD_UI_TYPE = "type";
    public static final String CLOUD_UI_PAGE_NO = "pageNo";
    public static final String CLOUD_UI_PAGE_SIZE = "pageSize";
    public static final String CLOUD_UI_CP_TN_USER_DEVICE_ID = "cpTnUserDeviceId";
    public static final String CLOUD_UI_USER_DEVICE_ID = "userDeviceId";
    public static final String CLOUD_UI_KEY_PHONE_NUMBER = "phoneNumber";
    public static final String CLOUD_UI_KEY_PHONE_VERIFY_CODE = "verificationCode";
    public static final String CLOUD_UI_KEY_J_PUSH_REGISTRATION_ID = "jpushRegistrationId";
    public static final String CLOUD_UI_KEY_RECEIVE_TYPE = "receiveType";
    public static final String CLOUD_UI_KEY_USER_PHONE_ID = "userPhoneId";
    public static final String CLOUD_UI_KEY_USER_PHONE_NUMBER = "userPhoneNumber";
    public static final String CLOUD_UI_KEY_EMAIL = "email";
    //    邮箱
    public static final String CLOUD_UI_KEY_VERIFICATION_CODE = "verificationCode";
    /**
     * Value for receiveType that selects delivery by email.
     */
    public static final int CLOUD_UI_VALUE_RECEIVE_TYPE_EMAIL = 1;
    public static final String CLOUD_UI_PASSWORD = "password";
    public static final String CLOUD_UI_BLUR_THUMBNAIL = "blurThumbnail";
    public static final String CLOUD_UI_DEVICE_ALIASES = "deviceAliases";
    /**
     * ApiRequestImpl.getDeviceList reads this flag to choose the endpoint and removes it before
     * posting.
     */
    public static final String CLOUD_UI_HOME_PAGE_LIST = "home_page_list";

    public static final String CLOUD_UI_ENABLE_SCREEN_LOCK_PASSWORD = "enableScreenLockPassword";

    /**
     * Key of a prebuilt JSON string that order submissions send as the entire request body.
     */
    public static final String CLOUD_UI_PARAMS_JSON = "paramsJson";

    /**
     * Route selector that requestEmailLogin reads and removes before posting, so the server never
     * receives it.
     */
    public static final String CLOUD_UI_API_TYPE = "apiType";
}
