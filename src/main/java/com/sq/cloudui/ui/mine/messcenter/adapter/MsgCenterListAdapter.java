package com.sq.cloudui.ui.mine.messcenter.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.ui.mine.messcenter.bean.MsgCenterVO;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.rich.ExpandTextLayout;
import com.sq.cloudui.wiget.rich.ImageGetterUtils;

/**
 * Binds one message-center row. Every view state is set on each bind because rows are recycled and
 * would otherwise keep the previous item's state.
 */
public class MsgCenterListAdapter extends BaseEasyAdapter<MsgCenterVO> {

    @Override
    public int getItemResId(int position) {
        return R.layout.bp_item_msg_center;
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder viewHolder, MsgCenterVO itemData, int position) {
        ImageView iv = viewHolder.getView(R.id.bp_msg_iv_head_img); // 消息图标

        viewHolder.setText(R.id.bp_msg_tv_item_title, itemData.getTitle());// 消息标题
        // The unread tip shows whenever the local read flag is false.
        viewHolder.getView(R.id.bp_msg_mtv_unread_tip).setVisibility(itemData.isLocalRead() ? View.GONE : View.VISIBLE);// 已读/未读 标识
        ExpandTextLayout etlSubtitle = viewHolder.getView(R.id.bp_msg_layout_item_subtitle_exp); // 消息正文
        // The expand state comes from the item, so a recycled row does not keep another message's
        // expanded state.
        etlSubtitle.setIsExpand(itemData.isTextUiExpanded()); // 控制文本的扩展收缩状态
        // The content is parsed as HTML with CSS colors honored. Images load through a getter
        // bound to the subtitle's text view, and no tag handler is given.
        etlSubtitle.setContent(HtmlCompat.fromHtml(itemData.getContent(),
                HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS,
                ImageGetterUtils.getImageGetter(iv.getContext(), etlSubtitle.getContentTextView()),
                null));
        // 消息类型判断
        if (itemData.getType() == 2) {// 系统通知
            iv.setImageResource(R.mipmap.bp_ic_msg_system_notification);
        } else {
            Glide.with(iv).load(iv.getContext().getApplicationInfo().icon).transform(new CircleCrop()).into(iv);
            if (itemData.isLocalMsg()) {// 本地推送消息

            }
        }
        // The update time is used when present, otherwise the create time.
        CharSequence msgContentTime = StringUtil.getFirstNotNullText(itemData.getUpdateTime(), itemData.getCreateTime());// 优先使用最后更新时间
        viewHolder.setText(R.id.bp_msg_tv_right_tip, msgContentTime);// 消息文案时间
        // The last row hides its divider with INVISIBLE so the row keeps its height. Other rows
        // must set VISIBLE again, since a recycled last row left it hidden.
        if (position == getItemCount() - 1) {
            viewHolder.getView(R.id.bp_msg_item_divider).setVisibility(View.INVISIBLE);
            return;
        }
        viewHolder.getView(R.id.bp_msg_item_divider).setVisibility(View.VISIBLE);
    }
}
