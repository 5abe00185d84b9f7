/*
 * Binds DeviceMachine items to rows of the bp_item_device_simple layout. Each row shows a name (a
 * string resource when the name is empty), a screenshot set through CloudSdkEngine, the remaining
 * time, a progress bar and a check icon. At most one row is checked at a time. The selection is
 * kept in mSelectPosition and mSelectChecked so it survives rebinding. mSelectView points at the
 * check icon currently bound to the selected row, so a click can change it directly without
 * rebinding the list.
 */
package com.sq.cloudui.wiget.help;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.progress.ProgressBarGuideView;

import java.util.List;

public class SimpleDeviceAdapter extends BaseRecyclerViewAdapter<DeviceMachine> {

    private static final String TAG = "SimpleDeviceAdapter";
    private ImageView mSelectView;
    /**
     * Starts at 0, so position 0 is the selection slot from the beginning but stays unchecked
     * because mSelectChecked starts false.
     */
    private int mSelectPosition;
    private boolean mSelectChecked;

    public SimpleDeviceAdapter(Context context) {
        super(context);
    }

    public SimpleDeviceAdapter(Context context, List<DeviceMachine> list) {
        super(context, list);
    }

    @Override
    public void onBindData(BaseViewHolder holder, DeviceMachine deviceBean, int position, int viewType) {
        Log.i(TAG, "onBindData position " + position + ", userphoneid "+deviceBean.getUserPhoneId());
        TextView deviceNameView = holder.getView(R.id.pb_item_device_simple_name);
        // TextUtils.isEmpty treats null and "" alike, so both show the bp_ui_my_cloud_phone
        // string.
        deviceNameView.setText(TextUtils.isEmpty(deviceBean.getDeviceName())?
                deviceNameView.getContext().getResources().getString(R.string.bp_ui_my_cloud_phone):deviceBean.getDeviceName());


        // item device simple_avatar
        ImageView avatarView =holder.getView(R.id.pb_item_device_simple_avatar);
        // The screenshot is looked up by the item's user phone id, with the mipmap resource id
        // passed along.
        CloudSdkEngine.getInstance().setDeviceScreenshot(avatarView,deviceBean.getUserPhoneId(), R.mipmap.bp_cloud_phone_desktop_tl);

        TextView leftTimeView = holder.getView(R.id.pb_item_device_simple_lefttime);
        leftTimeView.setText(TimeUtils.convertLeftTime(deviceBean.getValidEndTimeStamp()));

        ProgressBarGuideView progressBarGuideView = holder.getView(R.id.pb_item_device_simple_progress);
        // The progress is a constant 80 for every row, whatever the item.
        progressBarGuideView.setProgress(80);
        ImageView choseView = holder.getView(R.id.pb_item_device_simple_chose_ic);
        // Binding restores the saved state to the selected row's check icon and records that icon
        // as mSelectView.
        if (mSelectPosition == position){
            // 达到选择初始化的目的
            mSelectView = choseView;
            // Restores whether the selected row is checked, so scrolling away and back keeps its
            // state.
            choseView.setSelected(mSelectChecked);
        } else {
            // Holders are recycled, so this check icon may still be recorded as the selection
            // icon; dropping it stops a row now showing another position from being toggled.
            if (mSelectView == choseView) {
                mSelectView = null;
            }
            choseView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outside item listener runs before the selection changes. The position used
                // is the one captured when the row was bound.
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(deviceBean,position);
                }

                //更新选择的item
                if(position== mSelectPosition){
                    // Clicking the selected row again toggles its check; mSelectChecked then
                    // follows the icon.
                    if(mSelectView.isSelected()){
                        mSelectView.setSelected(false);
                    }else{
                        mSelectView.setSelected(true);
                    }
                    mSelectChecked = mSelectView.isSelected();
                }else{
                    if(mSelectView !=null){
                        mSelectView.setSelected(false);
                    }

                    // v is the clicked itemView; its own check icon becomes the new selection, and
                    // the old one was unchecked just above.
                    mSelectView = v.findViewById(R.id.pb_item_device_simple_chose_ic);
                    mSelectView.setSelected(true);
                    mSelectPosition = position;
                    mSelectChecked = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // The layout resource id doubles as the single view type.
        return R.layout.bp_item_device_simple;
    }

}
