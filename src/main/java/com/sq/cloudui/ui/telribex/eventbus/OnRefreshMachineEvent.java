/*
 * Event carrying a DeviceMachine list and an action string; ACTION_POP_SWITCH is one such action
 * value.
 */
package com.sq.cloudui.ui.telribex.eventbus;

import com.sq.cloudui.pub.BaseEvent;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

import java.util.List;

public class OnRefreshMachineEvent extends BaseEvent<List<DeviceMachine>> {
    /**
     * 从切换按钮pop中刷新
     */
    public static final String ACTION_POP_SWITCH = "ACTION_FROM_SWITCH_POP";

    public OnRefreshMachineEvent(String action, List<DeviceMachine> data) {
        super(action, data);
    }
}
