/*
 * Shows the user's own devices in a grid with pull-to-refresh and paging, acting as the view side
 * of CpPresenter. refresh and loadNextPage ask the presenter for a page, and onGetDeviceList
 * either replaces or appends to the adapter's list, then sets mPageNo to the page the server
 * reports. On first display, a non-empty first-page list cached in MemoryHolder is shown without
 * any request. EventBus messages handled on the main thread update single rows in place: cloud SDK
 * JSON messages cover screenshot, reboot progress and maintenance state, while rename and settings
 * events redraw one row or apply a shared change to the whole list. A per-item settings popup
 * sends rename, restart, reset, hide and lock actions back to the presenter.
 */
package com.sq.cloudui.ui.mine.mydevice;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.pub.throttle.ThrottleRunLastActionHelper;
import com.sq.cloudui.thirdpart.eventbus.CloudSdkMsgEvent;
import com.sq.cloudui.thirdpart.eventbus.OnRefreshDeviceNameEvent;
import com.sq.cloudui.thirdpart.eventbus.RefreshDeviceEvent;
import com.sq.cloudui.thirdpart.xpopup.view.PopupMachineSettingView;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.adapter.MachineGridListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.MachineBean;
import com.sq.cloudui.ui.telribex.contract.CpContract;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.telribex.presenter.CpPresenter;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.manager.MachineManagerFragment;
import com.sq.cloudui.ui.manager.contract.MachineManagerViewHelper;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPageNo, mOnLastPage and the adapter's list together hold the paging state: refresh sets the
 * page to 1, loadNextPage advances it, and each list response overwrites it.
 */
@Keep
public class MyMachineListFragment extends BaseFragment<CpPresenter> implements CpContract.View {

    /**
     * Page size sent with every list request, whether it comes from refresh or from loadNextPage.
     */
    private static final int PAGE_SIZE = 1000;

    protected SimpleTitleBar mTitleBar;
    protected RecyclerView mRecyclerView;
    protected StatusViewLayout mStatusViewLayout;
    protected SmartRefreshLayout mRefreshLayout;
    protected BaseEasyAdapter<DeviceMachine> mListAdapter;
    /**
     * A 1-based page counter. onGetDeviceList treats any value below 2 as a full replacement of
     * the list rather than an append.
     */
    protected int mPageNo = 1;
    /**
     * Read by the load-more listener; while it is true, pulling up requests nothing.
     */
    protected boolean mOnLastPage;
    private boolean mIsOnRefreshing;
    /**
     * Grid column count, shared by the layout manager, the spacing decoration and the first-row
     * margin rule in onBindView, so all three change together.
     */
    private int spanCount = 2;
    /**
     * Receives the action posted for a reboot FINISH message, with 2000 ms passed to its
     * constructor.
     */
    private ThrottleRunLastActionHelper mThrottleRebootHelper = new ThrottleRunLastActionHelper(2000L);

    /**
     * Arguments are attached only when a bundle is given; initView reads an optional "title"
     * string from them.
     */
    public static MyMachineListFragment newInstance(Bundle bundle) {
        MyMachineListFragment messageCenterFragment = new MyMachineListFragment();
        if (bundle != null) {
            messageCenterFragment.setArguments(bundle);
        }
        return messageCenterFragment;
    }

