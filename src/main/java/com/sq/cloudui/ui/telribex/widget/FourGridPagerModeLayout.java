/*
 * Shows device machines as a vertical pager in which each page is a grid of up to four machines,
 * with an indicator that tracks the page count. PageAdapter keeps the full machine list and treats
 * each page as one adapter item. Binding a page slices its machines out of that list and hands
 * them, with the stored click listener, to a child grid adapter. initView must run before
 * initListener, because initListener registers observers on the adapter and pager created in
 * initView. On rotation the adapter is set again, so pages are laid out with the span count and
 * item height of the new orientation.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sq.cloudui.R;
import com.sq.cloudui.pub.ActivityKit;
import com.sq.cloudui.pub.BarUtils;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineGridListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.banner.RecyclerIndicator;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public class FourGridPagerModeLayout extends BaseCpModeLayout {
    /**
     * Machines per page, used when slicing the full list into pages; it has the same value as the
     * divisor in mappingIndex2PageIndex.
     */
    private static final int PAGE_SIZE = 4;
    private ViewPager2 mViewPager;
    private RecyclerIndicator mIndicator;
    private View mIndicatorContainer;
    private PageAdapter mAdapter;
    /**
     * Kept here rather than passed on at once, because child grid adapters exist only per page.
     * Each bind copies it onto that page's adapter, so a newly set listener reaches a page the
     * next time the page is bound.
     */
    private BaseMachineListAdapter.OnChildClickListener mOnAdapterChildClickListener;

    public FourGridPagerModeLayout(@NonNull Context context) {
        super(context);
    }

    public FourGridPagerModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FourGridPagerModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FourGridPagerModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The pager's adapter has pages rather than machines as its items, so null is returned instead
     * of a machine adapter.
     */
    @Override
    protected BaseEasyAdapter<DeviceMachine> getLayoutAdapter() {
        return null;
    }

    /**
     * The value is a page index, not a machine index.
     */
    @Override
    public int getLayoutCurrPagePosition() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Jumps straight to the page without a scroll animation.
     */
    @Override
    public void setLayoutCurrPagePosition(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * Replaces rather than appends: the given list takes the same path as setDataList.
     */
    @Override
    public void addDataList(List<DeviceMachine> lst) {
        mAdapter.setDataList(lst);
    }

    @Override
    public void setDataList(List<DeviceMachine> lst) {
        mAdapter.setDataList(lst);
    }

    @Override
    public void setOnAdapterChildClickListener(BaseMachineListAdapter.OnChildClickListener l) {
        mOnAdapterChildClickListener = l;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_cpl_layout_mode_four_grid_pager;
    }

    @Override
    protected void initView(View root) {

        mViewPager = findViewById(R.id.bp_vp_four_grid_wrap);
        mIndicator= findViewById(R.id.bp_riv_four_grid_indicator);
        mIndicatorContainer = findViewById(R.id.bp_cv_four_grid_indicator_container);
        // 禁用view pager 的改变动画
        View rv = mViewPager.getChildAt(0);
        if (rv instanceof RecyclerView) {
            ((RecyclerView) rv).setItemAnimator(null);
        }
        // Pages follow one another vertically.
        mViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        this.mAdapter = new PageAdapter();
        mViewPager.setAdapter(mAdapter);

    }

    @Override
    protected void initListener() {
        // Uses the adapter built in initView. On each change notice the observer reports, the
        // outer listener is told first and then the indicator is updated.
        mAdapter.registerAdapterDataObserver(new EveryChangeAdapterObserver() {
            @Override
            public void onEveryItemChange() {
                if (mEveryAdapterItemChangeListener != null) {
                    mEveryAdapterItemChangeListener.onEveryItemChange();
                }

                // 指示灯的显示隐藏 与 size 变化
                int machineSize = mAdapter.getDataList().size();
                int pageSize = mAdapter.getItemCount();
                if (machineSize <= 0) {
                    mIndicatorContainer.setVisibility(View.GONE);
                } else {
                    mIndicatorContainer.setVisibility(View.VISIBLE);
                }
                mIndicator.setIndicatorSize(pageSize);
            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with both swipes and setLayoutCurrPagePosition.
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
            // A current page outside the adapter's range leaves the pager untouched.
            if (position < 0 || position >= mAdapter.getItemCount()) {
                return;
            }
            // Setting the same adapter again makes the pager lay its pages out anew, so
            // onCreateViewHolder reads the new span count and createChildAdapter the new item
            // height. The saved page is then restored without animation.
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void notifyRefreshItem(String itemId) {
        mAdapter.notifyRefreshItem(itemId);
    }

    /**
     * Adapter whose items are pages: the item count is the number of four-machine pages, and each
     * holder wraps a nested grid RecyclerView showing one page.
     */
    private class PageAdapter extends RecyclerView.Adapter<BaseEasyAdapter.BaseViewHolder> {

        /**
         * Full flat machine list; each page's items are sliced from it at bind time.
         */
        private List<DeviceMachine> mDataList = new ArrayList<>();

        @NonNull
        @Override
        public BaseEasyAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bp_cpl_item_four_grid, parent, false);
            BaseEasyAdapter.BaseViewHolder baseViewHolder = new BaseEasyAdapter.BaseViewHolder(itemView);
            RecyclerView recyclerView = baseViewHolder.getView(R.id.bp_rv_four_grid);
            // Everything set here lasts for the holder's life. Span count and item height follow
            // the orientation at creation time, and the decoration is added only once, so reused
            // holders do not stack spacing.
            int gridSpace = getContext().getResources().getDimensionPixelOffset(R.dimen.bp_cpl_grid_layout_space);
            int spanCount = getSpanCount(itemView.getContext());
            recyclerView.addItemDecoration(new GridSpaceItemDecoration(spanCount, gridSpace, gridSpace, false, true));
            recyclerView.setLayoutManager(new GridLayoutManager(baseViewHolder.itemView.getContext(), spanCount, GridLayoutManager.VERTICAL, false));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(createChildAdapter());
            return baseViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseEasyAdapter.BaseViewHolder holder, int position) {
            RecyclerView recyclerView = holder.getView(R.id.bp_rv_four_grid);
            // Takes this page's slice of the full list; a null result is shown as an empty page.
            List<DeviceMachine> pageData = DeviceMachineUtil.getPageData(mDataList, position, PAGE_SIZE);
            if (pageData == null) {
                pageData = new ArrayList<>();
            }
            MachineGridListAdapter existAdapter = (MachineGridListAdapter) recyclerView.getAdapter();
            // Fallback for a holder whose grid has no adapter, although onCreateViewHolder
            // normally sets one.
            if (existAdapter == null) {
                existAdapter = createChildAdapter();
                recyclerView.setAdapter(existAdapter);
            }
            // Each bind replaces the page's data and then reapplies the current click listener, so
            // both follow the latest values.
            existAdapter.setDataList(pageData);
            // 设置回调
            existAdapter.setOnChildClickListener(mOnAdapterChildClickListener);
        }


        @Override
        public int getItemCount() {
            // Integer division truncates toward zero. So 0 machines give (-1)/4 + 1 = 1 page, 4
            // machines give 3/4 + 1 = 1 page, and 5 machines give 4/4 + 1 = 2 pages.
            return mappingIndex2PageIndex(mDataList.size() - 1) + 1;
        }

        /**
         * 4 columns in landscape, else 2.
         */
        private int getSpanCount(Context cxt) {
            return com.blankj.utilcode.util.ScreenUtils.isLandscape() ? 4 : 2;
        }


        public List<DeviceMachine> getDataList() {
            return mDataList;
        }


        /**
         * Turns a machine index into its page index; for example, index 6 is on page 1. The
         * literal 4 has the same value as PAGE_SIZE.
         */
        public int mappingIndex2PageIndex(int index) {
            return index / 4;
        }


        public void notifyRefreshItem(String pureDeviceId) {
            // Rebinds the whole page that holds the machine, because a page is the smallest item
            // this adapter can notify; a machine at index 6 rebinds page 1.
            int pos = DeviceMachineUtil.findDevicePosition(mDataList, pureDeviceId);
            notifyItemRangeChanged(mappingIndex2PageIndex(pos), 1);
        }

        /**
         * A null list is ignored and the current data kept. Notices count pages, the adapter's
         * items; an empty list still has its one empty page, which is redrawn.
         */
        public void setDataList(List<DeviceMachine> lst) {
            if (lst == null) {
                return;
            }
            // The page count is taken before the list is cleared, so it reflects the old data.
            int oriSize = getItemCount();
            // For example, going from 10 machines (3 pages) to 3 machines (1 page) reports pages 1
            // and 2 as removed, then page 0 as changed.
            int newSize = mappingIndex2PageIndex(lst.size() - 1) + 1;

            // The list is emptied before any notice goes out, so pages bound in response see only
            // the new data.
            mDataList.clear();
            if (oriSize > 0 && newSize < oriSize) {
                // 先处理 remove，再 notifyItemRangeChanged
                notifyItemRangeRemoved(newSize, oriSize - newSize);
            }
            if (newSize > 0) {
                mDataList.addAll(lst);
                notifyItemRangeChanged(0, newSize);
            }
        }

        /**
         * Called once per page holder, so the height cap reflects the orientation at that moment.
         */
        public MachineGridListAdapter createChildAdapter() {
            float maxItemHeight;
            // 按屏幕高度扣除间距、标题栏、底部 tab 与导航栏，计算子项最大高度
            boolean isTabletPort = com.blankj.utilcode.util.ScreenUtils.isPortrait();
            // In portrait the remaining height is split over two rows, and the grid space
            // is taken off three times. For example, a 2000 px screen with 400 px of deductions
            // gives 800 px per item. Otherwise each item may use the full remaining height.
            if (isTabletPort) {
                maxItemHeight = (ScreenUtils.getScreenSize(getContext())[1]
                        - ResUtil.getDimension(getContext(), R.dimen.bp_cpl_grid_layout_space) * 2f
                        - ResUtil.getDimension(getContext(), R.dimen.bp_main_tab_layout_height)
                        - ResUtil.getDimension(getContext(), R.dimen.bp_margin_top_below_title_bar)
                        - getContext().getResources().getDimensionPixelOffset(R.dimen.bp_cpl_grid_layout_space)
                        - ResUtil.getDimension(getContext(), R.dimen.bp_main_tab_layout_margin_bottom)
                        - (BarUtils.isNavBarVisible(ActivityKit.getInstance().getCurrentActivity())
                        ? BarUtils.getNavBarHeight()
                        : 0))
                        / 2f;
            } else {
                // Outside portrait the grid space is taken off once and the result is not divided.
                maxItemHeight = (ScreenUtils.getScreenSize(getContext())[1]
                        - ResUtil.getDimension(getContext(), R.dimen.bp_cpl_grid_layout_space)
                        - ResUtil.getDimension(getContext(), R.dimen.bp_main_tab_layout_height)
                        - ResUtil.getDimension(getContext(), R.dimen.bp_margin_top_below_title_bar)
                        - ResUtil.getDimension(getContext(), R.dimen.bp_main_tab_layout_margin_bottom)
                        - (BarUtils.isNavBarVisible(ActivityKit.getInstance().getCurrentActivity())
                        ? BarUtils.getNavBarHeight()
                        : 0));
            }
            MachineGridListAdapter vgAdapter = new MachineGridListAdapter();
            vgAdapter.setMaxItemHeight(maxItemHeight);
            return vgAdapter;
        }
    }
}
