/*
 * Binds DeviceMachine rows for a list. On each bind it shows the device layout, then sets the
 * wallpaper, status tint, expiry and name, screenshot and click listeners, in that order. Every
 * tap goes through performChildClick, which turns it into a TYPE_CLICK_* code for the single
 * OnChildClickListener set by the host. The status comes from DeviceMachineUtil.getMachineUiState
 * and its tint from getDeviceStatusUiStyle. Subclasses change the layout through getItemResId,
 * override the bind steps, and opt into background taps through isPerformItemViewOpenCpClick.
 */
package com.sq.cloudui.ui.telribex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.cloud.CloudSdkEngine;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.TimeUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.data.MachineUiState;
import com.sq.cloudui.wiget.recycler.BaseEasyAdapter;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class BaseMachineListAdapter extends BaseEasyAdapter<DeviceMachine> {
    private static final String TAG = "MachineListAdapter";

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnChildClickListener mOnChildClickListener;

    /**
     * Keeps the aspect ratio of srcWH but forces the width to the bp_phone_dev_width dimension,
     * derives the height from it and writes both back into srcWH. For example, a source with ratio
     * 0.5625 and a 360px dimension gives about 360 by 640. Missing layout params are created;
     * otherwise the existing ones are edited.
     */
    private void autoAspectSize(View wallPaper, int[] srcWH) {
        float ratio = srcWH[0] * 1f / srcWH[1];
        srcWH[0] = wallPaper.getResources().getDimensionPixelSize(R.dimen.bp_phone_dev_width);
        srcWH[1] = (int) (srcWH[0] / ratio);

        ViewGroup.LayoutParams layoutParams = wallPaper.getLayoutParams();
        Log.d(TAG, " layoutParams is null ? " + (layoutParams == null));
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(srcWH[0], srcWH[1]);
        } else {
            layoutParams.width = srcWH[0];
            layoutParams.height = srcWH[1];
        }
        wallPaper.setLayoutParams(layoutParams);
    }

    /**
     * Applies srcWH as given, with no ratio scaling.
     */
    private void autoAspectSizeImageView(View wallPaper, int[] srcWH) {
        ViewGroup.LayoutParams layoutParams = wallPaper.getLayoutParams();
        Log.d(TAG, " layoutParams is null ? " + (layoutParams == null));
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(srcWH[0], srcWH[1]);
        } else {
            layoutParams.width = srcWH[0];
            layoutParams.height = srcWH[1];
        }
        wallPaper.setLayoutParams(layoutParams);
    }

    /**
     * Registers one listener per sub-view, and each forwards its own type code with the same item,
     * position and tag.
     */
    protected void bindClickListener(final BaseViewHolder finalHolder,
                                     final DeviceMachine finalItem,
                                     final int position,
                                     Object objectTag) {
        ClickUtil.ClickParams clickParams = ClickUtil.with(finalHolder, finalHolder::getView);
        // The listener without a view id reports TYPE_CLICK_ITEM.
        clickParams.setOnClickListener(view -> {
            Log.d(TAG, "clicked item position = " + position + ", " + finalItem.getUserPhoneId());
            performChildClick(view, OnChildClickListener.TYPE_CLICK_ITEM, finalItem, position, objectTag);
        });
        clickParams.setOnClickListener(R.id.bp_cpl_wt_device_name_wrap, view -> {
            // When isBeShared is true, a toast is shown and no rename event is sent.
            if (finalItem.isBeShared()) {
                ToastUtils.show(R.string.bp_toast_be_share_machine_not_support_this_feature);
                return;
            }
            Log.d(TAG, "clicked device name = " + finalItem.getDeviceName());
            performChildClick(view, OnChildClickListener.TYPE_CLICK_EDIT_DEVICE_NAME, finalItem, position, objectTag);
        });
        clickParams.setOnClickListener(R.id.bp_cpl_tv_btn_recharge, view -> {
            Log.d(TAG, "clicked recharge  = " + position);
            performChildClick(view, OnChildClickListener.TYPE_CLICK_RECHARGE, finalItem, position, objectTag);
        });
        clickParams.setOnClickListener(R.id.bp_cpl_wt_setting, view -> {
            Log.d(TAG, "clicked setting  = " + position);
            performChildClick(view, OnChildClickListener.TYPE_CLICK_SETTING, finalItem, position, objectTag);
        });
        clickParams.setOnClickListener(R.id.bp_cpl_fingerprint_button, view -> {
            Log.d(TAG, "clicked fingerprint  = " + position);
            // Fires two events in order, TYPE_CLICK_FINGERPRINT then TYPE_CLICK_OPEN_CP, so the
            // listener receives both.
            performChildClick(view, OnChildClickListener.TYPE_CLICK_FINGERPRINT, finalItem, position, objectTag);
            performChildClick(view, OnChildClickListener.TYPE_CLICK_OPEN_CP, finalItem, position, objectTag);
        });
        // False by default; a subclass returns true to let the background view open the device
        // too.
        if (isPerformItemViewOpenCpClick()) {
            clickParams.setOnClickListener(R.id.cloud_horizontal_device, view -> {
                Log.d(TAG, "clicked background  = " + position);
                performChildClick(view, OnChildClickListener.TYPE_CLICK_OPEN_CP, finalItem, position, objectTag);
            });
        }
        clickParams.setOnClickListener(R.id.bp_cpl_item_device_rel_layout, view -> {
            Log.d(TAG, "clicked item root  = " + position);
            performChildClick(view, OnChildClickListener.TYPE_CLICK_OPEN_CP, finalItem, position, objectTag);
        });

    }

    /**
     * The expiry shows as the end timestamp formatted "yyyy-MM-dd HH:mm" plus the expire label,
     * and an empty deviceName falls back to the default device label.
     */
    protected void bindDeviceInfo(final BaseViewHolder finalHolder,
                                  final DeviceMachine finalItem,
                                  final int position) {
        long validEndTimeStamp = finalItem.getValidEndTimeStamp();
        String deviceExpireTime = TimeUtils.millis2String(validEndTimeStamp, "yyyy-MM-dd HH:mm") + " " + ResUtil.getString(R.string.bp_ui_expire);
        finalHolder.setText(R.id.bp_cpl_tv_left_time, deviceExpireTime);

        String deviceName = StringUtil.toStringIfEmpty(finalItem.getDeviceName(), ResUtil.getString(R.string.bp_ui_my_device));
        finalHolder.setText(R.id.bp_cpl_tv_device_name, deviceName);

        /// 续费功能，早期的云立即续费按钮功能
        finalHolder.setVisibility(R.id.bp_cpl_tv_btn_recharge, View.GONE);
    }

    /**
     * Only the tint from the style pair is applied, and the label is set to an empty string, so
     * the row shows a tinted compound drawable with no text. A layout without bp_cpl_device_status
     * skips this step. itemStatus must be non-null, because a null state yields a null pair.
     */
    protected void bindDeviceStatus(final BaseViewHolder finalHolder, final DeviceMachine finalItem, final int position, MachineUiState itemStatus) {
        final Context context = finalHolder.itemView.getContext();

        TextView textViewDeviceStatus = finalHolder.getView(R.id.bp_cpl_device_status);
        if (textViewDeviceStatus == null) {
            return;
        }

        Pair<String, ColorStateList> pairStyle = DeviceMachineUtil.getDeviceStatusUiStyle(context, itemStatus);
        ColorStateList colorStateList = pairStyle.second;
        String name = "";

        TextViewCompat.setCompoundDrawableTintList(textViewDeviceStatus, colorStateList);
        textViewDeviceStatus.setText(name);
    }

    /**
     * A device that CloudSdkEngine reports as not started shows the static desktop image. For a
     * started device, the engine loads its screenshot and uses that image as the fallback. The
     * bottom menu gets a translucent black background with alpha 0x88.
     */
    protected void bindScreenShot(final BaseViewHolder finalHolder,
                                  final DeviceMachine finalItem,
                                  final int position, final int itemViewType) {
        ImageView imageView = finalHolder.getView(R.id.bp_cpl_iv_device_bg);
        if (imageView == null) {
            return;
        }

        boolean activated = CloudSdkEngine.getInstance().isHasStartedDevice(finalItem.getUserPhoneId());
        if (!activated) {
            imageView.setImageResource(R.mipmap.bp_cloud_phone_desktop_tl);
        } else {
            CloudSdkEngine.getInstance().setDeviceScreenshot(imageView, finalItem.getUserPhoneId(), R.mipmap.bp_cloud_phone_desktop_tl, true);
        }
        finalHolder.setBackgroundColor(R.id.bp_cloud_phone_bottom_menu, 0x88000000);
    }

    protected void bindWallpaper(final BaseViewHolder finalHolder, final DeviceMachine finalItem, final int position) {
        finalHolder.setImageResource(R.id.bp_cpl_iv_wallpaper, R.mipmap.bp_cloud_phone_desktop_tl);
    }

    /**
     * Uses the same lookup as findDevicePosition(String) and returns null on a miss.
     */
    public DeviceMachine findDevice(String userPhoneId) {
        int positionPadCp = findDevicePosition(userPhoneId);
        if (positionPadCp >= 0 && positionPadCp < mDataList.size()) {
            return mDataList.get(positionPadCp);
        }

        return null;
    }

    /**
     * Matches by equals first, then by userPhoneId, through DeviceMachineUtil.
     */
    public int findDevicePosition(DeviceMachine machine) {
        return DeviceMachineUtil.findDevicePosition(mDataList, machine);
    }

    /**
     * Bounds-checked, so it returns null instead of throwing.
     */
    public DeviceMachine getDeviceBean(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Every view type uses the grid layout; subclasses override this to change it.
     */
    @Override
    public int getItemResId(int viewType) {
        return R.layout.bp_item_cloud_phone_grid;
    }

    /**
     * Clicks are only logged, and then dropped, until setOnChildClickListener has been called.
     */
    protected void performChildClick(android.view.View view, int type, DeviceMachine item, int position, Object objectTag) {
        Log.d(TAG, "click setting item, type: " + type + "position: " + position + " deviceId: " + item.getDeviceId());
        if (null != mOnChildClickListener) {
            mOnChildClickListener.onItemClick(view, type, item, position, objectTag);
        }
    }

    /**
     * Sizes the screenshot view from a 280 by 497.78 dp source, about 9:16. The size is converted
     * to pixels and scaled by autoAspectSize to the device width dimension. Nothing happens if the
     * layout has no screenshot view.
     */
    protected void preScreenshotLayout(BaseViewHolder holder) {
        View wallpaperImageView = holder.getView(R.id.cloud_phone_game_screen_shot);
        if (wallpaperImageView == null) {
            return;
        }
        View cpBuyRoot = holder.getView(R.id.cloud_phone_buy_root);
        View cpEmptyBuyRoot = holder.getView(R.id.cloud_phone_empty_buy_root);

        float[] longBorder = new float[]{280f, 497.78f};

        Log.d(TAG, "getSupportAspect  " + 1);
        autoAspectSize(wallpaperImageView, new int[]{
                AutoSizeUtils.dp2px(wallpaperImageView.getContext(), longBorder[0]),
                AutoSizeUtils.dp2px(wallpaperImageView.getContext(), longBorder[1])
        });
    }

    public void setOnChildClickListener(OnChildClickListener l) {
        mOnChildClickListener = l;
    }

    public int findDevicePosition(String userPhoneId) {
        return DeviceMachineUtil.findDevicePosition(mDataList, userPhoneId);
    }

    @Override
    public void onBindView(@NonNull BaseViewHolder holder, DeviceMachine item, int position) {
        final int finalPosition = position;
        final DeviceMachine finalItem = item;
        final BaseViewHolder finalHolder = holder;

        holder.setVisibility(R.id.cloud_phone_buy_root, View.GONE);
        holder.setVisibility(R.id.bp_cpl_item_device_rel_layout, View.VISIBLE);
        holder.setVisibility(R.id.cloud_phone_empty_buy_root, View.GONE);

        bindWallpaper(finalHolder, finalItem, finalPosition);
        // The state is computed once and passed to bindDeviceStatus.
        final MachineUiState deviceStatus = DeviceMachineUtil.getMachineUiState(finalItem);
        bindDeviceStatus(finalHolder, finalItem, finalPosition, deviceStatus);
        bindDeviceInfo(finalHolder, finalItem, finalPosition);
        // Passed through to bindScreenShot, whose base version ignores it.
        int itemViewType = getItemViewType(position);
        bindScreenShot(finalHolder, finalItem, finalPosition, itemViewType);
        bindClickListener(finalHolder, finalItem, finalPosition, null);

        // The bottom menu gets a listener that does nothing, so taps on it start no action.
        finalHolder.setOnClickListener(R.id.bp_cloud_phone_bottom_menu, view -> {
        });

    }

    /**
     * Read by bindClickListener; false leaves the background view without a listener here.
     */
    protected boolean isPerformItemViewOpenCpClick() {
        return false;
    }

    /**
     * Type codes passed to onItemClick. This class itself sends ITEM, EDIT_DEVICE_NAME, RECHARGE,
     * SETTING, FINGERPRINT and OPEN_CP, and none of the others.
     */
    public interface OnChildClickListener {
        int TYPE_CLICK_EMPTY = -1;
        int TYPE_CLICK_ITEM = 0;
        int TYPE_CLICK_SETTING = 1;
        int TYPE_CLICK_RECHARGE = 2;
        int TYPE_CLICK_REBOOT = 3;
        int TYPE_CLICK_SCREENSHOT = 4;
        int TYPE_CLICK_BUY = 5;
        int TYPE_CLICK_REFRESH_SCREEN = 6;
        int TYPE_CLICK_EDIT_DEVICE_NAME = 7;
        int TYPE_CLICK_APP_UPLOAD = 8;
        int TYPE_CLICK_CONTRACTS_UPLOAD = 9;
        int TYPE_CLICK_LOCK_CP = 10;
        int TYPE_CLICK_PHOTO_UPLOAD = 11;
        int TYPE_CLICK_FINGERPRINT = 12;
        int TYPE_CLICK_SHARE_CP = 13;
        int TYPE_CLICK_ON_Ai_VOICE_ASSISTANT = 14;
        int TYPE_CLICK_HIDE_CP = 15;
        int TYPE_CLICK_OPEN_CP = 16;
        int TYPE_CLICK_CLOUD_APP = 17;
        int TYPE_CLICK_CLOUD_OTHER = 10086;

        /**
         * objectTag is whatever bindClickListener was given, which is null when called from
         * onBindView.
         */
        void onItemClick(android.view.View view, int type, DeviceMachine item, int position, Object objectTag);
    }

}
