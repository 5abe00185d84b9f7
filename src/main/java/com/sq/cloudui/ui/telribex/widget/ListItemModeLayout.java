/*
 * Shows device machines as a vertical scrolling list inside the base mode layout. initView finds
 * the RecyclerView and creates the adapter and a vertical LinearLayoutManager. initListener, the
 * click setter, the adapter getter and both position methods all read these fields, so initView
 * must run before them or they hit null. The current position is the first visible row, and
 * restoring a position scrolls to that row.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineListViewAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

public class ListItemModeLayout extends BaseCpModeLayout {
    private RecyclerView mRecyclerView;
    /**
     * Kept so that the position methods query and scroll the same manager the RecyclerView uses.
     */
    private LinearLayoutManager mLeanerLayoutManager;
    private MachineListViewAdapter mAdapter;

    public ListItemModeLayout(@NonNull Context context) {
        super(context);
    }

    public ListItemModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListItemModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_list;
    }

    @Override
    protected void initView(View layoutView) {
        mRecyclerView = findViewById(R.id.rv_list_item_device);
        mAdapter = new MachineListViewAdapter();
        mLeanerLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLeanerLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // Relays every data change of the adapter to the listener held in the base class field,
        // but only while one is set.
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mEveryAdapterItemChangeListener != null) {
                    mEveryAdapterItemChangeListener.onEveryItemChange();
                }
            }
        });
    }

    @Override
    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l) {
        mAdapter.setOnChildClickListener(l);
    }

    @Override
    protected BaseEasyAdapter<DeviceMachine> getLayoutAdapter() {
        return mAdapter;
    }

    @Override
    public int getLayoutCurrPagePosition() {
        // Returns RecyclerView.NO_POSITION (-1) when no row is visible, for example when the list
        // is empty.
        return mLeanerLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void setLayoutCurrPagePosition(int position) {
        // Jumps without animation just far enough to bring the row on screen; position 0 returns
        // to the top.
        mLeanerLayoutManager.scrollToPosition(position);
    }
}
