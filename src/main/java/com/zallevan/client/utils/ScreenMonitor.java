/*
 * Keeps one process-wide monitor that tracks screen on and off events and passes each change to
 * registered listeners. After registerBroadcastReceiver subscribes the nested receiver on the
 * application context for the screen-on and screen-off broadcasts, each broadcast updates the
 * receiver's last state and timestamp and then notifies a snapshot of the listener list. Plain
 * listeners stay until removed or disposed. A lifetime listener is wrapped so it fires at most
 * once and is also removed by a task handed to LightService. dispose unregisters the receiver and
 * drops every listener. isScreenOn and isScreenOnBySettings query the system directly, whatever
 * the receiver has seen.
 */
package com.zallevan.client.utils;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import com.cylara.utils.AppContext;
import com.cylara.utils.LightService;
import com.cylara.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 屏幕监听
 *
 */
public class ScreenMonitor {


    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one instance.
     */
    private static ScreenMonitor sInstance;
    /**
     * Created eagerly, so listeners can be added before registration; they are only called once
     * registerBroadcastReceiver has succeeded.
     */
    private ScreenOffOnReceiver mScreenOffOnReceiver = new ScreenOffOnReceiver();
    private static String TAG = "ScreenMonitor";
    /**
     * Guards registerBroadcastReceiver against registering twice and dispose against unregistering
     * a receiver that was never registered.
     */
    private boolean mIsRegisterBroadcastReceiver;

    private ScreenMonitor(){

    }

    public static synchronized ScreenMonitor getInstance(){
        if(sInstance == null){
            sInstance = new ScreenMonitor();
        }
        return sInstance;
    }

    public void addOnScreenOffOnListener(OnScreenOffOnListener onScreenOffOnListener){
        mScreenOffOnReceiver.addOnScreenOffOnListener(onScreenOffOnListener);
    }

