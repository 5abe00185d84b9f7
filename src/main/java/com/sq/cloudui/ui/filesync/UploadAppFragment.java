/*
 * Lists the apps installed on the device in a four-column grid, lets the user pick some, and asks
 * the cloud SDK to install the picked APKs on the cloud phone named by "userPhoneId". initView
 * builds the views and the adapter. initData loads the installed-app list through WorkUtil as an
 * IO task bound to this fragment's lifecycle and sets it on the main thread. initListener wires
 * the upload button, select-all, the title and an adapter change observer. The adapter's
 * item-click callback drives the count label and the button state, and the empty view follows the
 * adapter's item count.
 */
package com.sq.cloudui.ui.filesync;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragCtrlActivity;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.telribex.bean.AppsBean;
import com.sq.cloudui.ui.filesync.adapter.UploadAppsListAdapter;
import com.sq.cloudui.ui.filesync.contract.FileSelectContract;
import com.sq.cloudui.ui.filesync.helper.FileUploadManager;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传应用
 */
public class UploadAppFragment extends BaseFragment<BasePresenter> implements View.OnClickListener, BaseRecyclerViewAdapter.OnItemClickListener, FileSelectContract.View {
    private RecyclerView mAppsRv;
    private SimpleTitleBar mTitleBar;
    private TextView mTxSelectedNumber, mBtnInstallApp, mTvSelectAll;
    private UploadAppsListAdapter mUploadAppsListAdapter;
    private StatusViewLayout mStatusViewLayout;
    private String mUserPhoneId;

    @Keep
    public static UploadAppFragment newInstance(Bundle bundle) {
        UploadAppFragment fragment = new UploadAppFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_upload_apps;
    }

    @Override
    protected void initData() {
        // Nothing here hides the loading status; it is replaced only through showEmptyLayout,
        // which the adapter change observer calls.
        mStatusViewLayout.showLoadingStatus();
        WorkUtil.io(() -> SystemUtils.getInstalledAppsPkgList(getContext())).bindLife(this).onMain(appsBeans -> mUploadAppsListAdapter.setData(appsBeans)).exec();
    }

    @Override
    protected void initListener() {
        mBtnInstallApp.setOnClickListener(this);
        mUploadAppsListAdapter.setOnItemClickListener(this);
        mTvSelectAll.setOnClickListener(v -> {
            selectAllRefreshUi(!mTvSelectAll.isSelected());
        });
        mTitleBar.setBackIconClickListener(v -> {
            onBackPressed();
        });
        // Tapping the title opens the upload list, but only when this fragment is the current one
        // in a BaseFragCtrlActivity, so a title covered by another fragment does not push a second
        // list.
        mTitleBar.findViewById(R.id.bp_upload_apps_title_bar_title).setOnClickListener(v -> {
            if (getActivity() instanceof BaseFragCtrlActivity) {
                Bundle bundle = getArguments();
                if (((BaseFragCtrlActivity) getActivity()).getCurrentFragment() != this) {
                    return;
                }
                addNewFragment(UploadAppFragment.this, UploadListFragment.newInstance(bundle));
            }
        });
        // Shows the empty view whenever the adapter reports zero items after a change, and hides
        // any status view otherwise.
        RecyclerAdapterUtil.registerEveryChangeObserver(mUploadAppsListAdapter, observer -> {
            if (mUploadAppsListAdapter.getItemCount() == 0) {
                showEmptyLayout(true);
            } else {
                showEmptyLayout(false);
            }
        });
    }

