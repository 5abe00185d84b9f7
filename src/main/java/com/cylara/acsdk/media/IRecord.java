/*
 * Action-name strings for a filter's update, plus a callback that reports a recorder's frame count
 * and profile.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.MediaInfo;

public interface IRecord {
    String OPEN                 = "open";
    String CLOSE                = "close";
    String PAUSE                = "pause";
    String START                = "start";
    String SET_FRAME_ASPECT     = "setFrameAspect";
    /**
     * The same string that FilterManager.setOrientation sends.
     */
    String CHANGE_ORIENTATION   = "changeOrientation";
    String CHANGE_PROFILE       = "changeProfile";
    String CHANGE_BITRATE       = "changeBitrate";
    String RESPONSE_BAD_NETWORK = "responseBadNetwork";
    /**
     * The same string that FilterManager.reqIframe sends.
     */
    String REQ_IFRAME           = "reqIframe";
    String FIXED_PROFILE        = "fixedProfile";
    String ON_RECORD_PROFILE    = "onRecordProfile";
    String IRECORD_CALLBACK     = "iRecordCallback";

    void onRecordProfile(int frameCount, MediaInfo recordProfile);
}
