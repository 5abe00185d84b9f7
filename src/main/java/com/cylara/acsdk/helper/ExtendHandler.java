/*
 * Routes incoming JSON messages to handlers keyed by their action field, and builds outgoing JSON
 * messages for the player. The constructor fills a name-to-action map. dispatch() parses a JSON
 * string, while dispatchFile() parses a filename;json pair and adds the filename. Both then look
 * up and run the action, ignore unknown actions and log any failure. The static senders each wrap
 * their arguments under an action name, pass the object to postExtendData, and print exceptions
 * rather than throwing them.
 */
package com.cylara.acsdk.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.adapter.IPlayerEx;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.sensor.SensorControl;
import com.cylara.utils.Crypto;
import com.cylara.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExtendHandler {

    private static final String TAG ="ExtendHandler";

    private final Context mContext;
    /**
     * Passed only to the location-event handler.
     */
    private final Handler mHandler;

    public ExtendHandler(Context context, Handler handler) {
        super();
        mContext = context;
        mHandler = handler;

        this.registerActions();
    }

    public static void grantCtrl(int[] grantIds) {
        IPlayer.player().roomGrantCtrl(grantIds);
    }

//-----------------------------------------------------------------------------------
// extend actions
//
    private final Map<String, IAction<JSONObject>> mActions = new HashMap<>();

    /**
     * Called from the constructor, so every built-in key exists before any dispatch.
     * registerAction can later replace or remove any of them.
     */
    private void registerActions() {

        mActions.put("android.intent.action.DYNAMIC_SENSOR_REGISTER" , new IAction<JSONObject>() {
            public void execute(JSONObject data) throws JSONException {
                SensorControl.handleDynamicSensorRegister  (data);
            }});
        mActions.put("android.intent.action.DYNAMIC_SENSOR_UNREGISTER" , new IAction<JSONObject>() {
            public void execute(JSONObject data) throws JSONException {
                SensorControl.handleDynamicSensorUnregister(data);
            }});
        mActions.put("android.intent.action.LOCATION_EVENT" , new IAction<JSONObject>() {
            public void execute(JSONObject data) {
                SensorControl.handleLocationEvent          (mHandler, data);
            }});
        mActions.put("appMessage" , new IAction<JSONObject>() {
            public void execute(JSONObject data) {
                Log.info(TAG, data.toString());
            }});
        mActions.put("platformMessage" , new IAction<JSONObject>() {
            public void execute(JSONObject data) {
                Log.info(TAG, data.toString());
            }});
        mActions.put("roomUpdateInfo" , new IAction<JSONObject>() {
            public void execute(JSONObject data) throws JSONException {
                Slot slot = IPlayer.player().slotInfo();
                // A missing members array throws, and the calling dispatch method logs it.
                JSONArray member  = data.getJSONArray("members");
                for (int i=0; i < member.length(); ++i) {
                    JSONObject user = member.getJSONObject(i);
                    // Falls back to the uid field when userId is absent, and entries with neither
                    // are skipped.
                    String userId = user.optString("userId", user.optString("uid"));
                    if (!TextUtils.isEmpty(userId)) {
                        if (userId.equals(slot.userId)) {
                            JSONObject perm = user.optJSONObject("permissions");
                            if (perm != null) {
                                // control 1 enables input and 0 disables it, while a missing or
                                // other value leaves the current state unchanged.
                                int control = perm.optInt("control", -1);
                                if (control == 1) {
                                    AcsInputEx.setControllable(true);
                                } else if (control == 0) {
                                    AcsInputEx.setControllable(false);
                                }
                            }
                            // Stops at the first matching user, even when that entry has no
                            // permissions object.
                            break;
                        }
                    }
                }
            }});
        mActions.put("setFrameAspect" , new IAction<JSONObject>() {
            public void execute(JSONObject data) throws JSONException {
                // A false result skips the update entirely, and a missing result or value field
                // throws and is logged by the calling dispatch method.
                boolean result = data.getBoolean("result");
                if (result) {
                    String value = data.getString("value");
                    int ar_code = MediaInfo.translateFrameAspect(value);
                    // Codes of zero or below are rejected, so the aspect stays as it was and
                    // profile 2 is not re-requested.
                    if (ar_code <= 0) {
                        throw new RuntimeException("Illegal @frameAspect:"+ar_code);
                    }
                    IPlayerEx.frameAspect(ar_code);
                    IPlayer.player().reqProfile(2);
                }
            }});
        mActions.put("changeProfileJson" , new IAction<JSONObject>() {
            public void execute(JSONObject data) {
                final String profileStr = data.optString("profileJson");
                // An empty or absent profileJson passes null. Otherwise the value is
                // base64-decoded and turned into a string using the platform default charset.
                AcsConfigEx.nativeReloadProfileJson(TextUtils.isEmpty(profileStr) ? null
                                                   : new String(Crypto.base64Decode(profileStr)));
                IPlayer.player().reqProfile(2);
            }});
    }

    public static void remoteReboot() {
        try {
            // Any exception here is swallowed without output, unlike the other senders, which
            // print it.
            JSONObject json = new JSONObject("{\"action\":\"reboot\"}");
            IPlayer.player().postExtendData(json);
        } catch (Exception unused) {
        }
    }

    public static void pushRawString(String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_raw_string");
            json.put("code", 2002);
            json.put("data", data);
            IPlayer.player().postExtendData(json);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void sdk2cloudappMessage(String msgStr) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_sdk2cloudapp");
            json.put("message", msgStr);
            IPlayer.player().postExtendData(json);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void sendExtraMessage(JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "_extraMessage");
            json.put("data", data);
            IPlayer.player().postExtendData(json);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void setFrameAspect(int aspect, String aspectOrientation) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", "setFrameAspect");
            // small values are aspect codes, larger ones are sent as raw numbers
            if (aspect < 15) {
                // For example, aspect 3 is sent as the string returned by translateFrameAspect(3),
                // while 16 is sent as "16".
                json.put("value", MediaInfo.translateFrameAspect(aspect));
            } else {
                json.put("value", String.valueOf(aspect));
            }
            // Orientation is included only when it is non-empty.
            if (!TextUtils.isEmpty(aspectOrientation)) {
                json.put("orientation", aspectOrientation);
            }
            IPlayer.player().postExtendData(json);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void startGame(String pkg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "_cp_startGame");
            // Without a package name, the message carries only the action.
            if (!TextUtils.isEmpty(pkg)) {
                jsonObject.put("pkg", pkg);
            }
            IPlayer.player().postExtendData(jsonObject);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

//-----------------------------------------------------------------------------------
// extend handler
//
    public void dispatch(String data) {
        // Parse errors, a missing action field and handler exceptions all reach the catch and are
        // only logged.
        try {
            JSONObject json = new JSONObject(data);
            String key = json.getString("action");
            IAction<JSONObject> action = mActions.get(key);
            // Unknown actions are ignored.
            if (action != null) {
                action.execute(json);
            }
        } catch (Exception exc) {
            Log.error(TAG, exc.toString());
            exc.printStackTrace();
        }
    }

    public void dispatchFile(String data) {
        try {
            // Only input with exactly one semicolon is handled. For example, "a.bin;{...}" gives
            // filename a.bin plus the JSON, while JSON that itself contains a semicolon splits
            // into more parts and is dropped.
            String[] items = data.split(";");
            if (items != null && items.length == 2) {
                JSONObject json = new JSONObject(items[1]);
                // The filename is added after parsing, so it overwrites any filename key already
                // in the JSON.
                json.put("filename", items[0]);
                String key = json.getString("action");
                IAction<JSONObject> action = mActions.get(key);
                if (action != null) {
                    action.execute(json);
                }
            }
        } catch (Exception exc) {
            Log.error(TAG, exc.toString());
            exc.printStackTrace();
        }
    }

    /**
     * Passing null removes the entry, and a non-null action replaces any existing one, including
     * the built-ins.
     */
    public void registerAction(String name, IAction<JSONObject> action) {
        if (action == null) {
            mActions.remove(name);
        } else {
            mActions.put(name, action);
        }
    }

    /**
     * Converts a width:height ratio to an aspect code and sends it without an orientation.
     */
    public static void setFrameAspect(int wRatio, int hRatio) {
        setFrameAspect(MediaInfo.translateFrameAspect(wRatio, hRatio), null);
    }
}
