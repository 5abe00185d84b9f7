/*
 * Shows devices as a vertical list of cards, one MachineCardListAdapter item per device. initView
 * wires the RecyclerView, the layout manager and the adapter, and initListener forwards every
 * adapter data change to the base class's onEveryItemChange. Whenever this layout's height
 * changes, the new height becomes the adapter's per-card maximum, and all bound cards are rebound.
 * All fields are set only in initView, which must run before the other methods.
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
import com.sq.cloudui.ui.telribex.adapter.MachineCardListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

/**
 * Default mode: one card per device in a vertical list.
 */
public class CardListModeLayout extends BaseCpModeLayout {
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MachineCardListAdapter mAdapter;

    public CardListModeLayout(@NonNull Context context) {
        super(context);
    }

    public CardListModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardListModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardListModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_card_list;
    }

    @Override
    protected void initView(View root) {
        mRecyclerView = findViewById(R.id.rv_card_list_device);
        mAdapter = new MachineCardListAdapter();
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                CardListModeLayout.this.onEveryItemChange();
            }
        });
    }

    /**
     * Caps each card to the height this layout gets, so a whole card shows.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips a zero height (not laid out yet) and an unchanged height, so the full rebind below
        // runs only on a real change. For example, 0→1200 sets the cap to 1200 px, and a later
        // 1200→1200 pass does nothing.
        if (h > 0 && h != oldh) {
            mAdapter.setMaxChildItemHeight(h);
            // Rebinds every current item so that cards already on screen take the new cap; with no
            // items the range is empty and nothing is rebound.
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        }
    }

    @Override
    protected BaseEasyAdapter<DeviceMachine> getLayoutAdapter() {
        return mAdapter;
    }

    @Override
    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l) {
        mAdapter.setOnChildClickListener(l);
    }

    @Override
    public int getLayoutCurrPagePosition() {
        // Returns the first item even if only a sliver of it shows, or RecyclerView.NO_POSITION
        // (-1) when the list is empty.
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void setLayoutCurrPagePosition(int position) {
        // Jumps without animation; the position is not checked against the item count.
        mLayoutManager.scrollToPosition(position);
    }
}
