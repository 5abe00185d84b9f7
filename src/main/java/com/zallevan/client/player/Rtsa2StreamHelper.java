/*
 * Keeps a per-user record of RTSA errors, keyed by userPhoneId or else userId, in a map that is
 * written to SharedPreferences through CacheUtils; the record decides which player type the next
 * launch uses. init() loads the map. onRtsaError stores RetryHelper's retry count on each
 * qualifying notify and returns 5021304, or returns 5021303 with a timestamp once the count passes
 * mAllowErrMaxCount. At launch, onLaunchCheckRtsa2Stream forces PLAYER_ACS while a stamped record
 * is within mStayInStreamTimeMs. Once the record is older, it deletes it and restores
 * ConfigHelp.sUserSpecifyPlayerType. doTerminateRetryPrefer moves the retry path to PLAYER_ACS,
 * and setParams tunes the switch, the threshold and the time window.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.cache.PlayerLicenseCache;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkRtsa2StreamTracer;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Rtsa2StreamHelper {
    private boolean           mEnableRtsa2StreamSwitch = true;
    private int               mAllowErrMaxCount        = 1;
    /**
     * The default window is 30 minutes, which is 1,800,000 ms. It is compared against the elapsed
     * milliseconds since the stored change time.
     */
    private int               mStayInStreamTimeMs      = 30 * 60 * 1000;

    private static final String TAG                = "Rtsa2StreamHelper";
    /**
     * Null until init() loads it or putToCache first creates it. Every method that reads it checks
     * for null first.
     */
    private static Map<String, Bundle> mSpCacheList   = null;

    private static SharedPreferences mSharedPreferences = null;
    private static final String KEY_SP_NAME       = "SpRtsa2Stream";
    private static final String BUNDLE_KEY_COUNT  = "count";
    private static final String BUNDLE_KEY_CHANGE_TIME  = "changeTime";

    public static Rtsa2StreamHelper getInstance() {
        return Inner.instance;
    }

    /**
     * A linear key scan that gives the same result as a map lookup. It returns null when the map
     * is null or the id is empty.
     */
    private Bundle getCacheData(final String userPhoneId) {
        Bundle bundle = null;
        if (mSpCacheList != null && !TextUtils.isEmpty(userPhoneId)) {
            for (Map.Entry<String, Bundle> entry : mSpCacheList.entrySet()) {
                if (userPhoneId.equals(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return bundle;
    }

    private Rtsa2StreamHelper() {

    }

    public void fini() {

    }

    // 判断是否是 Rtsa error 重试 已经切换到 boxstream 流程
    private boolean isHasRtsaErrTransferRecord(String userPhoneId) {
        // True only when the stored count exceeds mAllowErrMaxCount and the stamp is younger than
        // the window. For example, with a threshold of 1, a count of 2 stamped 10 minutes ago and
        // a 30-minute window, it returns true. Records that onRtsaError saves below the threshold
        // carry a change time of "0", so their elapsed time is the whole epoch offset and they
        // return false.
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(userPhoneId)) {
                ret = false;
                break;
            }
            if (mSpCacheList == null || mSpCacheList.size() == 0) {
                ret = false;
                break;
            }
            if (mSpCacheList.containsKey(userPhoneId)) {
                Bundle bundle = mSpCacheList.get(userPhoneId);
                if (bundle == null) {
                    ret = false;
                    break;
                }
                int count = bundle.getInt(BUNDLE_KEY_COUNT, -1);
                String changeTimeStr = bundle.getString(BUNDLE_KEY_CHANGE_TIME);
                if (TextUtils.isEmpty(changeTimeStr)) {
                    ret = false;
                    break;
                }
                long changeTime = Long.parseLong(changeTimeStr);
                if (count <= 0) {
                    ret = false;
                    break;
                }
                long leftTime = System.currentTimeMillis() - changeTime;
                Log.info(TAG, "isHasRtsaErrTransferRecord leftTime " + leftTime);
                if (count > mAllowErrMaxCount && leftTime < mStayInStreamTimeMs) {
                    ret = true;
                    break;
                }
            }
        } while (false);

        return ret;
    }

    /**
     * 判断切换到 boxstream 是否已超过指定时间，超过则清除记录，重新切换到rtsa流程
     */
    private boolean isOverSpecifyTimeInStream(String userPhoneId) {
        // True when the record is older than the window and over the threshold, and in that case
        // it also deletes the record and rewrites the stored map. For example, a count of 2
        // stamped 40 minutes ago is removed. A missing count reads as 0, so such a record is never
        // expired here.
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(userPhoneId)) {
                break;
            }
            Bundle bundle = getCacheData(userPhoneId);
            if (bundle == null) {
                break;
            }
            int count  = bundle.getInt(BUNDLE_KEY_COUNT);
            String changeTimeStr = bundle.getString(BUNDLE_KEY_CHANGE_TIME);

            if (TextUtils.isEmpty(changeTimeStr)) {
                ret = false;
                break;
            }
            long entryTime = Long.parseLong(changeTimeStr);
            long leftTime = System.currentTimeMillis() - entryTime;
            Log.info(TAG, "check entryTime = " + entryTime + ", leftTime " + leftTime
                     + ", MAX_TIME_OUT_IN_STREAM " + mStayInStreamTimeMs + ", count = " + count);
            if (leftTime > mStayInStreamTimeMs && count > mAllowErrMaxCount) {
                removeFromCache(userPhoneId);
                ret = true;
                break;
            }
        } while (false);

        return ret;
    }

    /**
     * Codes 6 and -998 qualify only when the message contains "RTSA", checked case-sensitively;
     * -989 qualifies for any message. args is read only for the first two codes.
     */
    private boolean isRtsaErrorNotity(int notifyCode, AcsPlayer.AcsArgs args) {
        boolean ret = false;

        if (notifyCode == 6 || notifyCode == -998) {
            String msg = args.msg;
            Log.info(TAG, "args.msg  " + msg);
            if (!TextUtils.isEmpty(msg) && msg.contains("RTSA")) {
                ret = true;
            }
        }

         if (notifyCode == -989){
            ret = true;
         }

        return ret;
    }

    private void print() {
        if (mSpCacheList != null && mSpCacheList.size() > 0) {
            for (Map.Entry<String, Bundle> entry : mSpCacheList.entrySet()) {
                String userPhoneId = entry.getKey();
                Bundle bundle = entry.getValue();
                if (bundle != null) {
                    Log.info(TAG, "===> print key " + userPhoneId + ",  count "
                             + bundle.getInt(BUNDLE_KEY_COUNT) + ", "
                             + bundle.getString(BUNDLE_KEY_CHANGE_TIME));
                }
            }
        }
    }

    /**
     * Each write persists the whole map, not just this user's entry.
     */
    private void putToCache(final String userPhoneId, final Bundle bundle) {
        Log.info(TAG, "writeDataToSp  userPhoneId " + userPhoneId  + ", "+ bundle.toString());
        if (mSpCacheList == null) {
            mSpCacheList = new ConcurrentHashMap<String, Bundle>();
        }
        mSpCacheList.put(userPhoneId, bundle);
        CacheUtils.getInstance().writeToCache(mSharedPreferences, KEY_SP_NAME, mSpCacheList);
    }

    private void removeFromCache(final String userPhoneId) {
        if (mSpCacheList != null && !TextUtils.isEmpty(userPhoneId)) {
            if (mSpCacheList.containsKey(userPhoneId)) {
                mSpCacheList.remove(userPhoneId);
                CacheUtils.getInstance().writeToCache(mSharedPreferences, KEY_SP_NAME,
                        mSpCacheList);
            }
        }
    }

    // 返回 retry code
    public int doTerminateRetryPrefer(int currCode, int lastCode) {
        // Returns the code to retry with. If lastCode is 5021303, it switches to PLAYER_ACS and
        // returns it. If the pair is (5021303, 5021304), it also switches, resets RetryHelper's
        // count through updateLastRetryCode and returns 5021303. Any other pair returns lastCode
        // and leaves the player type unchanged.
        int ret = lastCode;
        Log.error(TAG, " ------ action RETRY -----" + currCode + ", " + lastCode);

        if (lastCode == 5021303) {
            RequestFactory.setPlayerType(PlayerType.PLAYER_ACS);
            Log.info(TAG, " doTerminateRetryPrefer rtsa2stream 1 setPlayerType player_acs ");
            ret = lastCode;
        } else if (currCode == 5021303 && lastCode == 5021304) {
            RequestFactory.setPlayerType(PlayerType.PLAYER_ACS);
            Log.info(TAG, " doTerminateRetryPrefer rtsa2stream 2 setPlayerType player_acs ");
            RetryHelper.getInstance().updateLastRetryCode(5021303);
            ret = currCode;
        }
        return ret;
    }

    public void init(Context context) {
        Log.info(TAG, "---- init ------ ");

        try {
            String packageName = context.getPackageName();
            // A preferences file of its own per package, named after the package plus
            // "_rtsa2stream". A failure is only printed and leaves the map as it was.
            mSharedPreferences = context.getSharedPreferences(packageName + "_rtsa2stream", Context.MODE_PRIVATE);
            mSpCacheList = CacheUtils.getInstance().readCache(mSharedPreferences, KEY_SP_NAME);
            print();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动游戏时 检测是否走 rtsa2stream
     */
    public void onLaunchCheckRtsa2Stream(Bundle launchBundle) {
        // The expiry check runs before the transfer check, so an expired record is deleted and the
        // user's chosen type is restored before PLAYER_ACS could be chosen. With no record, the
        // current player type is kept.
        try {
            if (!mEnableRtsa2StreamSwitch) {
                ElkRtsa2StreamTracer.getInstance().markStepsInfo(launchBundle, "onLaunchCheckRtsa2Stream", "未启用 Rtsa2Stream 切换功能 ");
                Log.info(TAG, "onLaunchCheckRtsa2Stream disable return ");
                return;
            }

            String userPhoneId = launchBundle.getString("userPhoneId");
            if (TextUtils.isEmpty(userPhoneId)) {
                userPhoneId = launchBundle.getString("userId");
            }

            if (TextUtils.isEmpty(userPhoneId) || !mEnableRtsa2StreamSwitch){
                Log.info(TAG, "onLaunchCheckRtsa2Stream not to do sth ");
                return;
            }

            // 上次进入 rtsa 流程的时间 和 上次进入的时间 已经超过 30分钟， 重新切换到原流程 rtsa流程， 清除记录
            if (isOverSpecifyTimeInStream(userPhoneId)) {
                // The stored license is dropped on both player-type changes in this class, here
                // and in onRtsaError.
                PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                RequestFactory.setPlayerType(ConfigHelp.sUserSpecifyPlayerType);
                String text = "上一次rtsa2stream切换已超过30分钟, 重新切回rtsa";
                ElkRtsa2StreamTracer.getInstance().markStepsInfo(launchBundle, "onLaunchCheckRtsa2Stream", text);
                Log.info(TAG, "setPlayerType PLAYER_RTSA ");
                return ;
            }

            // 原 rtsa 流程重试切 boxstream流程结果的 默认走 boxstream
            if (isHasRtsaErrTransferRecord(userPhoneId)) {
                Log.info(TAG, "onLaunchCheckRtsa2Stream with boxstream " + userPhoneId);
                RequestFactory.setPlayerType(PlayerType.PLAYER_ACS);
                Log.info(TAG, "setPlayerType PLAYER_ACS ");

                String text = "上一次rtsa2stream切换未超过30分钟, 继续走boxstream";
                ElkRtsa2StreamTracer.getInstance().markStepsInfo(launchBundle, "onLaunchCheckRtsa2Stream", text);
                return;
            }

            Log.info(TAG, "setPlayerType use default is " + RequestFactory.getPlayerType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int onRtsaError(int notifyCode, AcsPlayer.AcsArgs args) {
        // Returns -1 when the switch is off, the notify does not qualify, no user id is found, or
        // an exception is caught. The count used is RetryHelper's retry count, not the stored one.
        // For example, with a threshold of 1, a first retry (count 1) stores a count of 1 with
        // time "0" and returns 5021304. A second retry (count 2) stamps the current time and
        // returns 5021303.
        int notifyCodeRet = -1;
        do {
            try {
                if (!mEnableRtsa2StreamSwitch) {
                    String text = "未启用 Rtsa2Stream 切换功能 ";
                    ElkRtsa2StreamTracer.getInstance().markInfoEnd(PlayerLauncher.getInstance().getLaunchBundle(), text);

                    break;
                }
                if (isRtsaErrorNotity(notifyCode, args)) {
                    Log.info(TAG, "onRtsaError begin ");
                    Bundle launchBundle = PlayerLauncher.getInstance().getLaunchBundle();
                    Log.info(TAG, " onRtsaError " + launchBundle.toString());

                    String userPhoneId = launchBundle.getString("userPhoneId");
                    Log.info(TAG, "userPhoneId " + userPhoneId);
                    if (TextUtils.isEmpty(userPhoneId)) {
                        userPhoneId = launchBundle.getString("userId");
                        if (TextUtils.isEmpty(userPhoneId)) {
                            break;
                        }
                    }
                    Bundle bundle = null;
                    if (mSpCacheList != null && mSpCacheList.size() > 0) {
                        bundle = mSpCacheList.get(userPhoneId);
                    }
                    if (bundle == null) {
                        Log.info(TAG, " first crate ");
                        bundle = new Bundle();
                    } else {
                        Log.info(TAG, " get last count " + bundle.getInt(BUNDLE_KEY_COUNT));
                    }
                    int errCount = RetryHelper.getInstance().getRetryCount();
                    Log.info(TAG, "onRtsaError count " + errCount + ", getRetryCount = " + RetryHelper.getInstance().getRetryCount());
                    if (errCount > mAllowErrMaxCount) {
                        Log.info(TAG, "onRtsaError isTransfering " + RetryHelper.getInstance().isRetrying());
                        bundle.putString(BUNDLE_KEY_CHANGE_TIME, String.valueOf(System.currentTimeMillis()));
                        bundle.putInt(BUNDLE_KEY_COUNT, errCount);
                        putToCache(userPhoneId, bundle);
                        PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                        // Resetting RetryHelper's count gives the switched stream a fresh retry
                        // budget.
                        RetryHelper.getInstance().updateLastRetryCode(5021303);
                        notifyCodeRet = 5021303;
                        Log.info(TAG, " onRtsaError notify ERR_CODE_RTSA2STREAM ");

                        String text = String.format("RtsaError 发生次数 (%s 次), 自动切换 BoxStream ", "" + errCount);
                        ElkRtsa2StreamTracer.getInstance().markInfoEnd(launchBundle, text);
                        break;
                    } else {
                        bundle.putInt(BUNDLE_KEY_COUNT, errCount);
                        bundle.putString(BUNDLE_KEY_CHANGE_TIME, String.valueOf(0));
                        putToCache(userPhoneId, bundle);

                        String text = String.format("RtsaError (%s, %s) 发生次数 (%s 次)", "" + notifyCode, args.msg, "" + errCount);
                        ElkRtsa2StreamTracer.getInstance().markInfoEnd(launchBundle, text);
                    }
                    // Reached only from the below-threshold branch, because the branch above
                    // breaks out first.
                    PlayerLicenseCache.getInstance().removeLicense(launchBundle);
                    Log.info(TAG, " onRtsaError notify ERR_CODE_RTSA_AUTO_RETRY ");
                    notifyCodeRet = 5021304;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs only when no branch broke out of the block, that is, when the notify did not
            // qualify or an exception was caught.
            notifyCodeRet = -1;
        } while (false);

        return notifyCodeRet;
    }


    public void setParams(boolean mEnableRtsa2StreamSwitch, int mAllowErrMaxCount, int mStayInStreamTimeMin) {
        this.mEnableRtsa2StreamSwitch = mEnableRtsa2StreamSwitch;
        this.mAllowErrMaxCount = mAllowErrMaxCount;
        // The window is given in minutes and stored in milliseconds. For example, 30 becomes
        // 1,800,000.
        this.mStayInStreamTimeMs = mStayInStreamTimeMin * 60 * 1000;

        String text = String.format(" 设置参数值: " +  this.mEnableRtsa2StreamSwitch + this.mAllowErrMaxCount
                + this.mStayInStreamTimeMs);
        ElkRtsa2StreamTracer.getInstance().markStepsInfo(PlayerLauncher.getInstance().getLaunchBundle(),
                                                         "setParams", text);
    }

    /**
     * Holder class: the instance is created on the first getInstance() call, under the JVM's
     * class-initialization locking.
     */
    public static class Inner {
        private static final Rtsa2StreamHelper instance = new Rtsa2StreamHelper();

        private Inner() {
        }
    }

}
