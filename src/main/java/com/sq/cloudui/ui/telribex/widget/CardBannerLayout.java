/*
 * Shows devices as horizontal cards that snap into place one at a time. initView builds a
 * RecyclerView with a horizontal LinearLayoutManager, a MachineListAdapter and a PagerSnapHelper.
 * initListener forwards every adapter data change to the base class's onEveryItemChange. The
 * current page is read from, and set through, the layout manager. initListener and every accessor
 * dereference fields that only initView sets, so initView must run first.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

/**
 * Banner mode: horizontal device cards, one page at a time.
 */
public class CardBannerLayout extends BaseCpModeLayout {
    /**
     * Set only in initView and null until then, as are the two fields below.
     */
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MachineListAdapter mAdapter;

    public CardBannerLayout(@NonNull Context context) {
        super(context);
    }

    public CardBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_card_banner;
    }

    @Override
    protected void initView(View root) {
        mRecyclerView = findViewById(R.id.rv_card_banner_device);
        mAdapter = new MachineListAdapter();
        // Not reversed, so position 0 sits at the start edge and later devices follow it.
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // PagerSnapHelper settles each drag or fling on one item centred in the view, which turns
        // the list into pages.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void initListener() {
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                CardBannerLayout.this.onEveryItemChange();
            }
        });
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
        // During a drag the partly shown card before the snap target still counts, so this can be
        // one page behind; it is RecyclerView.NO_POSITION (-1) when no item is shown.
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public void setLayoutCurrPagePosition(int position) {
        // Jumps without animation and does not check the position against the item count.
        mLayoutManager.scrollToPosition(position);
    }
}
