/*
 * Counts repeated failures per error code. Once a code passes its limit, or a server-signalled
 * launch or auth failure arrives, it removes the cached license for the current launch bundle and
 * records the event with the stream tracer. Counting state lives in one process-wide instance
 * reached through getInstance(), and the limits come from the shared ConfigHelp.sConfigItem.
 * resetErrDangerousFailTimes() seeds which codes are counted, so it must run again after a config
 * change for new per-code keys to be tracked. The three error handlers catch exceptions and then
 * return false.
 */
package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.trace.ElkRtsa2StreamTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 针对不同错误码超过可容纳次数时执行单个缓存清理（当前license/profile）再走autoStream
 */
public class CacheHelper {

    private static final String TAG = "CacheHelper";
    /**
     * Maps each tracked error code to its failure count; a code that is not a key is never
     * counted, so it cannot trigger a cache clear through onErrDangerousCodeFail.
     */
    private Map<Integer, Integer> mDangerousErrCodeList = new HashMap<>();

    private CacheHelper() {
        resetErrDangerousFailTimes();
    }

    /**
     * Holder-class singleton: the instance is created on first access, and its constructor seeds
     * the counters from whatever config is loaded at that moment.
     */
    public static CacheHelper getInstance() {
        return Inner.instance;
    }

    /**
     * Deletes profile.json from the app's external cache directory; any failure, such as a missing
     * cache directory, is only printed, and the result is always true.
     */
    private boolean onProfileErr() {
        try {
            File file = new File(AppContext.get().getExternalCacheDir().getAbsolutePath() + File.separator + "profile.json");
            if (file.exists()) {
                Log.info(TAG, " onProfileErr deleted " + file.getAbsolutePath());
                Utils.rmDir(file);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /***
     * 针对不同错误码内部单独计数，超过上限时清缓存
     */
    public boolean onErrDangerousCodeFail(int errCode) {
        try {
            if (mDangerousErrCodeList.containsKey(errCode)) {
                // Worked example with a limit of 2: the first two calls store counts 1 and 2, and
                // the third computes 3 > 2 and clears. The exceeded count is not stored, so it
                // stays at 2 and every later failure clears again until a reset.
                int times = mDangerousErrCodeList.get(errCode) + 1;
                int maxTimes = ConfigHelp.sConfigItem.errMaxTimesClearCache;
                // A per-code entry in errCodeForceClearCache, keyed by the code as a string,
                // overrides the shared errMaxTimesClearCache.
                if (ConfigHelp.sConfigItem.errCodeForceClearCache != null) {
                    Integer code = ConfigHelp.sConfigItem.errCodeForceClearCache.get("" + errCode);
                    if (code != null) {
                        maxTimes = code;
                    }
                }
                if (times > maxTimes) {
                    Log.info(TAG, "onErrDangerousCodeFail clear cache > " + maxTimes);
                    // Only -993 also removes the profile file; every code that passes its limit
                    // removes the license.
                    if (errCode == -993) {
                        onProfileErr();
                    }
                    Bundle launchBundle = PlayerLauncher.getInstance().getLaunchBundle();
                    PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                    ElkRtsa2StreamTracer.getInstance().markInfoEnd(launchBundle, String.format("onErrDangerousCodeFail (%s) 错误次数达到上限(%d)，主动清缓存走autoStream", errCode, times));
                    return true;
                } else {
                    mDangerousErrCodeList.put(errCode, times);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 仅针对云游戏和云应用模式，错误码 1004/1003 时清缓存走 app/apply & openstreaming
     */
    public boolean onError1004LaunchGameFail(int errCode, AcsPlayer.AcsArgs args) {
        try {
            Bundle launchBundle = PlayerLauncher.getInstance().getLaunchBundle();
            // Requires a launch bundle, the cloud game or cloud app launch mode, and code 1003 or
            // 1004; in any other case it returns false without side effects.
            if (launchBundle != null && (PlayerLauncher.getInstance().isLaunchUseCloudGameMode() ||
                    PlayerLauncher.getInstance().isLaunchUseCloudAppMode())
                    && (errCode == 1004 || errCode == 1003)) {
                Log.info(TAG, " ACSRET_APP_LAUNCH_FAIL 云机主动通知端侧需要走 app/apply & openstreaming errCode " + errCode);
                PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                // Sets the retry flag on the same bundle the launcher returned, so later readers
                // of that bundle see it.
                launchBundle.putBoolean("enableRetryGoAppApply", true);
                ElkRtsa2StreamTracer.getInstance().markInfoEnd(launchBundle, String.format("ACSRET_APP_LAUNCH_FAIL (%s ) 云机主动通知端侧清缓存走app/apply & openstreaming", errCode + args.msg));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 错误码或 args.value 为 1012/1018/1006 时清缓存走 autoStream
     */
    public boolean onError321AuthFail(int errCode, AcsPlayer.AcsArgs args) {
        try {
            Bundle launchBundle = PlayerLauncher.getInstance().getLaunchBundle();
            // Matches when either the callback code or args.value is 1006, 1012 or 1018; unlike
            // the launch-fail handler, there is no launch mode or bundle check.
            if (errCode == 1012 || args.value == 1012 || errCode == 1018 || args.value == 1018 || errCode == 1006 || args.value == 1006) {
                Log.info(TAG, " ACSRET_AUTH_FAIL 云机主动通知端侧需要走 openStreaming code= " + errCode);
                PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                ElkRtsa2StreamTracer.getInstance().markInfoEnd(launchBundle, String.format("onError321AuthFail (%s ) 云机主动通知端侧清缓存走autoStream", errCode + args.msg));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts the counts at zero for -998, 1006 and -993, then adds each integer key of
     * errCodeForceClearCache and skips keys that are not numbers; it returns true even when
     * reading the config fails.
     */
    public boolean resetErrDangerousFailTimes() {
        Log.info(TAG, "resetErrDangerousFailTimes ");

        mDangerousErrCodeList.clear();
        mDangerousErrCodeList.put(-998, 0);
        mDangerousErrCodeList.put(1006, 0);
        mDangerousErrCodeList.put(-993, 0);

        try {
            if (ConfigHelp.sConfigItem != null
                    && ConfigHelp.sConfigItem.errCodeForceClearCache != null
                    && !ConfigHelp.sConfigItem.errCodeForceClearCache.isEmpty()) {

                for (String code : ConfigHelp.sConfigItem.errCodeForceClearCache.keySet()) {
                    try {
                        int errCode = Integer.parseInt(code);
                        mDangerousErrCodeList.put(errCode, 0);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Values of zero or below are ignored; a positive value changes the shared default limit for
     * every code that has no override of its own.
     */
    public void setErrClearCacheMaxTimes(int maxErrorTimes) {
        Log.error(TAG, "maxErrorTimes " + maxErrorTimes);
        if (maxErrorTimes > 0) {
            ConfigHelp.sConfigItem.errMaxTimesClearCache = maxErrorTimes;
        }
    }

    public static class Inner {
        private final static CacheHelper instance = new CacheHelper();

        private Inner() {
        }
    }
}
