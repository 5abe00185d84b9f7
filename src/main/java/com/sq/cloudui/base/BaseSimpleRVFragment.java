/*
 * Simple device-list page. initView attaches a RecyclerView and the adapter from createAdapter and
 * starts with the empty panel hidden. setAdapterData then either fills the adapter with
 * DeviceMachine items or shows the empty panel with text from showEmptyListText. Subclasses change
 * the adapter, layout manager or empty text by overriding those hooks.
 */
package com.sq.cloudui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.help.SimpleDeviceAdapter;

import java.util.List;

public abstract class BaseSimpleRVFragment<T extends BasePresenter> extends BaseFragment<T> {

    private RecyclerView mRecyclerView;

    private BaseRecyclerViewAdapter mSimpleDeviceAdapter;

    protected int mPageNumber = 1;

    protected int mPageCount = 10;

    protected BaseRecyclerViewAdapter createAdapter() {
        return new SimpleDeviceAdapter(getContext());
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_page_simple;
    }

    @Override
    protected void initView() {
        mRecyclerView = mRootView.findViewById(R.id.bp_simple_recyclerview);

        RecyclerView.LayoutManager layoutManager = getRecyclerViewManager();
        mRecyclerView.setLayoutManager(layoutManager);
        mSimpleDeviceAdapter = createAdapter();
        mRecyclerView.setAdapter(mSimpleDeviceAdapter);
        // The panel stays hidden until setAdapterData receives no usable data.
        showEmptyPage(View.GONE);
    }

    protected String showEmptyListText() {
        return getResources().getString(R.string.bp_ui_empty_list_data);
    }

    protected LinearLayoutManager getRecyclerViewManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    protected void setAdapterData(List<DeviceMachine> adapterList) {

        Log.i(TAG, " setAdapterData list " + adapterList);
        // A null adapter, a null list or an empty list shows the empty panel and returns without
        // clearing the adapter's earlier data; for example, a list of size 0 shows the panel and
        // leaves the old items in place.
        if (mSimpleDeviceAdapter == null || adapterList == null || adapterList.size() <= 0) {
            showEmptyPage(View.VISIBLE);
            return;
        }
        Log.i(TAG, " setAdapterData size " + adapterList.size());
        showEmptyPage(View.GONE);
        mSimpleDeviceAdapter.setData(adapterList);
        mSimpleDeviceAdapter.notifyDataSetChanged();

    }

    //展示空列表页面
    private void showEmptyPage(int visibility) {
        Log.i(TAG, " showEmptyPage  " + visibility);
        ViewGroup root = mRootView.findViewById(R.id.bp_page_empty_root);
        // The text is set again on each call, so an override of showEmptyListText takes effect
        // every time the panel changes.
        root.<TextView>findViewById(R.id.bp_page_empty_text).setText(showEmptyListText());
        root.setVisibility(visibility);
    }
}
