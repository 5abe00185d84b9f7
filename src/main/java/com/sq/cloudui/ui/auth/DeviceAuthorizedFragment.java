/*
 * Provides the form that creates a share of one device, either as a QR code or for a named target
 * account. initView reads the "userPhoneId" argument, finds the matching DeviceMachine among the
 * devices held in MemoryHolder, binds the views, and pre-fills a room name. initListener adds one
 * space-stripping watcher that re-checks both submit buttons, plus two click handlers that build
 * the same Bundle and hand it to the presenter. When the presenter reports a QR share result, a
 * popup shows a QR code whose text comes from DeviceShareHelper. Saving that image asks for
 * storage permission first on older Android versions.
 */
package com.sq.cloudui.ui.auth;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;
import com.lxj.xpopup.core.BasePopupView;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.bean.PagingData;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.NumberUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.bitmap.BitmapUtil;
import com.sq.cloudui.thirdpart.xpopup.view.PopupTphShareView;
import com.sq.cloudui.ui.auth.contract.AuthContract;
import com.sq.cloudui.ui.auth.presenter.AuthPresenter;
import com.sq.cloudui.ui.telribex.DeviceMachineUtil;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.wiget.SimpleTitleBar;

/**
 * 设备分享：通过二维码或指定用户创建设备分享
 */
public class DeviceAuthorizedFragment extends BaseFragment<AuthPresenter> implements AuthContract.View {

    private SimpleTitleBar mToolBar;
    private TextView mBtnSubmitQrShare;
    /**
     * Its text is parsed with NumberUtil.optInt into the "shareDuration" value, with 0 as the
     * fallback, and it must be non-empty before either submit button is enabled.
     */
    private TextView mEtDurationHour;
    private TextView mEtTargetAccount;
    private TextView mBtnSpecifyUserSubmit;
    private SwitchCompat mTouchPermissionSwitch;
    private EditText mEtRoomNameInput;

    /**
     * Comes from the "userPhoneId" argument and is sent to the presenter under the "userDeviceId"
     * key.
     */
    private String mUserPhoneId;
    /**
     * Passed to DeviceShareHelper when the share code is turned into QR text.
     */
    private DeviceMachine mDeviceMachine;

