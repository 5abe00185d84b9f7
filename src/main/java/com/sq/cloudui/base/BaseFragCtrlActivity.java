/*
 * Hosts a stack of fragments in a single container view. Callers push fragments with
 * addFragmentToBackStack and pop them with backRemoveFragment or the back key, and they read the
 * visible fragment through the container id. The first fragment ever pushed is remembered, and
 * pressing back while it is on screen closes the whole page instead of popping it.
 */
package com.sq.cloudui.base;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;

/**
 * 可以管理fragment的activity
 */
public abstract class BaseFragCtrlActivity extends BaseUIActivity {

    /**
     * Set only by the first addFragmentToBackStack call and never cleared, so later pushes or
     * removals do not change which fragment ends the page on back.
     */
    private Fragment mFirstAddFragment;

    protected FrameLayout getLayoutRootView() {
        return findViewById(R.id.frag_container_root);
    }

    protected int getFragmentContainerId() {
        return R.id.frag_container;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initView(ViewGroup parentLayout) {

    }


    /**
     * Adds rather than replaces, so earlier fragments stay in the container under the new one.
     * Returns the back-stack entry id from commitAllowingStateLoss, which still commits after the
     * activity state is saved.
     */
    public int addFragmentToBackStack(final Fragment fragment, String fragName) {
        Log.i(TAG, " addFragmentToBackStack " + fragName);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(getFragmentContainerId(), fragment);
        ft.addToBackStack(fragName);
        if (mFirstAddFragment == null) {
            mFirstAddFragment = fragment;
        }

        return ft.commitAllowingStateLoss();
    }

    public void backRemoveFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Uses plain commit, so it must run before the activity saves its state; a null fragment is
     * ignored.
     */
    public void removeFragment(final Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Counts every fragment the manager currently lists, which can differ from the back-stack
     * depth.
     */
    public int getFragmentSize() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getFragments() == null) return 0;
        return getSupportFragmentManager().getFragments().size();
    }

    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(getFragmentContainerId());
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFragment() == mFirstAddFragment) {
            finishPage();
        } else {
            super.onBackPressed();
        }

    }
}
