/*
 * Singleton that tracks reconnect attempts for the player: a retry count, the last retry code, the
 * current error, a retrying flag and whether a terminate notice has arrived. retry(int, long)
 * bumps the count, records the code and hands off to AcsPlayerService.retry, then sets the
 * retrying flag; further calls are dropped until setRetryState(false) or reset() clears it. The
 * no-argument retry() first waits up to about 3 s for onTerminate(), except for a fixed set of
 * codes, then retries with the stored code. onActivityLifeCycle pauses streaming in the background
 * and, on resume, runs any retry deferred through setErrCodeNeedRetryOnResume.
 */
package com.zallevan.client.player;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.request.RequestFactory;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryHelper {
    private static final String TAG = "RetryHelper";

    /**
     * Double-checked locking; it depends on mInstance being volatile so a half-built instance is
     * never seen by another thread.
     */
    public static RetryHelper getInstance() {
        if (mInstance == null) {
            synchronized (RetryHelper.class) {
                if (mInstance == null) {
                    mInstance = new RetryHelper();
                }
            }
        }
        return mInstance;
    }

    public boolean canRetry() {
        Log.info(TAG, "retry count is  "+ mRetryCount.get() + ", maxCount is " + SdkInitConfig.getConfigItem().retryConnectionMaxCount);
        boolean ret = true;
        // The result equals this comparison alone. For example, with a maximum of 3, counts 0 to 2
        // give true and a count of 3 gives false.
        boolean maxFlag = getRetryCount() < SdkInitConfig.getConfigItem().retryConnectionMaxCount;
        if (maxFlag) {
            ret = maxFlag || isRetrying();
        } else {
            ret = false;
        }
        return ret;
    }


    public int getCurrentErrCode() {
        return mCurrentErrCode;
    }

    public String getCurrentErrMsg() {
        return mCurrentErrMsg;
    }

    public int getLastRetryCode() {
        return mLastRetryCode;
    }

    public int getRetryCount() {
        return mRetryCount.get();
    }

    public boolean isInBackground() {
        return mIsInBackground;
    }

    public boolean isRetrying() {
        boolean result = mRetrying.get();
        Log.info(TAG, "=======isRetrying======" + result);
        return result;
    }

    /**
     * Records the error and clears the terminate and background flags so a later retry() waits for
     * a fresh onTerminate().
     */
    public void markErrorCode(int errCode, String errMsg) {
        mCurrentErrCode = errCode;
        mCurrentErrMsg = errMsg;
        resetOnTerminate();

        Log.info(TAG, " markErrorCode " + errCode);
        // Only the first real error after reset() is kept, because reset() sets mLastRetryCode to
        // -1. The field starts at 0, so before any reset() this branch never runs.
        if ((-1 == mLastRetryCode) && (-1 != errCode)) {
            Log.info(TAG, "markErrorCode errCode is " + errCode);
            mLastRetryCode = errCode;
        } else {
            Log.info(TAG, "mLastRetryCode errCode is " + mLastRetryCode + " current is " + errCode + " no handle");
        }
    }

    public boolean needReconnect(int errCode) {
        return RETRY_CONNECT_LIST.contains(errCode);
    }

    public void onActivityLifeCycle(boolean inBackground) {
        Log.info(TAG, " setInBackground " + inBackground);
        if (inBackground) {
            CloudAppClient.pauseStreaming(true);
        } else {
            if (mErrCodeNeedRetryOnResume > 0) {
                Log.info(TAG, " ------- do retry onResume ------ ");
                // Uses a zero delay. The deferred code is cleared afterwards even if retry()
                // ignores the call because a retry is already running.
                retry(mErrCodeNeedRetryOnResume, 0L);
                mErrCodeNeedRetryOnResume = 0;
            } else {
                CloudAppClient.pauseStreaming(false);
            }
        }
        mIsInBackground = inBackground;
    }

    public void onTerminate() {
        Log.info(TAG, "-- onTerminate ---");
        mIsRecivedOnTerminate = true;
    }

    /**
     * Synchronized with both retry methods, so a reset never interleaves with a retry in progress.
     * Setting mLastRetryCode to -1 lets the next markErrorCode store its code.
     */
    public synchronized void reset() {
        Log.info(TAG, " ====reset==== ");
        mLastRetryCode = -1;
        mRetryCount.set(0);
        setRetryState(false);
        resetOnTerminate();

        if (PlayerLauncher.getInstance().getLaunchBundle() != null) {
            PlayerLauncher.getInstance().getLaunchBundle().putBoolean("enableRetryGoAppApply", false);
        }
    }

    public void resetOnTerminate() {
        Log.info(TAG, "-- resetOnTerminate ---");
        mIsRecivedOnTerminate =false;
        mIsInBackground = false;
    }

    /**
     * Ignored while the retrying flag is set, so one attempt runs at a time; the caller must clear
     * the flag to allow the next one.
     */
    public synchronized void retry(int errCode, long delayMs) {
        if (isRetrying()) {
            Log.info(TAG, String.format("retrying  last retry errCode is %s and current retry errCode is %s",
                                        mLastRetryCode, errCode));
            return;
        }

        int count =  mRetryCount.get();
        count++;
        Log.info(TAG, String.format("retrying  last retry errCode is %s and current retry errCode is %s count is %s",
                                    mLastRetryCode, errCode, count));
        mRetryCount.set(count);
        mLastRetryCode = errCode;
        AcsPlayerService.instance().retry(errCode, delayMs);
        // The flag is raised only after AcsPlayerService.retry returns.
        setRetryState(true);
        ElkCpcStreamTracer.getInstance().markStreamingSteps(ElkCpcStreamTracer.StreamingSteps.RETRY,
                                                            RequestFactory.getPlayerRequest().getBundle(),
                                                            errCode,
                                                            mCurrentErrMsg,
                                                            mRetryCount.get());
    }

    public void setErrCodeNeedRetryOnResume(int mErrCodeNeedRetryOnResume) {
        Log.info(TAG, " setErrCodeNeedRetryOnResume " + mErrCodeNeedRetryOnResume);
        this.mErrCodeNeedRetryOnResume = mErrCodeNeedRetryOnResume;
    }

    public void setRetryState(boolean retrying) {
        Log.info(TAG, " ===setRetryState=== " + retrying);
        mRetrying.set(retrying);
    }

    /**
     * Zeroing the count means the next retry(int, long) counts from 1 again, so canRetry has the
     * full budget for the new code.
     */
    public void updateLastRetryCode(int errCode) {
        Log.info(TAG, " updateLastRetryCode " + errCode);
        mRetryCount.set(0);
        mLastRetryCode = errCode;
    }

    /**
     * For codes outside the listed seven, this polls every 500 ms until onTerminate() has been
     * seen or 3000 ms have passed, then retries with no delay. The listed codes retry at once with
     * a 500 ms delay. For example, if the notice arrives at 1.2 s, the checks at 0, 0.5 and 1.0 s
     * sleep and the 1.5 s check breaks. The monitor is held while waiting, so reset() and
     * retry(int, long) block meanwhile.
     */
    public synchronized void retry() {
        //获取到终止状态才尝试重连
        long startTime = System.currentTimeMillis();
        long delayMs = 500l;
        if (mLastRetryCode != 5021002
            && mLastRetryCode != 5021303
            && mLastRetryCode != 5021304
            && mLastRetryCode != 5021302
            && mLastRetryCode != 5021301
            && mLastRetryCode != 5021014
            && mLastRetryCode != 5021107) {
            Log.info(TAG, " prefer for  check onTerminate ...");
            while (true) {
                if (!mIsRecivedOnTerminate) {
                    if (System.currentTimeMillis() - startTime < 3000) {
                        try {
                            Thread.sleep(500l);
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait by throwing an unchecked exception to the
                            // caller, and no retry is made.
                            throw new RuntimeException(e);
                        }
                        continue;
                    }
                }
                break;
            }
            Log.info(TAG, "go retry ...");
            delayMs = 0;
        }
        getInstance().retry(mLastRetryCode, delayMs);
    }

    private RetryHelper () {
    }

    private static volatile RetryHelper mInstance;
    /**
     * Codes for which needReconnect returns true; membership uses Integer equality through
     * List.contains.
     */
    private static final List<Integer> RETRY_CONNECT_LIST = new ArrayList<Integer>() {
        {
            add(5021103);
            add(5021104);
            add(5021014);
            add(5021107);
            add(5021108);
            add(2);
            add(-995);
            add(-994);
            add(60110014);
            add(1014);
            add(5021303);
            add(5021304);
            add(5021302);
            add(5021301);
            add(5021005);
            add(5021004);
            add(5021100);
        }
    };
    private AtomicBoolean mRetrying = new AtomicBoolean(false);
    private int mCurrentErrCode;
    private String mCurrentErrMsg;
    private int mLastRetryCode;
    private int mErrCodeNeedRetryOnResume;
    private boolean mIsInBackground;
    /**
     * Volatile because onTerminate() writes it from one thread while the wait loop in retry()
     * reads it from another.
     */
    private volatile boolean mIsRecivedOnTerminate;

    private AtomicInteger mRetryCount = new AtomicInteger(0);
}
