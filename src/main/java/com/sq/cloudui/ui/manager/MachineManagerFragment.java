/*
 * Displays the machine manager screen. The layout comes from a resource, and the only wiring is
 * the title bar's back icon, which calls onBackPressed. No presenter is created and the event bus
 * is turned off, so the screen sends no requests of its own. The listener and data hooks do
 * nothing.
 */
package com.sq.cloudui.ui.manager;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class MachineManagerFragment extends BaseFragment<BasePresenter> {

    private SimpleTitleBar mTitleBar;

    @Override
    protected String getDataAnalysisPageName() {
        return "page_manager";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_machine_manager;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.bp_manager_machine_title_bar);
        mTitleBar.setBackIconClickListener(v -> onBackPressed());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Builds the fragment and attaches the caller's arguments after converting them with
     * TransferArguments.genFragmentArguments.
     */
    public static MachineManagerFragment newInstance(TransferArguments arguments) {
        MachineManagerFragment machineFragment = new MachineManagerFragment();
        machineFragment.setArguments(TransferArguments.genFragmentArguments(arguments));
        return machineFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
