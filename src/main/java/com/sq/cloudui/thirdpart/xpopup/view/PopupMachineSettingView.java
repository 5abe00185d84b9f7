/*
 * Shows a bottom sheet for one cloud device with its name, id, status, remaining validity and a
 * grid of action buttons. Builder collects the device, an optional listener and two flags, and
 * show() wraps a new instance in an XPopup. When the popup is created, initView binds the header
 * views and builds the menu from either four fixed room-manager items or the CMS setting list.
 * initListener then wires the header buttons. Each menu click is dispatched by item key to a
 * handler that usually asks for confirmation in a dialog, then calls OnItemActionListener or the
 * share API. EventBus is registered while the view is attached, so name and screenshot events for
 * this device reach it on the main thread.
 */
package com.sq.cloudui.thirdpart.xpopup.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.XPopup;

import com.zallevan.client.api.CloudShareApiType;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.api.util.HttpResultUtil;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.BarUtils;
import com.sq.cloudui.pub.CollectionUtils;
import com.sq.cloudui.pub.Dialogs;
import com.sq.cloudui.pub.IntentUtils;
import com.sq.cloudui.pub.JSONX;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.thirdpart.eventbus.OnRefreshDeviceNameEvent;
import com.sq.cloudui.thirdpart.eventbus.OnRefreshDeviceScreenshotEvent;
import com.sq.cloudui.thirdpart.xpopup.BottomPopupViewX;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.bean.AuthDeviceBean;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.MachineBean;
import com.sq.cloudui.ui.telribex.data.MachineUiState;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.cms.CmsUtils;
import com.sq.cloudui.ui.cms.data.MenuItemBean;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;
import com.sq.cloudui.ui.manager.util.MachineManagerUtil;
import com.sq.cloudui.util.SizeUtil;
import com.sq.cloudui.wiget.RingProgress;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.dialog.CountDownMessDialog;
import com.sq.cloudui.wiget.state.StateNetImageView;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ICloudSdkListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything shown comes from the DeviceMachine taken from the Builder. The name-refresh event
 * handler can change that same object's aliases, so other holders of it see the change too.
 */
public class PopupMachineSettingView extends BottomPopupViewX {
    private static final String TAG = "PopupMachineSettingView";
    /**
     * Kept after construction because showAsRoomManager and needCheckScreenLock are read later, in
     * initListData and handleMachineManagerClick.
     */
    private Builder mParams;
    /**
     * Column cap for the menu grid. initMenuView uses fewer columns only when there are fewer
     * items than this.
     */
    private static final int GRID_LINE_MAX_ITEM_NUMBER = 4;
    /**
     * May be null if the Builder never got a listener, so every callback site checks it before
     * calling.
     */
    private OnItemActionListener mOnItemChildClickListener;
    private DeviceMachine mDeviceBean;
    private TextView mTvDeviceStatus;
    private RingProgress mRpDeviceEndProgress;
    private TextView mTvDeviceEndDuration;
    private TextView mTvDeviceEndTime;
    private ProgressBar mLeftProgressTime;
    private ImageView mIvSkuBg;
    private ImageView mIvEditDeviceName;
    private TextView mtvDeviceName;
    private TextView mTvDeviceIdTitle;
    private TextView mTvDeviceId;
    private TextView mBtnCopy;
    private TextView mBtnRecharge;
    private RecyclerView mRvPopupFeatMenu;
    private View mIvPopupClose;
    /**
     * Null until initMenuView runs. It is filled there by initListData only when null or empty, so
     * a non-empty list is reused.
     */
    private List<MenuItemBean> mMenuDataList;
    private boolean mIsDeviceEnable;

    public PopupMachineSettingView(@NonNull Context context, Builder params) {
        super(context);
        mParams = params;
        mDeviceBean = mParams.device;
        mOnItemChildClickListener = mParams.listener;
        mIsDeviceEnable = mDeviceBean.isOnEnableState();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_device_bottom_popup;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // greenrobot EventBus throws if the same subscriber is registered twice, so a view that is
        // attached again skips registration instead of failing.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events reaching a popup that is gone and lets EventBus
        // release its reference to this view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // initView must run first, because initListener sets click listeners on the views that
        // initView looks up.
        initView();
        initListener();
    }

