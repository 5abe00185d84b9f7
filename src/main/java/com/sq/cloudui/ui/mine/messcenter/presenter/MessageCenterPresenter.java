/*
 * Presenter for the message center that asks the shared MsgCenterLiveModel singleton for one page
 * of messages and hands that page's data to the view.
 */
package com.sq.cloudui.ui.mine.messcenter.presenter;

import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.mine.messcenter.contract.MessageCenterContract;
import com.sq.cloudui.ui.mine.messcenter.model.MessageCenterModel;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;

public class MessageCenterPresenter extends BasePresenter<MessageCenterContract.View, MessageCenterModel>
        implements MessageCenterContract.Presenter {

    public MessageCenterPresenter(MessageCenterContract.View v) {
        super(v);
    }

    @Override
    public void loadPolymerMsgList(int pageNum, int pageSize) {
        // Returns without sending any request when no model is set, even though the request itself
        // goes through the singleton, not mMvpMode.
        if (mMvpMode == null) { return; }
        MsgCenterLiveModel.getInstance().getMsgCenterList(pageNum, pageSize, (code, result) -> {
            // The view may be gone when the callback runs.
            if(mMvpView != null)
                mMvpView.onLoadPagingResult(result.getData());
        });
    }

    @Override
    protected MessageCenterModel createMvpMode() {
        return new MessageCenterModel();
    }
}
