/*
 * Event that wraps one DeviceMachine in a public field; the reference may be null.
 */
package com.sq.cloudui.thirdpart.eventbus;

import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class OnRefreshDeviceNameEvent {

    public DeviceMachine deviceMachine;

    public OnRefreshDeviceNameEvent(DeviceMachine data) {
        deviceMachine = data;
    }
}
