/*
 * Renews the client token at random intervals on the main looper. start schedules one delayed
 * message; when it fires, the handler dispatches the renewal and calls start again with the stored
 * bounds, so renewals repeat until stop removes the pending message.
 */
package com.zallevan.client.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.request.RequestFactory;
import com.cylara.utils.Log;

import java.security.SecureRandom;

public class RenewalTokenHandler{
    private static final int MSG_START = 0xff00;
    private static final String TAG = "RenewalTokenHandler";
    private static int minInterval = 45;
    private static int maxInterval = 60;

    /**
     * random interval in minutes between minInterval and maxInterval
     */
    private static int nexRandomInterval(){
        SecureRandom random = new SecureRandom();
        // With the defaults, nextInt(60 - 45 + 1) gives 0..15, so the result is 45..60 inclusive;
        // if min exceeds max the bound is not positive and nextInt throws.
        return random.nextInt(maxInterval - minInterval + 1) + minInterval;
    }

    private static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_START){
                HttpApiDispatch.renewalClientToken(RequestFactory.getPlayerRequest().getBundle());
                // Passes the stored bounds, so rescheduling keeps the current interval range.
                start(minInterval,maxInterval);
                return;
            }
        }
    };
    public static void start(int minInterval, int maxInterval){
        // Zero or negative arguments keep the previous bound; accepted values stay in the static
        // fields for later reschedules.
        if(RenewalTokenHandler.minInterval != minInterval && minInterval > 0 ){
            RenewalTokenHandler.minInterval = minInterval;
        }
        if(RenewalTokenHandler.maxInterval != maxInterval && maxInterval > 0 ){
            RenewalTokenHandler.maxInterval = maxInterval;
        }
        Log.info(TAG,String.format("***** start  min is %s  max is %s  ******", RenewalTokenHandler.minInterval, RenewalTokenHandler.maxInterval));
        int nextInterval = nexRandomInterval();
        Log.info(TAG, String.format("***** start  nextInterval  %s ******", nextInterval));
        // Removing first keeps at most one renewal pending.
        mHandler.removeMessages(MSG_START);
        // Minutes to milliseconds: 50 gives 3000000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_START, nextInterval * 60 * 1000);
    }

    public static void stop(){
        if(null != mHandler){
            // A null token removes every message and callback queued on this handler, not on the
            // whole main looper.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
