/*
 * Device-list model that inherits all its behaviour from CpModel unchanged.
 */
package com.sq.cloudui.ui.mine.mydevice.model;

import com.sq.cloudui.ui.telribex.model.CpModel;

public class MyDeviceModel extends CpModel {
}
