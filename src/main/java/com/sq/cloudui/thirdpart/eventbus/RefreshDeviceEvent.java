/*
 * Event pairing a source device with a new device; the constructor takes srcDevice first, and
 * neither field has a setter.
 */
package com.sq.cloudui.thirdpart.eventbus;

import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class RefreshDeviceEvent {
    private DeviceMachine device;
    private DeviceMachine srcDevice;

    public RefreshDeviceEvent(DeviceMachine srcDevice, DeviceMachine device) {
        this.srcDevice = srcDevice;
        this.device = device;
    }

    public DeviceMachine getDevice() {
        return device;
    }

    public DeviceMachine getSrcDevice() {
        return srcDevice;
    }
}
