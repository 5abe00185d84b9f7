/*
 * Declares the contracts between model, view and presenter for the device list screen. The Model
 * takes raw Bundle or string parameters and reports each result through a
 * BaseModel.IModelListener. The Presenter takes screen-level values such as page numbers, aliases
 * and DeviceMachine items. The View receives results through its on-callbacks and switches screens
 * through its show-methods. View also extends the auth and machine manager views, and Presenter
 * extends the machine manager presenter, so implementations must provide those members too.
 */
package com.sq.cloudui.ui.telribex.contract;

import android.os.Bundle;

import com.sq.cloudui.api.IHttpRespListener;
import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.ui.auth.contract.AuthContract;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.manager.contract.MachineManagerContract;

public class CpContract {
    /**
     * Data-side operations: none returns a value, each result arrives through the passed listener,
     * and most inputs are packed into a Bundle.
     */
    public interface Model {
        void getScreenshot(final String deviceId, final BaseModel.IModelListener modelListener);
        void requestDeviceList(final Bundle params, final BaseModel.IModelListener modelListener);
        void requestRemoteResetDevice(final Bundle params, final BaseModel.IModelListener modelListener);
        void requestRemoteRestartDevice(final Bundle params, final BaseModel.IModelListener modelListener);
        void requestRemoteSetDeviceAliases(final Bundle params, final BaseModel.IModelListener modelListener);
        void notifyRemoteScreenshot(final String deviceId, final BaseModel.IModelListener modelListener);
        void getZeroBuyGoodsInfo(final Bundle params, final BaseModel.IModelListener iModelListener);
        void submitZeroBuyOrder(final String skuCode, final BaseModel.IModelListener iModelListener);
    }

    /**
     * Screen callbacks; a View implementation must also cover every method of the two parent view
     * contracts.
     */
    public interface View extends AuthContract.View, MachineManagerContract.View {
        void onGetScreenshot(String path, String deviceId);
        /**
         * The DeviceMachine and list position come back with the outcome, so a result can be tied
         * to one item in the list.
         */
        void onNotifyRemoteScreenshot(boolean isSuccess, String resultMessage, DeviceMachine deviceMachine, int position);
        /**
         * page tells which requested page the paged data belongs to.
         */
        void onGetDeviceList(int page, PagingData<DeviceMachine> pagingData);
        void onFreeBuyResult(boolean isSuccess);
        void showBuyNowView();
        void showNotLoginView();
        void showFreeBuyView();
        void checkShowMultipleEmptyPage();
    }

    /**
     * Screen-facing actions that take ready values; it inherits the machine manager presenter
     * actions as well.
     */
    public interface Presenter extends MachineManagerContract.Presenter {
        void getScreenshot(String extend1, String extend2);
        void notifyRemoteScreenshot(String linkDisConnectionCode, String targetDeviceId, int resultPosition);
        void requestDeviceList(int page, int pageSize);
        void requestDeviceDistribute();
        void requestRemoteResetDevice(DeviceMachine deviceMachine);
        /**
         * Restart differs from the other remote actions by taking an IHttpRespListener, so its
         * caller gets the response directly.
         */
        void requestRemoteRestartDevice(DeviceMachine deviceMachine, IHttpRespListener iHttpRespListener);
        void requestRemoteSetDeviceAliases(DeviceMachine deviceMachine, String aliases);
        void checkAndSubmitZeroBuyOrder();
        void requestDeviceRenewal(String aliases, String deviceUuid);
        void requestHomeDeviceList(int page, int pageSize);
    }
}
