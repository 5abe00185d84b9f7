/*
 * A settings panel with two switches, one for locking device control and one for asking for
 * verification on entering the all-devices page. The switches show stored values from
 * MachineManagerUtil, which refresh reads. The verify switch writes its new value at once and
 * re-reads it. The lock switch first goes through a confirmation dialog, then asks
 * MachineManagerPresenter to update it, and the presenter reports back through
 * setLockControlSwitch and setAllDeviceVerifySwitch. The panel also has a button for changing the
 * password.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseUiWidget;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.manager.contract.MachineManagerContract;
import com.sq.cloudui.ui.manager.presenter.MachineManagerPresenter;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.cloudui.wiget.LazySwitch;

public class ManagerMachineView extends BaseUiWidget implements MachineManagerContract.View {
    private LazySwitch mSwitchLockControl;
    private LazySwitch mSwitchVerifyAllDevice;
    private MachineManagerPresenter mPresenter;

    public ManagerMachineView(@NonNull Context context) {
        super(context);
    }

    public ManagerMachineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagerMachineView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ManagerMachineView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews(View rootView) {
        // Created before refresh and initListener, because the lock switch's callback uses it.
        mPresenter = new MachineManagerPresenter(this);
        mSwitchVerifyAllDevice = findViewById(R.id.bp_switch_manager_item_all_device_verify);
        mSwitchLockControl = findViewById(R.id.bp_switch_manager_cp_control);
        refresh();
        initListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_widget_machiner_manager;
    }

    @Override
    public void refresh() {
        // Both switches reflect stored state rather than their own last toggle, so calling refresh
        // again discards any unsaved visual change.
        mSwitchVerifyAllDevice.setChecked(MachineManagerUtil.isNeedVerifyOnEnterAllDevicePage());
        mSwitchLockControl.setChecked(MachineManagerUtil.isIsEnableScreenLock());
    }

    @Override
    public void refreshSwitchItem(DeviceMachine deviceMachine) {

    }

    private void initListener() {
        ClickUtil.with(mSwitchLockControl).setOnClickListener(v -> {
            // The requested state is the inverse of what isChecked reports when the click is
            // handled. The switch is not changed here; it moves only when the presenter calls
            // setLockControlSwitch.
            boolean isLock = !mSwitchLockControl.isChecked();
            MachineManagerUtil.checkShowUnLockOrLockDeviceDialog(getContext(), isLock, () -> {
                // Runs only if the dialog confirms; cancelling leaves both the switch and the
                // stored value alone.
                mPresenter.updateEnableOperationLockPassword(isLock);
            });
        });
        ClickUtil.with(mSwitchVerifyAllDevice).setOnClickListener(v -> {
            final boolean isEnable = !mSwitchVerifyAllDevice.isChecked();
            // Saved locally with no presenter call. A toast appears only when the check is turned
            // off.
            MachineManagerUtil.setNeedVerifyOnEnterAllDevicePage(isEnable);
            if (!isEnable) {
                ToastUtils.show(R.string.bp_toast_all_page_verify_sec_disable_tip);
            }
            // Re-reads both stored values, so the switch shows what was actually saved.
            refresh();
        });
        ClickUtil.with(findViewById(R.id.bp_btn_manager_modify_sec_pw)).setOnClickListener(v -> {
        });
    }

    @Override
    public void setLockControlSwitch(boolean isLock) {
        if (isLock) {
            showPageToast(R.string.bp_toast_lock_all_control_success);
        }
        mSwitchLockControl.setChecked(isLock);
    }

    @Override
    public void setAllDeviceVerifySwitch(boolean isVerify) {
        // Sets the switch only; the stored value is not written here.
        mSwitchVerifyAllDevice.setChecked(isVerify);
    }
}
