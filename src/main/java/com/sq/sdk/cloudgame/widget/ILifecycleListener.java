package com.sq.sdk.cloudgame.widget;

import android.view.View;

/**
 * Lifecycle of the in-session player screen, handed to the caller through StartConfig.
 */
public interface ILifecycleListener {

    /**
     * @param rootView the player screen's content root, so the caller can add its own views
     */
    void onCreate(View rootView);

    void onResume();

    void onPause();

    void onDestroy();
}
