package com.sq.cloudui.ui.mine.messcenter;

import android.graphics.Color;
import android.os.Bundle;

import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.thirdpart.eventbus.MsgCenterUnReadEvent;
import com.sq.cloudui.ui.mine.messcenter.adapter.MsgCenterListAdapter;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.ui.mine.messcenter.contract.MessageCenterContract;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;
import com.sq.cloudui.ui.mine.messcenter.presenter.MessageCenterPresenter;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.makeup.MakeupTextView;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageCenterFragment extends BaseRefreshMsgFragment<MessageCenterPresenter, MsgCenterVO>
        implements MessageCenterContract.View {

    public static MessageCenterFragment newInstance(Bundle args) {

        MessageCenterFragment fragment = new MessageCenterFragment();
        if (args != null) fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MessageCenterPresenter createPresenter() {
        return new MessageCenterPresenter(this);
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_msg_center";
    }

    @Override
    protected void initData() {
        // Reuses paging data already held by the shared live model. A request is made only when
        // none is held.
        PagingData<MsgCenterVO> polymerMsgPagingData = MsgCenterLiveModel.getInstance().getMsgCenterPagingData();
        if (polymerMsgPagingData == null) {
            refresh();
        } else {
            onLoadPagingResult(polymerMsgPagingData);
        }
    }

    @Override
    protected BaseEasyAdapter<MsgCenterVO> getDataAdapter() {
        return new MsgCenterListAdapter();
    }

    @Override
    protected void loadPage(int pageNo, int pageSize) {
        mPresenter.loadPolymerMsgList(pageNo, pageSize);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initListener() {
        super.initListener();
        mMsgListAdapter.setOnItemClickListener((adapter, view, vo, position) -> {

            // Marks the item read in memory and persists it, then rebinds just the tapped row.
            vo.setLocalRead(true);
            MsgCenterLiveModel.getInstance().appendSaveMsgAsRead(vo);

            adapter.notifyItemChanged(position);

        });

        MakeupTextView gMarkAllAsRead = mTitleBar.findViewById(R.id.bp_tv_set_read_all);
        int textColor = gMarkAllAsRead.getTextColors().getDefaultColor();
        int alpha = Color.alpha(textColor);
        // Same RGB as the text colour at alpha 25 of 255, about 10% opacity, giving a faint tint
        // behind the button.
        int argb = Color.argb(25, Color.red(textColor), Color.green(textColor),
                Color.blue(textColor));
        gMarkAllAsRead.setBackgroundColor(argb);

        mTitleBar.findViewById(R.id.bp_tv_set_read_all).setOnClickListener(v -> {

            // With nothing to mark, a toast is shown instead of the dialog.
            if (mMsgListAdapter.getItemCount() == 0) {
                ToastUtils.show(R.string.bp_ui_not_have_msg);
                return;
            }

            final AlertTipDialog.Builder builder = new AlertTipDialog.Builder(getContext());

            builder.setTitle(R.string.bp_dialog_title_reminder)
                    .setMessage(R.string.bp_dialog_message_mark_read)
                    .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {

                        // Only the items loaded so far are marked read and have their ids saved.
                        List<MsgCenterVO> listData = mMsgListAdapter.getDataList();

                        MsgCenterLiveModel.getInstance().markAllAsRead(listData);
                        MsgCenterLiveModel.getInstance().appendSaveAlreadyReadIds(listData);

                        ToastUtils.show(R.string.bp_toast_complete);

                        // Rebinds every loaded row so the new read state shows.
                        mMsgListAdapter.notifyItemRangeChanged(0, listData.size());

                        // Tells listeners the unread count is now zero.
                        EventBus.getDefault().post(new MsgCenterUnReadEvent(0));

                    }).show();
        });
    }

    @Override
    public void onLoadPagingResult(PagingData<MsgCenterVO> pagingData) {

        // Called before the null check so both run even when no data arrived.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();

        if (pagingData == null) return;

        // A current page at or past the page total marks the end, e.g. page 3 of 3. A total of 0
        // pages also counts as the end.
        if (pagingData.getCurrent() >= pagingData.getPages()) {
            mRefreshLayout.setNoMoreData(true);
            mOnLastPage = true;
        }

        // Takes the page number the server reports as current.
        mPageNo = pagingData.getCurrent();

        List<MsgCenterVO> dataList = pagingData.getRecords();

        // Page 1 replaces the whole list; later pages are appended.
        if (mPageNo < 2) {
            mMsgListAdapter.setDataList(dataList);
        } else {
            mMsgListAdapter.addData(dataList);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadPage(mPageNo, PAGE_SIZE);
    }

    @Override
    public void showUnReadMsg(int unread) {

    }

    @Override
    public void hideUnReadMsg(int unread) {

    }
}
