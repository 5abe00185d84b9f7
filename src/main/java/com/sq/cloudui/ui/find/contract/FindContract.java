/*
 * Empty model, presenter and view contracts linking the discovery screen's MVP classes.
 */
package com.sq.cloudui.ui.find.contract;

import com.sq.cloudui.base.BaseView;

public interface FindContract {

    interface Model {
    }

    interface Presenter {
    }

    interface View extends BaseView {
    }
}
