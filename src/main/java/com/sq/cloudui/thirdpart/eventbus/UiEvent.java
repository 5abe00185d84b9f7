package com.sq.cloudui.thirdpart.eventbus;

import android.view.View;

/**
 * A UI request between pages: 1 shows the device switcher, 2 is a screen-lock change (Boolean
 * data), 3 is a device shared by QR code.
 */
public class UiEvent {
    private final int key;
    private final Object data;

    public UiEvent(int key, Object data) {
        this.key = key;
        this.data = data;
    }

    public int getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }

    public static class ShowSwitchDeviceData {
        public final View view;

        public ShowSwitchDeviceData(View view) {
            this.view = view;
        }
    }
}
