/*
 * Binds TextIconItem rows with the horizontal icon-and-text layout. Only the icon resource id and
 * the text resource id are read, and row clicks go through the base adapter.
 */
package com.sq.cloudui.ui.mine.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.mine.bean.TextIconItem;

public class MineBottomMenuAdapter extends BaseMineMenuAdapter<TextIconItem> {
    public MineBottomMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutItemRes() {
        return R.layout.bp_mine_menu_icon_text_horizontal;
    }

    @Override
    public void onBindItemView(BaseViewHolder holder, TextIconItem data, int position, int itemType) {
        ImageView iconIv = holder.getView(R.id.bp_iv_menu_icon);
        TextView textTv = holder.getView(R.id.bp_tv_menu_text);
        iconIv.setImageResource(data.getIconRes());
        // setText(int) treats textRes as a string resource id, so an id that does not resolve
        // throws Resources.NotFoundException.
        textTv.setText(data.getTextRes());
    }
}
