/*
 * Binds permission items to rows, each with a title, an optional description and a switch, and
 * turns each switch tap into a change to that item. A handful of item codes are handled by code:
 * two are confirmed through a tip dialog, one refreshes unread-message state, and one starts or
 * stops the push SDK. Every other item goes through the system permission request flow, or the app
 * settings screen when turning it off. Direct toggles are written back through PermissionStore one
 * item at a time. The only thing reported to the host is a "go to settings" click, through an
 * optional listener.
 */
package com.sq.cloudui.ui.permission.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;
import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.cloudui.CloudUISdk;
import com.sq.cloudui.R;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.mine.messcenter.model.MsgCenterLiveModel;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.dialog.MessDialog;
import com.sq.cloudui.wiget.listener.OnItemChildClickListener;

import permissionbean.PermissionItemBean;
import permissionstore.PermissionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManagerAdapter extends BaseRecyclerViewAdapter<PermissionItemBean> {

    /**
     * Click type passed to the child-click listener after the user confirms opening the app
     * settings screen.
     */
    public static final int CLICK_TYPE_GO_SETTING = 1;

    private OnItemChildClickListener mOnItemChildClickListener;

    public PermissionManagerAdapter(Context context) {
        super(context);
    }

    public PermissionManagerAdapter(Context context, List<PermissionItemBean> datas) {
        super(context, datas);
    }

    @Override
    public void onBindData(final BaseViewHolder holder, final PermissionItemBean data, int position, int type) {
        final TextView titleTextView = holder.getView(R.id.bp_tv_item_permission_title);
        final SwitchCompat switchCompat = holder.getView(R.id.bp_sc_item_permission_switch);
        final TextView desTextView = holder.getView(R.id.bp_tv_item_des);
        titleTextView.setText(data.getTitle());
        desTextView.setText(data.getDescription());
        // A null or empty description hides the whole description row rather than leaving a blank
        // line.
        desTextView.setVisibility(TextUtils.isEmpty(data.getDescription()) ? View.GONE : View.VISIBLE);
        switchCompat.setChecked(data.isEnabled());
        switchCompat.setOnClickListener((v) -> {
            // The negation of the switch's checked state when the listener runs. Every path that
            // changes the item directly writes this same value to both the item and the switch.
            boolean switchChecked = !switchCompat.isChecked();
            // These codes are toggled after a tip dialog instead of a system permission request
            List<String> maybeDialogTipsTaskPermissionCodeArr = new ArrayList<>(Arrays.asList("APP_CLIPBOARD","APP_PACKAGES_INFO"));
            if (maybeDialogTipsTaskPermissionCodeArr.contains(data.getCode())) {
                // Only turning these items on asks for confirmation, and only the confirm button
                // applies the change. Cancelling leaves the item, the switch and the store
                // untouched. Turning them off applies at once.
                if (!data.isEnabled()) {
                    String permissionTipsStr = "APP_CLIPBOARD".equals(data.getCode()) ? mContext
                            .getString(R.string.bp_permission_ui_tip_request_permission_clip_board) : "APP_PACKAGES_INFO".equals(data.getCode()) ? mContext
                            .getString(R.string.bp_permission_ui_tip_request_permission_app_packages_info) : "";
                    PermissionManager.getInstance()
                            .createDialogBuilder(mContext)
                            .setIconResId(PermissionManager.getPermissionIcon(data.getCode(), data.getPermissions(), R.mipmap.bp_ic_dialog_top_tip_waring))
                            .setTitle(data.getTitle())
                            .setMessage(permissionTipsStr)
                            .setConfirmButtonListener((dialog, which) -> {
                                data.setEnabled(switchChecked);
                                switchCompat.setChecked(switchChecked);
                                // Saved as a one-element list, so only this item is written, not
                                // the whole adapter data set.
                                PermissionStore
                                        .getInstance()
                                        .savePermissionItems(new ArrayList<>(Arrays.asList(data)));
                            })
                            .show();
                } else {
                    data.setEnabled(switchChecked);
                    switchCompat.setChecked(switchChecked);
                    PermissionStore
                            .getInstance()
                            .savePermissionItems(new ArrayList<>(Arrays.asList(data)));
                }
                return;
            }

            // Applied and saved immediately, then unread-message notifications are re-checked
            // whichever way the switch went.
            if ("USER_PERSONALIZED_RECOMMENDATION".equals(data.getCode())) {
                data.setEnabled(switchChecked);
                switchCompat.setChecked(switchChecked);
                PermissionStore
                        .getInstance()
                        .savePermissionItems(new ArrayList<>(Arrays.asList(data)));
                if (switchChecked) {
                    MsgCenterLiveModel.getInstance()
                            .reCheckUnReadMsgNotify();
                } else {
                    MsgCenterLiveModel.getInstance()
                            .reCheckUnReadMsgNotify();
                }
                return;
            }


            // Saved and applied to the push SDK, but there is no return here. The item then also
            // reaches the permission-array handling below.
            if ("CLOUD_APP_NOTIFICATION".equals(data.getCode())) {
                data.setEnabled(switchChecked);
                switchCompat.setChecked(switchChecked);
                PermissionStore
                        .getInstance()
                        .savePermissionItems(new ArrayList<>(Arrays.asList(data)));
                if (switchChecked) {
                    CloudUISdk.getInstance()
                            .resumeJPushKitSdk();
                    ToastUtils.show(mContext.getString(R.string.bp_ui_tip_jpush_please_re_login));
                } else {
                    CloudUISdk.getInstance()
                            .stopJPushKitSdk();
                }
            }

            final String[] permissionCodeSet = data.getPermissions();
            // With a null permission array, the switch only flips the item in memory and nothing
            // is saved. An empty array flips it the same way only while the item is off. For
            // example, an enabled item with an empty array falls through to the settings dialog
            // instead.
            if (permissionCodeSet == null || (permissionCodeSet.length == 0 && !data.isEnabled())) {
                data.setEnabled(switchChecked);
                switchCompat.setChecked(switchChecked);
                return;
            }

            if (!data.isEnabled()) {
                // Turning on an item that has permissions shows a tip first, and the switch only
                // changes once the system request reports back.
                showTipAndRequestPermission(holder, data, permissionCodeSet, switchCompat);
            } else {
                // Turning an item off is not done here. The dialog offers to open the app settings
                // screen, and the item and switch keep their state.
                new MessDialog.Builder(mContext).setTitle(R.string.bp_ui_dialog_title_help)
                        .setMessage(String.format(mContext.getString(R.string.bp_dialog_close_permission_msg_format), mContext.getApplicationInfo()
                                .loadLabel(mContext.getPackageManager())))
                        .setCancelButton(R.string.bp_ui_cancel, null)
                        .setConfirmButton(R.string.bp_dialog_go_to_setting, (dialog, which) -> {
                            PermissionManager.getInstance()
                                    .openAppSettings(mContext);
                            performClickListener(holder.itemView, CLICK_TYPE_GO_SETTING);
                        })
                        .show();
            }
        });
    }

    /**
     * Shows an explanation dialog, then requests every permission in permissionCodeSet on confirm.
     * The listener callbacks update only the item and the switch; they do not write to
     * PermissionStore.
     */
    private void showTipAndRequestPermission(final BaseViewHolder holder, final PermissionItemBean data, final String[] permissionCodeSet, final SwitchCompat switchCompat) {
        new AlertTipDialog.Builder(mContext).setTopIcon(PermissionManager.getPermissionIcon(data.getCode(), permissionCodeSet, R.mipmap.bp_ic_dialog_top_tip_waring))
                .setTitle(data.getTitle())
                .setMessage(PermissionManager.formatMessage(mContext, data.getPermissions(), ""))
                .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                    PermissionManager.getInstance()
                            .requestPermissionsWithListener(holder.itemView
                                            .getContext(),
                                    false,
                                    new OnPermissionResultXListener() {
                                        @Override
                                        public void onPermissionRequestSuccess(String... permissions) {
                                            // The item counts as enabled only when every requested
                                            // permission was granted. For example, with two
                                            // requested and one granted, the item and switch are
                                            // left as they were.
                                            if (permissions.length == permissionCodeSet.length) {
                                                data.setEnabled(true);
                                                switchCompat.setChecked(true);
                                            }
                                        }

                                        @Override
                                        public void onPermissionRequestFailed(String... permissions) {
                                            // Any reported failure turns the item and switch off,
                                            // even if some permissions in the set were granted.
                                            data.setEnabled(false);
                                            switchCompat.setChecked(false);
                                        }

                                        @Override
                                        public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {

                                        }
                                    },
                                    permissionCodeSet);
                }).show();
    }

    @Override
    public int getItemType(int position) {
        // Every row uses the same layout, so the layout id itself serves as the view type.
        return R.layout.bp_item_permission_manager;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Does nothing when no listener is set. The third argument to the listener is always null.
     */
    public void performClickListener(View view, int clickType) {
        if (null != mOnItemChildClickListener) {
            mOnItemChildClickListener.onClick(view, clickType, null);
        }
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }
}
