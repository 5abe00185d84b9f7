/*
 * STAND-IN for the native player of the streaming engine (libacsplayer, not available here): a
 * Robolectric shadow of AcsPlayer, registered in robolectric.properties. A launch whose parameters
 * name the stream address, port and token opens a session, and the engine reports what the Java
 * side waits for through the player's own statusCallback: connected (13), started (5, for a cloud
 * app or game), first frame (15), first key frame (32) and the network line (20) with the round
 * trip to the stream address; a stop ends the session with terminated (14). It decodes and renders
 * nothing. The slot is the launch's user, phone, room, token and permissions. What reaches the
 * engine for the phone (input, extend data) is kept in `received`; fromPhone hands the Java side a
 * message of the phone (e.g. 11, an extra message) the way the engine does.
 */
package com.sq.stub.engine;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(AcsPlayer.class)
public class ShadowAcsPlayer {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static volatile AcsPlayer sPlayer;
    private static volatile JSONObject sLaunch = new JSONObject();
    private static volatile boolean sPlaying;

    @RealObject
    private AcsPlayer player;

    @Implementation
    protected void nativeInit() {
        sPlayer = player;
    }

    @Implementation
    protected static boolean nativeLaunch(String profile) throws Exception {
        JSONObject launch = new JSONObject(profile);
        if (launch.optString("address").isEmpty() || launch.optInt("aport") <= 0 || launch.optString("token").isEmpty()) {
            return false;
        }
        sLaunch = launch;
        sPlaying = true;
        fromPhone(13, null);
        // 5: the app or game of the launch has started; a cloud phone has none to start
        if (Slot.isCloudAppGame(launch.optString("authFeature"))) {
            fromPhone(5, null);
        }
        fromPhone(15, null);
        fromPhone(32, null);
        fromPhone(20, "rtt:" + roundTrip(launch) + "ms");
        return true;
    }

    /** How long, in ms, the phone's stream address takes to answer a connection (taken or refused). */
    private static long roundTrip(JSONObject launch) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(launch.optString("address"), launch.optInt("aport")), 1000);
        } catch (IOException refused) {
            // a refusal is an answer too
        }
        return (System.nanoTime() - start) / 1000000;
    }

    @Implementation
    protected static void nativeStop(int taskId, String type) {
        if (sPlaying) {
            sPlaying = false;
            fromPhone(14, null);
        }
    }

    @Implementation
    protected static void nativeQuit() {
        sPlaying = false;
    }

    @Implementation
    protected static void nativeExtend2(String extend) {
        received.add(extend);
    }

    @Implementation
    protected static Slot nativeSlotinfo() {
        Slot slot = new Slot();
        slot.userId = sLaunch.optString("userId");
        slot.userPhoneId = sLaunch.optString("userPhoneId");
        slot.roomId = sLaunch.optString("roomId");
        slot.token = sLaunch.optString("token");
        slot.permissions = sLaunch.optInt("permissions");
        slot.admin = (slot.permissions & Slot.PERM_MASK_ADMIN) != 0;
        return slot;
    }

    /** The parameters of the last launch. */
    static JSONObject launch() {
        return sLaunch;
    }

    /** A status or message of the engine, as the native side hands it to the player. */
    public static void fromPhone(int code, String msg) {
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.code = code;
        args.msg = msg;
        sPlayer.statusCallback(0, 0, args);
    }
}
