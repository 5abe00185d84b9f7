/*
 * Hosts a two-tab screen with a title bar whose back icon leaves the screen, above a swipeable
 * pager. The first page shows uploads in progress and the second shows the install record list.
 * The pager adapter builds each page from a copy of this fragment's arguments, and a tab mediator
 * keeps the tabs and the pager in step and labels the tabs.
 */
package com.sq.cloudui.ui.filesync;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class UploadListFragment extends BaseFragment<BasePresenter> {

    public static UploadListFragment newInstance(Bundle args) {
        UploadListFragment fragment = new UploadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_layout_upload_list;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        ((SimpleTitleBar) findViewById(R.id.bp_upload_list_titleBar)).setBackIconClickListener(view -> {
            onBackPressed();
        });
        mTabLayout = findViewById(R.id.bp_upload_list_tab_layout);
        mViewPager = findViewById(R.id.bp_upload_list_view_pager);
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page gets its own copy of the arguments, so the flag added below for page 0
                // never reaches the shared bundle or page 1.
                Bundle args = new Bundle(getArguments());
                if (position == 0) {
                    // 隐藏标题
                    args.putBoolean("showTitleBar", false);
                    // The uploading page keeps its own title bar visible by default when it has
                    // arguments, which would put a second title bar under this screen's.
                    return UploadingFragment.newInstance(args);
                } else {
                    return UploadRecordFragment.newInstance(args);
                }
            }

            @Override
            public int getItemCount() {
                // Fixed at two pages; any position other than 0 falls to the record page, and the
                // tab labels below use the same split.
                return 2;
            }
        });
        // With autoRefresh off, the tabs are built once on attach; with smoothScroll on, tapping a
        // tab animates the page switch.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, false, true,
                (tab, position) -> tab.setText(position == 0 ? R.string.bp_ui_uploading : R.string.bp_ui_install_record));
        tabLayoutMediator.attach();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
