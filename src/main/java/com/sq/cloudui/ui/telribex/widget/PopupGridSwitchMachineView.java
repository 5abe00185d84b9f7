/*
 * Presents a bottom popup with a two-column grid of devices the user can switch to. The list
 * passed to the constructor feeds the adapter in init, which also sets up grid spacing, the
 * empty-state view and the start configuration's switch flag. Item clicks are passed on to a
 * listener set through setOnChildClickListener, and each adapter change re-checks the empty view.
 * While attached to a window, the popup is registered with the default EventBus, so
 * RefreshDeviceEvent updates arriving on the main thread patch the listed devices in place.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.RecyclerAdapterUtil;
import com.sq.cloudui.thirdpart.eventbus.RefreshDeviceEvent;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.adapter.BaseMachineListAdapter;
import com.sq.cloudui.ui.telribex.adapter.MachineGridListAdapter;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.MachineBean;
import com.sq.cloudui.ui.telribex.data.MachineUiState;
import com.sq.cloudui.wiget.StatusViewLayout;
import com.sq.cloudui.wiget.help.GridSpaceItemDecoration;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.StartConfig;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupGridSwitchMachineView extends BottomPopupView {

    private static final String TAG = PopupGridSwitchMachineView.class.getSimpleName();

    private BaseMachineListAdapter.OnChildClickListener mOnChildClickListener;
    private RecyclerView mRecyclerView;
    private InnerSwitchMachineListAdapter mAdapter;
    private List<DeviceMachine> mDataList;
    private StatusViewLayout mEmptyLayout;
    private boolean mIsOnCloudPlayer;

    public PopupGridSwitchMachineView(@NonNull Context context, List<DeviceMachine> dataList, boolean isOnCloudPlayer) {
        super(context);
        // A null list becomes an empty one, so init and the adapter never receive null and the
        // empty view is shown instead.
        if (dataList == null) dataList = new ArrayList<>();
        mIsOnCloudPlayer = isOnCloudPlayer;
        mDataList = dataList;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_device_swicth_pop;
    }

    @Override
    protected void init() {
        super.init();
        mRecyclerView = findViewById(R.id.pop_rv_machine);
        mEmptyLayout = findViewById(R.id.svl_empty);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The 24dp and 20dp gaps are converted to pixels for the grid decoration, which uses the
        // same column count of 2 as the layout manager.
        int spaceH = AutoSizeUtils.dp2px(getContext(), 24F),
                spaceV = AutoSizeUtils.dp2px(getContext(), 20F);
        mRecyclerView.addItemDecoration(new GridSpaceItemDecoration(2, spaceH, spaceV));
        mAdapter = new InnerSwitchMachineListAdapter();
        // Sets only the initial empty-state visibility; later changes are handled by
        // handleEmptyViewCheck through the observer registered in initListener.
        if (mDataList == null || mDataList.isEmpty()) {
            findViewById(R.id.svl_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.svl_empty).setVisibility(View.GONE);
        }
        mAdapter.setDataList(mDataList);
        mRecyclerView.setAdapter(mAdapter);
        // Marks the shared start configuration as switching before the current device is tagged by
        // its user phone id.
        StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
        startConfig.setSwitchTelriBex(true);
        tagCurrentDevice(startConfig.getUserPhoneId());

        // initListener uses mAdapter, so it has to run after the adapter has been created above.
        initListener();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    public void tagCurrentDevice(String userPhoneId) {
    }

    private void initListener() {
        findViewById(R.id.bp_iv_close).setOnClickListener(v -> {
            dismiss();
        });

        // Wraps the adapter callback so that mOnChildClickListener is read at click time, which
        // lets a listener set or replaced later still take effect.
        mAdapter.setOnChildClickListener((view, type, machine, position, objectTag) -> {
            if (mOnChildClickListener != null) {
                mOnChildClickListener.onItemClick(view, type, machine, position, objectTag);
            }
        });
        RecyclerAdapterUtil.registerEveryChangeObserver(mAdapter, o -> {
            handleEmptyViewCheck();
        });
    }

    private void handleEmptyViewCheck() {
        if (mAdapter.getDataList().isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // EventBus throws if the same subscriber registers twice, so the exception is printed
            // instead of crashing the popup.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Pairs with the registration on attach, so events stop reaching the popup once it
            // leaves the window.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        if (event == null) {
            return;
        }
        // device carries the new state and srcDevice the previous one; both are needed to tell
        // which setting changed.
        DeviceMachine device = event.getDevice();
        MachineBean srcDevice = event.getSrcDevice();
        if (device == null || srcDevice == null) {
            return;
        }
        // try update one if exists
        List<DeviceMachine> dataList = mAdapter.getDataList();
        int position = DeviceMachineUtil.findDevicePosition(dataList, device);
        if (position == -1) {
            return;
        }
        // The flags are copied onto the listed entry before any branch runs, so the later branches
        // and the rebind see the updated values.
        DeviceMachine oldData = dataList.get(position);
        oldData.setEnableHide(device.isEnableHide());
        oldData.setEnablePassword(device.isEnablePassword());
        oldData.setEnableBlurThumbnail(device.isEnableBlurThumbnail());
        if (device.isEnableHide()) {
            // hide should remove device
            mAdapter.remove(position);
            return;
        }
        // Reached only when device is not hidden, so this returns when srcDevice was hidden,
        // leaving the copied flags without a rebind.
        if (device.isEnableHide() != srcDevice.isEnableHide()) {
            if (!device.isEnableHide()) {
                Log.d(TAG, "ignore, because switch device not exist this state change: hide->show");
                return;
            }
        }
        // Example: with three listed devices, turning on the password for one of them sets it on
        // all three and refreshes rows 0 to 2 in a single range change.
        if (device.isEnablePassword() != srcDevice.isEnablePassword()
                || device.isEnableBlurThumbnail() != srcDevice.isEnableBlurThumbnail()
        ) {
            // password and blur settings are applied to every listed device
            for (DeviceMachine data : dataList) {
                data.setEnablePassword(device.isEnablePassword());
                data.setEnableBlurThumbnail(device.isEnableBlurThumbnail());
            }
            mAdapter.notifyItemRangeChanged(0, dataList.size());
            return;
        }
        // When neither hide, password nor blur changed, only the matched row is rebound.
        mAdapter.notifyItemChanged(position);
    }

    public void setOnChildClickListener(BaseMachineListAdapter.OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }


    public static class InnerSwitchMachineListAdapter extends MachineGridListAdapter {
        @Override
        protected void bindDeviceStatus(BaseEasyAdapter.BaseViewHolder holder, DeviceMachine item, int position,
                                        MachineUiState uiState) {
            super.bindDeviceStatus(holder, item, position, uiState);
            // Runs after the base binding, so the settings widget ends up hidden on every grid
            // item in this popup.
            holder.setVisibility(R.id.bp_cpl_wt_setting, View.GONE);
        }
    }

}
