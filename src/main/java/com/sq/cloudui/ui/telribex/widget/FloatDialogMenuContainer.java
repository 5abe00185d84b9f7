/*
 * Panel container for a floating window that wires fixed controls and a CMS-driven menu grid once
 * it is inflated from XML, then moves that grid between a left and a right host as orientation
 * changes. onFinishInflate calls init, which looks up the hosts and the grid, applies the CMS
 * float-window flags to fixed buttons, inflates one grid cell per CMS menu item and binds click
 * listeners. onAttachedToWindow and onConfigurationChanged feed checkOrientationChanged, which
 * reparents the grid only when orientation differs from mOrientation: landscape puts it in the
 * left host, anything else in the right.
 */
package com.sq.cloudui.ui.telribex.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ViewUtil;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.data.AppUiConfig;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.state.StateListText;
import com.sq.cloudui.wiget.state.StateListTextView;
import com.sq.sdk.cloudgame.CloudSdk;

import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

/**
 * 浮窗 => 窗口 容器
 */
public class FloatDialogMenuContainer extends LinearLayoutCompat {

    private static final String TAG = "FloatWindow";

    private GridLayout mMenuGridLayout;
    /**
     * This is set only when the grid was found, so the early return in init skips repeat setup
     * only after a usable one.
     */
    private boolean mHasInit;
    /**
     * This is the last orientation seen by checkOrientationChanged. init sets -1, which matches no
     * Configuration orientation constant, so the first check after init always lays the grid out.
     */
    private int mOrientation;
    private ViewGroup mLeftMenuParentView;
    private ViewGroup mRightMenuParentView;
    private View mRightLayout;
    /**
     * This holder wraps this container and is used to set visibility and click listeners on child
     * views by id.
     */
    private BaseEasyAdapter.BaseViewHolder mViewHolder;

    public FloatDialogMenuContainer(Context context) {
        super(context);
    }

