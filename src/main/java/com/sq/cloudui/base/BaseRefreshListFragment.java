/*
 * List page base. It binds the title bar, refresh layout, status view and RecyclerView from a
 * shared layout, installs the subclass adapter, and toggles the empty state whenever that adapter
 * reports a change. Paging is left to loadPage, driven by loadNextPage, and
 * setRefreshLayoutComplete ends both the pull-to-refresh and the load-more animations.
 */
package com.sq.cloudui.base;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;

/**
 *   列表页面基类
 */
public abstract class BaseRefreshListFragment<T extends BasePresenter> extends BaseFragment<T> {

    //自定义标题栏
    protected SimpleTitleBar mTitleBar;
    //刷新控件
    protected SmartRefreshLayout mRefreshLayout;
    //空页面
    protected StatusViewLayout mEmptyViewLayout;
    //列表
    protected RecyclerView mRecyclerView;
    //列表 的数据适配器
    private RecyclerView.Adapter<?> mAdapter;

    //当前的分页的页码
    protected int mPageNo;
    //分页的容量值
    protected int PAGE_SIZE = 20;

    @Override
    protected int getLayout() {
        return R.layout.bp_layout_base_list;
    }

    protected abstract String getTitleText();

    protected abstract RecyclerView.Adapter<?> getRecyclerAdapter();

    /**
     * Needs initView to have run first, since mRefreshLayout is assigned there.
     */
    protected void disableRefreshLayout(){
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.bp_title_bar);
        mEmptyViewLayout = (StatusViewLayout)findViewById(R.id.mStatusViewLayout);
        mRefreshLayout = findViewById(R.id.bp_msg_refresh_layout);

        mRecyclerView = findViewById(R.id.bp_recycler_view);
        RecyclerView.LayoutManager layoutManager = getRecyclerLayoutManager();
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = getRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mTitleBar.setTitleText(getTitleText());

    }

    @Override
    protected void initListener() {
        mTitleBar.setBackIconClickListener(view -> {
            getActivity().onBackPressed();
        });

        // Every adapter change re-runs handleListDataChange, so the empty view follows the item
        // count without subclasses calling it.
        RecyclerAdapterUtil.registerEveryChangeObserver(this, mAdapter, observer -> {
            handleListDataChange();
        });
    }

    protected abstract void loadPage(int page,int pageSize);

    //加载下一页数据
    protected void loadNextPage(){
        // mPageNo starts at the int default of 0. The post-increment passes the current page and
        // then advances it: with mPageNo at 0 this calls loadPage(0, 20) and leaves mPageNo at 1.
        loadPage(mPageNo++,PAGE_SIZE);
    }

    //列表数据变化处理
    private void handleListDataChange() {
        //如果列表数据为0，则显示空页面
        if ((mAdapter.getItemCount()) <= 0) {
            mEmptyViewLayout.showEmptyStatus();
        } else {
            mEmptyViewLayout.hideStatusView();
        }
    }

    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    //设置刷新控件回调完成
    protected void setRefreshLayoutComplete(){
        // Finishes both states because the caller does not pass which of refresh or load-more was
        // running.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }

}