    /**
     * The share of the validity window still left feeds both progress widgets. Example: a 10-day
     * window entered 7.5 days ago gives leftTime of 2.5 days and progress 0.25, so the ring gets
     * 0.25, the bar gets 25, and the text uses the day branch with dayList[0].
     */
    private void initEndTimeProgress() {
        long now = System.currentTimeMillis();
        long useTime = now - mDeviceBean.getValidStartTimeStamp();
        long validTime = mDeviceBean.getValidEndTimeStamp() - mDeviceBean.getValidStartTimeStamp();
        // An end at or before the start would make the division below meaningless or divide by
        // zero, so the view shows expired with empty progress and returns early.
        if (validTime <= 0) {
            mTvDeviceEndDuration.setText(R.string.bp_alread_expired);
            mRpDeviceEndProgress.setProgress(0);
            mLeftProgressTime.setProgress(0);
            return;
        }
        // This is negative once now is past the end, and larger than validTime if now is before
        // the start. The progress value passes through unclamped in both cases.
        long leftTime = validTime - useTime;

        double progress = ((double) leftTime) / validTime;

        mRpDeviceEndProgress.setProgress((float) progress);
        mLeftProgressTime.setProgress((int) (progress * 100));
        long[] dayList = TimeUtils.millis2DayHourMinSecMillArray(leftTime);
        // The thresholds are one day, one hour, one minute and one second in milliseconds, and
        // only the largest unit that fits is shown. Example: 5,400,000 ms (90 minutes) skips the
        // day branch and shows dayList[1] with the hour string. Anything under one second,
        // negative included, shows expired.
        if (leftTime >= 86400000L) {
            mTvDeviceEndDuration.setText(getContext().getString(R.string.bp_ui_day_expired, dayList[0] + ""));
        } else if (leftTime >= 3600000L) {
            mTvDeviceEndDuration.setText(getContext().getString(R.string.bp_ui_hour_expired, dayList[1] + ""));
        } else if (leftTime >= 60000L) {
            mTvDeviceEndDuration.setText(getContext().getString(R.string.bp_ui_minute_expired, dayList[2] + ""));
        } else if (leftTime >= 1000L) {
            mTvDeviceEndDuration.setText(getContext().getString(R.string.bp_ui_second_expired, dayList[3] + ""));
        } else {
            mTvDeviceEndDuration.setText(R.string.bp_alread_expired);
        }

        // Under one hour left the ring uses the 0xFFFF3C3C colour; otherwise it uses 0xFF2FF5C5.
        if (leftTime < 3600000L) {
            mRpDeviceEndProgress.setRingProgressBackground(0xFFFF3C3C);
        } else {
            mRpDeviceEndProgress.setRingProgressBackground(0xFF2FF5C5);
        }
    }

    /**
     * Binds each MenuItemBean to a single item layout and turns clicks into actions keyed by the
     * bean's key string.
     */
    private class InnerMenuAdapter extends BaseRecyclerViewAdapter<MenuItemBean> {

