/*
 * Shows a full-screen page that lists cloud devices with single selection and reports the chosen
 * device on confirm. The constructor wraps the list and the starting selected index in
 * ChooseListAdapter. onCreate shows either an empty page or the list with a confirm button, and
 * the title bar's back button dismisses the page. The adapter keeps the selected index and icon up
 * to date as rows are clicked, and confirm reads getSelectItem from it.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.wiget.progress.ProgressBarGuideView;

import java.util.List;

public class PopupFullScreenDeviceChooseView extends FullScreenPopupView {
    private static final String TAG = "PopupFullScreenDeviceChooseView";

    private RecyclerView mRecyclerView;
    private IOnSelectedDeviceListener mOnSelectedDeviceListener;
    private ChooseListAdapter mChooseListAdapter;

    public PopupFullScreenDeviceChooseView(@NonNull Context context, List<DeviceMachine> datas, int select) {
        super(context);
        // select is a list index; a value outside the list range, such as -1, means nothing is
        // selected and confirm passes null.
        mChooseListAdapter = new ChooseListAdapter(context, datas, select);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_device_auth_choose_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        List<DeviceMachine> datas = mChooseListAdapter.getListData();
        // A null or empty list shows the empty page on an opaque white background (0xFFFFFFFF) and
        // hides the data section, so no adapter or confirm handler is set.
        if (datas == null || datas.size() == 0) {
            View root = findViewById(R.id.bp_page_empty_root);
            root.setVisibility(View.VISIBLE);
            root.setBackgroundColor(0xFFFFFFFF);
            findViewById(R.id.bp_auth_chose_device_data_root).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bp_page_empty_root).setVisibility(View.GONE);
            Log.i(TAG, " onCreate begin size = " + datas.size());
            mRecyclerView = findViewById(R.id.bp_auth_chose_device_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mChooseListAdapter);

            findViewById(R.id.bp_auth_share_auth_confirm).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does nothing until setOnSelectedDeviceListener has been called; the
                    // listener may receive null when no valid index is selected.
                    if (mOnSelectedDeviceListener != null) {
                        try {
                            mOnSelectedDeviceListener.selected(mChooseListAdapter.getSelectItem());
                            // This dismiss sits inside the try after the callback, so if the
                            // listener throws, the exception is printed and the page stays open.
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            });
        }
        View backView = findViewById(R.id.bp_simple_title_bar_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView titleView = findViewById(R.id.bp_simple_title_bar_name);
        titleView.setText(getContext().getResources().getString(R.string.bp_ui_chose_device));
        Log.i(TAG, " onCreate end ");
    }

    /**
     * Set this before the user taps confirm; the click handler reads the field when the tap
     * happens.
     */
    public void setOnSelectedDeviceListener(IOnSelectedDeviceListener listener) {
        mOnSelectedDeviceListener = listener;
    }

    private static class ChooseListAdapter extends BaseRecyclerViewAdapter<DeviceMachine> {

        /**
         * Icon of the row shown as selected; a click uses it to clear the old selection without
         * rebinding the list.
         */
        private ImageView mSelectView;

        private int mSelectPosition;

        public ChooseListAdapter(Context context, List<DeviceMachine> datas, int defaultSelect) {
            super(context, datas);
            mSelectPosition = defaultSelect;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemType(int position) {
            return R.layout.bp_item_device_choose_popup;
        }

        public DeviceMachine getSelectItem() {
            // Range check against the current item count; e.g. index 2 with 2 items returns null
            // instead of throwing.
            if (mSelectPosition >= 0 && mSelectPosition < getItemCount()) {
                return mDatas.get(mSelectPosition);
            } else {
                return null;
            }
        }

        @Override
        public void onBindData(BaseViewHolder holder, DeviceMachine data, int position, int itemType) {
            Log.i(TAG, "onBindData position " + position);
            TextView nameView = holder.getView(R.id.pb_item_device_chose_name);
            // A null or empty device name falls back to the default cloud phone label.
            nameView.setText(TextUtils.isEmpty(data.getDeviceName()) ? mContext.getString(R.string.bp_ui_my_cloud_phone) : data.getDeviceName());
            ImageView avatarView = (ImageView) holder.getView(R.id.pb_item_device_chose_avatar);
            CloudSdkEngine.getInstance()
                    .setDeviceScreenshot(avatarView, data.getUserPhoneId(), R.mipmap.bp_cloud_phone_desktop_tl);
            TextView lefttime = holder.getView(R.id.pb_item_device_chose_lefttime);
            lefttime.setText(TimeUtils.convertLeftTime(data.getValidEndTimeStamp()));

            ProgressBarGuideView barGuideView = (ProgressBarGuideView) holder.getView(R.id.pb_item_device_chose_progress);
            // The progress bar is set to a fixed 80 for every row, not to a value taken from the
            // device.
            barGuideView.setProgress(80);

            ImageView iv = (ImageView) holder.getView(R.id.pb_item_device_chose_ic);
            // Only the selected row's icon is made visible here; other rows are only deselected,
            // so their visibility comes from the layout or an earlier bind.
            if (mSelectPosition == position) {
                iv.setSelected(true);
                iv.setVisibility(View.VISIBLE);

                mSelectView = iv;
            } else {
                iv.setSelected(false);
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the selection: the previous icon is deselected, this row's icon is
                    // selected, and the bound position becomes the index that confirm will use.
                    if (mSelectView != null) {
                        mSelectView.setSelected(false);
                    }
                    mSelectView = v.findViewById(R.id.pb_item_device_chose_ic);
                    mSelectView.setSelected(true);
                    mSelectPosition = position;
                }
            });
        }
    }

    public interface IOnSelectedDeviceListener {
        void selected(DeviceMachine device);
    }
}
