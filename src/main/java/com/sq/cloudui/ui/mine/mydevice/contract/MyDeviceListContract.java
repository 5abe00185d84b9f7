/*
 * Device-list MVP roles that inherit the matching CpContract roles and add no members.
 */
package com.sq.cloudui.ui.mine.mydevice.contract;

import com.sq.cloudui.ui.telribex.contract.CpContract;

public interface MyDeviceListContract {

    interface View extends CpContract.View {

    }

    interface Presenter extends CpContract.Presenter {

    }

    interface Model extends CpContract.Model {

    }
}
