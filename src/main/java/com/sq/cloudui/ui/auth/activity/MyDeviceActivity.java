/*
 * Hosts a fragment back stack whose first page is picked from the "page" string in mBundle, with
 * MyMachineListFragment the only page it recognises. Back presses finish the activity once that
 * first fragment is showing, or once popping has emptied the stack.
 */
package com.sq.cloudui.ui.auth.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.ui.mine.mydevice.MyMachineListFragment;

public class MyDeviceActivity extends BaseFragCtrlActivity {
    private Fragment firstFragment;

    /**
     * Checking for firstFragment stops a back press before the first page is popped. Otherwise
     * super pops one entry, and the activity finishes if no fragment is left.
     */
    @Override
    public void onBackPressed() {
        //已经返回到FirstFragment则直接返回，否则先移除当前Fragment
        if (getCurrentFragment() == firstFragment) {
            finish();
        } else {
            super.onBackPressed();
            //如果所有的都移除了，则直接finish
            if (getCurrentFragment() == null) {
                finish();
            }
        }
    }

    @Override
    protected void initStatusBar() {
        applySystemBarTransparent();
    }

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageName also serves as the back stack tag that is passed to addFragmentToBackStack
        // below.
        String pageName = mBundle.getString("page");
        if (MyMachineListFragment.class.getName().equals(pageName)) {
            firstFragment = MyMachineListFragment.newInstance(mBundle);
        }
        addFragmentToBackStack(firstFragment, pageName);
    }
}
