/*
 * Presenter that creates its own SettingsModel through createMvpMode and relays account removal
 * from the view to it. It then returns the model's status code and the result's message to the
 * view. The update check and log authorization calls are empty.
 */
package com.sq.cloudui.ui.mine.setting.presenter;

import android.os.Bundle;

import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.mine.setting.contract.SettingsContract;
import com.sq.cloudui.ui.mine.setting.model.SettingsModel;

public class SettingsPresenter extends BasePresenter<SettingsContract.View,SettingsModel> implements SettingsContract.Presenter {

    public SettingsPresenter(SettingsContract.View mvpView) {
        super(mvpView);
    }

    @Override
    protected SettingsModel createMvpMode() {
        return new SettingsModel();
    }

    @Override
    public void requestAuthOpenLog() {        //do nothing
    }

    @Override
    public void requestCheckAppUpdate() {
    //do nothing
    }

    @Override
    public void removeAccount(Bundle bundle) {
        mMvpMode.removeAccount(bundle, (code, result) -> {
                // The model callback can arrive after the view has gone, so it returns early
                // rather than calling into a missing view.
                if (isNullMvpView()) return;
                // A null parsed result still notifies the view, with an empty message instead of
                // failing on getMessage.
                if (result != null){
                    mMvpView.onRemoveAccountResult(code, result.getMessage());
                } else {
                    mMvpView.onRemoveAccountResult(code,"");
                }
        });
    }

}
