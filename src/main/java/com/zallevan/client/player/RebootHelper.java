/*
 * Tracks devices after a successful reboot request and polls each one until its screenshot socket
 * is running again, five minutes pass, or no IP is stored for it, sending every step to the UI as
 * a "reboot_progress" JSON message. onRebootResult adds a per-device bundle to the map and queues
 * CHECK_REBOOT on a private HandlerThread; handleMessage runs doCheckReboot, which queues itself
 * again every 5 s while the device is still rebooting. Each status report goes through
 * cbExtendMsgToUI into updateCache, which stores the status in the bundle and writes the whole map
 * to SharedPreferences, so init can resume unfinished checks after a restart. The handler and
 * preferences only exist after init.
 */
package com.zallevan.client.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.zallevan.client.cache.CacheUtils;
import com.zallevan.client.utils.SpUtils;
import com.cylara.utils.AppContext;
import com.cylara.utils.Log;
import com.sq.sdk.cloudgame.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * use the reboot event
 */
public final class RebootHelper implements Handler.Callback {
    private static final String TAG = "RebootHelper";
    /**
     * handler default message delay default time 1s
     */
    private static final int HANDLER_MSG_DELAY_TIME = 1000;
    /**
     * reboot timeout
     * default 5 minutes
     */
    private static final int REBOOT_TIMEOUT = 5 * 60 * 1000;
    /**
     * check reboot entry
     */
    private static final int CHECK_REBOOT = 5001;
    /**
     * the reboot device cache
     *
     * - key is userPhoneId
     * - value is the bundle holding token, userPhoneId, the trial start time and the last status
     */
    private Map<String, Bundle> mRebootDevMap;
    /**
     * init handler thread
     */
    private HandlerThread mHandlerThread;
    /**
     * init workHandler
     */
    private Handler mHandler;

    /**
     * Preferences file named after the package plus "_reboot", opened in init; holds the
     * serialized device map under KEY_SP_NAME.
     */
    private SharedPreferences mSharedPreferences;

    private String KEY_SP_NAME = "rebootCfg";

    /**
     * check the device reboot status enum
     * -1  ready status
     * 0 rebooting
     * 1 finish reboot
     * 2 reboot failure
     * 3 phone not started
     */
    public enum RebootState {
        READY(-1),
        REBOOTING(0),
        FINISH(1),
        FAILURE(2),
        NONE(3);
        /**
         * Bundles and UI messages carry this int, not the enum, so every comparison in this class
         * goes through .status.
         */
        private int status;

        RebootState(int status) {
            this.status = status;
        }
    }


    /**
     * Holder idiom: the instance is created when Inner is first loaded, and class initialization
     * makes that creation happen once across threads.
     */
    public static class Inner {
        private static final RebootHelper instance = new RebootHelper();

        private Inner() {
        }
    }

    private RebootHelper() {
    }

    @Keep
    public static RebootHelper getInstance() {
        return Inner.instance;
    }



    /**
     * init reboot cache
     * 1,init work handler
     * 2,if the mRebootDevMap is cached with the userPhoneId, query the reboot status
     */
    public void init(Context context,int screenshotInterval) {
        if(context == null){
            return;
        }
        // Zero or negative intervals leave the screenshot helper's own setting in place.
        if(screenshotInterval > 0){
            WsScreenshotHelper.getInstance().setScreenshotInternal(screenshotInterval);
        }
        Log.info(TAG,"------ init ----");
        // The handler must exist before onInitCheck, because doCheckReboot queues follow-up
        // messages on it.
        createHandler();
        mSharedPreferences = context.getSharedPreferences(context.getPackageName()+"_reboot", Context.MODE_PRIVATE);
        // Restores the map that updateCache persisted; the result may be null or empty, which
        // onInitCheck handles.
        mRebootDevMap = CacheUtils.getInstance().readCache(mSharedPreferences,KEY_SP_NAME);
        onInitCheck();
    }

