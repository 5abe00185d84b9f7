/*
 * Binds each cloud machine as a card that holds its own nested grid or row of function buttons,
 * taken from the CMS home menu list. onCreateViewHolder gives every card a button adapter and a
 * layout chosen by screen orientation. onBindView fills that adapter with the menu, dropping
 * cloud-app entries for machines shared to this user. bindClickListener then maps each button's
 * key to a child-click type that it passes to performChildClick, and bindDeviceStatus covers the
 * card with a dark mask while the machine is offline or rebooting.
 */
package com.sq.cloudui.ui.telribex.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.data.MachineUiState;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.CmsUtils;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;
import com.sq.cloudui.wiget.state.StateNetImageView;

import java.util.List;
import java.util.Objects;

public class MachineImmAdapter extends BaseMachineListAdapter {


    /**
     * Runs on every bind, so the listener on the card's button adapter is replaced each time and
     * always captures the machine now bound to this card.
     */
    @Override
    protected void bindClickListener(BaseViewHolder holder, DeviceMachine machine, int position, Object cp) {
        super.bindClickListener(holder, machine, position, cp);

        RecyclerView recyclerView = holder.getView(R.id.bp_cpl_rv_function_btn_list);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // There is nothing to wire while the nested list has no adapter; onCreateViewHolder
        // normally sets one.
        if (null == adapter) return;

        if (adapter instanceof MachineFunctionBtnAdapter) {
            MachineFunctionBtnAdapter functionBtnAdapter = (MachineFunctionBtnAdapter) adapter;
            // Known keys map to fixed click types. Any other key falls to the default branch,
            // which tells cloud apps from other CMS entries by the item's type.
            functionBtnAdapter.setOnItemClickListener((btnAdapter, childView, data, btnPosition) -> {
                        String key = data.getKey();
                        switch (key) {
                            case "uploadContracts":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_CONTRACTS_UPLOAD, machine, btnPosition, data);
                                break;
                            case "lock"://锁屏
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_LOCK_CP, machine, btnPosition, data);
                                break;
                            case "uploadApp":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_APP_UPLOAD, machine, btnPosition, data);
                                break;
                            case "uploadPic":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_PHOTO_UPLOAD, machine, btnPosition, data);
                                break;
                            case "share":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_SHARE_CP, machine, btnPosition, data);
                                break;
                            case "setting":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_SETTING, machine, btnPosition, data);
                                break;
                            case "handup":
                                performChildClick(childView, OnChildClickListener.TYPE_CLICK_ON_Ai_VOICE_ASSISTANT, machine, btnPosition, data);
                                break;
                            // Reboot asks for confirmation first: the click is forwarded from the
                            // dialog's listener instead of directly.
                            case "restart":
                                //重启云机
                                Dialogs.showRebootTipDialog(childView.getContext(),
                                        listener -> performChildClick(childView, OnChildClickListener.TYPE_CLICK_REBOOT, machine, btnPosition, data));
                                break;
                            default:
                                if ("cloudApp".equals(data.getType())) {
                                    // Cloud apps pass the menu key string as the payload instead
                                    // of the MenuItemBean, so the receiver has to expect a String
                                    // for this type.
                                    performChildClick(childView, OnChildClickListener.TYPE_CLICK_CLOUD_APP, machine, btnPosition, key);
                                } else {
                                    performChildClick(childView, OnChildClickListener.TYPE_CLICK_CLOUD_OTHER, machine, btnPosition, data);
                                }
                                break;
                        }
                    }
            );
        }
    }

    @Override
    protected void bindDeviceStatus(BaseViewHolder holder, DeviceMachine machine, int position, MachineUiState state) {
        super.bindDeviceStatus(holder, machine, position, state);
        // Offline and reboot show the same mask, and every other state hides it. The hide matters
        // because a recycled holder may still show the mask from an earlier machine.
        boolean isDeviceOffline = MachineUiState.offline == state;
        if (isDeviceOffline || MachineUiState.reboot == state) {//离线或重启中
            holder.setVisibility(R.id.bp_cpl_black_mask, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.bp_cpl_black_mask, View.GONE);
        }
    }

    @Override
    protected boolean isPerformItemViewOpenCpClick() {
        return true;
    }

    @Override
    public int getItemResId(int viewType) {
        return R.layout.bp_item_cloud_phone_imm;
    }

    /**
     * This single factory is used both at creation and as the fallback in onBindView, so both
     * paths build the type that bindClickListener and onBindView cast to.
     */
    private MachineFunctionBtnAdapter createFunctionBtnAdapter() {
        return new MachineFunctionBtnAdapter();
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder holder, DeviceMachine machine, int position) {
        super.onBindView(holder, machine, position);
        RecyclerView recyclerView = holder.getView(R.id.bp_cpl_rv_function_btn_list);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no item animator, the full-range change notification below rebinds the buttons
        // without animating each one on every rebind.
        recyclerView.setItemAnimator(null);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Fallback for a nested list without an adapter; the cast below assumes the adapter is a
        // MachineFunctionBtnAdapter.
        if (null == adapter) {
            adapter = createFunctionBtnAdapter();
            recyclerView.setAdapter(adapter);
        }
        final List<MenuItemBean> menuList = CmsManager.getInstance().getHomeCplMenuList();
        List<MenuItemBean> newMenuList;
        // A machine shared to this user gets the menu without "cloudApp" entries. For example, a
        // menu of uploadApp, a cloudApp item and share shows only uploadApp and share.
        if (machine.isBeShared()) {//被共享
            newMenuList = CollectionUtils.filterList(menuList, new NotCloudAppPredicate());
        } else {
            newMenuList = menuList;
        }
        ((MachineFunctionBtnAdapter) adapter).setDataList(newMenuList);
        // Rebinds every button position, so selected state, icons and click positions reflect the
        // new machine and menu.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());


    }

    /**
     * Also returns true for a null type, since only an exact "cloudApp" match returns false.
     * Example: type "cloudApp" gives false, and type null gives true.
     */
    public static boolean isNotCloudApp(MenuItemBean menuItemBean) {
        String type = menuItemBean.getType();
        return !"cloudApp".equals(type);
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        RecyclerView recyclerView = holder.getView(R.id.bp_cpl_rv_function_btn_list);

        // Orientation is read once, when the holder is created. Portrait puts the buttons in a
        // four-column vertical grid and landscape in one horizontal row, which matches the padding
        // chosen in MachineFunctionBtnAdapter.onCreateViewHolder.
        if (ScreenUtils.isPortrait()) {
            int cloumnCount = 4;
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), cloumnCount, LinearLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        recyclerView.setAdapter(createFunctionBtnAdapter());
        return holder;
    }

    /**
     * Adapter for one card's buttons; item clicks go through performItemClickListener to the
     * listener set in bindClickListener.
     */
    private static class MachineFunctionBtnAdapter extends BaseEasyAdapter<MenuItemBean> {

        @Override
        public int getItemResId(int viewType) {
            return R.layout.bp_cpl_item_menu_icon_text;
        }

        @Override
        public void onBindView(@NonNull BaseViewHolder holder, MenuItemBean data, int position) {
            // The lock button's selected state comes from the screen-lock setting read through
            // MachineManagerUtil, not from the bound machine, so it is the same on every card.
            if (Objects.equals(data.getKey(), "lock")) {
                final boolean isEnableScrenLock = MachineManagerUtil.isIsEnableScreenLock();
                holder.itemView.setSelected(isEnableScrenLock);
            }
            // Background order: a non-empty CMS background string first, then the drawable object,
            // and the drawable resource id only when that object is null.
            String background = data.getBackground();
            if (!TextUtils.isEmpty(background)) {
                CmsUtils.applyBackground(holder.getView(R.id.bp_cpl_layout_menu_bg), background);
            } else {
                if (data.getBackgroundDrawable() == null) {
                    holder.setBackground(R.id.bp_cpl_layout_menu_bg, data.getBackgroundDrawableResId());
                } else {
                    holder.setBackground(R.id.bp_cpl_layout_menu_bg, data.getBackgroundDrawable());
                }
            }
            StateNetImageView stateNetImageView = holder.getView(R.id.bp_cpl_menu_wt_icon);
            stateNetImageView.setStateImage(data.getIcon(), data.getActiveIcon(), data.getIconResDefault(), data.getIconResDefaultActive());
            holder.setText(R.id.bp_cpl_menu_tv_text_name, data.getText());
            // The position captured here is the one at bind time, and it reaches the outer
            // listener as btnPosition.
            holder.itemView.setOnClickListener(v -> {
                performItemClickListener(v, data, position);
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);

            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

            // In landscape, items keep their own width in the horizontal row and get 12dp side
            // padding. In portrait, they fill their grid cell's width with no side padding.
            if (ScreenUtils.isLandscape()) {
                int margin12 = SizeUtil.dp2px(holder.itemView.getContext(), 12);
                holder.itemView.setPadding(margin12, holder.itemView.getPaddingTop(), margin12, holder.itemView.getPaddingBottom());
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setPadding(0, holder.itemView.getPaddingTop(), 0, holder.itemView.getPaddingBottom());
            }
            return holder;
        }
    }
}
