/*
 * A toolbar with a selectable title and message, buy, more-features, layout-switch and scan
 * buttons. findViews binds the child views through a BaseViewHolder that wraps this view. Button
 * taps, and the more-features menu entries, go through performItemClick. That method sends
 * logged-out users to login, handles the title and scan types itself, and forwards the rest to
 * OnMenuItemClickListener with a tracking event. Tapping the title opens a popup of
 * PopupTopTitleSlideView items; picking one updates the title, notifies the listener and dismisses
 * the popup. refreshUi and onAttachedToWindow set button visibility from the login state and the
 * CMS payment setting.
 */
package com.sq.cloudui.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cloud.analysis.AnalysisDataUnionApi;
import com.lxj.xpopup.core.BasePopupView;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.thirdpart.xpopup.view.PopupTopTitleSlideView;
import com.sq.cloudui.ui.telribex.bean.TitleTextBean;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.telribex.setting.LayoutMode;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.AppUiConfig;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

public class TelriBexToolBarView extends BaseWidgetView {
    /**
     * Click types passed to performItemClick. The title and scan types are handled in this class,
     * and the types that fall into the default branch are passed on to onMultiItemClick.
     */
    public static final int CLICK_TYPE_MENU_MORE_FEAT = 1;
    public static final int CLICK_TYPE_MENU_BUY = 2;
    public static final int CLICK_TYPE_MENU_MSG = 3;
    public static final int CLICK_TYPE_MENU_TITLE_TEXT = 4;
    public static final int CLICK_TYPE_REFRESH = 5;
    public static final int CLICK_TYPE_SELECT_LAYOUT_MODE = 6;
    public static final int CLICK_TYPE_MENU_SCAN_CODE = 7;
    public static final int CLICK_TYPE_AUTO_SWITCH_LAYOUT_MODE = 8;
    private static final String TAG = "TelriBexToolBarView";


    private TextView mToolbarTitle;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Wraps this view itself, so its id-based helpers act on the toolbar's children. It is set in
     * findViews, and the public refresh and mode setters use it.
     */
    private BaseEasyAdapter.BaseViewHolder mViewHolder;
    /**
     * Holds the title popup most recently shown by performItemClick; the selection callback in
     * findViews dismisses it.
     */
    private BasePopupView mPopupView = null;
    /**
     * Created once per toolbar and reused by every title popup. selectTitleItem and
     * getCurrentMenuSelectBean also read their selection from it.
     */
    private PopupTopTitleSlideView mPopupTopTitleSlideView;

    public TelriBexToolBarView(@NonNull Context context) {
        super(context);
    }