    /***
     * re-check the cached devices that were still in a reboot state,
     * otherwise just start startWsScreenshotConnect with an empty bundle
     */
    private void onInitCheck(){
        Log.info(TAG,"onInitCheck ");
        if(null != mRebootDevMap && mRebootDevMap.size() > 0){
            Log.info(TAG,"onInitCheck size "+mRebootDevMap.size());
            for (Map.Entry<String,Bundle> entry:mRebootDevMap.entrySet()){
                String userPhoneId = entry.getKey();
                Bundle b = entry.getValue();
                if(null == b){continue;}
                // The MIN_VALUE default matches no state, so a bundle without a status is skipped.
                int lastStatus = b.getInt("status", Integer.MIN_VALUE);
                Log.info(TAG, "onInitCheck lastStatus "+lastStatus);
                if(lastStatus == RebootState.READY.status
                || lastStatus == RebootState.FAILURE.status || lastStatus == RebootState.REBOOTING.status) {
                    //get the device ip address
                    if (!TextUtils.isEmpty(SpUtils.getIP(userPhoneId))) {
                        //repaired the trial time just use the current time
                        b.putLong("maxTrialTime", System.currentTimeMillis());
                        // Runs on the caller's thread; resetting maxTrialTime first gives the
                        // device a fresh five-minute window counted from now.
                        doCheckReboot(userPhoneId);
                    } else {
                        Log.info(TAG, " Not found the userPhone ip ");
                    }
                }
            }
        }else {
            // With nothing cached, the screenshot connection is still started, using an empty
            // bundle.
            WsScreenshotHelper.getInstance().startWsScreenshotConnect(new Bundle());
        }
    }

