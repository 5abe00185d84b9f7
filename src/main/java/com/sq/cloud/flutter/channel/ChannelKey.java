/*
 * Holds the channel name and the method-name strings exchanged with the Flutter side; each string
 * is compared as an exact value, so a change here must be matched on the other side.
 */
package com.sq.cloud.flutter.channel;

//与flutter 通信的key
public class ChannelKey {

    public static final String CHANNEL_NAME = "native_router";

    /**
     * Every method key below shares the same "flutter." prefix.
     */
    public static final String LOG_REPORT = "flutter.logReport";
    public static final String GET_TEMP_TOKEN_AND_KEY = "flutter.getTempTokenAndKey";
    public static final String GET_INIT_DATA = "flutter.getInitData";
    public static final String closePage = "flutter.closePage";

    public static final String USER_INFO_MANAGER = "flutter.userInfoManager";
    public static final String CALL_CALL_ANALYSIS_API = "flutter.callAnalysisApi";
    public static final String GET_NATIVE_LANGUAGE_TEXT = "flutter.getNativeLanguageText";
    public static final String ROUTE_TO_NATIVE = "flutter.routeToNative";
    public static final String CHECK_APP_UPDATE = "flutter.checkAppUpdate";
    public static final String START_PAY = "flutter.startPay";
    public static final String REFRESH_CLOUD_PHONE_MAIN_PAGE = "flutter.refreshTelriBexMainPage";

}
