/*
 * Uses the grid layout and, after each bind, shrinks any device cell taller than the host-set
 * maximum to that height, with its width set to 164/326 of it.
 */
package com.sq.cloudui.ui.telribex.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;

public class MachineGridListAdapter extends BaseMachineListAdapter {
    private final static String TAG = "MachineGridListAdapter";

    /**
     * Zero, the default, disables the cap.
     */
    private float maxChildItemHeight;

    public int getItemResId(int viewType) {
        return R.layout.bp_item_cloud_phone_grid;
    }

    public void setMaxItemHeight(float maxChildItemHeight) {
        this.maxChildItemHeight = maxChildItemHeight;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        View relativeLayout = holder.getView(R.id.bp_cpl_item_device_rel_layout);

        if (this.maxChildItemHeight > 0) {
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            float originHeight = layoutParams.height;
            // Only a fixed height above the cap triggers resizing; for example, with a max of 652,
            // a 700px cell becomes 328 by 652.
            if (originHeight > maxChildItemHeight) {
                layoutParams.width = (int) (this.maxChildItemHeight * 164f / 326f);
                layoutParams.height = (int) (this.maxChildItemHeight);
                relativeLayout.setLayoutParams(layoutParams);
            }
        }
    }
}