    public TelriBexToolBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TelriBexToolBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public TelriBexToolBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void findViews(View rootView) {
        mViewHolder = new BaseEasyAdapter.BaseViewHolder(this);
        mToolbarTitle = mViewHolder.getView(R.id.bp_toolbar_title);
        mPopupTopTitleSlideView = new PopupTopTitleSlideView(getContext());
        // The title text changes to the picked item before the listener is called, so the listener
        // sees the toolbar already updated.
        mPopupTopTitleSlideView.setOnSelectItemChangeListener((item, index) -> {
            mToolbarTitle.setText(item.getTextResId());

            if (mOnMenuItemClickListener != null) {
                mOnMenuItemClickListener.onTitleBarMenuItemChange(item, index);
            }
            mPopupView.dismiss();
        });

        mViewHolder.setOnClickListener(R.id.bp_toolbar_msg_menu, v -> performItemClick(v, CLICK_TYPE_MENU_MSG));
        mViewHolder.setOnClickListener(R.id.bp_toolbar_buy_menu, v -> performItemClick(v, CLICK_TYPE_MENU_BUY));
        // The more-features button opens its menu without a login check. The check runs only when
        // one of the menu's entries is tapped.
        mViewHolder.setOnClickListener(R.id.bp_toolbar_more_feat, v -> showMoreFeatPopup(v));

        mViewHolder.setOnClickListener(R.id.bp_toolbar_switch_mode, v -> performItemClick(v, CLICK_TYPE_AUTO_SWITCH_LAYOUT_MODE));

        mViewHolder.setOnClickListener(R.id.bp_toolbar_scan_code, new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(v, CLICK_TYPE_MENU_SCAN_CODE);
            }
        });

        mToolbarTitle.setOnClickListener(v -> performItemClick(v, CLICK_TYPE_MENU_TITLE_TEXT));

        // Applies the login and payment visibility right after the views are found.
        refreshUi();
    }

    private void performItemClick(View v, int itemMenuId) {
        // When logged out, a tap of any type opens the login screen with an empty Bundle and does
        // nothing else: nothing is tracked and the listener is not called.
        if (!LoginManager.getInstance().isLogin()) {
            IntentUtils.startLoginActivity(getContext(), new Bundle());
            return;
        }

        switch (itemMenuId) {
            case CLICK_TYPE_MENU_TITLE_TEXT:
                // The returned popup is kept so that the selection callback in findViews can
                // dismiss it.
                mPopupView = XPopupDialogHelper.getInstance().showDeviceTopTitleSlideListPopup(getContext(), v, mPopupTopTitleSlideView);
                break;
            case CLICK_TYPE_MENU_SCAN_CODE:
                AnalysisDataUnionApi.getInstance().trackEvent("click", "qr_scan");
                IntentUtils.startQrScanActivityForShareDevice(getContext());
                break;

            default:
                // With no listener set, default-branch types are neither tracked nor forwarded.
                if (mOnMenuItemClickListener != null) {
                    String trackEvent = null;
                    // Only the auto layout-switch type has a named event; all other default-branch
                    // types pass a null event name.
                    if (itemMenuId == CLICK_TYPE_AUTO_SWITCH_LAYOUT_MODE) {
                        trackEvent = "title_switch_layout";
                    }

                    AnalysisDataUnionApi.getInstance().trackEvent("click", trackEvent);
                    mOnMenuItemClickListener.onMultiItemClick(v, itemMenuId);
                }
                break;


        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_toolbar_cloud_phone;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean login = LoginManager.getInstance().isLogin();
        refreshLoginStatusUi(login);
    }

    public void refreshLoginStatusUi(boolean isLogin) {
        // The hidden state uses GONE rather than INVISIBLE, so the button frees its space in the
        // toolbar.
        if (isLogin) {
            mViewHolder.setVisibility(R.id.bp_toolbar_switch_mode, View.VISIBLE);
        } else {
            mViewHolder.setVisibility(R.id.bp_toolbar_switch_mode, View.GONE);
        }
    }

    public void refreshUi() {
        boolean isLogin = LoginManager.getInstance().isLogin();
        refreshLoginStatusUi(isLogin);

        // The buy button shows only when payment is enabled and MemoryHolder has a goods list; if
        // either is missing, the button is hidden.
        if (!CmsManager.getInstance().isEnablePayment()) {
            mViewHolder.setVisibility(R.id.bp_toolbar_buy_menu, View.GONE);
        } else {
            boolean hasValidGoods = MemoryHolder.INSTANCE.hasGoodsList();
            mViewHolder.setVisibility(R.id.bp_toolbar_buy_menu, hasValidGoods ? View.VISIBLE : View.GONE);
        }
    }

    private void showMoreFeatPopup(View v) {

        // One tint is shared by every menu entry.
        ColorStateList colorStateList = ColorStateList.valueOf(0xff333333);

        MenuListPopup.Builder builder = new MenuListPopup.Builder(getContext())
                .addMenu(R.mipmap.bp_ic_refresh_cirlce_black, colorStateList, R.string.bp_ui_refresh, v1 -> performItemClick(v1, CLICK_TYPE_REFRESH))
                .addMenu(R.mipmap.bp_ic_pop_switch_layout_mode, colorStateList, R.string.bp_ui_switch_layout_mode, v1 -> performItemClick(v1, CLICK_TYPE_SELECT_LAYOUT_MODE));


        // The scan entry is added only when the CMS enables scan code. The refresh and layout-mode
        // entries are always present.
        if (CmsManager.getInstance().isEnableScanCode()) {
            builder.addMenu(R.mipmap.cu_ic_tool_bar_scan_code, colorStateList, R.string.bp_ui_scan_scan, v1 -> performItemClick(v1, CLICK_TYPE_MENU_SCAN_CODE));
        }

        builder.showAt(v);
    }


    /**
     * The selection goes through the popup view, and the title is then taken from the popup's
     * selected bean rather than from textResId. The title therefore shows whatever the popup
     * actually selected.
     */
    public void selectTitleItem(int textResId, boolean refreshWhenNotExist) {
        PopupTopTitleSlideView popupTopTitleSlideView = mPopupTopTitleSlideView;
        popupTopTitleSlideView.selectItemById(textResId, refreshWhenNotExist);
        mToolbarTitle.setText(popupTopTitleSlideView.getSelectTitleTextBean().getTextResId());
    }

    public TitleTextBean getCurrentMenuSelectBean() {
        return mPopupTopTitleSlideView.getSelectTitleTextBean();
    }

    public void setLayoutViewMode(LayoutMode layoutViewMode) {
        // FOUR_GRID_PAGER and GRID share the four-grid icon; every other mode shows the default
        // icon.
        if (layoutViewMode == LayoutMode.FOUR_GRID_PAGER ||
                layoutViewMode == LayoutMode.GRID) {
            mViewHolder.setImageResource(R.id.bp_toolbar_switch_mode, R.mipmap.bp_ic_title_bar_layout_mode_four_grid);
        } else {
            mViewHolder.setImageResource(R.id.bp_toolbar_switch_mode, R.mipmap.bp_ic_title_bar_layout_mode_default);
        }
    }


    public void setOnItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;

    }


    @Override
    protected void initCmsContent(AppUiConfig appUiConfig) {

    }

    /**
     * onMultiItemClick receives the default-branch clicks. onTitleBarMenuItemChange receives title
     * popup picks, with the picked item and its index.
     */
    public interface OnMenuItemClickListener {
        void onMultiItemClick(View v, int menuItemId);

        void onTitleBarMenuItemChange(TitleTextBean item, int index);
    }
}
