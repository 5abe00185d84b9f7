/*
 * Forwards Android touch and key events to native injection. Touches are copied one pointer at a
 * time into a single reused InputTouch. Coordinates are clamped to the physical screen size that
 * updateOrientation derives from the base display size and the orientation. Before the first
 * updateOrientation that size is 0 by 0, so every coordinate clamps to 0.
 */
package com.huawei.cph;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cylara.utils.IWindowManager;
import com.cylara.utils.Log;

public final class VmiInput {

    private final VmiDevice.InputTouch touch = new VmiDevice.InputTouch();
    private int physicalWidth;
    private int physicalHeight;
    private int rotated;
    private int orientation;

    public int injectTouchEvent(MotionEvent event) {
        int id = 0;

        // A move reports all pointers, and any other action only the pointer it concerns. The
        // first failed injection stops and returns -1.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            for (int i = 0, pointer_count = event.getPointerCount(); i < pointer_count; i++) {
                if (!VmiDevice.nativeInjectTouchData(fillTouch(event, touch, i)))
                    return -1;
            }
        } else {
            id = event.getActionIndex();
            if (!VmiDevice.nativeInjectTouchData(fillTouch(event, touch, id)))
                return -1;
        }

        return 0;
    }

    public boolean injectKeyEvent(KeyEvent event) {
        return VmiDevice.nativeInjectKeyData(event.getAction(), event.getKeyCode());
    }

    public void updateOrientation(int orientation, int cphOrientation) {
        this.orientation = cphOrientation;
        Point size = IWindowManager.getBaseDisplaySize();
        // When the display size is unavailable, the previous values stay.
        if (size != null) {
            // Portrait takes the shorter side as width. For example, a 1080x1920 display gives
            // 1080x1920 in portrait, and 1920x1080 with rotated 1 otherwise.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rotated = 0;
                physicalWidth = Math.min(size.x, size.y);
                physicalHeight = Math.max(size.x, size.y);
            } else {
                rotated = 1;
                physicalWidth = Math.max(size.x, size.y);
                physicalHeight = Math.min(size.x, size.y);
            }
            Log.info("VmiInput", "phy = " + physicalWidth + "," + physicalHeight + "," + rotated + "," + this.orientation);
        }
    }

    private VmiDevice.InputTouch fillTouch(MotionEvent event, VmiDevice.InputTouch touch, int i) {
        MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
        MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
        event.getPointerCoords(i, pointerCoords);
        event.getPointerProperties(i, pointerProperties);
        touch.orientation = this.orientation;
        touch.physicalWidth = physicalWidth;
        touch.physicalHeight = physicalHeight;
        touch.pointerID = pointerProperties.id;
        // The raw action, which for pointer down and up also holds the pointer index bits.
        touch.action = event.getAction();
        touch.pressure = 100;
        touch.touchX = (int) pointerCoords.x;
        touch.touchY = (int) pointerCoords.y;
        // The cast truncates, then the value is clamped to 0..physicalWidth inclusive. For
        // example, x=-3.7 gives 0, and x=2000 on a width of 1080 gives 1080.
        touch.touchX = Math.max(0, Math.min(touch.touchX, touch.physicalWidth));
        touch.touchY = Math.max(0, Math.min(touch.touchY, touch.physicalHeight));
        touch.touchTime = event.getEventTime();
        return touch;
    }

}
