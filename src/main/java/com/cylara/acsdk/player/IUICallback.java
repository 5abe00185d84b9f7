/*
 * Forwards key and touch events together with the View that received them.
 */
package com.cylara.acsdk.player;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public interface IUICallback {
    void onKey(View v, KeyEvent event);
    void onTouch(View v, MotionEvent ev);
}
