/*
 * Shows machines with the device list-view layout and otherwise binds each row exactly as
 * BaseMachineListAdapter does.
 */
package com.sq.cloudui.ui.telribex.adapter;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class MachineListViewAdapter extends BaseMachineListAdapter {

    @Override
    public int getItemResId(int viewType) {
        return R.layout.bp_item_device_list_view;
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder holder, DeviceMachine data, int position) {
        super.onBindView(holder, data, position);

    }

}
