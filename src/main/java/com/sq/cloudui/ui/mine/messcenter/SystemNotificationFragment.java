/*
 * Shows the system-notification list on top of the paged base fragment, fetching pages through
 * SystemMsgPresenter. At start it reuses paging data cached in MsgCenterLiveModel if there is any,
 * and otherwise requests the first page. Each page that arrives is marked read and its ids are
 * saved in that model. Page one then replaces the list and later pages are appended.
 */
package com.sq.cloudui.ui.mine.messcenter;

import android.os.Bundle;
import android.view.View;

import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.ui.mine.messcenter.adapter.SystemMsgListAdapter;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.ui.mine.messcenter.contract.SystemMsgContract;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;
import com.sq.cloudui.ui.mine.messcenter.presenter.SystemMsgPresenter;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.List;

public class SystemNotificationFragment extends BaseRefreshMsgFragment<SystemMsgPresenter, MsgCenterVO> implements
        SystemMsgContract.View {

    public static SystemNotificationFragment newInstance(TransferArguments args) {
        SystemNotificationFragment fragment = new SystemNotificationFragment();
        // Arguments are stored under "launch_args" only when args is non-null; otherwise the
        // fragment gets no arguments bundle.
        if (args != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("launch_args", args);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected SystemMsgPresenter createPresenter() {
        return new SystemMsgPresenter(this);
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initData() {
        // Cached paging data lets the list render without a new request; when the cache is null,
        // refresh asks for page 1, because mPageNo is still 1 here.
        PagingData<MsgCenterVO> pagingData = MsgCenterLiveModel.getInstance().getSystemMessagePagingData();
        if (pagingData == null) {
            refresh();
        } else {
            onLoadSystemMsgList(pagingData);
        }
    }

    @Override
    protected BaseEasyAdapter<MsgCenterVO> getDataAdapter() {
        return new SystemMsgListAdapter();
    }

    @Override
    protected void loadPage(int pageNo, int pageSize) {
        mPresenter.loadSystemMsgList(pageNo, pageSize);
    }

    @Override
    protected void initView() {
        super.initView();

        // A "title" entry in the launch bundle overrides the default system-message title string.
        String title = mTransArguments.getBundle().getString("title",
                getString(R.string.bp_ui_system_msg));
        mTitleBar.setTitleText(title);

        // The mark-all-read control is looked up inside the title bar and hidden;
        // onAdapterDataChange keeps it hidden after every list change.
        mTitleBar.findViewById(R.id.bp_tv_set_read_all).setVisibility(View.GONE);
    }

    @Override
    protected void onAdapterDataChange(boolean empty) {
        mTvSetAllRead.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadSystemMsgList(PagingData<MsgCenterVO> pagingData) {
        // Called before the null check so both spinners stop even when no data came back.
        setRefreshLayoutComplete();

        if (pagingData == null) return;

        // Reaching the reported page count stops further loading: current 3 of 3 pages sets it,
        // while current 2 of 3 does not.
        if (pagingData.getCurrent() >= pagingData.getPages()) {
            mRefreshLayout.setNoMoreData(true);
            mOnLastPage = true;
        }

        // Syncs mPageNo to the page the result carries, so the next loadNextPage asks for the one
        // after it; with current 2 the next request is page 3.
        mPageNo = pagingData.getCurrent();

        List<MsgCenterVO> dataList = pagingData.getRecords();

        // Records are marked read and their ids appended in the shared live model before the list
        // shows them.
        MsgCenterLiveModel.getInstance().markAllAsRead(dataList);
        MsgCenterLiveModel.getInstance().appendSaveAlreadyReadIds(dataList);

        // Page 1, or a page reported as 0, replaces the list so earlier rows are dropped; pages 2
        // and up are appended after the existing rows.
        if (mPageNo < 2) {
            mMsgListAdapter.setDataList(dataList);
        } else {
            mMsgListAdapter.addData(dataList);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Requests the page currently held in mPageNo, at PAGE_SIZE rows.
        loadPage(mPageNo, PAGE_SIZE);
    }
}
