/*
 * Static counterparts of two View methods; both bodies are empty, so calling them leaves the view
 * unchanged.
 */
package com.sq.cloudui.ui.manager.contract;

/**
 * No-op hooks for MachineManagerContract.View.
 */
public abstract class MachineManagerViewHelper {

    public static void setLockControlSwitch(MachineManagerContract.View view, boolean checked) {
    }

    public static void setAllDeviceVerifySwitch(MachineManagerContract.View view, boolean checked) {
    }
}