    /**
     * The receiver object and its recorded times survive dispose, so a later
     * registerBroadcastReceiver registers the same instance again. Listeners must be added again,
     * because removeListeners drops the list.
     */
    public void dispose(){
        try{
            if(mIsRegisterBroadcastReceiver){
                AppContext.get().unregisterReceiver(mScreenOffOnReceiver);
                mIsRegisterBroadcastReceiver = false;
            }
            mScreenOffOnReceiver.removeListeners();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 until the first screen-off broadcast has been received.
     */
    public long getLastScreenOffTime(){
        if(null != mScreenOffOnReceiver){
            return mScreenOffOnReceiver.getLastScreenOffTime();
        }
        return 0;
    }

    public long getLastScreenOnTime(){
        if(null != mScreenOffOnReceiver){
            return mScreenOffOnReceiver.getLastScreenOnTimeStamp();
        }
        return 0;
    }

    /**
     * Asks PowerManager at call time and does not depend on the broadcasts, so it works before
     * registration.
     */
    public boolean isScreenOn(){
        Context appContext= AppContext.get();
        PowerManager powerManager =(PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public boolean isScreenOnBySettings(){
        ContentResolver cr = AppContext.get().getContentResolver();
        // The timeout is in milliseconds, and -1 is used when the setting is missing, which gives
        // false. Any positive timeout gives true, whatever the actual screen state.
        int timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1);
        return timeout > 0;
    }

    public void registerBroadcastReceiver(){
        if(mIsRegisterBroadcastReceiver){
            return;
        }
        try{
            if(mScreenOffOnReceiver==null){
                mScreenOffOnReceiver =new ScreenOffOnReceiver();
            }
            IntentFilter mScreenFilter = new IntentFilter();
            mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
            mScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            AppContext.get().registerReceiver(mScreenOffOnReceiver, mScreenFilter);
            // Set only after registerReceiver returns, so if it throws the flag stays false and a
            // later call tries again.
            mIsRegisterBroadcastReceiver = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 监听带生命周期
     * @param lifeTime 生命周期时长
     * @param listener  监听器
     */
    public void addOnScreenOffOnListener(long lifeTime, OnLifeScreenOffOnListener listener){
        // Without a registered receiver the listener is dropped and no task is scheduled, so
        // neither onStateChange nor onLifeTimeEnd is ever called for it.
        if(!mIsRegisterBroadcastReceiver){
            Log.info(TAG, "addOnScreenOffOnListener is ignore");
            return;
        }
        // Shared by the wrapper and the lifetime task: once the task has run, any later screen
        // event is no longer forwarded.
        AtomicBoolean isTimeEnd = new AtomicBoolean(false);
        // One-shot wrapper: the first screen change is forwarded, and then the wrapper removes
        // itself. For example, if the screen turns off before the task runs, the listener gets
        // onStateChange(false) once and still gets onLifeTimeEnd later.
        OnScreenOffOnListener onScreenOffOnListener = new OnScreenOffOnListener(){

            @Override
            public void onStateChange(boolean on) {
                if(!isTimeEnd.get()){
                    listener.onStateChange(on);
                }
                // Removing itself during dispatch is allowed because dispatch iterates over a copy
                // of the list.
                mScreenOffOnReceiver.removeListener(this);

            }
        };
        mScreenOffOnReceiver.addOnScreenOffOnListener(onScreenOffOnListener);
        // The task removes the wrapper if it has not fired yet, sets the flag, then reports the
        // current wall-clock time through onLifeTimeEnd.
        LightService.instance().execute(() -> {
            mScreenOffOnReceiver.removeListener(onScreenOffOnListener);
            isTimeEnd.set(true);
            listener.onLifeTimeEnd(System.currentTimeMillis());

        }, lifeTime);
    }

    public static class ScreenOffOnReceiver
        extends BroadcastReceiver {

        /**
         * Null until the first screen broadcast arrives, which lets hasReceivedState tell
         * "unknown" apart from off.
         */
        private Boolean mScreenOnReceiveState;
        private long mLastScreenOnTime;
        private long mLastScreenOffTime;
        private List<OnScreenOffOnListener> mOnScreenOffOnListeners;

        private ScreenOffOnReceiver(){

            mLastScreenOnTime = 0;
            mLastScreenOffTime = 0;
            mScreenOnReceiveState = null;
        }

        private void dispatchOnScreenOffOnListener(boolean on){
            if(mOnScreenOffOnListeners == null){
                return;
            }
            // Iterating over a snapshot lets listeners add or remove entries in the real list
            // during onStateChange without a ConcurrentModificationException.
            Iterator<OnScreenOffOnListener> iterator = (new ArrayList<OnScreenOffOnListener>(mOnScreenOffOnListeners)).iterator();

            while(iterator.hasNext()) {
                OnScreenOffOnListener item = iterator.next();
                if(null == item){
                    iterator.remove();
                    continue;
                }
                item.onStateChange(on);
            }
        }

        /**
         * Creates the list on first use. Duplicates are kept, so a listener added twice is called
         * twice per event.
         */
        public void addOnScreenOffOnListener(OnScreenOffOnListener onScreenOffOnListener){
            if(mOnScreenOffOnListeners == null){
                mOnScreenOffOnListeners = new ArrayList<OnScreenOffOnListener>();
            }
            try{
                mOnScreenOffOnListeners.add(onScreenOffOnListener);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public long getLastScreenOffTime(){
            return mLastScreenOffTime;
        }

        public long getLastScreenOnTimeStamp(){
            return mLastScreenOnTime;
        }

        public boolean hasReceivedState(){
            return mScreenOnReceiveState != null;
        }

        public boolean isScreenStateOn(){
            // An unknown state (no broadcast yet) is reported as on.
            return mScreenOnReceiveState == null || mScreenOnReceiveState.booleanValue();
        }

        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenOnReceiveState = Boolean.TRUE;
                mLastScreenOnTime = System.currentTimeMillis();
                dispatchOnScreenOffOnListener(true);
                Log.info(TAG, "Screen ON time:"+mLastScreenOnTime);
                return;
            }
            if (Intent.ACTION_SCREEN_OFF.equals(action)){
                mScreenOnReceiveState = Boolean.FALSE;
                mLastScreenOffTime = System.currentTimeMillis();
                dispatchOnScreenOffOnListener(false);
                Log.info(TAG, "Screen OFF time:"+mLastScreenOffTime);
                return;
            }
        }

        /**
         * List.remove(Object) removes only the first equal entry.
         */
        public void removeListener(OnScreenOffOnListener onScreenOffOnListener){
            if(mOnScreenOffOnListeners != null){
                try {
                    mOnScreenOffOnListeners.remove(onScreenOffOnListener);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Dropping the list, rather than clearing it, means the next addOnScreenOffOnListener
         * creates a fresh one.
         */
        public void removeListeners(){
            if(mOnScreenOffOnListeners != null){
               mOnScreenOffOnListeners = null;
            }
        }
    }

    public interface OnScreenOffOnListener
    {
        void onStateChange(boolean on);
    }

    public interface OnLifeScreenOffOnListener
        extends OnScreenOffOnListener{
        /**
         * ts is the wall-clock time in milliseconds at the moment the lifetime task ran.
         */
        void onLifeTimeEnd(long ts);
    }
}
