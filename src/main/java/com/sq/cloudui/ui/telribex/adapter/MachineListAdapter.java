/*
 * Shows machines with the horizontal list-card layout; the overrides here only delegate, so
 * binding, clicks and holder creation all come from BaseMachineListAdapter and changes to them
 * belong there.
 */
package com.sq.cloudui.ui.telribex.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class MachineListAdapter extends BaseMachineListAdapter {
    @Override
    public int getItemResId(int viewType) {
        return R.layout.bp_item_cloud_phone_list_card_horizontal;
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder holder, DeviceMachine data, int position) {
        super.onBindView(holder, data, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    private static final String TAG = "MachineListAdapter";


}
