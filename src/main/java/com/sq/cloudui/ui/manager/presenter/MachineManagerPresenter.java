/*
 * Drives the machine manager switches. Each public method shows the loading view, packs the
 * requested state into a Bundle and hands it to MachineManagerModel. When the reply arrives, the
 * method hides the loading view. It then either applies the new state and shows a success toast,
 * or shows a formatted error toast. Nothing is sent when the model is missing, and a reply that
 * arrives after the view has gone is dropped, so no local state changes in that case.
 */
package com.sq.cloudui.ui.manager.presenter;

import android.os.Bundle;

import com.sq.cloudui.R;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.thirdpart.eventbus.UiEvent;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.manager.contract.MachineManagerContract;
import com.sq.cloudui.ui.manager.model.MachineManagerModel;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;

import org.greenrobot.eventbus.EventBus;

public class MachineManagerPresenter extends BasePresenter<MachineManagerContract.View
        , MachineManagerModel> implements MachineManagerContract.Presenter {

    public MachineManagerPresenter(MachineManagerContract.View view) {
        super(view);
    }

    @Override
    public void updateDeviceBlurThumbnail(DeviceMachine machine, boolean enableDeviceBlurThumbnail) {
        if (mMvpMode == null) {
            return;
        }
        // The view may be absent while the model exists; the request still goes out, just without
        // a loading indicator.
        if (mMvpView != null) {
            mMvpView.showLoadingView();
        }
        Bundle sub = new Bundle();
        sub.putBoolean("blurThumbnail", enableDeviceBlurThumbnail);
        mMvpMode.updateDeviceBlurThumbnail(sub, (resultCode, httpResult) -> {
            if (mMvpView == null) {
                return;
            }
            mMvpView.hideLoadingView();
            if (resultCode == 200) {
                // The device's local flag changes only after the server accepts, so a failed
                // request leaves it at its old value.
                machine.setEnableBlurThumbnail(enableDeviceBlurThumbnail);
                mMvpView.showPageToast(enableDeviceBlurThumbnail ? R.string.bp_toast_already_open : R.string.bp_toast_already_close);
            } else {
                String errorTip = getSwitchResultErrorTipMsg(resultCode, httpResult, enableDeviceBlurThumbnail);
                mMvpView.showPageToast(errorTip);
            }
        });
    }

    @Override
    public void updateEnableOperationLockPassword(boolean isEnable) {
        if (mMvpMode == null) {
            return;
        }
        if (mMvpView != null) {
            mMvpView.showLoadingView();
        }
        Bundle sub = new Bundle();
        sub.putBoolean("enableScreenLockPassword", isEnable);
        mMvpMode.updateEnableOperationLockPassword(sub, (resultCode, httpResult) -> {
            if (mMvpView == null) {
                return;
            }
            mMvpView.hideLoadingView();
            // Starts from the requested state and is corrected below, so the switch ends up
            // matching what the reply reports.
            boolean isEnableTemp = isEnable;
            if (resultCode == 200) {
                Object isAlreadyEnable = httpResult.getData();
                // The reply's data must be exactly Boolean.TRUE for the request to count as
                // applied; anything else, including null, flips the result. Example: enabling
                // (true) with data false gives false, and disabling (false) with data false gives
                // true.
                if (!Boolean.TRUE.equals(isAlreadyEnable)) {
                    isEnableTemp = !isEnable;
                }
                MachineManagerUtil.setIsEnableScreenLock(isEnableTemp);
                // The final state is stored through MachineManagerUtil and also posted on the
                // default EventBus as a UiEvent with code 2, so subscribers receive it.
                EventBus.getDefault().post(new UiEvent(2, isEnableTemp));
            } else {
                String errorTip = getSwitchResultErrorTipMsg(resultCode, httpResult, isEnable);
                mMvpView.showPageToast(errorTip);
                // On failure the switch is set to the opposite of the requested state.
                isEnableTemp = !isEnableTemp;
            }
            mMvpView.setLockControlSwitch(isEnableTemp);
        });
    }

    @Override
    public void updateHideDevice(DeviceMachine machine, boolean isEnable) {
        if (mMvpMode == null) {
            return;
        }
        if (mMvpView != null) {
            mMvpView.showLoadingView();
        }
        Bundle sub = new Bundle();
        // type is 1 when hiding is requested and 2 otherwise; the device is identified by its user
        // phone id.
        sub.putInt("type", isEnable ? 1 : 2);
        sub.putString("userDeviceId", machine.getUserPhoneId());
        mMvpMode.updateHideDevice(sub, (resultCode, httpResult) -> {
            if (mMvpView == null) {
                return;
            }
            mMvpView.hideLoadingView();
            if (resultCode == 200) {
                machine.setEnableHide(isEnable);
                mMvpView.showPageToast(R.string.bp_toast_operate_success);
                // Unlike the blur method, a successful hide change also asks the view to redraw
                // this device's row.
                mMvpView.refreshSwitchItem(machine);
            } else {
                String errorTip = getSwitchResultErrorTipMsg(resultCode, httpResult, isEnable);
                mMvpView.showPageToast(errorTip);
            }
        });
    }

    /**
     * Picks the open-failed or close-failed string from the requested direction and lets
     * HttpResultUtil.getFormatErrorMsg combine it with the result code and the reply.
     */
    private String getSwitchResultErrorTipMsg(int resultCode, HttpResult httpResult, boolean isOpen) {
        return HttpResultUtil.getFormatErrorMsg(ResUtil.getString(isOpen ? R.string.bp_ui_open_fail : R.string.bp_ui_close_fail)
                , resultCode, httpResult);
    }

    @Override
    protected MachineManagerModel createMvpMode() {
        return new MachineManagerModel();
    }
}
