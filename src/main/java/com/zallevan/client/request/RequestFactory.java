/*
 * Picks which shared request object serves the client, based on the static player type and the
 * USE_CLIENT_TOKEN flag, and forwards environment and project settings to IRequest's statics. The
 * four request instances are created once. RTSA and RTSA_V3 share one pair and every other type
 * gets the ACS pair, so setPlayerType has to run before getPlayerRequest for its choice to apply.
 */
package com.zallevan.client.request;

import android.content.Context;

import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerType;
import com.cylara.acsdk.adapter.IPlayer;

public final class RequestFactory {

    private static final AcsPlayerRequest ACS_PLAYER_REQUEST = new AcsPlayerRequest();
    private static final AcsClientTokenPlayerRequest ACS_CLIENT_TOKEN_PLAYER_REQUEST = new AcsClientTokenPlayerRequest();
    /**
     * RTSA uses separate instances of the same classes, so per-object state is not shared with the
     * ACS path.
     */
    private static final AcsPlayerRequest RTSA_PLAYER_REQUEST = new AcsPlayerRequest();
    private static final AcsClientTokenPlayerRequest RTSA_CLIENT_TOKEN_PLAYER_REQUEST = new AcsClientTokenPlayerRequest();
    /**
     * Stays ACS until setPlayerType is called.
     */
    private static PlayerType mPlayerType = PlayerType.PLAYER_ACS;

    /**
     * Passes the current request's bundle back through putBundle on the request chosen for the
     * current type. Exceptions are printed and swallowed.
     */
    public static void checkSwitch(Context context) {
        try {
            IRequest request = getPlayerRequest();
            getPlayerRequest().putBundle(request.getBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HttpConfig.CloudEnv getEnv() {
        return IRequest.getEnv();
    }

    public static final IRequestV2 getPlayerRequest() {
        return getPlayerRequest(mPlayerType);
    }

    public static PlayerType getPlayerType() {
        return mPlayerType;
    }

    public static boolean isUseRTSA() {
        return mPlayerType == PlayerType.PLAYER_RTSA || mPlayerType == PlayerType.PLAYER_RTSA_V3;
    }

    public static void setEnv(HttpConfig.CloudEnv env) {
        IRequest.setEnv(env);
    }

    /**
     * Besides storing the type, sets the IPlayer feature: 1 for RTSA, 2 for RTSA_V3 and 0 for any
     * other type.
     */
    public static void setPlayerType(PlayerType type) {
        mPlayerType = type;
        switch (type) {
            case PLAYER_RTSA:
                IPlayer.setFeature(1);
                break;
            case PLAYER_RTSA_V3:
                IPlayer.setFeature(2);
                break;
            default:
                IPlayer.setFeature(0);
                break;
        }
    }

    public static void setProjectId(String projectId) {
        IRequest.setProjectId(projectId);
    }

    /**
     * The client-token variant is returned whenever USE_CLIENT_TOKEN is set, for either group of
     * types.
     */
    public static final IRequestV2 getPlayerRequest(PlayerType type) {
        switch (type) {
            case PLAYER_RTSA:
            case PLAYER_RTSA_V3:
                if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN)
                    return RTSA_CLIENT_TOKEN_PLAYER_REQUEST;
                else
                    return RTSA_PLAYER_REQUEST;
            case PLAYER_ACS:
            default:
                if (CloudAppClientInternal.TelriBexInnerConst.USE_CLIENT_TOKEN)
                    return ACS_CLIENT_TOKEN_PLAYER_REQUEST;
                else
                    return ACS_PLAYER_REQUEST;
        }
    }

}
