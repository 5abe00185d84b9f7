/*
 * Lazily creates one shared instance that posts runnables to the main-thread Handler after a
 * delay, so callers on any thread can schedule UI work.
 */
package com.zallevan.client.launch;

import android.os.Handler;
import android.os.Looper;

public class UILauncher {

    private static final String TAG = "UILauncher";

    private volatile static UILauncher mInstance;

    private static Handler mUiHandler = new Handler(Looper.getMainLooper());

    private UILauncher() {
    }

    public static UILauncher getInstance() {
        // Double-checked locking on a volatile field creates the instance at most once across
        // threads.
        if (null == mInstance) {
            synchronized (UILauncher.class) {
                if (null == mInstance) {
                    mInstance = new UILauncher();
                }
            }
        }

        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        return mInstance;
    }

    /**
     * The runnable always runs on the main thread, delayMillis after posting.
     */
    public void executeDelay(Runnable runnable, long delayMillis) {
        if (mUiHandler == null) {
            com.cylara.utils.Log.info(TAG, " mUiHandler is null ");
            return;
        }
        mUiHandler.postDelayed(runnable, delayMillis);
    }
}