    /**
     * Finds the row with List.indexOf, which compares using DeviceMachine.equals, and redraws only
     * that row; when the index is -1, nothing happens.
     */
    private void notifyRefreshItem(DeviceMachine device) {
        int pos = mListAdapter.getDataList().indexOf(device);
        if (pos > -1) {
            mListAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * Parses a cloud SDK JSON event and returns true when the outer action is one this page
     * handles. It returns false for empty text, unparsable JSON, an unknown action or a screenshot
     * update with no matching row.
     */
    private boolean onCloudSdkMessage(int code, String message) {
        Log.i(TAG, "onMessage ==" + message);
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            String deviceId;
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.optString("action");
            String msg = jsonObject.optString("message");
            int state = jsonObject.optInt("status");
            // The new path is not stored here. The matching row is only redrawn.
            if ("onScreenshotUpdate".equals(action)) {
                // 主动更新截图
                JSONObject msgObj = jsonObject.optJSONObject("data");
                String path = msgObj.optString("path");
                deviceId = msgObj.optString("deviceId");
                Log.d(TAG, "ACTION_SCREENSHOT_UPDATE ---> " + path);
                // A message without a path or deviceId still counts as handled, though nothing is
                // redrawn.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(deviceId)) {
                    return true;
                }
                try {
                    // fresh screenshot path on client.
                    int pos = DeviceMachineUtil.findDevicePosition(mListAdapter.getDataList(), deviceId);
                    if (pos > -1) {
                        mListAdapter.notifyItemChanged(pos);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("onCloud2AppMessage".equals(action)) {
                // Two levels of payload: the outer "action" selects this branch, and the inner
                // "message" object carries its own action, status, message and userPhoneId.
                JSONObject messageObj = jsonObject.optJSONObject("message");
                Log.d(TAG, messageObj.toString());
                String actionRealAction = messageObj.optString("action");
                if ("reboot_progress".equals(actionRealAction)) {
                    // Skips updates once the fragment is no longer attached, because the list and
                    // its views may be gone.
                    if (isDetached() || !isAdded()) {
                        return true;
                    }
                    String userPhoneId = messageObj.optString("userPhoneId", "");
                    // A missing status falls back to UNKNOWN_DEFAULT, so a message without a
                    // status still yields a RebootEntity.
                    int processType = messageObj.optInt("status", DeviceMachine.RebootEntity.UNKNOWN_DEFAULT);
                    String processMsg = messageObj.optString("message");
                    DeviceMachine device = DeviceMachineUtil.findDevice(mListAdapter.getDataList(), userPhoneId);
                    if (device == null) {
                        Log.w(TAG, "ignore handle reboot msg, unknown deviceId " + userPhoneId);
                        return true;
                    }
                    DeviceMachine.RebootEntity newRebootEntity = new DeviceMachine.RebootEntity(processType, processMsg);
                    // Compared before setRebootEntity replaces the device's current entity;
                    // computing it afterwards would compare the new entity with itself.
                    boolean hasNewStatus = DeviceMachine.RebootEntity.hasNewStatus(device, newRebootEntity);
                    device.setRebootEntity(newRebootEntity);
                    // On FINISH, clearing the entity and reloading the list happen inside the
                    // throttled action, not at once. Until that action runs, the FINISH entity
                    // stays on the device and the hasNewStatus branch below can draw it.
                    if (processType == DeviceMachine.RebootEntity.FINISH) {
                        mThrottleRebootHelper.post(() -> {
                            device.setRebootEntity(null);
                            notifyRefreshItem(device);
                            // 发送了太多次reboot就会导致刷新太多请求。
                            // 所以做个节流刷新优化。
                            refresh();
                        });
                    }
                    if (hasNewStatus) {
                        notifyRefreshItem(device);
                    } else {
                        Log.d(TAG, "ignore update because have not change.");
                    }
                } else if ("maintenance".equals(actionRealAction)) {

                    String systemMsg = messageObj.optString("message");
                    // Status 1 means the device is in maintenance. Any other value, including a
                    // missing field that optInt reads as 0, marks it as not in maintenance.
                    int isMaintenance = messageObj.optInt("status");
                    String userPhoneId = messageObj.optString("userPhoneId", "");

                    DeviceMachine device = DeviceMachineUtil.findDevice(mListAdapter.getDataList(), userPhoneId);
                    if (device == null) {
                        return true;
                    }
                    if (isMaintenance == 1) {
                        device.setMaintStatus(DeviceMachine.STATE_MAINT_ING);
                    } else {
                        device.setMaintStatus(DeviceMachine.STATE_MAINT_NOT);
                    }
                    notifyRefreshItem(device);

                }
                // Every onCloud2AppMessage counts as handled, including unknown inner actions and
                // unmatched devices.
                return true;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Ends both the refresh and the load-more animation whichever gesture started the request, and
     * hides the loading view.
     */
    private void setRefreshLayoutComplete() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mIsOnRefreshing = false;
        hideLoadingView();
    }

    /**
     * Each popup callback either forwards to the presenter or opens another page. Results come
     * back through CpContract.View callbacks such as setLockControlSwitch and
     * setAllDeviceVerifySwitch.
     */
    private void showDeviceBottomSettingMenu(Context context, DeviceMachine dvInfo) {
        new PopupMachineSettingView.Builder(context, dvInfo)
                .setNeedCheckScreenLock(false)
                .setListener(new PopupMachineSettingView.OnItemActionListener() {
                    @Override
                    public void onModifyDeviceName(DeviceMachine device, String newName) {
                        mPresenter.requestRemoteSetDeviceAliases(device, newName);
                    }

                    @Override
                    public void onRestartDevice(DeviceMachine device) {
                        mPresenter.requestRemoteRestartDevice(device, null);
                    }

                    @Override
                    public void onResetDevice(DeviceMachine device) {
                        mPresenter.requestRemoteResetDevice(device);
                    }

                    @Override
                    public void onRechargeDevice(DeviceMachine device) {
                        // Recharge opens a Flutter page, passing the device id turned into a
                        // string by concatenation.
                        FlutterUiSdk.startFlutterActivityRecharge(context, device.getCpTnUserDeviceId() + "");
                    }

                    @Override
                    public void onManagerMachine(DeviceMachine device) {
                        // The manager page receives the device under "device_machine" and this
                        // class's name under "page", wrapped together with TAG in
                        // TransferArguments.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("device_machine", device);
                        bundle.putString("page", MyMachineListFragment.class.getName());
                        TransferArguments transferArguments = new TransferArguments(TAG, bundle);
                        IntentUtils.startMachineManagerPage(MyMachineListFragment.this.getContext(), transferArguments);
                    }

                    @Override
                    public void onHideMachineDevice(DeviceMachine device, boolean hide) {
                        mPresenter.updateHideDevice(device, hide);
                    }

                    @Override
                    public void onLockMachineDevice(DeviceMachine device, boolean isLock) {
                        mPresenter.updateEnableOperationLockPassword(isLock);
                    }


                })
                .show();
    }

    /**
     * Reuses onGetDeviceList with a made-up successful empty page. When logged in, this clears the
     * list and closes load-more, and the change observer registered in initListener can then show
     * the empty status.
     */
    @Override
    public void checkShowMultipleEmptyPage() {
        PagingData pagingData = new PagingData();
        pagingData.setRecords(new ArrayList());
        onGetDeviceList(200, pagingData);
    }

    /**
     * Protected so a subclass can supply another adapter; initView calls it once and keeps the
     * result in mListAdapter.
     */
    protected BaseEasyAdapter<DeviceMachine> getDataAdapter() {
        return new MachineGridListAdapter() {
            @Override
            public void onBindView(@NonNull BaseViewHolder baseViewHolder, DeviceMachine item, int position) {
                super.onBindView(baseViewHolder, item, position);
                // Only the first grid row gets a 20 dp top margin; with spanCount 2, positions 0
                // and 1 qualify. The else branch resets the margin because recycled holders may
                // keep it from an earlier first-row binding.
                if (position < spanCount) {
                    ((ViewGroup.MarginLayoutParams) baseViewHolder.itemView.getLayoutParams()).topMargin = AutoSizeUtils.dp2px(baseViewHolder.itemView.getContext(), 20);
                } else {
                    ((ViewGroup.MarginLayoutParams) baseViewHolder.itemView.getLayoutParams()).topMargin = 0;
                }
                baseViewHolder.itemView.setOnClickListener(v -> {

                });
                // The settings icon on each card opens the popup for the item bound at this
                // moment, so a recycled holder always refers to its current device.
                baseViewHolder.getView(R.id.bp_cpl_wt_setting).setOnClickListener(v -> {
                    showDeviceBottomSettingMenu(MyMachineListFragment.this.getContext(), item);
                });
                // Hidden on every bind, whatever the base adapter set, since this page does not
                // show the screen-lock tag.
                baseViewHolder.setVisibility(R.id.bp_layout_screen_lock_tag, View.GONE);
            }
        };
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_device_mine";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_layout_my_device_list;
    }

    /**
     * Must use the same span count as the GridSpaceItemDecoration added in initView, or the
     * spacing would not match the columns.
     */
    protected RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new GridLayoutManager(getContext(), spanCount);
    }

    /**
     * A non-empty cached first page is handed straight to the adapter and no request is made; only
     * an empty cache triggers refresh.
     */
    @Override
    protected void initData() {
        MemoryHolder memoryHolder = MemoryHolder.INSTANCE;
        if (!memoryHolder.getFirstPageDeviceMachineList().isEmpty()) {
            mListAdapter.setDataList(memoryHolder.getFirstPageDeviceMachineList());
        } else {
            refresh();
        }
    }

    @Override
    protected void initListener() {
        // Pull-down always restarts from page 1 through refresh.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refresh();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (mOnLastPage) {
                return;
            }
            loadNextPage();
        });
        // Toggles the empty status view on every adapter change, so each path that empties or
        // fills the list updates it without extra calls.
        RecyclerAdapterUtil.registerEveryChangeObserver(this, mListAdapter, observer -> {
            if (mListAdapter.getDataList().isEmpty()) {
                mStatusViewLayout.showEmptyStatus();
            } else {
                mStatusViewLayout.hideStatusView();
            }
        });
    }

    /**
     * mListAdapter, mRefreshLayout and mStatusViewLayout are assigned here, and initData,
     * initListener and refresh all dereference them.
     */
    @Override
    protected void initView() {
        SimpleTitleBar titleBar = findViewById(R.id.bp_msg_center_title_bar);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitleText(title);
            }
        }
        titleBar.setBackIconClickListener(v -> {
            getActivity().onBackPressed();
        });
        View manageMachineView = titleBar.findViewById(R.id.bp_tv_my_device_title_manager_machine);
        ClickUtil.with(manageMachineView).setOnClickListener(v -> {
            // The manage button opens MachineManagerFragment through addNewFragment, with TAG and
            // an empty bundle.
            addNewFragment(this, MachineManagerFragment.newInstance(new TransferArguments(TAG, new Bundle())));
        });

