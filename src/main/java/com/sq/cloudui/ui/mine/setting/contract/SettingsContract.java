/*
 * Declares the three roles of the settings screen. The presenter passes requests to the model, and
 * the model reports back through a listener. Account removal comes back to the view as a status
 * code and a message through onRemoveAccountResult.
 */
package com.sq.cloudui.ui.mine.setting.contract;

import android.os.Bundle;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;

public interface SettingsContract {

    interface View extends BaseView {
        void onRemoveAccountResult(int status,String msg);
        void openLog();
    }

    interface Model {
        void removeAccount(Bundle bundle, BaseModel.IModelListener listener);
        void requestCheckAppUpdate(String projectType, String channel, BaseModel.IModelListener listener);
        void requestAuthOpenLog();
    }

    interface Presenter {
        void removeAccount(Bundle bundle);
        void requestCheckAppUpdate();
        void requestAuthOpenLog();
    }
}
