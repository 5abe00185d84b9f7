/*
 * Groups the view, model and presenter interfaces for the "mine" screen; the only operation is
 * updating the nickname.
 */
package com.sq.cloudui.ui.mine.contract;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.http.HttpResult;

public interface MineContract {
    interface View extends BaseView {
    }

    interface Model {

        /**
         * The model reports the server's HttpResult for the request back through modelListener.
         */
        void requestUpdateNickName(String nickName, BaseModel.IModelListener<HttpResult> modelListener);
    }

    interface Presenter {
        void requestUpdateNickName(String nickName);
    }
}
