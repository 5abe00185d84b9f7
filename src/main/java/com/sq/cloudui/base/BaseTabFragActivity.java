/*
 * Tabbed page. A subclass supplies a title and a list of TabPageInfo entries, each holding a
 * fragment and its tab title. The activity shows them in a ViewPager linked to a TabLayout, under
 * a title bar whose back icon finishes the activity. initTabFragments uses mViewpager and
 * mTabLayout, so initView must have assigned them before onCreate reaches that call.
 */
package com.sq.cloudui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class BaseTabFragActivity extends BaseUIActivity {

    /**
     * Static, so all subclasses share it; onCreate resets it to the running class's simple name.
     */
    protected static String TAG = BaseTabFragActivity.class.getSimpleName();

    private TabLayout mTabLayout;

    private ViewPager mViewpager;

    private View mTitleBackIcon;

    private List<TabPageInfo> mTabList;


    protected abstract String getTitleName();

    protected abstract List<TabPageInfo> getTabFragmentList();

    @Override
    protected int getLayout() {
        return R.layout.activity_simple_tab_viewpager;
    }

    @Override
    protected void initView(ViewGroup parentLayout) {
        mTabLayout = findViewById(R.id.bp_tabLayout);
        mViewpager = findViewById(R.id.bp_viewPager);

        mTitleBackIcon = findViewById(R.id.bp_simple_title_bar_back);
        mTitleBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = findViewById(R.id.bp_simple_title_bar_name);
        titleText.setText(getTitleName());

        toggleImmersiveStatusBar();
    }

    /**
     * Requires initView to have assigned mTitleBackIcon.
     */
    protected void setTitleBackIconVisibility(boolean isVisibility) {
        mTitleBackIcon.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        initTabFragments();
    }

    private void initTabFragments() {
        mTabList = getTabFragmentList();
        // With a null list no adapter is set, so the pager and tabs stay empty.
        if (null == mTabList) {
            Log.i(TAG, "initTabFragments size null return ");
            return;
        }
        Log.i(TAG, "initTabFragments size = " + mTabList.size());
        // FragmentPagerAdapter keeps page fragments in the manager and calls getItem only for
        // positions it does not yet hold. The legacy behavior flag signals the current page
        // through setUserVisibleHint instead of limiting other pages' lifecycle.
        mViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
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

        // setupWithViewPager creates one tab per page and takes each label from getPageTitle.
        mTabLayout.setupWithViewPager(mViewpager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
