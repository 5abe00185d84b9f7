/*
 * Groups the three roles of the machine manager MVP screen. The presenter takes plain values, such
 * as a DeviceMachine and a flag, and turns them into requests. The model receives each request as
 * a Bundle of parameters and answers through a BaseModel.IModelListener. The view gets the outcome
 * as switch states or a refreshed device row. The model also declares password and SMS requests
 * that this presenter interface does not expose.
 */
package com.sq.cloudui.ui.manager.contract;

import android.os.Bundle;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public interface MachineManagerContract {

    interface View extends BaseView {

        void setLockControlSwitch(boolean checked);

        void setAllDeviceVerifySwitch(boolean checked);

        void refreshSwitchItem(DeviceMachine deviceMachine);
    }

    interface Presenter {

        void updateDeviceBlurThumbnail(DeviceMachine machine, boolean enable);

        void updateEnableOperationLockPassword(boolean enable);

        void updateHideDevice(DeviceMachine machine, boolean enable);
    }

    interface Model {

        void sendForgetSMSVerificationCode(Bundle bundle, BaseModel.IModelListener listener);

        void checkOperationPassword(Bundle bundle, BaseModel.IModelListener listener);

        void updateEnableOperationLockPassword(Bundle bundle, BaseModel.IModelListener listener);

        void updateOperationLockPassword(Bundle bundle, BaseModel.IModelListener listener);

        void updateOperationLockPasswordForget(Bundle bundle, BaseModel.IModelListener listener);

        void updateHideDevice(Bundle bundle, BaseModel.IModelListener listener);

        void updateDeviceBlurThumbnail(Bundle bundle, BaseModel.IModelListener listener);
    }
}