    @Override
    protected void initView() {
        // Expects the fragment to have been created with a bundle from newInstance.
        mUserPhoneId = getArguments().getString("userPhoneId");
        mTxSelectedNumber = mRootView.findViewById(R.id.bp_upload_apps_already_chose_num);
        mBtnInstallApp = mRootView.findViewById(R.id.bp_upload_apps_btn_upload);
        mAppsRv = mRootView.findViewById(R.id.bp_upload_apps_local_installed_list);
        mTvSelectAll = mRootView.findViewById(R.id.bp_upload_apps_sec_title_ic);
        mTitleBar = findViewById(R.id.bp_upload_apps_title_bar_view);
        mStatusViewLayout = findViewById(R.id.bp_upload_app_status_layout);

        mAppsRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // 20dp converted to pixels and used for both spacing arguments of the grid decoration.
        final int space = SystemUtils.dp2px(mRootView.getContext(), 20f);
        mAppsRv.addItemDecoration(new GridSpaceItemDecoration(4, space, space));

        mUploadAppsListAdapter = new UploadAppsListAdapter(getContext());

        // Shows a count of 0 before anything is chosen.
        mTxSelectedNumber.setText(String.format(getResources().getString(R.string.bp_ui_already_chose_num), "0"));
        mAppsRv.setAdapter(mUploadAppsListAdapter);
    }

    /**
     * Handles only the upload button. The whole selection is rejected when adding it would pass
     * the upload manager's limit. Otherwise each app's package name is mapped to its APK source
     * path, apps without PackageInfo are dropped, and one SDK call installs the whole map.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bp_upload_apps_btn_upload) {
            List<AppsBean> appsList = mUploadAppsListAdapter.getSelectedApps();
            if (appsList == null) {
                Toast.makeText(getContext(), R.string.bp_toast_no_select_app_for_install, Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileUploadManager.getInstance().isGreaterThanMaxCountIfAdd(appsList.size())) {
                ToastUtils.show(FileUploadManager.getInstance().getMaxLimitTipText(getContext()));
                return;
            }
            // Keyed by package name, so repeated packages collapse into one entry and the toast
            // counts the map, not the selection.
            Map<String, String> listApks = new HashMap<>();
            for (AppsBean tempAppsBean : appsList) {
                PackageInfo packageInfo = tempAppsBean.packageInfo;
                if (packageInfo == null) continue;
                listApks.put(packageInfo.packageName, packageInfo.applicationInfo.sourceDir);
            }
            CloudSdkEngine.getInstance().installAppsToTelriBex(mUserPhoneId, listApks);
            String tips = String.format(getResources().getString(R.string.bp_ui_upload_install_apps), listApks.size() + "");
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
            // Opens the upload list with the same arguments after the install request.
            addNewFragment(this, UploadListFragment.newInstance(getArguments()));
        }
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_upload_app";
    }

    /**
     * Refreshes the button and the label from the int that the adapter reports with each click.
     */
    @Override
    public void onItemClick(Object data, int position) {
        refreshSelectUploadUI(position);
    }

    /**
     * Enables the install button only for a positive count and writes the count into the label as
     * text.
     */
    private void refreshSelectUploadUI(int selectCount) {
        if (selectCount > 0) {
            if (!mBtnInstallApp.isEnabled()) {
                mBtnInstallApp.setEnabled(true);
            }
        } else {
            mBtnInstallApp.setEnabled(false);
        }
        mTxSelectedNumber.setText(String.format(getResources().getString(R.string.bp_ui_already_chose_num), selectCount + ""));
    }

    /**
     * Marks the select-all control and every item, then shows either the full item count or 0; for
     * example, 18 apps with true gives 18.
     */
    @Override
    public void selectAllRefreshUi(boolean isSelect) {
        if (!isAdded()) {
            return;
        }
        mTvSelectAll.setSelected(isSelect);
        mUploadAppsListAdapter.selectAllItem(isSelect);
        if (isSelect) {
            refreshSelectUploadUI(mUploadAppsListAdapter.getItemCount());
        } else {
            refreshSelectUploadUI(0);
        }
    }

    @Override
    public void showEmptyLayout(boolean show) {
        if (show) {
            mStatusViewLayout.showEmptyStatus();
        } else {
            mStatusViewLayout.hideStatusView();
        }
    }

    /**
     * Cloud-phone callbacks from the view contract; this screen does not react to them.
     */
    @Override
    public void onTelriBexRecharge(String userPhoneId, String phoneName, String extra) {
    }

    @Override
    public void onCloudReboot(String userPhoneId, String phoneName) {
    }

    @Override
    public void onCloudScreenShot(String userPhoneId, String phoneName, int status) {
    }
}
