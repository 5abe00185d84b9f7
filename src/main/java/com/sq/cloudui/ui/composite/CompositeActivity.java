/*
 * Hosts one fragment handed over through CompositeManager. onCreate reads the key from the intent,
 * polls the matching supplier (which removes it), builds the fragment and pushes it onto the back
 * stack under its class name. That class name is kept in mStackName and in saved state, so a back
 * press on this root fragment finishes the activity instead of popping it and leaving an empty
 * screen.
 */
package com.sq.cloudui.ui.composite;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;

import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.pub.BarUtils;

/**
 * 合成Fragment Activity
 */
public class CompositeActivity extends BaseFragCtrlActivity {

    /**
     * Class name of the root fragment; stays null when no supplier was found for the intent key.
     */
    private String mStackName;

    private String getFragmentStackName(Fragment fragment) {
        return fragment.getClass().getName();
    }

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initStatusBar() {
        BarUtils.setTranslucentStatus(this);
        BarUtils.setStatusBarLightMode(this, true);
        BarUtils.setNavBarTransparent(this);
        BarUtils.setNavBarLightMode(this, true);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // With no fragment, or with the root fragment on top, the activity finishes at once.
        // Otherwise it pops one entry and finishes if nothing remains.
        if (null == fragment || (null != mStackName && mStackName.equals(getFragmentStackName(fragment)))) {
            finish();
        } else {
            super.onBackPressed();
            if (null == getCurrentFragment()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(CompositeManager.Const.KEY_FRAGMENT_NAME);
        Supplier<Fragment> fs = CompositeManager.getInstance().pollFragmentSupplier(key);
        // Polling removes the supplier, so a second lookup with the same key gets null here unless
        // startActivity stored it again.
        if (null != fs) {
            Fragment compositeFragment = fs.get();
            // stack name (class-name)
            mStackName = getFragmentStackName(compositeFragment);
            addFragmentToBackStack(compositeFragment, mStackName);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CompositeManager.Const.KEY_FRAGMENT_NAME, mStackName);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mStackName = savedInstanceState.getString(CompositeManager.Const.KEY_FRAGMENT_NAME);
    }
}
