/*
 * Hosts a FileSyncFragment built from the launch bundle; back presses pop any fragment stacked
 * above it, and once FileSyncFragment is on top (or no fragment is) the activity finishes.
 */
package com.sq.cloudui.ui.upload;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.ui.filesync.FileSyncFragment;

public class UploadAppActivity extends BaseFragCtrlActivity {

    private String mCurrUserPhoneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mBundle can be null here, so an empty bundle stands in, letting getString and
        // FileSyncFragment.newInstance run without a null check.
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mCurrUserPhoneId = mBundle.getString("userPhoneId");

        addFragmentToBackStack(FileSyncFragment.newInstance(mBundle), FileSyncFragment.class.getSimpleName());
    }

    @Override
    public void onBackPressed() {
        Fragment currFra = getCurrentFragment();
        // Pops the back stack only for a fragment other than FileSyncFragment.
        if(currFra!=null&&!FileSyncFragment.class.equals(currFra.getClass())){
            super.onBackPressed();
        }else{
            finish();
        }
    }

    @Override
    protected boolean toggleImmersiveStatusBar() { // 设置全屏沉浸式
        return false;
    }
}
