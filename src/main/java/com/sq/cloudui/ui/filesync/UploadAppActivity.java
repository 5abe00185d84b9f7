/*
 * Hosts the upload screens and picks the first fragment from the launch bundle. If "selectTabName"
 * is "uploadApp" or absent, UploadAppFragment opens; any other value opens FileSyncFragment. Both
 * fragments get the same bundle.
 */
package com.sq.cloudui.ui.filesync;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sq.cloudui.Log;
import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.pub.BarUtils;

/**
 * 上传应用
 */
public class UploadAppActivity extends BaseFragCtrlActivity {

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initStatusBar() {
        BarUtils.setTranslucentStatus(this);
        // 设置状态栏白底黑字
        BarUtils.setStatusBarLightMode(UploadAppActivity.this, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a bundle it only logs a warning and adds no fragment.
        if (mBundle != null) {
            String select = mBundle.getString("selectTabName", "uploadApp");
            String phoneID = mBundle.getString("userPhoneId");
            // A missing phone id is only logged; the fragment is still added.
            if (TextUtils.isEmpty(phoneID)) {
                Log.w(TAG, "userPhoneId is empty");
            }
            if ("uploadApp".equals(select)) {
                addFragmentToBackStack(UploadAppFragment.newInstance(mBundle), UploadAppFragment.class.getSimpleName());
            } else {
                addFragmentToBackStack(FileSyncFragment.newInstance(mBundle), FileSyncFragment.class.getSimpleName());
            }
        } else {
            Log.w(TAG, "UploadAppActivity onCreate mBundle is null");
        }
    }
}
