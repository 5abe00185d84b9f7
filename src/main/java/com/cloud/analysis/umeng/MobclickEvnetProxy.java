/*
 * Wraps the static MobclickAgent calls of the Umeng analytics SDK so that nothing they throw
 * reaches the caller. Each method forwards its arguments unchanged to the MobclickAgent method of
 * the same name inside a try block that catches Throwable. Errors such as NoClassDefFoundError are
 * therefore caught too, and their trace is only printed. Void methods then return normally with no
 * sign of failure, and the two getters return null. UMengAnalysis sends its event, page,
 * pause/resume, sign-off and page-mode calls through here.
 */
package com.cloud.analysis.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.b;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class MobclickEvnetProxy {

    /**
     * UMengAnalysis.trackEvent(eventID) lands here with its stored Context; a null Context is
     * handed to the SDK as is, and anything the SDK throws is swallowed below.
     */
    public static void onEvent(Context context, String eventID) {
        try {
            MobclickAgent.onEvent(context, eventID);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void onProfileSignIn(String uid) {
        try {
            MobclickAgent.onProfileSignIn(uid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void reportError(Context context, String error) {
        try {
            MobclickAgent.reportError(context, error);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Reached from UMengAnalysis.trackEvent(eventID, label), with the label passed as the third
     * argument.
     */
    public static void onEvent(Context context, String eventID, String itemClass) {
        try {
            MobclickAgent.onEvent(context, eventID, itemClass);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void onProfileSignIn(String provider, String dau) {
        try {
            MobclickAgent.onProfileSignIn(provider, dau);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void reportError(Context context, Throwable e) {
        try {
            MobclickAgent.reportError(context, e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Takes String values only; maps with Object values go through onEventObject instead, which is
     * the overload UMengAnalysis.trackEvent(eventId, map) uses.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        try {
            MobclickAgent.onEvent(context, eventId, attributes);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void clearPreProperties(Context context) {
        try {
            MobclickAgent.clearPreProperties(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void disable() {
        try {
            MobclickAgent.disable();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The annotation gives callers a compiler warning, but the call still reaches MobclickAgent
     * unchanged.
     */
    @Deprecated
    public static void enableEncrypt(boolean enabled) {
        try {
            MobclickAgent.enableEncrypt(enabled);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns whatever MobclickAgent.getAgent returns, or null if that call throws, so a null
     * result alone cannot tell the two cases apart.
     */
    public static b getAgent() {
        try {
            return MobclickAgent.getAgent();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Reached only through the catch block, so this null always follows a thrown call.
        return null;
    }

    /**
     * Same null-on-failure rule as getAgent.
     */
    public static JSONObject getPreProperties(Context context) {
        try {
            return MobclickAgent.getPreProperties(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        try {
            MobclickAgent.onEventObject(context, eventId, attributes);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The int value is forwarded without any range check; for example, onEventValue(ctx, "pay",
     * attrs, 30) reaches the SDK with 30 exactly as given.
     */
    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        try {
            MobclickAgent.onEventValue(context, eventId, attributes, value);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UMengAnalysis.onKillProcess calls MobclickAgent.onKillProcess directly with the same catch
     * pattern rather than through this method.
     */
    public static void onKillProcess(Context context) {
        try {
            MobclickAgent.onKillProcess(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UMengAnalysis.onPageLifeMethod routes here by method name; for example,
     * onPageLifeMethod("onPageEnd", "Home") ends as MobclickAgent.onPageEnd("Home"), and
     * "onPageStart" reaches onPageStart the same way.
     */
    public static void onPageEnd(String pageName) {
        try {
            MobclickAgent.onPageEnd(pageName);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void onPageStart(String pageName) {
        try {
            MobclickAgent.onPageStart(pageName);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UMengAnalysis.onActivityPause passes its Activity here as the Context.
     */
    public static void onPause(Context context) {
        try {
            MobclickAgent.onPause(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Called by UMengAnalysis.onUserLogout.
     */
    public static void onProfileSignOff() {
        try {
            MobclickAgent.onProfileSignOff();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UMengAnalysis.onActivityResume passes its Activity here as the Context.
     */
    public static void onResume(Context context) {
        try {
            MobclickAgent.onResume(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void registerPreProperties(Context context, JSONObject jsonObject) {
        try {
            MobclickAgent.registerPreProperties(context, jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * If this call throws, the setting is not applied and the caller is not told.
     */
    public static void setCatchUncaughtExceptions(boolean catchUncaught) {
        try {
            MobclickAgent.setCatchUncaughtExceptions(catchUncaught);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Deprecated
    public static void setCheckDevice(boolean checkDevice) {
        try {
            MobclickAgent.setCheckDevice(checkDevice);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Deprecated
    public static void setDebugMode(boolean mode) {
        try {
            MobclickAgent.setDebugMode(mode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void setFirstLaunchEvent(Context context, List<String> firstLaunchEvent) {
        try {
            MobclickAgent.setFirstLaunchEvent(context, firstLaunchEvent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Deprecated
    public static void setLatencyWindow(long latencyWindow) {
        try {
            MobclickAgent.setLatencyWindow(latencyWindow);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void setLocation(double latitude, double longitude) {
        try {
            MobclickAgent.setLocation(latitude, longitude);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void setOpenGLContext(GL10 context) {
        try {
            MobclickAgent.setOpenGLContext(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * UMengAnalysis.init calls this right after UMConfigure.init, passing AUTO when its config's
     * autoCollectPage is true and MANUAL otherwise.
     */
    public static void setPageCollectionMode(MobclickAgent.PageMode mode) {
        try {
            MobclickAgent.setPageCollectionMode(mode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Deprecated
    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        try {
            MobclickAgent.setScenarioType(context, type);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void setSecret(Context context, String key) {
        try {
            MobclickAgent.setSecret(context, key);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Passed through unchecked, so zero or negative values reach the SDK as given.
     */
    public static void setSessionContinueMillis(long interval) {
        try {
            MobclickAgent.setSessionContinueMillis(interval);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void unregisterPreProperty(Context context, String property) {
        try {
            MobclickAgent.unregisterPreProperty(context, property);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void userProfile(String provider, Object dau) {
        try {
            MobclickAgent.userProfile(provider, dau);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Profile values go through unchanged; no format check is made here on the email or, below,
     * the phone number.
     */
    public static void userProfileEMail(String email) {
        try {
            MobclickAgent.userProfileEMail(email);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void userProfileMobile(String phoneNumber) {
        try {
            MobclickAgent.userProfileMobile(phoneNumber);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
