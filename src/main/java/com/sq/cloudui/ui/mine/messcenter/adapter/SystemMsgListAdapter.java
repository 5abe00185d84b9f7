/*
 * Supplies a recycler adapter over MsgCenterVO items in which every position, whatever its item,
 * inflates the same system-notification row layout.
 */
package com.sq.cloudui.ui.mine.messcenter.adapter;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

public class SystemMsgListAdapter extends BaseEasyAdapter<MsgCenterVO> {
    @Override
    public int getItemResId(int position) {
        return R.layout.bp_item_system_notification;
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder viewHolder, MsgCenterVO itemData, int position) {

    }
}
