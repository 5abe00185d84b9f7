/*
 * STAND-IN for the engine's stream profile (native, not available here): a Robolectric shadow of
 * AcsConfigEx, registered in robolectric.properties. The video track's profile (track 2) carries
 * the codec the launch asked for (useHEVC: HEVC, else H.264); other tracks have an empty profile.
 */
package com.sq.stub.engine;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.MediaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AcsConfigEx.class)
public class ShadowAcsConfigEx {
    @Implementation
    protected static MediaInfo nativeReadProfile(int track) {
        MediaInfo profile = new MediaInfo();
        if (track == 2) {
            profile.codec = ShadowAcsPlayer.launch().optBoolean("useHEVC") ? AcsCore.MEDIA_TYPE_HEVC : AcsCore.MEDIA_TYPE_H264;
        }
        return profile;
    }
}
