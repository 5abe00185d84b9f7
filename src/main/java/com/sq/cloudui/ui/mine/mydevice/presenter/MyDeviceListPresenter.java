/*
 * Device-list presenter that passes its view to CpPresenter, reusing its behaviour, and declares
 * the device-list presenter contract.
 */
package com.sq.cloudui.ui.mine.mydevice.presenter;

import com.sq.cloudui.ui.telribex.contract.CpContract;
import com.sq.cloudui.ui.telribex.presenter.CpPresenter;
import com.sq.cloudui.ui.mine.mydevice.contract.MyDeviceListContract;

public class MyDeviceListPresenter extends CpPresenter implements MyDeviceListContract.Presenter {
    public MyDeviceListPresenter(CpContract.View mvpView) {
        super(mvpView);
    }
}
