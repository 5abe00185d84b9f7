/*
 * Pairs a view with a private copy of a motion event, so the caller's event may be recycled;
 * recycle() frees that copy.
 */
package com.cylara.acsdk.media;

import android.view.MotionEvent;
import android.view.View;

public final class TouchEvent {
    public TouchEvent(View v, MotionEvent ev) {
        this.view = v;
        this.event = MotionEvent.obtain(ev);
    }

    public void recycle() {
        this.event.recycle();
    }

    public final View view;
    public final MotionEvent event;
}
