/*
 * Shows a bottom share sheet with an optional QR image, an optional poster view, a horizontal row
 * of icon-and-text menu items and a cancel button. PopBuilder fills a ViewParams object and passes
 * that same object to the view, and onCreate reads it once to set up the layout. Each menu click
 * hands the popup itself to the item's callback, so the callback can dismiss it or read its state.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;
import com.sq.sdk.cloudgame.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备分享菜单
 */
public class PopupDeviceShareView extends BottomPopupView {

    /**
     * pop build
     */
    public static class PopBuilder {
        private Context mContext;

        /**
         * build() hands this same object to the view rather than a copy, so builder calls made
         * after build but before onCreate still take effect.
         */
        private ViewParams mParams;

        public PopBuilder(Context context) {
            mContext = context;
            mParams = new ViewParams();
        }

        /**
         * 共享分享图设置
         */
        public PopBuilder isShowPosterView(boolean isShow) {
            mParams.mIsShowPosterView = isShow;
            return this;
        }

        /**
         * 设置底部文案
         */
        public PopBuilder setBottomText(String text) {
            mParams.mBottomText = text;
            return this;
        }

        /**
         * 设置底部文案通过字符串id
         */
        public PopBuilder setBottomText(@StringRes int resId) {
            // The resource is turned into text right away using the builder's context.
            return setBottomText(mContext.getString(resId));
        }

        /**
         * 设置 qr code bitmap
         */
        public PopBuilder setQRCodeDrawable(Bitmap bm) {
            mParams.mQRCodeDrawable = bm;
            return this;
        }

        /**
         * 设置菜单列数量
         */
        public PopBuilder setColumnCount(int count) {
            mParams.mColumnCount = count;
            return this;
        }

        /**
         * 添加一个菜单
         */
        public PopBuilder addMenuItem(@DrawableRes int drawableId, String text, OnMenuItemClickAction listener) {
            // A null listener is allowed; clicking that item then does nothing.
            mParams.mItemDataList.add(new MenuItemData(drawableId, text, listener));
            return this;
        }

        /**
         * 添加一个菜单通过字符串 id
         */
        public PopBuilder addMenuItem(@DrawableRes int drawableId, @StringRes int strId, OnMenuItemClickAction listener) {
            return addMenuItem(drawableId, mContext.getString(strId), listener);
        }

        /**
         * 创建
         */
        public PopupDeviceShareView build() {
            return new PopupDeviceShareView(mContext, mParams);
        }
    }

    private RecyclerView mRecyclerView;

    private ViewParams mParams;

    public PopupDeviceShareView(@NonNull Context context, ViewParams params) {
        super(context);
        this.mParams = params;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_device_share_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        //底部cancel view
        TextView cancelView = findViewById(R.id.pb_tv_pop_cancel);
        cancelView.setOnClickListener(v -> {
            dismiss();
        });
        //设置底部文案
        if (!TextUtils.isEmpty(mParams.mBottomText)) {
            cancelView.setText(mParams.mBottomText);
        }
        //中间qr code iv
        ImageView iv = findViewById(R.id.bp_iv_pop_share_qr);
        // Without a bitmap, the image view keeps whatever the layout gives it.
        if (mParams.mQRCodeDrawable != null) {
            iv.setImageBitmap(mParams.mQRCodeDrawable);
        }

        View sharePosterView = findViewById(R.id.bp_pop_share_poster);
        if (mParams.mIsShowPosterView) {
            sharePosterView.setVisibility(View.VISIBLE);
        } else {
            sharePosterView.setVisibility(GONE);
        }

        //item
        mRecyclerView = findViewById(R.id.bp_pop_share_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // 33dp converted to pixels once here, then used as the right margin of every item, so the
        // items are spaced evenly in the horizontal row.
        final int right = Utils.dip2px(getContext(), 33);

        // The adapter is built over the params list itself, so its item count is the number of
        // addMenuItem calls.
        mRecyclerView.setAdapter(new BaseRecyclerViewAdapter<MenuItemData>(getContext(), mParams.mItemDataList) {

            @Override
            public int getItemCount() {
                return mDatas.size();
            }

            @Override
            public int getItemType(int position) {
                return R.layout.bp_item_share_icon_text;
            }

            @Override
            public void onBindData(BaseViewHolder holder, MenuItemData data, int position, int itemType) {
                ImageView iv = (ImageView) holder.getView(R.id.bp_share_item_icon);
                iv.setImageResource(data.iconId);

                TextView tv = holder.getView(R.id.bp_share_item_text);
                tv.setText(data.text);

                holder.itemView.setOnClickListener(v -> {
                    if (data.action != null) {
                        data.action.onAction(PopupDeviceShareView.this);
                    }
                });

                // Position 0 gets a top margin of 0, and later positions keep the top margin from
                // the layout; e.g. with 3 items, item 0 has top 0 while items 1 and 2 keep theirs,
                // and all three get the 33dp right margin.
                if (position > 0 && position < getItemCount()) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin,
                            layoutParams.topMargin,
                            right,
                            layoutParams.bottomMargin);
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin,
                            0,
                            right,
                            layoutParams.bottomMargin);
                }
            }
        });
    }

    /**
     * pop菜单数据
     */
    public static class MenuItemData {
        @DrawableRes
        private int iconId;
        private String text;
        private OnMenuItemClickAction action;

        /**
         * The icon and text are shown as given, and action may be null.
         */
        public MenuItemData(int iconId, String text, OnMenuItemClickAction action) {
            this.iconId = iconId;
            this.text = text;
            this.action = action;
        }
    }

    /**
     * view参数
     */
    public static class ViewParams {
        /**
         * Defaults: 4 columns, poster hidden, no menu items, and no bottom text or QR bitmap.
         */
        int mColumnCount = 4;
        boolean mIsShowPosterView;
        List<MenuItemData> mItemDataList = new ArrayList<>();
        String mBottomText;
        Bitmap mQRCodeDrawable;
    }

    /**
     * item点击回调
     */
    public interface OnMenuItemClickAction {
        /**
         * Receives the popup that was clicked, so an action can dismiss it.
         */
        void onAction(PopupDeviceShareView popupView);
    }
}
