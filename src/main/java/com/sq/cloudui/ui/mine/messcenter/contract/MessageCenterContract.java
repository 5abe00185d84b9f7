/*
 * Declares the message-center roles: a view receiving message pages and unread-count updates, a
 * presenter requesting a page, and a model fetching a page through a listener.
 */
package com.sq.cloudui.ui.mine.messcenter.contract;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BaseView;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;

public interface MessageCenterContract {

    interface View extends BaseView {
        void onLoadPagingResult(PagingData<MsgCenterVO> pagingData);

        /**
         * Both unread methods take the count, so the view has it whether it shows or hides the
         * badge.
         */
        void showUnReadMsg(int unReadCount);

        void hideUnReadMsg(int unReadCount);
    }

    interface Presenter {
        void loadPolymerMsgList(int pageNo, int pageSize);
    }

    interface Model {
        void getMsgCenterList(int pageNo, int pageSize, BaseModel.IModelListener<PagingData<MsgCenterVO>> listener);

    }
}
