/*
 * Hosts two upload pages, pictures and files, in a ViewPager tied to a TabLayout under a title
 * bar. initView finds the tab and pager views, wires the title bar, then builds the tab list,
 * whose order fixes both the page index and the tab index. Both child pages and the upload list
 * opened from the title get the same argument Bundle this fragment was created with. After the
 * adapter is set, the tab named by SELECT_TAB_NAME is selected, and each page change tells the
 * newly shown page to clear its select-all state.
 */
package com.sq.cloudui.ui.filesync;

import android.os.BaseBundle;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.base.bean.TabPageInfo;
import com.sq.cloudui.ui.filesync.contract.FileSelectContract;
import com.sq.cloudui.wiget.SimpleTitleBar;

import java.util.ArrayList;

public class FileSyncFragment extends BaseFragment<BasePresenter> {
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private SimpleTitleBar mTitleBar;

    /**
     * Read by index from the adapter, the page listener and initSelectTab, so entry i is page i
     * and tab i.
     */
    private ArrayList<TabPageInfo> mTabList;

    private void initSelectTab() {
        BaseBundle extras = getArguments();
        if (extras == null) {
            return;
        }
        // With no SELECT_TAB_NAME entry the default is the app-upload id, which matches neither
        // tab built here, so the pager stays on its first page, pictures.
        String selectKey = extras.getString(FileSyncConst.Key.SELECT_TAB_NAME, FileSyncConst.Value.TAB_NAME_APP_UPLOAD);

        for (int i = 0; i < mTabList.size(); i++) {
            if (!selectKey.equals(mTabList.get(i).tabId)) {
                continue;
            }

            // getTabAt only finds tabs after setupWithViewPager has created them from the adapter,
            // which is why initSelectTab runs last in initTabFragments.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                mTabLayout.selectTab(tab);
            }
            break;
        }
    }

    private void initTabFragments() {
        PictureUploadFragment pictureUploadFragment = PictureUploadFragment.newInstance(getArguments());
        FileUploadFragment fileUploadFragment = FileUploadFragment.newInstance(getArguments());

        mTabList = new ArrayList<>();

        mTabList.add(new TabPageInfo(
                FileSyncConst.Value.TAB_NAME_PICTURE_UPLOAD,
                getString(R.string.bp_ui_picture_upload),
                pictureUploadFragment));

        mTabList.add(new TabPageInfo(
                FileSyncConst.Value.TAB_NAME_FILE_UPLOAD,
                getString(R.string.bp_ui_file_upload),
                fileUploadFragment));

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages that implement the file-select contract get select-all turned off when
                // they become current; any other page is left alone.
                TabPageInfo tabPageInfo = mTabList.get(position);
                Fragment fragment = tabPageInfo.fragment;
                if (fragment instanceof FileSelectContract.View) {
                    ((FileSelectContract.View) fragment).selectAllRefreshUi(false);
                }
            }
        });

        // The child fragment manager nests the pages in this fragment, and getItem hands out the
        // instances already built in mTabList rather than creating new ones.
        mViewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mTabList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int i) {
                return mTabList.get(i).fragment;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabList.get(position).title;
            }
        });

        // A limit equal to the page count, two here, keeps the other page attached while swiping
        // instead of destroying its view.
        mViewpager.setOffscreenPageLimit(mTabList.size());
        mTabLayout.setupWithViewPager(mViewpager);

        initSelectTab();
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.bp_file_sync_title_bar_view);
        mTitleBar.setBackIconClickListener(v -> onBackPressed());

        mTitleBar.setTitleText(getString(R.string.bp_ui_cp_file_upload));
        mTitleBar.findViewById(R.id.bp_file_sync_title_bar_title).setOnClickListener(v -> {
            // The upload list opens only when the host is a BaseFragCtrlActivity whose current
            // fragment is this one, so a tap is ignored while another fragment sits on top.
            if (!(getActivity() instanceof BaseFragCtrlActivity)) {
                return;
            }
            if (((BaseFragCtrlActivity) getActivity()).getCurrentFragment() != this){
                return;
            }
            addNewFragment(this, UploadListFragment.newInstance(getArguments()));
        });
    }

    @Keep
    public static FileSyncFragment newInstance(Bundle extras) {
        FileSyncFragment fragment = new FileSyncFragment();
        // Null extras leave the arguments unset, so initSelectTab returns early and the pages are
        // built from null arguments.
        if (null != extras) {
            fragment.setArguments(extras);
        }
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_file_sync;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mTabLayout = mRootView.findViewById(R.id.bp_tabLayout);
        mViewpager = mRootView.findViewById(R.id.bp_viewPager);

        // The tab and pager views must be found before initTabFragments, which uses both.
        initTitleBar();
        initTabFragments();
        initUploadAppFragment();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    private void initUploadAppFragment() {
    }
}
