/*
 * Declares the system-message roles: a view receiving a page of MsgCenterVO items, a presenter
 * requesting one by page number and size, and a model fetching it through a listener.
 */
package com.sq.cloudui.ui.mine.messcenter.contract;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;

public interface SystemMsgContract {
    interface View extends BaseView {
        void onLoadSystemMsgList(PagingData<MsgCenterVO> pagingData);
    }

    interface Presenter {

        void loadSystemMsgList(int pageNo, int pageSize);
    }

    interface Model {
        void getSystemMsgList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener);
    }
}
