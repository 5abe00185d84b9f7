/*
 * Fragment that only shows the empty-data layout, with no presenter, no event bus subscription and
 * empty init hooks.
 */
package com.sq.cloudui.ui.cms;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;

public class EmptyFragment extends BaseFragment<BasePresenter> {
    @Override
    protected int getLayout() {
        return R.layout.bp_page_empty_data;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; the page has nothing to load.
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }
}
