/*
 * Shows device machines as a scrolling two-column grid in a single RecyclerView, with one machine
 * adapter holding every item. initView creates the layout manager, decoration and adapter only
 * when they are absent, so a repeated call reuses them. initListener registers on that adapter and
 * so must follow initView. Data, click-listener and refresh calls go straight to the adapter,
 * while position reads and writes work on machine indices through the layout manager.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineGridListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.List;

public class GridModeLayout extends BaseCpModeLayout {
    private static final int GRID_SPAN_COUNT = 2;
    /**
     * Typed as LinearLayoutManager but holds a GridLayoutManager, which extends it, so the
     * first-visible lookup still works.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private MachineGridListAdapter mAdapter;
    private GridSpaceItemDecoration mGridSpaceItemDecoration;

    public GridModeLayout(@NonNull Context context) {
        super(context);
    }

    public GridModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GridModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected BaseEasyAdapter<DeviceMachine> getLayoutAdapter() {
        return mAdapter;
    }

    @Override
    public int getLayoutCurrPagePosition() {
        // Returns an item index, not a page; RecyclerView returns NO_POSITION (-1) when no item is
        // fully visible.
        return mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void setLayoutCurrPagePosition(int position) {
        mLinearLayoutManager.scrollToPosition(position);
    }

    @Override
    public void addDataList(List<DeviceMachine> lst) {
        // Appends to the current items; null or empty input does nothing.
        if (lst == null || lst.isEmpty()) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.addData(lst);
        }
    }

    @Override
    public void setDataList(List<DeviceMachine> lst) {
        // A null list keeps the current items, while an empty list is passed on and clears them.
        if (lst == null) {
            return;
        }
        mAdapter.setDataList(lst);
    }

    @Override
    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l) {
        if (mAdapter != null) {
            mAdapter.setOnChildClickListener(l);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_grid;
    }


    @Override
    protected void initView(View root) {
        mRecyclerView = findViewById(R.id.rv_grid_card_device);
        // Converts 16 dp to pixels for the current screen density.
        int itemSpace = SizeUtil.dp2px(getContext(), 16f);
        if (mLinearLayoutManager == null) {
            // 这里改用GridLayoutManager 来实现GridLayout效果
            mLinearLayoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT, RecyclerView.VERTICAL, false);
        }
        if (mGridSpaceItemDecoration == null) {
            mGridSpaceItemDecoration = new GridSpaceItemDecoration(GRID_SPAN_COUNT, itemSpace, 0, true, true);
        }
        if (mAdapter == null) {
            mAdapter = new MachineGridListAdapter();
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Removing before adding keeps a repeated initView call from attaching the same decoration
        // twice.
        mRecyclerView.removeItemDecoration(mGridSpaceItemDecoration);
        mRecyclerView.addItemDecoration(mGridSpaceItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mEveryAdapterItemChangeListener != null) {
                    mEveryAdapterItemChangeListener.onEveryItemChange();
                }
            }
        });
    }


    /**
     * Stores the listener in the field that the observer registered in initListener reads on each
     * change.
     */
    @Override
    public void setOnEveryAdapterItemChangeListener(OnEveryChangeAdapterListener mEveryAdapterItemChangeListener) {
        // 这里是重写的，需要走到这里设置listener
        this.mEveryAdapterItemChangeListener = mEveryAdapterItemChangeListener;
    }

    @Override
    public void notifyRefreshItem(String itemId) {
        int pos = DeviceMachineUtil.findDevicePosition(mAdapter.getDataList(), itemId);
        // A negative position is skipped rather than passed to notifyItemChanged.
        if (pos < 0) {
            return;
        }
        mAdapter.notifyItemChanged(pos);
    }
}
