/*
 * Runs a one-minute Android CountDownTimer that ticks once per second. Each tick passes the whole
 * seconds left to an optional listener, and the end of the countdown is passed on as well. It also
 * tracks whether a countdown is active, which start() checks.
 */
package com.sq.cloudui.ui.login.util;

import android.os.CountDownTimer;

public final class CodeCountDowner {

    private CountDownTimer countDownTimer;
    /**
     * One countdown lasts 60,000 ms, and ONCE_TIME sets the spacing between ticks.
     */
    private final int TOTAL_TIME = 1 * 60 * 1000;
    private final int ONCE_TIME = 1000;
    private CountCallBackListener mCountCallBackListener;

    public interface CountCallBackListener {
        void onFinish();

        void onTick(int seconds);
    }

    /**
     * Starts true, so the first start() call after create() runs the timer.
     */
    private boolean isFinished = true;

    public static CodeCountDowner create(){
        return new CodeCountDowner();
    }

    private CodeCountDowner(){
        countDownTimer = new CountDownTimer(TOTAL_TIME, ONCE_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(mCountCallBackListener!=null){
                    // Integer division truncates, so 59,400 ms remaining is reported as 59
                    // seconds.
                    mCountCallBackListener.onTick((int)(millisUntilFinished/ONCE_TIME));
                }
                // isFinished stays false from the first tick until onFinish or end(), so start() ignores
                // calls while a countdown is running.
                isFinished = false;
            }

            @Override
            public void onFinish() {
                if(mCountCallBackListener!=null){
                    mCountCallBackListener.onFinish();
                }
                isFinished = true;
            }
        };
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * The listener is read at each tick and at finish, so it can be set, replaced or cleared with
     * null after start().
     */
    public void setCountListener(CountCallBackListener l){
        this.mCountCallBackListener = l;
    }

    public void start(){
        if(isFinished){
            countDownTimer.start();
        }
    }

    /**
     * cancel() does not trigger onFinish, so the listener hears nothing; resetting the flag lets
     * the next start() run.
     */
    public void end(){
        countDownTimer.cancel();
        isFinished = true;
    }

}
