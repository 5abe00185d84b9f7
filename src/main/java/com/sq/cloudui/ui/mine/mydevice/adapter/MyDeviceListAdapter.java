/*
 * Binds each DeviceMachine in mDatas to a single device card showing its number, name, purchase
 * time, end time and remaining time, along with a renew button. The card text is rebuilt from the
 * item on every bind. A renew click passes the item's ids and end timestamp to
 * mOnItemClickListener, but only when one is set.
 */
package com.sq.cloudui.ui.mine.mydevice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class MyDeviceListAdapter extends BaseRecyclerViewAdapter<DeviceMachine> {
    public MyDeviceListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemType(int position) {
        // The layout resource id doubles as the view type, so every position uses the same card
        // layout.
        return R.layout.bp_item_my_device_card;
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, DeviceMachine data, int position, int type) {
        TextView tvDeviceNum = baseViewHolder.getView(R.id.tv_device_num);
        TextView telriBexName = baseViewHolder.getView(R.id.cloud_phone_name);
        TextView tvDeviceExtentServer = baseViewHolder.getView(R.id.tv_device_extent_server);
        TextView tvBuyTime = baseViewHolder.getView(R.id.tv_buy_time);
        TextView telriBexLeftTime = baseViewHolder.getView(R.id.cloud_phone_left_time);
        TextView tvLeftTime = baseViewHolder.getView(R.id.tv_left_time);
        tvDeviceNum.setText(mContext.getString(R.string.bp_ui_device_number) + "：" + data.getUserPhoneId());
        telriBexName.setText(mContext.getString(R.string.bp_ui_device_name) + "：" + data.getDeviceName());

        // The extension-service line always shows the fixed not-extended string, whatever the item
        // holds.
        tvDeviceExtentServer.setText(mContext.getString(R.string.bp_ui_ext_service) + "："
                + mContext.getString(R.string.bp_toast_not_ext_service));
        // An empty or null purchase time clears the text, so a recycled card does not keep an
        // earlier item's value.
        if (!TextUtils.isEmpty(data.getBuyTime())) {
            String buyTime = data.getBuyTime();
            tvBuyTime.setText(mContext.getString(R.string.bp_ui_buy_time) + "：" + buyTime);
        } else {
            tvBuyTime.setText("");
        }
        telriBexLeftTime.setText(mContext.getString(R.string.bp_ui_end_time) + "："
                + TimeUtils.millis2String(data.getValidEndTimeStamp(), "yyyy-MM-dd HH:mm:ss"));

        // 剩余时间
        long leftTime = data.getValidEndTimeStamp() - System.currentTimeMillis();
        // Remaining time is measured once, at bind time, against the device clock, and does not
        // count down while the card stays visible. An end stamp one hour ahead gives 3,600,000 ms,
        // which goes to the span formatter; zero or a past end shows the expired string.
        if (leftTime <= 0) {
            tvLeftTime.setText(R.string.bp_ui_already_invalid);
        } else {
            tvLeftTime.setText(TimeUtils.millis2TimeSpanTextDefault(leftTime));
        }
        baseViewHolder.getView(R.id.tv_one_key_renew).setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The end timestamp is passed on as its decimal string, built by string
                // concatenation.
                mOnItemClickListener.onTelriBexRecharge(data.getDeviceId(), data.getUserPhoneId(), data.getValidEndTimeStamp() + "");
            }
        });
    }
}
