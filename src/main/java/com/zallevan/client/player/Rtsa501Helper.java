/*
 * Handles player error callbacks for two RTSA cases: the 116 multi-device login kick, and
 * invalid-token errors (501 or 1006). Both handlers match on the callback code and the text of
 * data.msg. One shared instance keeps a flag so the 116 case is traced only once until
 * onLaunchCheck clears it at the start of a launch. The invalid-token path removes the cached
 * license for the current launch bundle and writes a trace entry. Either handler returns true when
 * it handled the error, so the caller can stop its own handling.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.trace.ElkRtsa2StreamTracer;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;

/**
 * 处理 RTSA 116 多端登录及 501 token无效场景
 */
public class Rtsa501Helper {


    private static final String TAG = "Rtsa501Helper";

    /**
     * Set the first time a 116 error is traced. While it is set, onRtsa116Error returns true at
     * once without tracing again, and only onLaunchCheck clears it.
     */
    private boolean mHasAlert116DoubleUser ;

    public static Rtsa501Helper getInstance() {
        return Inner.instance;
    }

    private Rtsa501Helper() {
    }


    /**
     * Clears the 116 flag so the next launch can trace a new multi-login kick.
     */
    public void onLaunchCheck(){
        mHasAlert116DoubleUser = false;
    }


    /**
     * RTSA Error 116：多端登录互踢
     */
    public boolean onRtsa116Error(int code, AcsPlayer.AcsArgs data) {

        // A repeated 116 in the same launch is reported as handled, so the caller does not raise a
        // second prompt.
        if(mHasAlert116DoubleUser){
            Log.info(TAG, " onRtsa116Error in-doing 116 ");
            return true;
        }

        // Only codes 6, -998 and -989 with non-null data are examined. Their message must contain
        // both "RTSA" and "116", so text like "RTSA error 116" for code -998 matches.
        if (data != null && (code == 6 || code == -998 || code == -989)) {
            Bundle bundle = PlayerLauncher.getInstance().getLaunchBundle();
            String msg = data.msg;

            if (!TextUtils.isEmpty(msg) && msg.contains("RTSA") && msg.contains("116")) {
                Log.info(TAG, " onRtsa116Error 116 ");

                // code+data.msg joins the int and the message as text, so code 6 with message
                // "RTSA 116" is logged as "6RTSA 116".
                ElkRtsa2StreamTracer.getInstance().markInfoEnd(bundle, String.format("onRtsa116Error (%s ) 多端登录互踢提示弹窗！(正常) ", code+data.msg));

                /** 标记已处理 116 */
                mHasAlert116DoubleUser = true;

                return true;
            }
        }

        // False means this is not a 116 case, and the caller goes on with its own error handling.
        return false;
    }


    /**
     * RTSA token 失效时清除缓存的 license
     */
    public boolean onRtsa501Error(int code, AcsPlayer.AcsArgs data) {
        // The three checks run in order and the first match returns true. Any exception in them is
        // printed, and the method falls through to return false.
        try {

            Bundle bundle = PlayerLauncher.getInstance().getLaunchBundle();

            // First branch: the same codes as the 116 check, but the message must contain "501".
            // The license for the current launch bundle is then dropped so a fresh token is
            // fetched.
            if (code == 6 || code == -998 || code == -989) {
                String msg = data.msg;
                Log.info(TAG, "handleNativeNotify detailMsg " + msg);
                if (!TextUtils.isEmpty(msg) && msg.contains("RTSA") && msg.contains("501")) {
                    Log.info(TAG, "RTSA Error 501 reset cache token ");
                    PlayerLicenseCache.getInstance().removeLicense(bundle);
                    Log.error(TAG, "handleNativeNotify RTSA token invailad need to remove license and go auto stream do retry ");

                    ElkRtsa2StreamTracer.getInstance().markInfoEnd(bundle, String.format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream", code+data.msg));
                    return true;
                }
            }

            // 返回-989，value 是501
            if (code == -989 && data.value == 501 && data.msg.contains("RTSA")) {
                // Reached when code -989 has 501 in its value field but its message text did not
                // contain "501". The message must still contain "RTSA".
                Log.info(TAG, " ACSERR_RTSA_ERROR 501 ");
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                Log.error(TAG, "handleNativeNotify RTSA code = -989, value 501 " +
                        "need to remove license and go auto stream do retry  ");
                ElkRtsa2StreamTracer.getInstance().markInfoEnd(bundle, String.format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream", code+data.msg));
                return true;
            }

            // 1006：token无效，清除缓存的 license
            if (code == 1006) {
                // Code 1006 is treated as an invalid token with no message check, though data.msg
                // is still read to build the trace text.
                Log.info(TAG, "RTSA INVALID_TOKEN ");
                PlayerLicenseCache.getInstance().removeLicense(bundle);
                ElkRtsa2StreamTracer.getInstance().markInfoEnd(bundle, String.format("onRtsa501Error (%s ) 云机token失效，自动清缓存走autoStream", code+data.msg));
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned when no branch matched or when an exception was caught above.
        return false;
    }


    /**
     * Holder class: the JVM creates the instance once, when Inner is first loaded by getInstance.
     */
    public static class Inner {
        private static final Rtsa501Helper instance = new Rtsa501Helper();

        private Inner() {
        }
    }

}
