/*
 * Binds a list of image path strings to the feedback image grid. An entry equal to the "default"
 * marker shows the add icon with the close control hidden, while any other entry is loaded into
 * the preview by Glide and shows the close control.
 */
package com.sq.cloudui.ui.mine.feedback.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;

public class UploadImageAdapter extends BaseRecyclerViewAdapter<String> {

    public UploadImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemType(int position) {
        // Every position uses the same item layout, so the view type never varies.
        return R.layout.bp_item_feedback_iv;
    }

    @Override
    public void onBindData(BaseViewHolder holder, String s, int position, int type) {
        ImageView cIv = holder.getView(R.id.mCloseView);
        ImageView uIv = holder.getView(R.id.mUploadIv);

        if (s == "default") {
            cIv.setVisibility(View.GONE);
            uIv.setImageResource(R.mipmap.bp_ic_feedback_add);
        } else {
            cIv.setVisibility(View.VISIBLE);

            Glide.with(uIv).load(s).into(uIv);
        }
    }
}