    private void createHandler(){
        // Repeated init calls reuse the running thread instead of starting another one.
        if(null == mHandler){
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(),this);
        }
    }


    /**
     * Only clears in-memory state; the persisted cache is left as is, so a later init can resume
     * those devices.
     */
    public void destroy() {
        Log.info(TAG, "---- destroy --- ");
        if (null != mRebootDevMap) {
            mRebootDevMap.clear();
            mRebootDevMap = null;
        }
        if (null != mHandler) {
            mHandler.removeMessages(CHECK_REBOOT);
            mHandler = null;
        }
        if(null != mHandlerThread){
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }


    /**
     * check the device if being rebooting or not
     * - if the device has the ready or reboot flag return ture
     * - otherwise return false
     */
    public boolean isDeviceRebooting(String userPhoneId) {
        try {
            // A null map means init has not run or destroy has been called.
            if (TextUtils.isEmpty(userPhoneId) || mRebootDevMap == null) {
                return false;
            }
            Bundle b = mRebootDevMap.get(userPhoneId);
            if (null != b) {
                int status = b.getInt("status", Integer.MIN_VALUE);
                Log.info(TAG, "isDeviceRebooting status " + status);
                // FINISH, FAILURE, NONE and a missing status all count as not rebooting.
                if (status == RebootState.READY.status || status == RebootState.REBOOTING.status) {
                    Log.info(TAG, "isDeviceRebooting return  ");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == CHECK_REBOOT) {
            Log.info(TAG, "CHECK_REBOOT doing ...... ");
            doCheckReboot(msg.obj);
        }
        return false;
    }

    /**
     * detector the device reboot complete or not
     * check screen shot connect if connected return reboot complete
     * otherwise no complete
     */
    private boolean doCheckReboot(Object o) {
        // Checks run in a fixed order: missing IP gives NONE, then timeout gives FAILURE, then a
        // running socket gives FINISH; otherwise the device is still rebooting and is polled
        // again.
        if (null == mRebootDevMap || mRebootDevMap.size() == 0) {
            return false;
        }
        if (null == o) {
            return false;
        }
        try {
            // A non-String obj or a device no longer in the map throws here, the exception is
            // caught, and that polling chain stops.
            String userPhoneId = (String) o;
            Bundle b = mRebootDevMap.get(userPhoneId);
            Log.info(TAG, "doCheckReboot --- " + b.toString());
            final long trialTime = b.getLong("maxTrialTime", 0);
            // Example: trial started at T and checked at T+301000 gives spentTime 301000, above
            // REBOOT_TIMEOUT 300000, so FAILURE is reported.
            final long spentTime = System.currentTimeMillis() - trialTime;
            Log.info(TAG, "doCheckReboot spentTime " + spentTime);
            if (TextUtils.isEmpty(SpUtils.getIP(userPhoneId))){
                cbExtendMsgToUI(userPhoneId, RebootState.NONE.status, spentTime);
                release(userPhoneId);
                return false;
            }
            if (spentTime > REBOOT_TIMEOUT) {
                Log.info(TAG, "reboot timeout return failure ");
                cbExtendMsgToUI(userPhoneId, RebootState.FAILURE.status, spentTime);
                release(userPhoneId);
                return false;
            }
            if (CloudAppClientInternal.isScreenshotSocketRunning(userPhoneId)) {
                cbExtendMsgToUI(userPhoneId, RebootState.FINISH.status, spentTime);
                release(userPhoneId);
                return true;
            } else {
                // Sent on every poll so the UI sees the growing costTime; updateCache skips
                // rewriting the unchanged REBOOTING status.
                cbExtendMsgToUI(userPhoneId, RebootState.REBOOTING.status, spentTime);
                //start screenshot service
                WsScreenshotHelper.getInstance().startWsScreenshotConnect(b);
                Message msg = mHandler.obtainMessage(CHECK_REBOOT);
                msg.what = CHECK_REBOOT;
                msg.obj = userPhoneId;
                // Re-polls every 5 s; the first check after onRebootResult waits 30 s instead.
                mHandler.sendMessageDelayed(msg, 5 * HANDLER_MSG_DELAY_TIME);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rm the entity which is finish rebooting complete with cache
     */
    private void release(String userPhoneId) {
        Log.info(TAG, "---- release entry --- ");
        if (!TextUtils.isEmpty(userPhoneId)) {
            // Removal is in memory only; for FAILURE and NONE the map written just before by
            // updateCache still held the entry with that status.
            if (mRebootDevMap.size() > 0 && mRebootDevMap.containsKey(userPhoneId)) {
                mRebootDevMap.remove(userPhoneId);
            }
        }
        Log.info(TAG, " device size " + mRebootDevMap.size());
        // Pending checks are cancelled only when no device is left, so other devices keep being
        // polled.
        if (mRebootDevMap.size() == 0) {
            Log.info(TAG, "---- removeMessages --- ");
            if (null != mHandler) {
                mHandler.removeMessages(CHECK_REBOOT);
            }
        }
    }

    /**
     * reboot device callback message
     *
     * @param body   from the server return message data
     */
    @Keep
    public void onRebootResult(Bundle bundle, String body) {
        Log.info(TAG, "onRebootResult " + body);
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String code = jsonObject.optString("code");
                jsonObject.optString("message");
                //1,start to detect devices can get response or not
                if ("1".equals(code)) {
                    Log.info(TAG, " start to detect ... ");
                    if (null == mRebootDevMap) {
                        // Created lazily so a reboot result can be tracked even when init never
                        // loaded a cache.
                        mRebootDevMap = new ConcurrentHashMap<>();
                    }
                    String userPhoneId = bundle.getString("userPhoneId");
                    //1.disconnect the ping and other time out event
                    TelriBexMsgHandler.instance().disconnectSpecifyDev(userPhoneId);
                    // Replaces any earlier entry for the same device, which restarts its
                    // five-minute window.
                    mRebootDevMap.put(userPhoneId, newBundle(bundle, null, RebootState.READY.status));
                    cbExtendMsgToUI(userPhoneId, RebootState.READY.status, 0);
                    if (null != mHandler) {
                        Message msg = mHandler.obtainMessage(CHECK_REBOOT);
                        msg.what = CHECK_REBOOT;
                        msg.obj = userPhoneId;
                        // The first check waits 30 s, giving the device time to go down before a
                        // socket check.
                        mHandler.sendMessageDelayed(msg, 30* HANDLER_MSG_DELAY_TIME);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cbExtendMsgToUI(String userPhoneId, int status, long spentTime) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "reboot_progress");
            obj.putOpt("status", status);
            obj.putOpt("userPhoneId", userPhoneId);
            // Any status other than READY, FINISH, FAILURE and NONE, including REBOOTING, gets the
            // rebooting text.
            if (status == RebootState.READY.status) {
                obj.putOpt("message", AppContext.get().getString(R.string.streamsdk_ui_prepar_reboot));
            } else if (status == RebootState.FINISH.status) {
                obj.putOpt("message", AppContext.get().getString(R.string.streamsdk_ui_reboot_complete));
            }  else if (status == RebootState.FAILURE.status) {
                obj.putOpt("message", AppContext.get().getString(R.string.streamsdk_ui_reboot_failed));
            }  else if (status == RebootState.NONE.status) {
                obj.putOpt("message", AppContext.get().getString(R.string.streamsdk_ui_not_start_phone));
            } else {
                obj.putOpt("message", AppContext.get().getString(R.string.streamsdk_ui_rebooting));
            }
            obj.putOpt("timestamp", System.currentTimeMillis());
            // Whole seconds, truncated: 65400 ms becomes 65.
            obj.putOpt("costTime", spentTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.info(TAG, " callback " + obj.toString());
        CloudAppClientInternal.callbackExtMessageToUi(obj.toString());
        // The UI callback fires on every report; only the persisted write is deduplicated in
        // updateCache.
        updateCache(userPhoneId, status);
    }

    /**
     * if the state change just need update the cache
     */
    private void updateCache(String userPhoneId, int status) {
        Bundle b = mRebootDevMap.get(userPhoneId);
        if (b != null) {
            // The MAX_VALUE default marks a bundle with no status yet, which is always written.
            int lastStatus = b.getInt("status", Integer.MAX_VALUE);
            Log.info(TAG, "lastStatus " + lastStatus);
            // Skips the write when the status has not changed, except READY, which is always
            // rewritten.
            if (status == lastStatus && lastStatus != RebootState.READY.status && lastStatus != Integer.MAX_VALUE) {
                Log.info(TAG, "same the status ...");
                return;
            }
            // FINISH removes the entry before the write, so the persisted map no longer contains
            // the device.
            if (status == RebootState.FINISH.status) {
                release(userPhoneId);
            }
            Log.info(TAG, "updateCache writeToCache ..." + status);
            b.putInt("status", status);
            CacheUtils.getInstance().writeToCache(mSharedPreferences,KEY_SP_NAME,mRebootDevMap);
        }
    }

    /**
     * create new bundle from the origin bundle parameter
     */
    private Bundle newBundle(Bundle origin, Bundle dest, int status) {
        if (null == dest) {
            dest = new Bundle();
        }
        if (null != origin) {
            // The token is read from the "accessToken" key but stored as "token".
            dest.putString("token", origin.getString("accessToken"));
            dest.putString("userPhoneId", origin.getString("userPhoneId"));
            // Starts the timeout window that doCheckReboot measures against REBOOT_TIMEOUT.
            dest.putLong("maxTrialTime", System.currentTimeMillis());
            dest.putInt("status", status);
        }
        return dest;
    }

    /**
     * if a device in the reboot cache launched successfully,
     * report its reboot as finished
     */
    public void onLaunchResult(Bundle bundle) {
        if(bundle == null){
            return;
        }
        String userPhoneId = bundle.getString("userPhoneId");
        Log.info(TAG, " onLaunchResult BEGIN  " + userPhoneId);
        if (TextUtils.isEmpty(userPhoneId)) {
            return;
        }
        long spendTime = 0;
        // Only devices being tracked are reported; launches of other devices are ignored.
        if (null != mRebootDevMap && mRebootDevMap.containsKey(userPhoneId)) {
            try {
                Bundle b = mRebootDevMap.get(userPhoneId);
                Log.info(TAG, "onLaunchResult --- " + b.toString());
                final long _trialTime = b.getLong("maxTrialTime", 0);
                spendTime = System.currentTimeMillis() - _trialTime;
                Log.info(TAG, "onLaunchResult FINISH spentTime " + spendTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reported even if reading the trial time failed, with costTime 0; a still-queued
            // CHECK_REBOOT for this device then finds no bundle and its chain stops in
            // doCheckReboot's catch.
            cbExtendMsgToUI(userPhoneId, RebootState.FINISH.status, spendTime);
        }
    }
}
