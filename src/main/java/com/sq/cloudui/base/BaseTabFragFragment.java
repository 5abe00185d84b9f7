/*
 * Builds a tabbed fragment screen from a layout holding an optional title bar, a TabLayout and a
 * ViewPager, and subclasses supply the title and a list of TabPageInfo entries whose fragment and
 * title become the pages. initView looks up the views and configures the title bar. initData later
 * fetches the list and wires up the adapter and tabs. initView must therefore run first, or the
 * ViewPager and TabLayout fields are still null when initData uses them.
 */
package com.sq.cloudui.base;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.TabPageInfo;

import java.util.List;

public abstract class BaseTabFragFragment <T extends BasePresenter> extends BaseFragment<T> {
    protected static String TAG = "BaseTabFragFragment";
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    /**
     * Filled by initData from getTabFragmentList, and the adapter reads it live, so its size and
     * order define the pages and the tab labels.
     */
    private List<TabPageInfo> mTabList;

    @Override
    protected void initView() {
        mTabLayout = mRootView.findViewById(R.id.bp_tabLayout);
        mViewpager = mRootView.findViewById(R.id.bp_viewPager);
        if (enableTitleBar()) {
            mRootView.findViewById(R.id.bp_simple_title_bar).setVisibility(View.VISIBLE);
            if (enableBackButton()) {
                mRootView.findViewById(R.id.bp_simple_title_bar_back).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.bp_simple_title_bar_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button pops the activity's fragment back stack rather than
                        // finishing the activity.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
            ((TextView)mRootView.findViewById(R.id.bp_simple_title_bar_name)).setText(getTitleName());
        } else {
            mRootView.findViewById(R.id.bp_simple_title_bar).setVisibility(View.GONE);
        }
    }

    protected boolean enableBackButton() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_simple_tab_viewpager;
    }

    protected boolean enableTitleBar() {
        return true;
    }

    /**
     * Returns a string resource id, which is passed straight to TextView.setText on the title bar.
     */
    protected abstract int getTitleName();

    /**
     * Does nothing when the subclass returns null, which leaves the pager with no adapter; an
     * empty list still installs an adapter, but with zero pages.
     */
    private void initTabFragments() {
        if (mTabList == null) {
            Log.i(TAG, "initTabFragments size null return ");
            return;
        }
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Each page selection asks the pager to lay out again.
                mViewpager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        Log.i(TAG, "initTabFragments size = "+ mTabList.size());
        // Pages are created under the child fragment manager, so they belong to this fragment.
        // getItem hands back the instance stored in the list, and the title from the same entry
        // labels the matching tab once setupWithViewPager runs.
        mViewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mTabList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mTabList.get(position).fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabList.get(position).title;
            }
        });
        // ViewPager 和TabLayout 结合
        mTabLayout.setupWithViewPager(mViewpager);
    }

    protected abstract List<TabPageInfo> getTabFragmentList();

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        mTabList = getTabFragmentList();
        initTabFragments();

    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
