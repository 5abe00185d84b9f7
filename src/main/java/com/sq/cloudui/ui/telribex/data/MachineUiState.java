/*
 * Names the three UI states of a machine: running, rebooting, offline.
 */
package com.sq.cloudui.ui.telribex.data;

public enum MachineUiState {
    /**
     * 运行中
     */
    running,
    /**
     * 重启中
     */
    reboot,
    /**
     * 离线状态
     */
    offline
}