        public InnerMenuAdapter(Context context, List<MenuItemBean> datas) {
            super(context, datas);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public int getItemType(int position) {
            // Every position reports the same layout id as its type, so all rows share one layout.
            return R.layout.bp_item_telribex_setting_key;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
            baseViewHolder.itemView.getLayoutParams();
            return baseViewHolder;
        }

        @Override
        public void onBindData(BaseViewHolder holder, final MenuItemBean bean, final int position, int viewType) {
            // The cast assumes the item view lives directly in a RecyclerView. The 20dp bottom
            // margin is set again on every bind.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.bottomMargin = SizeUtil.dp2px(PopupMachineSettingView.this.getContext(), 20);
            holder.itemView.setLayoutParams(lp);
            final String key = bean.getKey();
            // Switching on a String throws NullPointerException if the key is null, so every bean
            // needs a key.
            switch (key) {
                case "toggle":
                    // setSelected on the item view also passes down to its children, and the title
                    // check further below relies on this.
                    holder.itemView.setSelected(mDeviceBean.isEnableHide());
                    break;
                case "lock":
                    holder.itemView.setSelected(mDeviceBean.isEnablePassword());
                    break;
                default:
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Disabled items still receive clicks here but only
                                                       // log. The popup stays open because the method
                                                       // returns before dismiss.
                                                       if (!bean.isEnable()) {
                                                           Log.i(TAG, "disable fun:" + bean.getKey());
                                                           return;
                                                       }

                                                       List<String> disableKeyList = getDisableFunctionList();
                                                       // The list is non-null only for shared devices, so
                                                       // shared devices get a toast and stop for share,
                                                       // lock, toggle and handup, and the popup stays open.
                                                       if (CollectionUtils.contains(disableKeyList, key)) {
                                                           if (mDeviceBean.isBeShared()) {
                                                               ToastUtils.show(R.string.bp_toast_be_share_machine_not_support_this_feature);
                                                               return;
                                                           }
                                                       }

                                                       Log.i(TAG, " onClick position " + position);
                                                       switch (key) {
                                                           case "manager":
                                                               handleMachineManagerClick();
                                                               break;
                                                           case "restart":
                                                               handleRebootClick();
                                                               break;
                                                           case "reset":
                                                               handleResetClick();
                                                               break;
                                                           case "uploadApp":
                                                           case "uploadPic":
                                                           case "uploadFile":
                                                               handleUploadClick(key);
                                                               break;
                                                           case "toggle":
                                                               handleClickHideMachineOrNot(!mDeviceBean.isEnableHide());
                                                               break;
                                                           case "lock":
                                                               // The new lock state is the inverse of the item's
                                                               // selected state, which bind set from
                                                               // isEnablePassword. The toggle case above reads the
                                                               // device flag directly instead.
                                                               handleLockOrUnLockClick(!v.isSelected());
                                                               break;
                                                           case "share":
                                                               IntentUtils.startAuthorizedActivity(PopupMachineSettingView.this.getContext(), mDeviceBean.getUserPhoneId());
                                                               break;
                                                           case "cleanCache":
                                                               handleCleanCacheClick();
                                                               break;
                                                           case "managerMember":
                                                               IntentUtils.startManagerSharingDevicePage(PopupMachineSettingView.this.getContext(), mDeviceBean);
                                                               break;
                                                           case "cancelShare":
                                                               handleCancelShareClick();
                                                               break;
                                                           case "endRoom":
                                                               handleEndRoomClick();
                                                               break;
                                                           default:
                                                               // Any key not listed here, including items from the
                                                               // CMS list, shows the not-open toast.
                                                               ToastUtils.show(R.string.bp_ui_not_open);
                                                               break;
                                                       }
                                                       // Reached after every branch, so any enabled and
                                                       // permitted click closes the popup. Confirmation
                                                       // dialogs opened by the handlers keep running, and
                                                       // their callbacks use fields of this object after
                                                       // the dismiss.
                                                       PopupMachineSettingView.this.dismiss();
                                                   }
                                               }
            );

