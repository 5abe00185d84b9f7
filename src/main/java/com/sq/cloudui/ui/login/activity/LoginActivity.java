/*
 * Login screen that picks its first fragment from the CMS login entry type. It runs with
 * transparent system bars and a non-immersive status bar, and reports grey mode while the
 * grey-mode period lasts.
 */
package com.sq.cloudui.ui.login.activity;

import android.os.Bundle;

import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.pub.grey.GreyModeViewManager;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.login.fragment.EmailLoginFragment;
import com.sq.cloudui.ui.login.fragment.MultiLoginFragment;
import com.sq.cloudui.ui.login.fragment.SmsLoginFragment;

public class LoginActivity extends BaseFragCtrlActivity implements GreyModeViewManager.IGreyAdapt {

    @Override
    protected void initStatusBar() {
        applySystemBarTransparent();
    }

    @Override
    public boolean isOnGreyMode() {
        return GreyModeViewManager.getInstance().isOnGreyDuration();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CmsManager.getInstance().getLoginPage();
        String loginEntryType = CmsManager.getInstance().getLoginEntryType();
        BaseFragment baseFragment;
        // "email" and "multi" get their own fragments, while "mobile" and any other value fall
        // through to the SMS fragment. The value must not be null, since switching on a null
        // String throws NullPointerException.
        switch (loginEntryType) {
            case "email":
                baseFragment = new EmailLoginFragment();
                break;
            case "multi":
                baseFragment = new MultiLoginFragment();
                break;
            case "mobile":
            default:
                baseFragment = new SmsLoginFragment();
                break;
        }
        // The fragment's simple class name serves as its back-stack tag.
        addFragmentToBackStack(baseFragment, baseFragment.getClass().getSimpleName());
    }
}
