/*
 * Shows machines as cards. It swaps in the card layout, sizes the screenshot view before the
 * parent binds it, and after each bind caps the card width at 287/548 of a host-set maximum
 * height.
 */
package com.sq.cloudui.ui.telribex.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;

public class MachineCardListAdapter extends MachineListAdapter {
    /**
     * Zero, the default, turns the cap off.
     */
    private float maxChildItemHeight;

    @Override
    protected void bindScreenShot(BaseViewHolder finalHolder, DeviceMachine finalItem, int position,
                                  int itemViewType) {
        // Runs before the parent bind, so the screenshot view already has its size when the image
        // is set.
        preScreenshotLayout(finalHolder);

        super.bindScreenShot(finalHolder, finalItem, position, itemViewType);
    }

    public int getItemResId(int viewType) {
        return R.layout.bp_item_cloud_phone_card_list;
    }

    public void setMaxChildItemHeight(float maxChildItemHeight) {
        this.maxChildItemHeight = maxChildItemHeight;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        View relativeLayout = holder.getView(R.id.bp_cpl_item_device_rel_layout);

        if (this.maxChildItemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // For example, a max of 1096 gives 574. Only a wider card is resized, and a negative
            // MATCH_PARENT or WRAP_CONTENT width never is.
            int expectWidth = (int) (this.maxChildItemHeight * 287f / 548f);
            if (layoutParams.width > expectWidth) {
                layoutParams.width = (int) (this.maxChildItemHeight * 287f / 548f);
                layoutParams.height = (int) (this.maxChildItemHeight);
            }
            relativeLayout.setLayoutParams(layoutParams);
        }
    }
}
