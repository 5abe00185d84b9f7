/*
 * Holds the shared constant values for the player package: string keys for player parameters,
 * stream direction codes, and integer message ids grouped by numeric range. Nothing here has
 * behaviour; the values matter only where other code compares or dispatches on them, so changing a
 * number changes what every sender and receiver sees.
 */
package com.cylara.acsdk.player;

/**
 * Constants used by players
 */
public final class AcsConst {
    /*
     * Define Params
     */

    // fragmentEnableProgressBar
    public static final String FRAGMENT_ENABLE_PROGRESSBAR = "fragmentEnableProgressBar";

    // fragmentEnableAlert
    public static final String FRAGMENT_ENABLE_ALERT = "fragmentEnableAlert";

    // fragmentEnableSoftInput,
    public static final String FRAGMENT_ENABLE_SOFTINPUT = "fragmentEnableSoftInput";

    // fragmentEnableStretch,
    public static final String FRAGMENT_ENABLE_STRETCH = "fragmentEnableStretch";

    // appIdleTimeout
    public static final String APP_IDLE_TIMEOUT = "appIdleTimeout";

    // activityAutoRotate
    public static final String ACTIVITY_AUTOROTATE = "activityAutoRotate";

    public static final String PLAYER_PROFILE = "playerProfile";

    /*
     * STREAM_DIR
     */
    public static final int UPLINK = 1;
    /**
     * PerfControl passes DOWNLINK to IPlayer.player().getProfile to fetch the media profile whose
     * fps sets its render pacing.
     */
    public static final int DOWNLINK = 2;

    /*
     * MSGID
     */
    public static final int MSGID_PLAYER_SETUP = 1000;
    /**
     * Player message ids fill 1000 to 1010 with no gaps; 1007 and 1009 keep their slots under
     * reserved names.
     */
    public static final int MSGID_PLAYER_RELEASE = 1001;
    public static final int MSGID_PLAYER_BINDVIEW = 1002;
    public static final int MSGID_PLAYER_PAUSE = 1003;
    public static final int MSGID_PLAYER_LAUNCH = 1004;
    public static final int MSGID_PLAYER_TERMINATE = 1005;
    public static final int MSGID_PLAYER_LOCATION_EVENT = 1006;
    public static final int MSGID_reserved_1007 = 1007;
    public static final int MSGID_PLAYER_MTU_CHANGED = 1008;
    public static final int MSGID_reserved_1009 = 1009;
    public static final int MSGID_PLAYER_TEST = 1010;

    /**
     * A separate block from 901 to 904, below the player range, so these ids cannot collide with
     * 1000 and up.
     */
    public static final int MSGID_NATIVE_NOTIFY = 901;
    public static final int MSGID_MEDIA_INIT = 902;
    public static final int MSGID_MEDIA_DEINIT = 903;
    public static final int MSGID_MEDIA_PROCESS = 904;

    /**
     * These two values sit in their own 7000 block, distinct from every MSGID value in this class.
     */
    public static final int UIERR_PAUSE_TIMEOUT = 7000;
    public static final int UIERR_LOADING_TIMEOUT = 7001;

    /**
     * UI ids run 1201 to 1220, with 1211 held under a reserved name.
     */
    public static final int MSGID_UI_TERMINATE = 1201;
    public static final int MSGID_UI_FIRST_FRAME = 1202;
    public static final int MSGID_UI_FRAME_CHANGED = 1203;
    public static final int MSGID_UI_DISPLAY_CHANGED = 1204;
    public static final int MSGID_UI_UPDATE_NWINFO = 1205;
    public static final int MSGID_UI_SHOW_PROFILE = 1206;
    public static final int MSGID_UI_UPDATE_DETAIL = 1207;
    public static final int MSGID_UI_EXTPUSH_MESSAGE = 1208;
    public static final int MSGID_UI_SLOTS_INFO = 1209;
    public static final int MSGID_UI_ORIENTATION = 1210;
    public static final int MSGID_UI_reserved_1211 = 1211;
    public static final int MSGID_UI_CHAT_INFO = 1212;
    public static final int MSGID_UI_PROFILE_CHANGED = 1213;
    public static final int MSGID_UI_LAYOUT_PLAYER_FRAGMENT = 1214;
    public static final int MSGID_UI_KEY_EVENT = 1215;
    public static final int MSGID_UI_TOUCH_EVENT = 1216;
    public static final int MSGID_UI_EXIT_CONFIRM = 1217;
    public static final int MSGID_UI_SHOW_SOFTINPUT = 1218;
    public static final int MSGID_UI_SHOW_TOAST = 1219;
    public static final int MSGID_UI_SHOW_LOADING_DELAYED = 1220;
    /**
     * Declared last but numerically the lowest UI id, 1200, just below MSGID_UI_TERMINATE.
     */
    public static final int MSGID_UI_EXIT = 1200;
}
