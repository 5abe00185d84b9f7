/*
 * A full-screen share popup showing a poster with a QR code, a title, a content text and a grid of
 * share menu items. PopBuilder fills a ViewParams and either only builds the popup or also shows
 * it through XPopup. onCreate looks up the views and wires the save and close buttons. It then
 * generates the QR bitmap on a worker through WorkUtil and sets up the menu grid. The layout
 * differs by orientation, and a configuration change clears the container and calls init again.
 * Every callback receives the popup itself; the save callback also gets a bitmap rendered from the
 * poster layout.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.QRCodeUtils;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class PopupTphShareView extends FullScreenPopupView {

    private final ViewParams mViewParams;
    private InnerMenuAdapter mAdapter;
    private RecyclerView mBpTphShareMenu;
    private View mBpTphCloseIcon;
    private ImageView mIvBpTphQrCode;
    private TextView mTvTitle;
    private TextView mTvContent;
    private View mTvBpThpSaveCode;
    private View mBpTphPosterLayout;

    public PopupTphShareView(@NonNull Context context, ViewParams viewParams) {
        super(context);
        mViewParams = viewParams;
    }

    /**
     * Removes the inflated content and clears the inherited isCreated flag before calling init.
     * The setup can then run again against the current configuration instead of keeping the old
     * layout.
     */
    private void performReCreate() {
        fullPopupContainer.removeAllViews();
        isCreated = false;
        init();
    }

    @Override
    protected int getImplLayoutId() {
        // Returns the layout for the current orientation, so a rebuild after rotation inflates the
        // matching file.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return R.layout.bp_tph_device_share_land;
        } else {
            return R.layout.bp_tph_device_share;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        //切换屏幕时重建视图
        super.onConfigurationChanged(newConfig);
        // Both branches rebuild, so any configuration change recreates the content, whatever the
        // new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            performReCreate();
        } else {
            performReCreate();
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        mBpTphPosterLayout = findViewById(R.id.bp_tph_poster_layout);
        mIvBpTphQrCode = findViewById(R.id.iv_bp_tph_qr_code);
        mTvBpThpSaveCode = findViewById(R.id.tv_bp_tph_save_qr_code);
        mBpTphShareMenu = findViewById(R.id.bp_tph_share_menu);
        mBpTphCloseIcon = findViewById(R.id.bp_tph_close_icon);
        mTvTitle = findViewById(R.id.bp_tv_device_share_title);
        mTvContent = findViewById(R.id.bp_tv_device_share_content);
        // Nothing happens without a save listener. Otherwise the save button is hidden before
        // rendering at scale 1.0, so if it sits inside the poster layout it is left out of the
        // bitmap. It is not shown again here.
        mTvBpThpSaveCode.setOnClickListener(v -> {
            if (mViewParams.mOnSaveQRButtonClickListener != null) {
                mTvBpThpSaveCode.setVisibility(View.GONE);
                Bitmap bitmapFormView = BitmapUtil.getBitmapFormView(mBpTphPosterLayout, 1.0f);
                mViewParams.mOnSaveQRButtonClickListener.onClick(this, bitmapFormView);
            }
        });
        // The close listener runs first, and the popup is dismissed whether or not a listener was
        // set.
        mBpTphCloseIcon.setOnClickListener(v -> {
            if (mViewParams.mOnCloseIconClickListener != null) {
                mViewParams.mOnCloseIconClickListener.onClick(PopupTphShareView.this);
            }
            this.dismiss();
        });

        // A QR code is made only for non-empty text. Its size is the ImageView's height, or 240dp
        // when the view has not been measured yet and reports 0. The bitmap is set on the
        // ImageView from the exec callback.
        if (!TextUtils.isEmpty(mViewParams.mQrCodeText)) {
            WorkUtil.io(
                    new Supplier<Bitmap>() {
                        @Override
                        public Bitmap get() {
                            return QRCodeUtils.createQRCode(
                                    mViewParams.mQrCodeText,
                                    mIvBpTphQrCode.getHeight() <= 0 ? SizeUtil.dp2px(getContext(), 240) : mIvBpTphQrCode.getHeight());
                        }
                    }
            ).exec(bitmap -> mIvBpTphQrCode.setImageBitmap(bitmap));
        }
        if (!TextUtils.isEmpty(mViewParams.mTitleText)) {
            mTvTitle.setText(mViewParams.mTitleText);
        }
        if (!TextUtils.isEmpty(mViewParams.mContentText)) {
            mTvContent.setText(mViewParams.mContentText);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the span count is the item count divided by four and rounded up; for
            // example, 6 items give ceil(1.5) = 2 spans. The grid is also reverse-laid-out.
            // Portrait always uses four spans in normal order.
            int row = (int) Math.ceil(mViewParams.mMenuDataList.size() / 4d);
            mBpTphShareMenu.setLayoutManager(new GridLayoutManager(getContext(), row, RecyclerView.VERTICAL, true));
        } else {
            mBpTphShareMenu.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        }
        mAdapter = new InnerMenuAdapter(getContext());
        mAdapter.setData(mViewParams.mMenuDataList);
        mBpTphShareMenu.setAdapter(mAdapter);
    }

    /**
     * A plain holder that PopBuilder fills and onCreate reads. The menu list starts empty, and the
     * text fields stay null unless set, in which case onCreate leaves the layout's own text in
     * place.
     */
    public static class ViewParams {
        CharSequence mContentText;
        String mTitleText;
        String mQrCodeText;
        List<MenuItemData> mMenuDataList = new ArrayList<>();
        OnElementClickListener mOnCloseIconClickListener;
        OnSaveQRButtonClickListener mOnSaveQRButtonClickListener;
    }

    private class InnerMenuAdapter extends BaseRecyclerViewAdapter<MenuItemData> {

        public InnerMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            // Counts the base adapter's mDatas list, which setData fills from ViewParams in
            // onCreate.
            return mDatas.size();
        }

        @Override
        public int getItemType(int position) {
            return R.layout.bp_item_share_icon_text;
        }

        @Override
        public void onBindData(BaseViewHolder holder, PopupTphShareView.MenuItemData data, int position, int type) {
            ImageView shareItemIcon = (ImageView) holder.getView(R.id.bp_share_item_icon);
            shareItemIcon.setImageResource(data.iconId);
            TextView shareItemText = holder.getView(R.id.bp_share_item_text);
            shareItemText.setText(data.text);
            // Item text is always drawn opaque white, whatever the layout declares.
            shareItemText.setTextColor(0xffffffff);
            holder.getView(R.id.bp_share_item_wrap).setOnClickListener(v -> {
                if (data.action != null) {
                    data.action.onClick(PopupTphShareView.this);
                }
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemType, so it can be inflated
            // directly. Each item is wrapped in a FrameLayout and centered, letting the item sit
            // in the middle of its grid cell.
            View v = LayoutInflater.from(mContext).inflate(viewType, parent, false);
            FrameLayout wrapLayout = new FrameLayout(PopupTphShareView.this.getContext());
            wrapLayout.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new BaseViewHolder(wrapLayout);
        }
    }

    /**
     * Immutable once built; its private fields are read only by the adapter bound in this popup.
     */
    public static class MenuItemData {
        @DrawableRes
        private int iconId;
        private String text;
        private OnElementClickListener action;

        public MenuItemData(int iconId, String text, OnElementClickListener action) {
            this.iconId = iconId;
            this.text = text;
            this.action = action;
        }
    }

    public static class PopBuilder {
        private ViewParams mParams;
        private Context mContext;

        public PopBuilder(Context context) {
            mContext = context;
            mParams = new ViewParams();
        }

        public PopBuilder addMenuItem(@DrawableRes int iconId, String text, OnElementClickListener action) {
            mParams.mMenuDataList.add(new MenuItemData(iconId, text, action));
            return this;
        }

        /**
         * Resolves the string through the builder's context, then delegates to the String
         * overload.
         */
        public PopBuilder addMenuItem(@DrawableRes int iconId, @StringRes int textId, OnElementClickListener action) {
            return addMenuItem(iconId, mContext.getString(textId), action);
        }

        public PopBuilder setOnCloseIconListener(OnElementClickListener onCloseIconClickListener) {
            mParams.mOnCloseIconClickListener = onCloseIconClickListener;
            return this;
        }

        public PopBuilder setOnSaveQRButtonClickListener(OnSaveQRButtonClickListener onSaveQRButtonClickListener) {
            mParams.mOnSaveQRButtonClickListener = onSaveQRButtonClickListener;
            return this;
        }

        public PopBuilder setContentText(String contentText) {
            mParams.mContentText = contentText;
            return this;
        }

        public PopBuilder setTitle(String title) {
            mParams.mTitleText = title;
            return this;
        }


        public PopBuilder setQrCodeText(String qrCodeText) {
            mParams.mQrCodeText = qrCodeText;
            return this;
        }

        /**
         * Creates the popup without showing it; the caller must display it.
         */
        public PopupTphShareView build() {
            return new PopupTphShareView(mContext, mParams);
        }

        /**
         * Shows the popup in view mode, keeps it from moving up for the keyboard, and destroys it
         * on dismiss. The instance is returned so callers can reach it afterwards.
         */
        public PopupTphShareView show() {
            final PopupTphShareView popupTphShareView = this.build();
            new XPopup.Builder(mContext)
                    .isViewMode(true)
                    .moveUpToKeyboard(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(popupTphShareView)
                    .show();
            return popupTphShareView;
        }
    }

    public interface OnElementClickListener {
        void onClick(PopupTphShareView view);
    }

    public interface OnSaveQRButtonClickListener {
        /**
         * postPoster is the bitmap rendered from the poster layout at the moment of the click.
         */
        void onClick(PopupTphShareView view, Bitmap postPoster);
    }

}