    @Override
    protected AuthPresenter createPresenter() {
        return new AuthPresenter<>(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_device_authorized;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_device_share";
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    /**
     * Prefers the mobile number and falls back to the user id. For example, with an empty mobile
     * and user id 42 the result is "room_42".
     */
    private String getRoomName() {
        UserBean userInfo = LoginManager.getInstance().getUserInfo();
        String userId = userInfo.getUserId() + "";
        return "room_" + (TextUtils.isEmpty(userInfo.getMobile()) ? userId : userInfo.getMobile());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // One watcher serves both fields, so a change in either one re-evaluates both buttons.
        SubmitButtonWatcher submitButtonWatcher = new SubmitButtonWatcher();
        mEtDurationHour.addTextChangedListener(submitButtonWatcher);
        mEtTargetAccount.addTextChangedListener(submitButtonWatcher);

        ClickUtil.with(mBtnSubmitQrShare).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("shareDuration", NumberUtil.optInt(mEtDurationHour.getText(), 0));
            bundle.putString("name", mEtRoomNameInput.getText() + "");
            bundle.putString("userDeviceId", mUserPhoneId);
            bundle.putBoolean("touchPermissions", mTouchPermissionSwitch.isChecked());
            // Trimmed before sending; the QR path sends this value as well, even when the field is
            // empty.
            bundle.putString("targetUserId", StringUtil.toStringNull2Empty(mEtTargetAccount.getText()).trim());

            mPresenter.createDeviceShareByQrCode(bundle);
        });

        // Builds the same Bundle as the QR path; only the presenter method differs.
        ClickUtil.with(mBtnSpecifyUserSubmit).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("shareDuration", NumberUtil.optInt(mEtDurationHour.getText(), 0));
            bundle.putString("name", mEtRoomNameInput.getText() + "");
            bundle.putString("userDeviceId", mUserPhoneId);
            bundle.putBoolean("touchPermissions", mTouchPermissionSwitch.isChecked());
            bundle.putString("targetUserId", StringUtil.toStringNull2Empty(mEtTargetAccount.getText()).trim());

            mPresenter.createDeviceShareBySpecifyUser(bundle);
        });
    }

    /**
     * Callers must put "userPhoneId" into the arguments; without it initView stops early.
     */
    public static Fragment newInstance(Bundle fragmentArguments) {
        Fragment fragment = new DeviceAuthorizedFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    protected void initView() {
        BaseBundle arguments = getArguments();
        // With no arguments the fragment navigates back before any view is bound.
        if (arguments == null) {
            onBackPressed();
            return;
        }
        mUserPhoneId = arguments.getString("userPhoneId");
        // With an empty id the method returns before the views are looked up, so the fields used
        // by initListener stay unbound.
        if (TextUtils.isEmpty(mUserPhoneId)) {
            ToastUtils.show(R.string.bp_ui_not_open);
            return;
        }

        mDeviceMachine = DeviceMachineUtil.findDevice(MemoryHolder.INSTANCE.getAllDeviceMachineList(), mUserPhoneId);

        mToolBar = findViewById(R.id.bp_common_title_bar_view);

        mToolBar.setBackIconClickListener(view -> onBackPressed());

        // Both of these entries are placeholders that only show a not-yet-open toast.
        findViewById(R.id.bp_auth_share_device_chose_act).setOnClickListener(view -> {  // 选择应用
            ToastUtils.show(R.string.bp_ui_not_open);
        });
        findViewById(R.id.tv_search_account_jump).setOnClickListener(view -> {  // 搜索账号
            ToastUtils.show(R.string.bp_ui_not_open);
        });

        mEtTargetAccount = findViewById(R.id.bp_auth_share_account);
        mBtnSubmitQrShare = findViewById(R.id.bp_btn_share_device_qr_code_submit);

        mEtDurationHour = findViewById(R.id.bp_auth_share_auth_duration);
        mBtnSpecifyUserSubmit = findViewById(R.id.bp_btn_share_device_specify_submit);

        mTouchPermissionSwitch = findViewById(R.id.bp_sc_touch_permission_switch);
        mEtRoomNameInput = findViewById(R.id.bp_et_room_name_input);
        // The room name is pre-filled but stays editable; whatever is in the field at submit time
        // is sent as "name".
        mEtRoomNameInput.setText(getRoomName());

    }

    private class SubmitButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Replacing the text fires this watcher again, but the second pass finds no space and
            // falls through. For example, "1 2" becomes "12" before the buttons are re-checked.
            if (s.toString().contains(" ")) {
                s.replace(0, s.length(), s.toString().replace(" ", ""));
            }
            mBtnSubmitQrShare.setEnabled(isQrCodeShareSubmitButtonValid());
            mBtnSpecifyUserSubmit.setEnabled(isSpecifyShareSubmitButtonValid());
        }
    }

    private boolean isQrCodeShareSubmitButtonValid() {
        // A QR share needs only a duration.
        return !TextUtils.isEmpty(mEtDurationHour.getText());
    }

    private boolean isSpecifyShareSubmitButtonValid() {
        // A share to a specified user needs both a duration and a target account.
        return !TextUtils.isEmpty(mEtDurationHour.getText())
                && !TextUtils.isEmpty(mEtTargetAccount.getText());
    }

    @Override
    public void onRequestSharingDeviceListResult(int pageIndex, HttpResult<PagingData<DeviceMachine>> result) {

    }

    @Override
    public void onRequestBeSharedDeviceListResult(int pageIndex, HttpResult<PagingData<DeviceMachine>> result) {

    }

    /**
     * On success, result is the share code; on failure, only errMsg is shown and no popup opens.
     */
    @Override
    public void onCreateDeviceShareByQrCodeForResult(boolean isOk, String errMsg, String result) {
        if (!isOk) {
            ToastUtils.show(errMsg);
            return;
        }

        new PopupTphShareView.PopBuilder(getContext())
                .setTitle(getContext().getString(R.string.bp_dialog_device_share_title))
                .setQrCodeText(DeviceShareHelper.getInstance().buildShareQrCodeText(mDeviceMachine, result))
                .setOnSaveQRButtonClickListener((view, bitmap) -> {
                    // A null bitmap is ignored, so the popup stays open.
                    if (bitmap != null) {
                        saveBitmapToPictureWitchCheck(view, bitmap, "share_device_qr_code");
                    }
                })
                .show();

    }

    private void saveBitmapToPictureWitchCheck(BasePopupView pop, Bitmap bitmap, String fileName) {
        // Below API level 29, writing to Pictures needs WRITE_EXTERNAL_STORAGE; from 29 on, the
        // save runs without a request.
        if (Build.VERSION.SDK_INT < 29) {
            PermissionManager.getInstance().requestPermissionsSequentially(getContext(), new OnPermissionResultXListener() {
                @Override
                public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {
                }

                @Override
                public void onPermissionRequestSuccess(String[] granted) {
                    saveBitmapToPicture(pop, bitmap, fileName);
                }

                @Override
                public void onPermissionRequestFailed(String[] denied) {
                    ToastUtils.show(R.string.bp_toast_save_fail);
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            saveBitmapToPicture(pop, bitmap, fileName);
        }
    }

    private void saveBitmapToPicture(BasePopupView pop, Bitmap bitmap, String fileName) {
        String path = BitmapUtil.saveBitmapToPictures(getContext(), bitmap, fileName);
        // An empty path counts as failure and leaves the popup open for a retry; only a successful
        // save dismisses it.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.bp_toast_save_fail);
        } else {
            ToastUtils.show(R.string.bp_toast_save_success);
            pop.dismiss();
        }
    }
}