        mStatusViewLayout = findViewById(R.id.mStatusViewLayout);
        mRefreshLayout = findViewById(R.id.bp_msg_refresh_layout);
        mRecyclerView = findViewById(R.id.bp_recycler_msg_list);
        mListAdapter = getDataAdapter();
        mRecyclerView.setAdapter(mListAdapter);

        mRecyclerView.setLayoutManager(getRecyclerLayoutManager());
        // Vertical gap of 16 dp and horizontal gap of 15 dp, converted to pixels for the grid
        // decoration.
        int spaceV = AutoSizeUtils.dp2px(getContext(), 16);
        int spaceH = AutoSizeUtils.dp2px(getContext(), 15);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(spanCount, spaceV, spaceH, false, true));
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
    }

    protected void loadNextPage() {
        // This advances the counter and then requests that page. onGetDeviceList
        // later overwrites the counter with the page the server reports.
        loadPage(++mPageNo, PAGE_SIZE);
    }

    /**
     * Single point through which refresh and loadNextPage request a page; the result comes back
     * through onGetDeviceList.
     */
    protected void loadPage(int pageNo, int pageSize) {
        mPresenter.requestDeviceList(pageNo, pageSize);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this page tells listeners, through OnRefreshTelriBexListEvent(false), that the
        // cloud phone list changed.
        EventBus.getDefault().post(new OnRefreshTelriBexListEvent(false));
    }

    /**
     * Stops the refresh animations before the attached check, so the layout is not left spinning
     * when the fragment has gone.
     */
    @Override
    public void onGetDeviceList(int code, PagingData pageData) {
        setRefreshLayoutComplete();
        if (isDetached() || !isAdded()) {
            return;
        }
        // A failed request while logged in keeps the current list. A failure while logged out
        // still falls through and empties the list.
        if (code != 200 && LoginManager.getInstance().isLogin()) {
            Log.i(TAG, "ignore refresh device list, user has login but request fail!");
            return;
        }
        List<DeviceMachine> records = pageData.getRecords();
        // Logged out: the returned records are cleared and shown, so no devices remain visible.
        if (!LoginManager.getInstance().isLogin()) {
            records.clear();
            mListAdapter.setDataList(records);
        } else {
            DeviceMachineUtil.fillDeviceName(records);
            // Page 1 replaces the list. A later page is appended only when the server's current
            // page equals mPageNo, so a response for a different page is dropped.
            if (mPageNo < 2) {
                mListAdapter.setDataList(records);
            } else if (pageData.getCurrent() == mPageNo) {
                mListAdapter.addData(records);
            }
            // Load-more closes when a successful page is empty, the adapter already holds total
            // items, or current has reached pages. Example: total 5, pages 1, current 1 after a
            // refresh; 1 >= 1, so load-more stops.
            if ((code == 200 && records.isEmpty()) || mListAdapter.getItemCount() >= pageData.getTotal() || pageData.getCurrent() >= pageData.getPages()) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
        // Takes the server's page number; a reported 0 is raised to 1 to keep the counter 1-based.
        mPageNo = pageData.getCurrent();
        if (mPageNo == 0) {
            mPageNo = 1;
        }
    }

    @Override
    public void onRequestSharingDeviceListResult(int code, HttpResult<PagingData<DeviceMachine>> httpResult) {

    }

    @Override
    public void onRequestBeSharedDeviceListResult(int code, HttpResult<PagingData<DeviceMachine>> httpResult) {

    }

    @Override
    public void onCreateDeviceShareByQrCodeForResult(boolean success, String msg, String url) {

    }

    @Override
    public void onNotifyRemoteScreenshot(boolean success, String url, DeviceMachine device, int index) {

    }

    @Override
    public void onGetScreenshot(String path, String deviceId) {

    }

    @Override
    public void refreshSwitchItem(DeviceMachine deviceMachine) {

    }

    @Override
    public void onFreeBuyResult(boolean isFreeBuy) {

    }

    /**
     * Feeds an empty successful page to onGetDeviceList; when LoginManager reports logged out,
     * that path clears the list.
     */
    @Override
    public void showNotLoginView() {
        PagingData pagingData = new PagingData();
        pagingData.setRecords(new ArrayList<DeviceMachine>());
        onGetDeviceList(200, pagingData);

    }

    @Override
    protected CpPresenter createPresenter() {
        return new CpPresenter(this);
    }

    @Override
    public void showBuyNowView() {

    }

    @Override
    public void showFreeBuyView() {

    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    /**
     * Runs on the main thread, so onCloudSdkMessage can touch the adapter directly; its boolean
     * result is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkEvent(CloudSdkMsgEvent event) {
        onCloudSdkMessage(event.getCode(), event.getJson());
    }

    /**
     * Clears the no-more-data state left by onGetDeviceList before requesting page 1; without
     * this, load-more would stay closed after a refresh.
     */
    @Override
    public void refresh() {
        super.refresh();
        mRefreshLayout.resetNoMoreData();
        mPageNo = 1;
        loadPage(mPageNo, PAGE_SIZE);
    }

    @Override
    public void setAllDeviceVerifySwitch(boolean switchIsOn) {
        MachineManagerViewHelper.setAllDeviceVerifySwitch(this, switchIsOn);
    }

    @Override
    public void setLockControlSwitch(boolean onSwitch) {
        // Shows the lock or unlock toast depending on the flag the presenter reports.
        showPageToast(onSwitch ? R.string.bp_toast_lock_cp_success : R.string.bp_toast_unlock_cp_success);
    }

    /**
     * Only the matching row is redrawn; nothing is copied from the event's device into the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceNameEvent(OnRefreshDeviceNameEvent event) {
        if (event.deviceMachine != null && mListAdapter != null) {
            int position = DeviceMachineUtil.findDevicePosition(mListAdapter.getDataList(), event.deviceMachine);
            if (position > -1) {
                mListAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * dvInfo carries the updated settings and srcDvInfo the previous ones. A device that is not in
     * the list triggers a full refresh instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        if (event == null) {
            return;
        }
        DeviceMachine dvInfo = event.getDevice();
        MachineBean srcDvInfo = event.getSrcDevice();
        if (dvInfo == null || srcDvInfo == null) {
            return;
        }
        List<DeviceMachine> dataList = mListAdapter.getDataList();
        int pos = DeviceMachineUtil.findDevicePosition(dataList, dvInfo);
        if (pos == -1) {
            refresh();
            return;
        }
        // The matched item takes all three flags even when nothing below redraws it.
        DeviceMachine item = dataList.get(pos);
        item.setEnableHide(dvInfo.isEnableHide());
        item.setEnablePassword(dvInfo.isEnablePassword());
        item.setEnableBlurThumbnail(dvInfo.isEnableBlurThumbnail());
        boolean checkChangeBlurThumbnail = dvInfo.isEnableBlurThumbnail() != srcDvInfo.isEnableBlurThumbnail();
        boolean checkChangeEnablePassword = dvInfo.isEnablePassword() != srcDvInfo.isEnablePassword();
        // A change in blur or password is applied to every device in the list, not just the edited
        // one.
        if (checkChangeBlurThumbnail || checkChangeEnablePassword) {
            // blur and password settings apply to every device in the list
            for (DeviceMachine device : dataList) {
                device.setEnableBlurThumbnail(dvInfo.isEnableBlurThumbnail());
                device.setEnablePassword(dvInfo.isEnablePassword());
            }
        }
        // A blur change redraws every row because every thumbnail changed; with 6 devices this is
        // notifyItemRangeChanged(0, 6).
        if (checkChangeBlurThumbnail) {
            mListAdapter.notifyItemRangeChanged(0, mListAdapter.getDataList().size());
            return;
        }
        if (checkChangeEnablePassword) {
            Log.d(TAG, "ignore lock state change, because my device list page not need.");
            return;
        }
        if (dvInfo.isEnableHide() != srcDvInfo.isEnableHide()) {
            Log.d(TAG, "ignore hide state change, because my device list page need show all device.");
            return;
        }
        // Reached only when blur, password and hide are all unchanged, so only this row is
        // redrawn.
        mListAdapter.notifyItemChanged(pos);
    }

}
