/*
 * Shows one machine per page in a vertical pager, with an indicator whose size follows the
 * adapter's item count. The layout also serves as the screen-lock view: initView creates a
 * presenter with this layout as its view. Of the lock callbacks, only refreshMachineLockState does
 * any work, pushing the new lock state to the current page. initListener registers on the adapter
 * and pager made in initView, so it must run after it. On rotation the adapter is set again and
 * the current page restored, as in the four-grid layout.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sq.cloudui.R;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.thirdpart.eventbus.UiEvent;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineImmAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.presenter.ScreenLockPresenter;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.banner.RecyclerIndicator;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

public class ImmersionModeLayout extends BaseCpModeLayout implements ScreenLockContract.View {
    private ViewPager2 mViewPager;
    private RecyclerIndicator mIndicator;
    private View mIndicatorContainer;
    private MachineImmAdapter mAdapter;
    /**
     * Built in initView with this layout passed in as its view.
     */
    private ScreenLockPresenter mScreenLockPresenter;

    public ImmersionModeLayout(@NonNull Context context) {
        super(context);
    }

    public ImmersionModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersionModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImmersionModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected BaseEasyAdapter<DeviceMachine> getLayoutAdapter() {
        return mAdapter;
    }

    @Override
    public int getLayoutCurrPagePosition() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public void setLayoutCurrPagePosition(int position) {
        // Unlike the jump used on rotation, this call uses ViewPager2's default smooth scroll.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l) {
        // Passed straight to the adapter, so it must be called after initView has created it.
        mAdapter.setOnChildClickListener(l);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_immersion_pager;
    }

    @Override
    protected void initView(View root) {
        mScreenLockPresenter = new ScreenLockPresenter(this);
        mViewPager = findViewById(R.id.bp_vp_immersion_wrap);
        mIndicator= findViewById(R.id.bp_riv_immersion_indicator);
        mIndicatorContainer = findViewById(R.id.bp_cv_immersion_indicator_container);
        // 禁用view pager 的改变动画
        View rv = mViewPager.getChildAt(0);
        if (rv instanceof RecyclerView) {
            ((RecyclerView) rv).setItemAnimator(null);
        }
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps one page on each side of the current one laid out, so a neighbour is ready before
        // it scrolls in.
        mViewPager.setOffscreenPageLimit(1);
        this.mAdapter = new MachineImmAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mEveryAdapterItemChangeListener != null) {
                    mEveryAdapterItemChangeListener.onEveryItemChange();
                }

                // 指示灯的显示隐藏 与 size 变化
                int machineSize = mAdapter.getItemCount();
                if (machineSize <= 0) {
                    mIndicatorContainer.setVisibility(View.GONE);
                } else {
                    mIndicatorContainer.setVisibility(View.VISIBLE);
                }
                mIndicator.setIndicatorSize(machineSize);
            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator's selection equal to the page shown.
                mIndicator.setCurrSelectPosition(position);
            }
        });
    }


    @Override
    protected void onRefreshUiOrientationChanged(Configuration newConfig) {
        super.onRefreshUiOrientationChanged(newConfig);

        // Skips the work when the views or adapter have not been created yet.
        if (mViewPager != null && mAdapter != null) {
            int position = mViewPager.getCurrentItem();
            if (position < 0 || position >= mAdapter.getItemCount()) {
                return;
            }
            // Setting the same adapter again makes the pager lay its pages out anew for the new
            // orientation; the saved page is then restored without animation.
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * This layout takes no action for the lock-view callbacks with empty bodies.
     */
    @Override
    public void hideScreenLockView() {

    }

    @Override
    public void showEmptyLayout(boolean show) {

    }

    @Override
    public void showNetErrorLayout(boolean show) {
    }


    @Override
    public void onCheckOperationPasswordResult(int requestCode, HttpResult httpResult) {

    }

    @Override
    public void onForgetSendSMSCodeResult(int requestCode, HttpResult httpResult) {

    }

    @Override
    public void onUpdatePasswordForgetResult(int requestCode, HttpResult httpResult) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void showPageToast(String msg) {

    }

    @Override
    public void refreshMachineLockState(boolean isLock) {
        // Notifies only the current page and attaches a UiEvent carrying the lock state as a
        // payload, so a payload-aware bind can update that page without a full rebind.
        mAdapter.notifyItemChanged(mViewPager.getCurrentItem(), new UiEvent(2, isLock));
    }

    @Override
    public void finishPage() {

    }

    @Override
    public StatusViewLayout getStatusViewLayout() {
        // Returns null, because this layout supplies no status view.
        return null;
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void hideLoadingView() {

    }

    /**
     * Ignored here, like the String overload.
     */
    @Override
    public void showPageToast(int resId) {

    }
}
