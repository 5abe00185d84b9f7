/*
 * Shows a full-screen popup for choosing how devices are laid out: immersion, four-grid pager or
 * card list. The constructor reads the current mode from the given TelriBexLayout. onCreate then
 * blurs a snapshot of the activity as the panel background, highlights the option matching that
 * mode, and wires each option to dismiss the popup and report its LayoutMode. CMS home-page
 * settings can hide the immersion and four-grid options, and a logged-out user sees only the
 * current mode.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.ui.telribex.setting.LayoutMode;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.AppUiConfig;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.wiget.help.internal.BlurUtil;
import com.sq.cloudui.wiget.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SwitchTelriBexPopup extends FullScreenPopupView {
    private TelriBexLayout mTelriBexLayout;
    private LayoutMode mLayoutMode;

    private OnItemChildClickListener mItemClickListener;
    private View mContentLayout;

    public SwitchTelriBexPopup(@NonNull Context context, TelriBexLayout layout) {
        super(context);
        mLayoutMode = layout.getLayoutViewMode();
        mTelriBexLayout = layout;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_popup_switch_cloud_phone;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initView() {
        mContentLayout = findViewById(R.id.bp_ll_switch_layout_mode);
        ViewGroup groupLayout = findViewById(R.id.bp_layout_list_mode);
        AppCompatTextView immersionView = findViewById(R.id.bp_tv_immersion);
        AppCompatTextView fourGrid = findViewById(R.id.bp_tv_four_gird);
        AppCompatTextView cardList = findViewById(R.id.bp_tv_card_list);
        ArrayList<TextView> textViews = new ArrayList<>(Arrays.asList(immersionView, fourGrid, cardList));
        // Called after mContentLayout is found, because the blur crop width is derived from that
        // view's layout width.
        initBlurBg();

        AppCompatTextView targetTextView;
        // Any mode other than four-grid or immersion falls back to highlighting the card list.
        if (LayoutMode.FOUR_GRID_PAGER == mLayoutMode) {
            // four grid view
            targetTextView = fourGrid;
        } else if (LayoutMode.IMMERSION == mLayoutMode) {
            targetTextView = immersionView;
        } else {
            // card list view
            targetTextView = cardList;
        }
        applyLayoutModeTextView(targetTextView, textViews);

        immersionView.setOnClickListener(v -> {
            // Each option dismisses the popup first, then reports its LayoutMode as the click tag
            // with position 0.
            dismiss();
            performItemClick(v, LayoutMode.IMMERSION);
        });
        fourGrid.setOnClickListener(v -> {
            dismiss();
            performItemClick(v, LayoutMode.FOUR_GRID_PAGER);
        });
        cardList.setOnClickListener(v -> {
            dismiss();
            performItemClick(v, LayoutMode.CARD_LIST);
        });

        AppUiConfig.HomePage homePage = CmsManager.getInstance().getHomePage();
        if (homePage != null) {
            // Entries are keyed by MenuItemBean key; a missing key leaves that option's visibility
            // as the layout defines it.
            Map<String, MenuItemBean> menuMap = CollectionUtils.transfer2Map(homePage.displays,
                    MenuItemBean::getKey);
            if (!menuMap.isEmpty()) {
                final MenuItemBean silent = menuMap.get("silent");
                if (silent != null) {
                    immersionView.setVisibility(silent.isEnable() ? View.VISIBLE : View.GONE);
                }
                MenuItemBean grid4 = menuMap.get("grid4");
                if (grid4 != null) {
                    fourGrid.setVisibility(grid4.isEnable() ? View.VISIBLE : View.GONE);
                }
            }
        }

        // Runs after the CMS checks, so for a logged-out user it overrides them and hides every
        // child of the group except the current mode's view.
        if (!LoginManager.getInstance().isLogin()) {
            for (int i = 0; i < groupLayout.getChildCount(); i++) {
                View child = groupLayout.getChildAt(i);
                child.setVisibility(child == targetTextView ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void initBlurBg() {
        final View rootView = getActivityContentView();
        int w = rootView.getWidth();
        rootView.getHeight();
        // This is the panel's share of the root width; for example, a 270px panel on a 1080px root
        // gives 0.25.
        float ratio = (float) mContentLayout.getLayoutParams().width / w;
        final Bitmap bitmap = BitmapUtil.getBitmapFormView(rootView, 0.1f);
        final Bitmap blur = BlurUtil.renderBlur(getContext(), bitmap, 4);
        // Each intermediate bitmap is recycled once the next one has been made from it.
        bitmap.recycle();
        // Keeps the left part of the blurred image that lines up with the panel: a 108px-wide blur
        // with ratio 0.25 yields a 27px-wide crop, which is stretched to fill the background.
        final Bitmap crop = Bitmap.createBitmap(blur, 0, 0, (int) (blur.getWidth() * ratio), blur.getHeight());
        blur.recycle();
        mContentLayout.setBackground(new BitmapDrawable(getResources(), crop));
    }

    private void performItemClick(View view, Object layoutMode) {
        if (mItemClickListener != null) {
            // Does nothing until setOnItemClickListener has supplied a listener.
            mItemClickListener.onClick(view, 0, layoutMode);
        }
    }

    private void applyLayoutModeTextView(TextView targetTextView, List<TextView> allTextViews) {
        // Exactly one view, the target, is selected and tinted with the tab text color list; the
        // others are deselected and their tint is cleared.
        for (TextView textView : allTextViews) {
            if (textView == targetTextView) {
                textView.setSelected(true);
                TextViewCompat.setCompoundDrawableTintList(textView,
                        ContextCompat.getColorStateList(getContext(), R.color.bp_main_tab_text_color));
            } else {
                textView.setSelected(false);
                TextViewCompat.setCompoundDrawableTintList(textView, null);
            }
        }
    }

    public void setOnItemClickListener(OnItemChildClickListener listener) {
        mItemClickListener = listener;
    }
}
