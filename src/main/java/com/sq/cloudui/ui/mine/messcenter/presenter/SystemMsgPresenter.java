/*
 * Presenter for the system message screen. loadSystemMsgList asks the MsgCenterLiveModel singleton
 * for one page of MsgCenterVO items and passes the resulting PagingData to the view. The
 * MessageCenterModel from createMvpMode only gates that request and is not used by it.
 */
package com.sq.cloudui.ui.mine.messcenter.presenter;

import com.sq.cloudui.base.BaseModel;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.ui.mine.messcenter.contract.SystemMsgContract;
import com.sq.cloudui.ui.mine.messcenter.model.MessageCenterModel;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;

/**
 * 系统消息
 */
public class SystemMsgPresenter extends BasePresenter<SystemMsgContract.View, MessageCenterModel>
        implements SystemMsgContract.Presenter {

    public SystemMsgPresenter(SystemMsgContract.View v) {
        super(v);
    }

    @Override
    public void loadSystemMsgList(int pageNum, int pageSize) {
        // With no model, nothing is requested and the view never receives a callback.
        if (mMvpMode == null) { return; }
        MsgCenterLiveModel.getInstance().getSystemMsgList(pageNum, pageSize, new BaseModel.IModelListener<PagingData<MsgCenterVO>>() {
            @Override
            public void httpResult(int code, HttpResult<PagingData<MsgCenterVO>> result) {
                // The code argument is ignored, so the view gets the page data the same way
                // whatever the outcome. The page is dropped if the view is null.
                if(mMvpView != null) {
                    PagingData<MsgCenterVO> pagingData = result.getData();
                    mMvpView.onLoadSystemMsgList(pagingData);
                }
            }
        });
    }

    @Override
    protected MessageCenterModel createMvpMode() {
        return new MessageCenterModel();
    }
}