    public FloatDialogMenuContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatDialogMenuContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Configures one inflated cell. Known keys give the text view a fixed id, so listeners and
     * visibility rules that address those ids reach the dynamic cell; an unknown key keeps the
     * layout's id. Text and icon become state lists keyed on state_selected, so the cell switches
     * label and icon when selected.
     */
    private void bindMenuItemView(View menuItemView, MenuItemBean item) {
        StateListTextView textView = menuItemView.findViewById(R.id.bp_item_float_menu_text);
        switch (item.getKey()) {
            case "desktop":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_desktop);
                break;
            case "resolution":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_resolution);
                break;
            case "nav":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_sys_nav_bar);
                break;
            case "share":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_share);
                break;
            case "root":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_sys_root);
                break;
            case "cpClassify":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_switch_cloud_phone_classify);
                break;
            case "PIP":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_picture_in_picture);
                break;
            case "shaking":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_shake);
                break;
            case "restart":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_reboot);
                break;
            case "change":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_changecloudphone);
                break;
            case "screenshot":
                textView.setId(R.id.sq_cloudplay_ctrl_panel_btn_screenshot);
                break;
            case "fileUpload":
                textView.setId(R.id.bp_cloudplay_ctrl_panel_btn_file_upload);
                break;
            default:
                break;
        }

        //======== textView文字设置 ===========================
        StateListText stateListText = new StateListText();
        if (TextUtils.isEmpty(item.getActiveText())) {
            // The selected label falls back from active text to the active resource id, then to
            // the plain resource id; with empty active text and an active id of 0, getTextResId()
            // is used.
            int active_text = item.getActiveTextResId() != 0 ? item.getActiveTextResId() : item.getTextResId();
            stateListText.addState(new int[]{android.R.attr.state_selected}, active_text);
        } else {
            stateListText.addState(new int[]{android.R.attr.state_selected}, item.getActiveText());
        }

        if (TextUtils.isEmpty(item.getText())) {
            stateListText.addState(new int[]{-android.R.attr.state_selected}, item.getTextResId());
        } else {
            stateListText.addState(new int[]{-android.R.attr.state_selected}, item.getText());
        }
        textView.setStateListText(stateListText);

        //======== textView顶部 图标设置 =================================
        if (!TextUtils.isEmpty(item.getIcon())) {
            StateListText iconText = new StateListText();
            //增加正常状态下的路径
            iconText.addState(new int[]{-android.R.attr.state_selected}, item.getIcon());
            //增加选中状态下的路径
            if (!TextUtils.isEmpty(item.getActiveIcon())) {
                iconText.addState(new int[]{android.R.attr.state_selected}, item.getActiveIcon());
            } else {
                iconText.addState(new int[]{android.R.attr.state_selected}, item.getIcon());
            }
            //设置icon
            textView.setStateListCompoundDrawable(null, iconText, null, null);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();

            if (item.getIconResDefault() != 0) {
                //增加正常状态下menu的icon
                stateListDrawable.addState(new int[]{-android.R.attr.state_selected},
                        ResourcesCompat.getDrawable(getResources(), item.getIconResDefault(), getContext().getTheme()));
            }

            if (item.getIconResDefaultActive() != 0) {
                //增加选中状态下menu的icon
                stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                        ResourcesCompat.getDrawable(getResources(), item.getIconResDefaultActive(), getContext().getTheme()));
            }

            // StateListDrawable picks the first matching entry, and an empty state set matches
            // everything, so this catch-all must come last; added earlier, it would hide the
            // selected icon. With only a default id set, both states show the default icon; with
            // both ids 0, the drawable has no states.
            if (item.getIconResDefault() != 0) {
                //其他所有状态下menu的icon，防止有的状态设置了而有的状态没有设置
                stateListDrawable.addState(new int[]{},
                        ResourcesCompat.getDrawable(getResources(), item.getIconResDefault(), getContext().getTheme()));
            }
            //设置状态icon
            TextViewCompat.setCompoundDrawablesRelative(textView, null, stateListDrawable, null, null);
        }
    }

    /**
     * Adds one cell to the grid per CMS float-window menu item, in list order; an empty list adds
     * nothing.
     */
    private void inflateMenusLayout() {
        CmsManager cmsManager = CmsManager.getInstance();
        List<MenuItemBean> menuItems = cmsManager.getFloatWindowMenuList();
        Log.d("FloatDialogMenuContainer", "initMenusLayout: " + menuItems.size() + "  json：" + JsonUtil.toJson(menuItems));
        if (CollectionUtils.isEmpty(menuItems)) {
            return;
        }
        Context context = getContext();
        for (MenuItemBean item : menuItems) {
            // Inflating with the grid as parent but without attaching gives the cell grid layout
            // params. The cell is added only after binding succeeds.
            View menuItemView = LayoutInflater.from(context)
                    .inflate(R.layout.bp_item_layout_float_menu, mMenuGridLayout, false);
            try {
                bindMenuItemView(menuItemView, item);
                mMenuGridLayout.addView(menuItemView);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(TAG, "inflateMenu error: " + item.getKey());
            }
        }
    }

    private void init(Context context) {
        if (mHasInit) {
            return;
        }
        mMenuGridLayout = findViewById(R.id.bp_grid_layout_float_menu_container);

        mLeftMenuParentView = findViewById(R.id.bp_left_menu_parent_view);
        mRightMenuParentView = findViewById(R.id.bp_right_menu_parent_view);
        mRightLayout = findViewById(R.id.bp_right_layout);
        // The holder is created before initView and initListener, because both reach child views
        // through it.
        mViewHolder = new BaseEasyAdapter.BaseViewHolder(this);
        // initView runs first so the CMS menu cells, one of which may take the file-upload id, are
        // already in the tree when initListener binds listeners by id.
        initView();
        initListener();

        if (mMenuGridLayout != null) {
            mHasInit = true;
        }
        mOrientation = -1;
    }

    private void initListener() {
        mViewHolder.setOnClickListener(R.id.bp_cloudplay_ctrl_panel_btn_faq, v -> {
            Bundle data = new Bundle();
            IntentUtils.startFeedbackActivity(getContext(), data);
        });

        mViewHolder.setOnClickListener(R.id.bp_cloudplay_ctrl_panel_btn_file_upload, v -> {
            // The upload screen opens on the upload-file tab for the user phone id taken from the
            // SDK start config.
            String userPhoneId = ((CloudSdk) CloudSdk.getInstance()).getStartConfig().getUserPhoneId();
            Bundle data = new Bundle();
            data.putString("userPhoneId", userPhoneId);
            data.putString("selectTabName", "uploadFile");
            IntentUtils.startUploadAppsActivity(getContext(), data);
        });

        mViewHolder.setOnClickListener(R.id.bp_cloudplay_ctrl_panel_btn_fetch_record, v -> {
            Bundle data = new Bundle();
            IntentUtils.startFetchRecordActivity(getContext(), data);
        });
    }

    /**
     * Applies the float-window flags from the CMS app UI config to fixed buttons, then builds the
     * dynamic menu. If the config has no float-window section, this returns before
     * inflateMenusLayout, so no menu cells are added and the fixed buttons keep their layout
     * visibility.
     */
    private void initView() {
        CmsManager cmsManager = CmsManager.getInstance();
        AppUiConfig.FloatWindow floatWindowUiConfig = cmsManager.getAppUiConfig().getFloatWindow();
        if (floatWindowUiConfig == null) {
            return;
        }
        if (!floatWindowUiConfig.enableFeedback) {
            mViewHolder.setVisibility(R.id.bp_cloudplay_ctrl_panel_btn_faq, View.GONE);
        }
        mViewHolder.setVisibility(R.id.sq_cloudplay_ctrl_panel_btn_showrtt,
                floatWindowUiConfig.enableRtt ? View.VISIBLE : View.GONE);
        mViewHolder.setVisibility(R.id.sq_cloudplay_ctrl_panel_btn_mute,
                floatWindowUiConfig.enableVoice ? View.VISIBLE : View.GONE);
        mViewHolder.setVisibility(R.id.bp_layout_cloudplay_ctrl_panel_sec_profile,
                floatWindowUiConfig.enableProfile ? View.VISIBLE : View.GONE);
        if (!floatWindowUiConfig.enableFeedback) {
            mViewHolder.setVisibility(R.id.bp_cloudplay_ctrl_panel_btn_faq, View.GONE);
            // When feedback is hidden, the exit button's left margin is cleared; a missing exit
            // view is tolerated.
            View exitButton = mViewHolder.getView(R.id.sq_cloudplay_ctrl_panel_btn_exit);
            if (exitButton != null) {
                ((MarginLayoutParams) exitButton.getLayoutParams()).leftMargin = 0;
            }
        }
        // 获取设置的菜单配置 通过动态添加的方式拼接菜单
        try {
            // Wrapped so an error while building the menu cannot escape init and break inflation
            // of the container.
            inflateMenusLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called on attach and on each configuration change. It reparents only when the orientation
     * differs from the stored value, then stores the new one, so repeated calls with the same
     * orientation do nothing.
     */
    public void checkOrientationChanged(Configuration newConfig) {
        if (mOrientation != newConfig.orientation) {
            onRefreshUiOrientationChanged(newConfig);
        }
        mOrientation = newConfig.orientation;
    }

    // 横屏高度：屏幕高度减去底部 32dp
    public int getLandscapeHeight() {
        // For example, if the screen is 1080 px high and 32dp converts to 96 px, the result is
        // 984.
        return ScreenUtils.getScreenSize(getContext())[1] - SizeUtil.dp2px(getContext(), 32);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkOrientationChanged(getResources().getConfiguration());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(getContext());
    }

    /**
     * Any orientation other than landscape, including undefined, uses the portrait layout.
     */
    protected void onRefreshUiOrientationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onLayoutLandscape();
        } else {
            onLayoutPortrait();
        }
    }

    private void onLayoutLandscape() {
        // If the grid is already in the left host there is nothing to do, which keeps repeated
        // calls from re-adding the view.
        if (ViewUtil.hasChild(mLeftMenuParentView, mMenuGridLayout)) {
            return;
        }
        // The grid must leave its current parent first, because adding a view that still has a
        // parent throws. removeView does nothing if the right host does not hold the grid.
        mRightMenuParentView.removeView(mMenuGridLayout);
        mRightMenuParentView.setVisibility(View.GONE);

        mLeftMenuParentView.addView(mMenuGridLayout);
        mLeftMenuParentView.setVisibility(View.VISIBLE);

        // Requested on this container so the swapped host visibilities are measured again.
        requestLayout();
    }

    /**
     * Mirror of onLayoutLandscape: moves the grid into the right host and hides the left one.
     */
    private void onLayoutPortrait() {
        if (ViewUtil.hasChild(mRightMenuParentView, mMenuGridLayout)) {
            return;
        }
        mLeftMenuParentView.removeView(mMenuGridLayout);
        mLeftMenuParentView.setVisibility(View.GONE);
        mRightMenuParentView.addView(mMenuGridLayout);
        mRightMenuParentView.setVisibility(View.VISIBLE);

        requestLayout();
    }


}
