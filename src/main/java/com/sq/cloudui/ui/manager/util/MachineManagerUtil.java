/*
 * Static helpers that put cloud-phone actions behind the screen-lock (operation) password. Each
 * public check method reads hasAlreadySetOperatePassword, which comes from LoginManager's cached
 * user info. It then runs the callback at once, opens the verification popup and runs the callback
 * only on success, or opens the set-password popup first. The set popup reports its outcome on
 * dismiss by reading that flag again, and ScreenLockPresenter.updateOperationLockPassword sets the
 * flag on success. The class also keeps an in-memory screen-lock switch and a per-user stored
 * choice about verifying on entry to the all-devices page.
 */
package com.sq.cloudui.ui.manager.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;


import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.bean.UserBean;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.storage.LocalStorage;
import com.sq.cloudui.thirdpart.xpopup.XPopupDefaultCallback;
import com.sq.cloudui.ui.telribex.bean.DeviceMachine;
import com.sq.cloudui.ui.telribex.bean.MachineBean;
import com.sq.cloudui.ui.telribex.helper.MemoryHolder;
import com.sq.cloudui.ui.manager.widget.xpop.CheckScreenLockPasswordPopup;
import com.sq.cloudui.ui.manager.widget.xpop.SetScreenLockPopup;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MachineManagerUtil {

    private static final String TAG = MachineManagerUtil.class.getSimpleName();

    /**
     * Process-wide switch, true by default and changed only through setIsEnableScreenLock; being
     * static and unstored, it returns to true when the process restarts.
     */
    private static boolean isEnableScreenLock = true;

    public static void checkUpdateDeviceConfig() {
    }

    private static void updateDeviceConfig() {
    }

    /**
     * 隐藏云手机前，已设置屏幕锁时先验证屏幕锁密码
     */
    public static void checkShowHideDeviceDialog(Context context, final Runnable callback) {
        // With a password set, the callback runs only after a successful verification, so a failed
        // or abandoned check runs nothing. callback is run without a null check, so it must not be
        // null.
        if (hasAlreadySetOperatePassword()) {
            showVerifyScreenLockDialog(
                    context,
                    context.getString(R.string.bp_ui_cp_hide),
                    context.getString(R.string.bp_ui_please_input_screen_lock_password),
                    context.getString(R.string.bp_ui_hide_cp_des),
                    "", (popup, isSuccess) -> {
                        if (isSuccess) {
                            callback.run();
                        }
                    });
        } else {
            callback.run();
        }
    }

    /**
     * 取消隐藏云手机前，已设置屏幕锁时先验证屏幕锁密码
     */
    public static void checkShowUnHideDeviceDialog(Context context, final Runnable callback) {
        // Mirrors the hide check, using the show title and description strings.
        if (hasAlreadySetOperatePassword()) {
            showVerifyScreenLockDialog(
                    context,
                    context.getString(R.string.bp_ui_cp_show),
                    context.getString(R.string.bp_ui_please_input_screen_lock_password),
                    context.getString(R.string.bp_ui_show_cp_des),
                    "", (popup, isSuccess) -> {
                        if (isSuccess) {
                            callback.run();
                        }
                    });
        } else {
            callback.run();
        }
    }

    /**
     * 加锁或解锁云手机：未设置屏幕锁时先弹出设置屏幕锁对话框，设置成功后再验证密码
     */
    public static void checkShowUnLockOrLockDeviceDialog(Context context, boolean isMakeLock, final Runnable callback) {
        // With no password set, the user is sent to create one first, and the lock or unlock
        // verification follows only after that succeeds.
        if (!hasAlreadySetOperatePassword()) {
            ToastUtils.show(R.string.bp_toast_operate_password_unset_tip);
            showSetScreenLockDialog(context, (result) -> {
                if (result.isSuccess()) {
                    // After setting a new password, the user must still enter it once in the
                    // verification popup before the callback runs.
                    showUnLockOrLockDeviceDialog(context, isMakeLock, callback);
                } else {
                    ToastUtils.show(R.string.bp_toast_user_operation_cancel);
                }
            });
            return;
        }
        // With a password already set, the check goes straight to verification.
        showUnLockOrLockDeviceDialog(context, isMakeLock, callback);
    }

    /**
     * 已设置屏幕锁时先验证屏幕锁密码，否则直接执行
     */
    public static void checkShowVerifyOperatePasswordDialog(Context context, final Runnable callback) {
        // Uses the unlock title and no description lines; the callback must not be null.
        if (hasAlreadySetOperatePassword()) {
            showVerifyScreenLockDialog(
                    context,
                    context.getString(R.string.bp_ui_cp_unlock),
                    context.getString(R.string.bp_ui_please_input_screen_lock_password), "", "",
                    (popup, isSuccess) -> {
                        if (isSuccess) {
                            callback.run();
                        }
                    });
        } else {
            callback.run();
        }
    }

    /**
     * 进入所有设备页面前：已设置屏幕锁且需要验证时弹出验证对话框，未设置屏幕锁时弹出设置屏幕锁对话框
     * @param context
     * @param bundle 可带页面标题
     * @param callback
     */
    public static void checkShowVerifyOperatePasswordOnEnterAllDevicePage(Context context, Bundle bundle, final Runnable callback) {
        // There are three outcomes: password set and verification required opens the verify popup,
        // password set with verification turned off runs at once, and no password opens the set
        // dialog.
        if (hasAlreadySetOperatePassword()) {
            boolean needVerifyOnEnterAllDevicePage = MachineManagerUtil.isNeedVerifyOnEnterAllDevicePage();
            if (needVerifyOnEnterAllDevicePage) {
                String title = context.getString(R.string.bp_ui_mine_my_device);
                if (bundle != null) {
                    // The bundle's "title" entry replaces the default my-device title when
                    // present.
                    title = bundle.getString("title", title);
                }
                showVerifyScreenLockDialog(
                        context,
                        title,
                        context.getString(R.string.bp_ui_please_input_screen_lock_password),
                        context.getString(R.string.bp_dialog_ui_verify_pw_on_enter_all_device_page),
                        "", (popup, isSuccess) -> {
                            if (isSuccess) {
                                callback.run();
                            }
                        });
            } else {
                callback.run();
            }
        } else {
            // In this branch, creating a password is enough to run the callback; no verification
            // follows, unlike the lock and unlock path.
            showSetScreenLockDialog(context, (result) -> {
                if (result.isSuccess()) {
                    callback.run();
                }
            });
        }
    }

    /**
     * Copies the password and blur-thumbnail flags from result to every other list item. The hide
     * flag is copied only to items with the same non-empty userPhoneId. For example, with list [A,
     * B, R], where R has id "p1" and B has "p1": A gets two flags, B gets three, and R is skipped.
     * target is only null-checked.
     */
    public static boolean checkUpdateDeviceListData(List<DeviceMachine> list, DeviceMachine target, DeviceMachine result) {
        if (list == null || target == null  || result == null) {
            return false;
        }
        for (DeviceMachine item : list) {
            // Items are compared by identity, so result itself is left unchanged.
            if (result == item) {
                continue;
            }
            item.setEnablePassword(result.isEnablePassword());
            item.setEnableBlurThumbnail(result.isEnableBlurThumbnail());

            String resultUserPhoneId = result.getUserPhoneId();
            if (!TextUtils.isEmpty(resultUserPhoneId) && resultUserPhoneId.equals(item.getUserPhoneId())) {
                item.setEnableHide(result.isEnableHide());
            }
        }

        // The method returns false on every path, including after updating items.
        return false;
    }

    /**
     * A missing user is treated as not logged in and as having no password, so the checks above
     * then open the set-password dialog.
     */
    public static boolean hasAlreadySetOperatePassword() {
        UserBean userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null) {
            return userInfo.isEnableOperationPassword();
        }
        Log.w(TAG, "user not login");
        return false;
    }

    public static boolean isIsEnableScreenLock() {
        return isEnableScreenLock;
    }

    public static boolean isNeedVerifyOnEnterAllDevicePage() {
        // The key is scoped to the current user through getUserKey; verification is required by
        // default when nothing is stored.
        return LocalStorage.getDefault().getBoolean(LocalStorage.getUserKey("KEY_VERIFY_ON_ENTER_ALL_DEVICE_PAGE"), true);
    }

    public static void setIsEnableScreenLock(boolean enableScreenLock) {
        // The new value is pushed onto every non-null cached device before the static flag
        // changes; a null or empty list only updates the flag.
        List<DeviceMachine> deviceMachineList = MemoryHolder.INSTANCE.getAllDeviceMachineList();
        if (deviceMachineList != null && !deviceMachineList.isEmpty()) {
            for (MachineBean item : deviceMachineList) {
                if (item != null) {
                    item.setEnablePassword(enableScreenLock);
                }
            }
        }
        isEnableScreenLock = enableScreenLock;
    }

    public static boolean setNeedVerifyOnEnterAllDevicePage(boolean isNeedVerify) {
        // commit writes synchronously and returns whether the write succeeded.
        return LocalStorage.getDefault().edit().putBoolean(LocalStorage.getUserKey("KEY_VERIFY_ON_ENTER_ALL_DEVICE_PAGE"), isNeedVerify).commit();
    }

    public static void showCpStartVerifyLockDialog(Context context, final OnGetResultListener<String> callback) {
        // Records whether the latest verification succeeded, so the dismiss handler knows whether
        // a success was already reported.
        final AtomicBoolean isDis = new AtomicBoolean(false);
        new CheckScreenLockPasswordPopup.Builder(context)
                .setTitleText(context.getString(R.string.bp_ui_dialog_title_unlock_password))
                .setLockTitleText(context.getString(R.string.bp_ui_please_input_uplock_cp_password))
                .setLockDes("")
                .setLockBoldDes("")
                .setOnVerifyResultListener((popup, isSuccess) -> {
                    // Each verification attempt is reported, so a failed attempt followed by
                    // closing the popup gives the callback two failure results.
                    isDis.set(isSuccess);
                    if (!isSuccess) {
                        // After a wrong password, the popup's error tip switches to the re-verify
                        // message.
                        popup.getContent().getTvCheckErrorTip().setText(R.string.bp_ui_lock_screen_pw_err_please_re_verify);
                    }
                    if (callback != null) {
                        callback.onResult(new GetResult<>(0, isSuccess, null, null));
                    }
                }).setPopupCallback(new XPopupDefaultCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        // Closing without a successful verification reports an error, so the
                        // caller always hears about a cancel.
                        if (!isDis.get() && callback != null) {
                            callback.onResult(GetResult.error(""));
                        }
                    }
                }).show();
    }

    public static void showSetScreenLockDialog(Context context, OnGetResultListener<BasePopupView> callback) {
        // A new popup is built for each call and destroyed on dismiss.
        SetScreenLockPopup setScreenLockPopup = new SetScreenLockPopup(context);
        new XPopup.Builder(context)
                .isViewMode(true)
                .hasStatusBar(false)
                .dismissOnBackPressed(null)
                .shadowBgColor(R.color.bp_transparent)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.TRUE)
                .autoDismiss(Boolean.TRUE)
                .setPopupCallback(new XPopupDefaultCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (callback != null) {
                            // The outcome comes from the cached password flag, not from the popup.
                            // Both callers in this file open the dialog only when no password is
                            // set, so success means one was saved before dismissal.
                            if (hasAlreadySetOperatePassword()) {
                                callback.onResult(GetResult.success(null, popupView));
                            } else {
                                callback.onResult(GetResult.error(null, popupView));
                            }
                        }
                    }
                })
                .asCustom(setScreenLockPopup)
                .show();

    }

    private static void showUnLockOrLockDeviceDialog(Context context, boolean isMakeLock, final Runnable callback) {
        // The lock variant shows a tip and a bold description; the unlock variant uses the same
        // strings as checkShowVerifyOperatePasswordDialog. Unlike the public methods, both
        // null-check callback.
        if (isMakeLock) {
            showVerifyScreenLockDialog(
                    context,
                    context.getString(R.string.bp_ui_dialog_title_lock_the_cp),
                    context.getString(R.string.bp_ui_please_input_screen_lock_password),
                    context.getString(R.string.bp_ui_make_lock_dialog_tip),
                    context.getString(R.string.bp_ui_lock_screen_pw_des),
                    (popup, isSuccess) -> {
                        if (isSuccess && callback != null) {
                            callback.run();
                        }
                    });

        } else {
            showVerifyScreenLockDialog(
                    context,
                    context.getString(R.string.bp_ui_cp_unlock),
                    context.getString(R.string.bp_ui_please_input_screen_lock_password), "", "",
                    (popup, isSuccess) -> {
                        if (isSuccess && callback != null) {
                            callback.run();
                        }
                    });
        }
    }

    private static void showVerifyScreenLockDialog(
            Context context,
            String title,
            String lockTitle,
            String lockDes,
            String lockBoldDes,
            CheckScreenLockPasswordPopup.OnVerifyResultListener listener) {
        // Shared popup builder; the listener receives the popup and whether the entered password
        // was accepted, and empty strings leave the description lines blank.
        new CheckScreenLockPasswordPopup
                .Builder(context)
                .setTitleText(title)
                .setLockTitleText(lockTitle)
                .setLockDes(lockDes)
                .setLockBoldDes(lockBoldDes)
                .setOnVerifyResultListener(listener)
                .show();
    }

}
