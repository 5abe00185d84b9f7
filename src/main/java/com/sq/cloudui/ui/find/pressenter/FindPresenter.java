/*
 * Presenter for the discovery screen; it passes the view to BasePresenter and creates a new
 * FindModel whenever its base class asks for one.
 */
package com.sq.cloudui.ui.find.pressenter;

import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.find.contract.FindContract;
import com.sq.cloudui.ui.find.model.FindModel;

public class FindPresenter extends BasePresenter<FindContract.View, FindModel> implements FindContract.Presenter {
    public FindPresenter(FindContract.View view) {
        super(view);
    }

    @Override
    protected FindModel createMvpMode() {
        return new FindModel();
    }
}
