/*
 * A fragment showing the empty-data layout, with no presenter and no event bus; its only action
 * sends a user who is not logged in to the login screen.
 */
package com.sq.cloudui.ui.mess;

import android.os.Bundle;

import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.IntentUtils;

public class MessageFragment extends BaseFragment {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_page_empty_data;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires on both hide and show, so returning here limits the login check to
        // when the fragment is shown.
        if (hidden)
            return;
        //跳转登录页
        if (!LoginManager.getInstance().isLogin()) {
            // An empty Bundle is passed, so the login screen gets no extras.
            IntentUtils.startLoginActivity(getContext(), new Bundle());
        }
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
