/*
 * Binds rows that each hold an array of menu items and lays them out side by side in equal-width
 * cells. Each bind clears the row and rebuilds one cell per array element. A non-null element gets
 * an inflated icon and text. A null element leaves an empty cell that still takes up its share of
 * the width. Every cell, including the empty ones, reports clicks to the OnMenuClickListener along
 * with its element.
 */
package com.sq.cloudui.ui.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.mine.listener.OnMenuClickListener;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.state.StateNetImageView;

public class MineBannerMenuAdapter extends BaseEasyAdapter<MenuItemBean[]> {

    @Override
    public int getItemResId(int itemType) {
        return R.layout.bp_mine_banner_container;
    }

    private OnMenuClickListener<MenuItemBean> mOnMenuClickListener;

    public void setOnMenuClickListener(OnMenuClickListener<MenuItemBean> onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder holder, MenuItemBean[] data, int position) {
        // The cast requires the root of bp_mine_banner_container to be a LinearLayout; any other
        // root type throws ClassCastException here.
        LinearLayout linearLayout = (LinearLayout) holder.itemView;
        // Holders are recycled, so without clearing, the cells from the previous binding would
        // stay and the new cells would be appended after them.
        linearLayout.removeAllViews();

        for (final MenuItemBean menuItemBean : data) {
            FrameLayout frameLayout = new FrameLayout(linearLayout.getContext());
            // Width 0 with weight 1 gives each cell an equal share; for example, an array of 4
            // gives each cell a quarter of the row, whether or not its element is null.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            frameLayout.setLayoutParams(layoutParams);

            if (menuItemBean == null) {
                // 无论有无数据,需要占位进行等分布局
            } else {
                // Inflating with frameLayout as the root attaches the layout to it and returns
                // frameLayout, so the findViewById calls below search inside this cell.
                View itemParentView = View.inflate(linearLayout.getContext(), R.layout.bp_mine_menu_icon_text,
                        frameLayout);
                StateNetImageView menuIcon = itemParentView.findViewById(R.id.bp_iv_menu_icon);
                TextView menuTextTv = itemParentView.findViewById(R.id.bp_tv_menu_text);
                // The image state combines the normal and active network icons with their local
                // default resources.
                StateNetImageView.ImageState imageState = new StateNetImageView.ImageState(menuItemBean.getIcon(),
                        menuItemBean.getActiveIcon(), menuItemBean.getIconResDefault(),
                        menuItemBean.getIconResDefaultActive());
                menuIcon.setStateImage(imageState);
                menuTextTv.setText(menuItemBean.getText());
            }

            linearLayout.addView(frameLayout);
            // The listener is also set on placeholder cells, so onClick can receive a null item
            // and the listener must handle that.
            frameLayout.setOnClickListener(v -> {
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.onClick(v, menuItemBean);
                }
            });
        }
    }
}