            StateNetImageView stateNetImageView = holder.getView(R.id.pb_telribex_setting_key_ic);
            stateNetImageView.setEnabled(bean.isEnable());
            // Only items whose source JSON has share set to true get the custom background.
            // initListData sets that flag only on the room-manager items.
            if (bean.getSource().optBoolean("share", false)) {
                stateNetImageView.setBackground(bean.getBackgroundDrawable());
            }
            stateNetImageView.setStateImage(bean.getIcon(), bean.getActiveIcon(), bean.getIconResDefault(), bean.getIconResDefaultActive());
            TextView title = holder.getView(R.id.pb_telribex_setting_key_title);
            // Thanks to the selection passed down from the item view, the title shows the active
            // text while a toggle or lock flag is on and the normal text otherwise.
            if (!title.isSelected()) {
                title.setText(bean.getText());
            } else {
                title.setText(bean.getActiveText());
            }
        }
    }

    /**
     * Returns null for devices that are not shared. For shared ones it returns a fixed-size list
     * of the keys they may not use.
     */
    private List<String> getDisableFunctionList() {
        List<String> disableKeyList = null;
        if (mDeviceBean.isBeShared()) {
            disableKeyList = Arrays.asList("share", "lock", "toggle", "handup");
        }
        return disableKeyList;
    }

    private void handleClickHideMachineOrNot(boolean enableHide) {
        // Hiding first shows a non-cancelable countdown dialog that closes itself at the end. When
        // it closes, a second check dialog must pass before the listener gets the hide request.
        if (enableHide) {
            new CountDownMessDialog.Builder(getContext())
                    .setAtLastAutoDismiss(true)
                    .setCancelable(false)
                    .setTitle(R.string.bp_dialog_title_reminder)
                    .setMessage(R.string.bp_dialog_msg_hide_cp_count_down_tip)
                    .setOnDismissListener(dialog -> {
                        MachineManagerUtil.checkShowHideDeviceDialog(getContext(), () -> {
                            if (mOnItemChildClickListener != null) {
                                mOnItemChildClickListener.onHideMachineDevice(mDeviceBean, enableHide);
                            }
                        });
                    }).show();
        } else {
            // Unhiding skips the countdown and goes straight to the unhide check dialog before
            // calling the listener.
            MachineManagerUtil.checkShowUnHideDeviceDialog(getContext(), () -> {
                if (mOnItemChildClickListener != null) {
                    mOnItemChildClickListener.onHideMachineDevice(mDeviceBean, enableHide);
                }
            });
        }
        // Runs right after the dialog is shown, not after the user confirms, so the dialogs
        // outlive the popup.
        dismiss();
    }


    private void initListData() {
        // Room-manager mode needs both share status 1 and the Builder flag. Otherwise the menu is
        // whatever list CmsManager returns.
        if (mDeviceBean.getShareStatus() == 1 && mParams.showAsRoomManager) {
            mMenuDataList = new ArrayList<>();
            MenuItemBean share = new MenuItemBean("share");
            share.setText(getContext().getString(R.string.bp_ui_cp_share));
            mMenuDataList.add(share);

            MenuItemBean managerMember = new MenuItemBean("managerMember");
            managerMember.setText(getContext().getString(R.string.bp_ui_manager_room_member));
            mMenuDataList.add(managerMember);

            MenuItemBean cancelShare = new MenuItemBean("cancelShare");
            cancelShare.setText(getContext().getString(R.string.bp_ui_cancel_share));
            mMenuDataList.add(cancelShare);

            MenuItemBean endRoom = new MenuItemBean("endRoom");
            endRoom.setText(getContext().getString(R.string.bp_ui_end_room));
            mMenuDataList.add(endRoom);

            // Each fixed item is enabled and marked share, which lets the adapter apply the
            // background set by applyMenuItemIconByTest.
            for (MenuItemBean meu : mMenuDataList) {
                meu.setEnable(true);
                try {
                    // org.json declares JSONException on put, so the call must sit in a try even
                    // though the value is a plain boolean.
                    meu.getSource().put("share", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                applyMenuItemIconByTest(meu);
            }

        } else {
            mMenuDataList = CmsManager.getInstance().getCplSettingList();
        }

    }

    /**
     * The same white share icon serves both the default and active states. The background comes
     * from two colours and a 24dp size value.
     */
    private void applyMenuItemIconByTest(MenuItemBean meu) {
        meu.setIconResDefault(R.mipmap.bp_ic_cpl_menu_share_cp_white);
        meu.setIconResDefaultActive(R.mipmap.bp_ic_cpl_menu_share_cp_white);
        meu.setBackgroundDrawable(CmsUtils.createCpSettingMenuItemBackground(0xFF32C172, 0xFF47C482, SizeUtil.dp2px(getContext(), 24)));
    }


    private void initMenuView() {
        if (mMenuDataList == null || mMenuDataList.isEmpty()) {
            initListData();
        }

        // One row holds at most GRID_LINE_MAX_ITEM_NUMBER items; fewer items share the row width.
        int spanCount = GRID_LINE_MAX_ITEM_NUMBER;
        // Example: 3 items give 3 columns, each a third of the width; 6 items give 4 columns over
        // two rows. An empty list keeps 4 columns, which avoids a zero span count.
        if (mMenuDataList.size() >= GRID_LINE_MAX_ITEM_NUMBER || mMenuDataList.isEmpty()) {
            spanCount = GRID_LINE_MAX_ITEM_NUMBER;
        } else {
            spanCount = mMenuDataList.size();
        }
        mRvPopupFeatMenu.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        mRvPopupFeatMenu.setAdapter(new InnerMenuAdapter(getContext(), mMenuDataList));
    }

    private void initView() {
        mRpDeviceEndProgress = findViewById(R.id.bp_rp_cp_end_progress);
        mTvDeviceEndDuration = findViewById(R.id.bp_tv_cp_end_duration);
        mTvDeviceStatus = findViewById(R.id.bp_cpl_device_status);

        mtvDeviceName = findViewById(R.id.bp_tv_popup_device_name);
        mIvEditDeviceName = findViewById(R.id.bp_iv_edit_device_name);
        mTvDeviceIdTitle = findViewById(R.id.bp_tv_popup_device_id_title);
        mTvDeviceId = findViewById(R.id.bp_tv_popup_device_id);
        mBtnCopy = findViewById(R.id.bp_tv_popup_btn_copy);
        mIvSkuBg = findViewById(R.id.bp_popup_iv_sku_bg);
        mBtnRecharge = findViewById(R.id.bp_btn_popup_recharge);
        mRvPopupFeatMenu = findViewById(R.id.bp_rv_popup_feat_menu);
        mIvPopupClose = findViewById(R.id.bp_iv_popup_close);
        mTvDeviceEndTime = findViewById(R.id.bp_cpl_tv_left_time);
        mLeftProgressTime = findViewById(R.id.bp_cpl_left_time_progress);

        // The progress views must already be found above, since this writes to the ring, the bar
        // and the duration text.
        initEndTimeProgress();

        mtvDeviceName.setText(DeviceMachineUtil.getDeviceNameX(mDeviceBean));
        mTvDeviceId.setText(StringUtil.toStringNull2Empty(mDeviceBean.getCpTnUserDeviceId()));
        // Shows the absolute end moment at minute precision, beside the relative duration set by
        // initEndTimeProgress.
        mTvDeviceEndTime.setText(TimeUtils.millis2String(mDeviceBean.getValidEndTimeStamp(), "yyyy-MM-dd HH:mm"));
        initMenuView();
        // Shared devices never show recharge or name editing. For owned devices, recharge shows
        // only when the device is not from zero-buy and CMS has payment enabled.
        if (mDeviceBean.isBeShared()) {
            mBtnRecharge.setVisibility(GONE);
            mIvEditDeviceName.setVisibility(GONE);
        } else {
            mBtnRecharge.setVisibility(mDeviceBean.isFromZeroBuy() ? GONE : VISIBLE);
            if (!CmsManager.getInstance().isEnablePayment()) {
                mBtnRecharge.setVisibility(GONE);
            }
        }

        // Sets the offset for the current orientation once. Later changes arrive through
        // onRefreshUiOrientationChanged.
        applyOrientationRefresh(getResources().getConfiguration());

        refreshDeviceStatusUi();
    }

    private void applyOrientationRefresh(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the popup content is raised by the navigation bar height; any other
            // orientation resets the offset to zero.
            getPopupImplView().setTranslationY(-BarUtils.getNavBarHeight());
        } else {
            getPopupImplView().setTranslationY(0);
        }
    }

    private void refreshDeviceStatusUi() {
        // Status text and the tint for the compound drawables both come from mapping the device to
        // a MachineUiState.
        MachineUiState machineUiState = DeviceMachineUtil.getMachineUiState(mDeviceBean);
        Pair<String, ColorStateList> uiObject = DeviceMachineUtil.getDeviceStatusUiStyle(getContext(), machineUiState);
        TextViewCompat.setCompoundDrawableTintList(mTvDeviceStatus, uiObject.second);
        mTvDeviceStatus.setText(uiObject.first);
    }

    private void handleResetClick() {
        new AlertTipDialog.Builder(getContext())
                .setTitle(R.string.bp_dialog_title_reminder)
                .setMessage(R.string.bp_dialog_recovery_tip_msg)
                .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                    if (mOnItemChildClickListener != null) {
                        mOnItemChildClickListener.onResetDevice(mDeviceBean);
                    }
                })
                .show();
        // Closes the popup as soon as the confirmation dialog is up, so the confirm callback runs
        // after dismissal.
        dismiss();
    }

    private void handleRebootClick() {
        // The listener and this dismiss run only in the confirm callback. The menu click handler
        // also dismisses right after this method returns.
        Dialogs.showRebootTipDialog(getContext(), dialog -> {
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onRestartDevice(mDeviceBean);
            }
            dismiss();
        });
    }

    private void handleMachineManagerClick() {
        // With the flag off, the manager action runs at once. With it on, it waits until the
        // operate-password dialog passes, and nothing happens if verification never succeeds.
        if (!mParams.needCheckScreenLock) {
            performMachineManagerClick();
            dismiss();
        } else {
            MachineManagerUtil.checkShowVerifyOperatePasswordDialog(getContext(), () -> {
                performMachineManagerClick();
                dismiss();
            });
        }
    }

    private void performMachineManagerClick() {
        if (mOnItemChildClickListener != null) {
            mOnItemChildClickListener.onManagerMachine(mDeviceBean);
        }
    }

    private void handleUploadClick(String uploadType) {
        // Uploading requires the device to have been started by the SDK engine. Otherwise a toast
        // explains why and the method returns.
        if (!CloudSdkEngine.getInstance().isHasStartedDevice(mDeviceBean.getUserPhoneId())) {
            ToastUtils.show(R.string.bp_toast_device_have_not_started_can_not_upload);
            return;
        } else {
            Bundle bundle = new Bundle();
            // uploadFile and uploadPic pass through unchanged, and any other type becomes
            // uploadApp. The device's userPhoneId goes along to the upload screen.
            if ("uploadFile".equals(uploadType)) {
                bundle.putString("selectTabName", "uploadFile");
            } else if ("uploadPic".equals(uploadType)) {
                bundle.putString("selectTabName", "uploadPic");
            } else {
                bundle.putString("selectTabName", "uploadApp");
            }
            bundle.putString("userPhoneId", mDeviceBean.getUserPhoneId());
            IntentUtils.startUploadAppsActivity(getContext(), bundle);
        }
        dismiss();
    }

    private void initListener() {
        // Dismisses before calling the listener, so the recharge flow starts with the popup
        // already closing.
        mBtnRecharge.setOnClickListener(v -> {
            dismiss();
            if (mOnItemChildClickListener != null) mOnItemChildClickListener.onRechargeDevice(mDeviceBean);
        });

        mIvEditDeviceName.setOnClickListener(v -> {
            dismiss();
            // The dialog starts with the current device name. Its callback can fire after the
            // popup is gone and only forwards the new name to the listener.
            Dialogs.showEditDeviceNameDialog(getContext(), mDeviceBean.getDeviceName(), deviceName -> {
                if (mOnItemChildClickListener != null) {
                    mOnItemChildClickListener.onModifyDeviceName(mDeviceBean, deviceName);
                }
            });
        });
        mIvPopupClose.setOnClickListener(v -> {
            dismiss();
        });

        mBtnCopy.setOnClickListener(v -> {
            // Copies the text shown in the id view, with a deviceId: prefix and an empty clip
            // label. A null text becomes an empty string first.
            SystemUtils.copyClipboard(getContext(), "", String.format("deviceId:%s", StringUtil.toStringNull2Empty(mTvDeviceId.getText())));
        });
    }

    private void handleLockOrUnLockClick(boolean locked) {
        // The popup closes before the check dialog, which gets the target lock state. The listener
        // is called only once that dialog's action succeeds.
        dismiss();
        MachineManagerUtil.checkShowUnLockOrLockDeviceDialog(getContext(), locked, () -> {
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onLockMachineDevice(mDeviceBean, locked);
            }
        });
    }

    private void refreshDeviceScreenshot() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceImage(OnRefreshDeviceScreenshotEvent event) {
        String deviceId = event.getUserPhoneId();
        if (TextUtils.isEmpty(deviceId)) {
            Log.i(TAG, "event devuceId is empty , ignore refreshDeviceImage");
            return;
        }
        String devuceId = mDeviceBean.getUserPhoneId();
        if (TextUtils.isEmpty(devuceId)) {
            Log.i(TAG, "devuceId is empty , ignore refreshDeviceImage");
            return;
        }

        if (!devuceId.equals(deviceId)) {
            return;
        }
        if (isDismiss() || !isShow()) {
            Log.i(TAG, "pop is not show , ignore refreshDeviceImage");
            return;
        }
        refreshDeviceScreenshot();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceName(OnRefreshDeviceNameEvent event) {
        // Copies the alias only when the event's device id matches. The name view is still reset
        // to this device's alias for any non-null event while the popup is not dismissed.
        MachineBean deviceBean = event.deviceMachine;
        if (deviceBean != null && !isDismiss()) {
            if (deviceBean.getCpTnUserDeviceId() == mDeviceBean.getCpTnUserDeviceId()) {
                mDeviceBean.setDeviceAliases(deviceBean.getDeviceAliases());
            }
            mtvDeviceName.setText(mDeviceBean.getDeviceAliases());
        }
    }


    @Override
    protected void onRefreshUiOrientationChanged(Configuration orientationConfig) {
        super.onRefreshUiOrientationChanged(orientationConfig);
        applyOrientationRefresh(orientationConfig);
    }

    // Rounded rectangle background with an oval cut out at the top center.
    private Drawable createMenuBackground() {
        // Despite its name this is the oval's width: 40dp doubled gives 80dp.
        float halfCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) * 2f;
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        float TOP_TOP_BOTTOM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.3f, getResources().getDisplayMetrics());
        float TOP_START_OFFSET = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.3f, getResources().getDisplayMetrics());
        Shape shape = new Shape() {
            private Path path = new Path();

            @Override
            public void draw(Canvas canvas, Paint paint) {
                path.reset();
                final float w = getWidth();
                float diameter = halfCircleRadius;
                // The oval is centred horizontally and spans from 46.3dp above the top edge to
                // 10.3dp below it, so only its lower cap cuts into the shape. Example at density 1
                // with w = 360: x from 140 to 220, y from -46.3 to 10.3.
                path.addOval((w - diameter) / 2f, -TOP_START_OFFSET, (w + diameter) / 2f, TOP_TOP_BOTTOM, Path.Direction.CW);
                path.close();
                // DIFFERENCE removes the oval from the drawable area, so the rounded rectangle
                // below is painted everywhere except the notch.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                paint.setColor(0xFFF9F9F9);
                canvas.drawRoundRect(0, 0, w, getHeight(), cornerRadius, cornerRadius, paint);
            }
        };

        return new ShapeDrawable(shape);
    }

    /**
     * Needs the device's AuthDeviceBean for the room id; without it a missing-parameters toast is
     * shown and no request is sent.
     */
    private void handleEndRoomClick() {
        Bundle bundle = new Bundle();
        AuthDeviceBean authDeviceBean = mDeviceBean.getAuthDeviceBean();
        if (authDeviceBean == null) {
            ToastUtils.show(R.string.bp_toast_params_miss);
            return;
        }
        bundle.putString("userDeviceShareRoomId", authDeviceBean.getUserDeviceShareRoomId() + "");
        // Only code 200 is parsed. A true data field shows success and posts a list refresh event;
        // otherwise the server message is shown. Non-200 responses toast the raw json, and parse
        // failures are only printed.
        CloudSdkEngine.getInstance().requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_MASTER_END_ROOM, bundle, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String json) {
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (JSONX.optBoolean(jsonObject, "data")) {
                            ToastUtils.show(R.string.bp_toast_operate_success);
                            EventBus.getDefault().post(new OnRefreshTelriBexListEvent(true));
                        } else {
                            ToastUtils.show(HttpResultUtil.getMessage(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(json);
                }
                return false;
            }
        });
    }

    private void handleCancelShareClick() {
        Bundle bundle = new Bundle();
        // Same flow as ending a room, but it sends the share-room member id with the cancel-share
        // API type.
        AuthDeviceBean authDeviceBean = mDeviceBean.getAuthDeviceBean();
        if (authDeviceBean == null) {
            ToastUtils.show(R.string.bp_toast_params_miss);
            return;
        }
        bundle.putString("userDeviceShareRoomMemberId", authDeviceBean.getUserDeviceShareRoomMemberId() + "");
        CloudSdkEngine.getInstance().requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_MASTER_CANCEL_SHARE, bundle, new ICloudSdkListener() {
            @Override
            public boolean onMessage(int code, String json) {
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (JSONX.optBoolean(jsonObject, "data")) {
                            ToastUtils.show(R.string.bp_toast_operate_success);
                            EventBus.getDefault().post(new OnRefreshTelriBexListEvent(true));
                        } else {
                            ToastUtils.show(HttpResultUtil.getMessage(jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(json);
                }
                return false;
            }
        });
    }

    private void handleCleanCacheClick() {
        final String okString = getContext().getString(android.R.string.ok);
        // The dialog stays open when the 30-second countdown ends. Each tick relabels the confirm
        // button with the seconds left, and onFinish restores the plain OK label.
        new CountDownMessDialog.Builder(getContext())
                .setAtLastAutoDismiss(false)
                .setCustomCountTime(30, new CountDownMessDialog.OnCountDownListener() {
                    @Override
                    public void onFinish(CountDownMessDialog messageDialog) {
                        messageDialog.setConfirmButton(android.R.string.ok);
                    }

                    @Override
                    public void onTick(CountDownMessDialog messageDialog, int time) {
                        messageDialog.setConfirmButton(okString + " (" + time + "s)");
                    }
                })
                .setCancelable(true)
                .setTitle(R.string.bp_dialog_title_reminder)
                .setMessage(R.string.bp_dialog_msg_clean_cp_cache_tip)
                .setCancelButton(android.R.string.cancel, (dialog, which) -> {

                })
                .setConfirmButtonClickListener((dialog, which) -> {
                    CloudSdk.getInstance().cleanCloudSdkCache(mDeviceBean.getUserPhoneId());
                    ToastUtils.show(R.string.bp_toast_confirm_clean_cp_cache);
                })
                .show();
    }

    private static void callSdkUploadLog(Context context) {
        FlutterUiSdk.getInstance().startFlutterActivity(context, "/myuserfeedback");
    }

    /**
     * Every callback gets the popup's own device object. Most are called from dialog callbacks,
     * which may run after the popup has been dismissed.
     */
    public interface OnItemActionListener {
        void onRestartDevice(DeviceMachine deviceBean);

        void onResetDevice(DeviceMachine deviceBean);

        void onLockMachineDevice(DeviceMachine deviceBean, boolean lock);

        void onRechargeDevice(DeviceMachine deviceBean);

        void onModifyDeviceName(DeviceMachine deviceBean, String newNickName);

        void onHideMachineDevice(DeviceMachine deviceBean, boolean hide);

        void onManagerMachine(DeviceMachine deviceBean);
    }

    /**
     * Context and device are required. The listener is optional, and both flags default to false
     * until set.
     */
    public static class Builder {
        private Context context;
        private boolean needCheckScreenLock;
        private OnItemActionListener listener;
        private DeviceMachine device;
        private boolean showAsRoomManager;

        public Builder(@NonNull Context context, @NonNull DeviceMachine device) {
            this.context = context;
            this.device = device;
        }


        public Builder isShowAsRoomManager(boolean showAsRoomManager) {
            this.showAsRoomManager = showAsRoomManager;
            return this;
        }

        public Builder setListener(OnItemActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setNeedCheckScreenLock(boolean needCheckScreenLock) {
            this.needCheckScreenLock = needCheckScreenLock;
            return this;
        }

        /**
         * Each call builds a new popup view in XPopup view mode that does not move up for the
         * keyboard and is destroyed on dismiss. A dismissed popup is therefore never reused, and
         * showing again needs another show() call.
         */
        public void show() {
            PopupMachineSettingView popupView = new PopupMachineSettingView(this.context, this);
            new XPopup.Builder(this.context)
                    .isViewMode(true)
                    .moveUpToKeyboard(Boolean.FALSE)
                    .isDestroyOnDismiss(true)
                    .asCustom(popupView)
                    .show();
        }
    }

}
