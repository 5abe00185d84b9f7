/*
 * Keeps one countdown of the remaining trial time and passes its ticks and expiry on to
 * AcsPlayerService. initTimer makes a main-looper handler, applies the "maxTrialTime" value from
 * the bundle and queues message 5010, which asks the service for the expired time every minute.
 * The total, the elapsed time and the timer are kept between calls, and cancel clears them and
 * drops the handler, which stops polling until initTimer runs again.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.cylara.utils.Log;

public final class AcsExpiredTimer {
    private static final String TAG = "AcsExpiredTimer";
    private final static int GET_GAME_EXPIRED_TIME_INTERVAL = 1 * 60 * 1000;

    /**
     * -1 means no countdown is running.
     */
    private int mExpiredTime = -1; //单位为s
    /**
     * Time already used, subtracted when a larger total arrives so the countdown does not restart
     * from the full amount.
     */
    private long mFinished = 0; //单位为ms
    private CountDownTimer mExpiredTimer;
    private volatile static AcsExpiredTimer mInstance;
    private Handler mHandler;

    private AcsExpiredTimer() {
    }

    private void createHandler() {
        if (mHandler != null) {
            return;
        }
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 5010 polls the service and queues itself again a minute later, and the
                // null check ends the loop once cancel has run.
                if (msg.what == 5010) {
                    AcsPlayerService.instance().getGameExpiredTime();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(5010,
                                GET_GAME_EXPIRED_TIME_INTERVAL);
                    }
                }
            }
        };
    }

    public static AcsExpiredTimer getInstance() {
        if (mInstance == null) {
            synchronized (AcsExpiredTimer.class) {
                if (mInstance == null) {
                    mInstance = new AcsExpiredTimer();
                }
            }
        }

        return mInstance;
    }

    private void initExpiredTimer(Bundle data) {
        Log.info(TAG, "initExpiredTimer");
        if (data == null) {
            return;
        }
        int expiredTime = data.getInt("maxTrialTime", -1); //s
        Log.info(TAG, "expiredTime == " + expiredTime);

        if (expiredTime < 0) {
            //重置状态
            reset();
            return;
        }

        //已经到期
        if (expiredTime == 0) {
            // Zero means the time is used up, so polling stops as well before the end notice goes
            // out.
            cancel();

            AcsPlayerService.instance().sendEndExpired();
            return;
        }

        // A smaller or equal total is ignored, so with 300 s running a report of 200 changes
        // nothing.
        if (mExpiredTime > 0 && mExpiredTime >= expiredTime) {
            //已经在倒计时，且剩余时间大于上报的时间
            return;
        }

        mExpiredTime = expiredTime;
        if (mExpiredTimer != null) {
            mExpiredTimer.cancel();
        }
        // With 300 s, 10 s used and a new total of 600 s, this gives 600000 - 10000 = 590000 ms.
        long ms = mExpiredTime * 1000 - mFinished;
        Log.info(TAG, "receive expired time is " + ms + " start timer");

        mExpiredTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mFinished = mExpiredTime * 1000 - millisUntilFinished;
                AcsPlayerService.instance().sendTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.info(TAG, "ExpiredTimer: onFinish  ");
                // Inside the anonymous class this calls CountDownTimer.cancel, not the outer
                // cancel, so the stored state stays as it is.
                cancel();
                //游戏结束时的回调
                AcsPlayerService.instance().sendEndExpired();
            }
        };

        mExpiredTimer.start();
    }

    private void reset() {
        mExpiredTime = -1;
        mFinished = 0;

        //隐藏到期提示UI
        AcsPlayerService.instance().hideExpired();
        if (mExpiredTimer != null) {
            mExpiredTimer.cancel();
            mExpiredTimer = null;
        }
    }

    public void cancel() {
        reset();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void initTimer(Bundle data) {
        createHandler();
        if (mHandler != null) {
            // Removes any queued poll so only one stays pending after each call.
            mHandler.removeMessages(5010);
        }
        initExpiredTimer(data);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(5010, GET_GAME_EXPIRED_TIME_INTERVAL);
        }
    }

}
