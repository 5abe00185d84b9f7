/*
 * Hosts the permission manager screen by adding a PermissionManagerFragment to the back stack when
 * view setup finds no fragment yet, and closes the page on back.
 */
package com.sq.cloudui.ui.permission;

import android.view.ViewGroup;

import com.sq.cloudui.base.BaseFragCtrlActivity;

public class PermissionManagerActivity extends BaseFragCtrlActivity {

    @Override
    protected void initView(ViewGroup container) {
        super.initView(container);
        // The check keeps a second copy of the fragment from being stacked on top of one that is
        // already present.
        if (getCurrentFragment() == null) {
            String backStackName = PermissionManagerFragment.class.getSimpleName();
            PermissionManagerFragment fragment = new PermissionManagerFragment();
                addFragmentToBackStack(fragment, backStackName);
        }
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }
}
