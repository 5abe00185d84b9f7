/*
 * Base for paged message-list screens. It finds the title bar, status view, pull-to-refresh list
 * and mark-all-read control in a shared layout, then wires them to an adapter and a loadPage
 * supplied by the subclass. Pull-down calls refresh. Pull-up asks for the page after mPageNo
 * unless mOnLastPage is set, and subclasses answer by calling setRefreshLayoutComplete and filling
 * the adapter. An observer on the adapter switches the empty status, the list background and the
 * mark-all-read control on each data change. initListener uses the views and adapter that initView
 * assigns, so initView must run first.
 */
package com.sq.cloudui.ui.mine.messcenter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

public abstract class BaseRefreshMsgFragment<T extends BasePresenter, E> extends BaseFragment<T> {

    /**
     * Page last requested or loaded, starting at 1. loadNextPage increments it before asking, and
     * the system-notification subclass overwrites it with the page number each result reports.
     */
    protected int mPageNo = 1;
    /**
     * Set by a subclass once the final page has arrived; while true, pull-up stops the footer
     * without sending a request.
     */
    protected boolean mOnLastPage;

    protected SimpleTitleBar mTitleBar;
    protected StatusViewLayout mStatusViewLayout;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected ClassicsFooter mListFooter;
    protected View mTvSetAllRead;

    protected BaseEasyAdapter<E> mMsgListAdapter;

    /**
     * Rows per page, passed to loadPage both by loadNextPage and by the subclass refresh.
     */
    protected static final int PAGE_SIZE = 20;

    @Override
    protected int getLayout() {
        return R.layout.bp_layout_msg_center;
    }

    @Override
    protected void initView() {

        mTitleBar = findViewById(R.id.bp_msg_center_title_bar);
        mTitleBar.setBackIconClickListener(v -> getActivity().onBackPressed());

        mStatusViewLayout = findViewById(R.id.mStatusViewLayout);
        mRefreshLayout = findViewById(R.id.bp_msg_refresh_layout);
        mRecyclerView = findViewById(R.id.bp_recycler_msg_list);
        mListFooter = findViewById(R.id.bp_list_footer);
        mTvSetAllRead = findViewById(R.id.bp_tv_set_read_all);

        // The adapter must exist here, because initListener registers its change observer on this
        // same instance.
        mMsgListAdapter = getDataAdapter();

        mRecyclerView.setAdapter(mMsgListAdapter);
        mRecyclerView.setLayoutManager(getRecyclerLayoutManager());
        // Starts without a background; the change observer adds the light page background only
        // while the list holds items.
        mRefreshLayout.setBackgroundResource(0);

    }

    @Override
    protected void initListener() {

        mRefreshLayout.setOnRefreshListener((refreshLayout -> refresh()));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // finishLoadMore is still called here so the footer leaves its loading state even
            // though no request goes out.
            if (mOnLastPage) {
                mRefreshLayout.finishLoadMore();
                return;
            }
            loadNextPage();
        });

        // Fires after each adapter change. An empty list shows the empty status, removes the
        // background and hides mark-all-read; a non-empty list does the reverse.
        RecyclerAdapterUtil.registerEveryChangeObserver(this, mMsgListAdapter, (observer) -> {
            if (mMsgListAdapter.getDataList().isEmpty()) {
                mStatusViewLayout.showEmptyStatus();
                mRefreshLayout.setBackgroundResource(0);
                onAdapterDataChange(true);
            } else {
                mRefreshLayout.setBackgroundResource(R.drawable.bp_bg_app_page_content_root_light);
                mStatusViewLayout.hideStatusView();
                onAdapterDataChange(false);
            }
        });
    }

    protected void loadNextPage() {
        // Advances the current value, then passes it. With mPageNo at 3 it asks for page 4 and
        // leaves 4.
        loadPage(++mPageNo, PAGE_SIZE);
    }

    protected abstract BaseEasyAdapter<E> getDataAdapter();

    /**
     * Vertical, non-reversed list by default; subclasses can override it to supply another layout.
     */
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    }

    protected abstract void loadPage(int pageNo, int pageSize);

    /**
     * Hides mark-all-read when there is nothing to mark. Subclasses may override this, as the
     * system-notification screen does to keep it hidden always.
     */
    protected void onAdapterDataChange(boolean empty) {
        if (empty) {
            mTvSetAllRead.setVisibility(View.GONE);
        } else {
            mTvSetAllRead.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both the refresh and the load-more animation, since a result may answer either gesture.
     * Subclasses call it for every result, null included.
     */
    protected void setRefreshLayoutComplete() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
    }
}
