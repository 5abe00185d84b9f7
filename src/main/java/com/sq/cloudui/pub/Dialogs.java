/*
 * Builds and shows the app's dialogs, using XPopup builders for the popup views and the project's
 * own builders for the edit and alert dialogs. Loading popups are cached one per Activity in a
 * static map. showLoading creates the popup lazily for the current activity and reuses it later,
 * and dismissLoading hides it without dropping it. Entries leave the map only through
 * removeLoadingDialog, which runs when the activity is already finishing inside showLoading, or on
 * activity destruction once init has registered its lifecycle callback, so init should run before
 * loading is used.
 */
package com.sq.cloudui.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.core.text.HtmlCompat;
import androidx.core.util.Consumer;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseLoadingViewFactory;
import com.sq.cloudui.common.util.ActivityLifeCallbackDefaultImpl;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.ui.env.EnvConfigPopup;
import com.sq.cloudui.ui.lang.LanguageSettingView;
import com.sq.cloudui.ui.login.dialog.ForgetAccountPwDialog;
import com.sq.cloudui.ui.login.wiget.ForgetAccountPwView;
import com.sq.cloudui.wiget.AiVoiceTipWidget;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;
import com.sq.cloudui.wiget.dialog.BaseMessDialog;
import com.sq.cloudui.wiget.dialog.CustomerServiceDialog;
import com.sq.cloudui.wiget.dialog.DialogLifeHelper;
import com.sq.cloudui.wiget.dialog.EditDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class Dialogs {

    /**
     * Strong references keyed by Activity. An entry stays here until removeLoadingDialog runs for
     * that activity.
     */
    private static HashMap<Activity, LoadingPopupView> sLoadingDialogMap = new HashMap<>();
    /**
     * Guards init so the lifecycle callback is registered at most once per process.
     */
    private static boolean isIni = false;

    /**
     * Only hides the popup and keeps the map entry, so the next showLoading on the same activity
     * reuses this instance.
     */
    public static void dismissLoading() {
        LoadingPopupView dialog = sLoadingDialogMap.get(ActivityKit.getInstance().getCurrentActivity());
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Repeated calls return at once. Without this registration, entries for destroyed activities
     * would stay in the map.
     */
    public static void init(Application app) {
        if (isIni) return;

        app.registerActivityLifecycleCallbacks(new ActivityLifeCallbackDefaultImpl() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                removeLoadingDialog(activity);
            }
        });
        isIni = true;
    }

    /**
     * The popup is dismissed before its entry is removed. An activity with no cached popup is a
     * no-op.
     */
    private static void removeLoadingDialog(Activity activity) {
        LoadingPopupView dialog = sLoadingDialogMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            sLoadingDialogMap.remove(activity);
        }
    }

    /**
     * 显示语音助手选择提示 dialog;
     */
    public static void showAiVoiceAssistantDialog(Context context, AiVoiceTipWidget.OnAiVoiceResultListener listener) {
        AiVoiceTipWidget popup = new AiVoiceTipWidget(context);
        popup.setOnAiVoiceListener(listener);
        XPopupDialogHelper.getInstance().showBottomPopup(context, popup);
    }

    public static void showCustomerDialog(Context context) {
        // Drag is enabled, an outside touch does not close it, and the view is destroyed on
        // dismiss, so every call builds a fresh CustomerServiceDialog.
        new XPopup.Builder(context)
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(new CustomerServiceDialog(context))
                .show();
    }

    public static void showEditDeviceNameDialog(Context context, String deviceName, Consumer<String> consumer) {
        // The message is prefixed with a red asterisk. FROM_HTML_OPTION_USE_CSS_COLORS is what
        // makes HtmlCompat honour the inline CSS color.
        Spanned message = HtmlCompat.fromHtml(String.format("<span style=\"color:#FF0000\">*</span><span>%s</span>", context.getString(R.string.bp_dialog_ui_modify_device_name_message)),
                HtmlCompat.FROM_HTML_MODE_COMPACT | HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS);
        // oldName is both the prefilled text and the value the confirm check compares against.
        final String oldName = StringUtil.toStringIfEmpty(deviceName, "");
        // Characters outside this set are filtered out of the device name
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5~!@#$%^&*()_+！￥…（）—\\-\\[\\]【】：“”\"|；‘、;'\\\\,./<>?，。《》？]");
        new EditDialog.Builder(context)
                .addEditItemConfig(oldName,
                        context.getString(R.string.bp_ui_input_your_device_name),
                        String.format(Locale.ROOT, "%d/10",
                                oldName.length()),
                        new EditDialog.LimitCountEndFitterTextWatcher(10, pattern)
                )
                .setTitle(R.string.bp_dialog_ui_modify_device_name_title)
                .setMessage(message)
                .setDialogGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setMessageGravity(Gravity.CENTER)
                .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                .setOnDialogLifeListener(new BaseMessDialog.OnDialogLifeListener() {
                    @Override
                    public void onCreate(BaseMessDialog dialog) {
                        // The cast makes Java pick the onCreate(EditDialog) overload below rather
                        // than recursing into this method.
                        onCreate((EditDialog) dialog);
                    }

                    @Override
                    public void onViewCreated(BaseMessDialog dialog) {
                        DialogLifeHelper.notifyDialogLife(this, dialog);
                    }

                    public void onCreate(EditDialog dialog) {
                        // Moves the dialog's bottom up by the navigation bar height and clears the
                        // parent padding. setLayoutParams is called again so the changed margin is
                        // applied.
                        ViewGroup.MarginLayoutParams parent = (ViewGroup.MarginLayoutParams) dialog.getRootLayout().getLayoutParams();
                        parent.bottomMargin = BarUtils.getNavBarHeight();
                        dialog.getRootLayoutParent().setPadding(0, 0, 0, 0);
                        dialog.getRootLayout().setLayoutParams(parent);
                    }
                })
                .setConfirmButton(R.string.bp_dialog_ui_ok, (d, whichButton) -> {
                    // Example: oldName "Phone" and typed "Phone" gives the unchanged toast and no
                    // callback. Empty input is rejected first, so consumer only receives a
                    // non-empty name that differs from the old one.
                    EditDialog alertDialog = (EditDialog) d;
                    // Index 0 is the single edit item added by addEditItemConfig above.
                    String newName = alertDialog.getEditTextList().get(0);
                    if (TextUtils.isEmpty(newName)) {
                        ToastUtils.show(R.string.bp_toast_cant_not_empty);
                        return;
                    }
                    if (oldName.equals(newName)) {
                        ToastUtils.show(context.getString(R.string.bp_ui_name_not_modify));
                        return;
                    }
                    consumer.accept(newName);
                }).show();
    }

    public static void showEnvConfigDialog(Context context) {
        new XPopup.Builder(context)
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(new EnvConfigPopup(context))
                .show();
    }

    /**
     * Returns the popup so the caller can keep working with it. Back press does not close it, and
     * the keyboard opens automatically.
     */
    public static ForgetAccountPwDialog showForgetAccountPwDialog(Context context, String phone, String code) {
        ForgetAccountPwDialog forgetAccountPwDialog = new ForgetAccountPwDialog(context, new ForgetAccountPwView.UiBindData(phone, code));
        new XPopup.Builder(context)
                .isDestroyOnDismiss(true).autoOpenSoftInput(true).dismissOnBackPressed(false)
                .asCustom(forgetAccountPwDialog)
                .show();
        return forgetAccountPwDialog;
    }

    public static void showLanguageSettingDialog(Context context) {
        new XPopup.Builder(context)
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .asCustom(new LanguageSettingView(context))
                .show();
    }

    public static void showLoading() {
        // The current activity decides which cached popup is used.
        Activity activity = ActivityKit.getInstance().getCurrentActivity();
        LoadingPopupView dialog = sLoadingDialogMap.get(activity);
        // A finishing or destroyed activity never gets a popup shown. Its cached one, if any, is
        // dropped instead.
        if (activity.isFinishing() || activity.isDestroyed()) {
            removeLoadingDialog(activity);
            return;
        }
        if (dialog == null) {
            // Created once per activity and stored, so later calls skip the factory.
            dialog = BaseLoadingViewFactory.create(activity);
            sLoadingDialogMap.put(activity, dialog);
        }
        dialog.show();
    }

    public static void showRebootTipDialog(Context context, Consumer<DialogInterface> consumer) {
        new AlertTipDialog.Builder(context).
                setTitle(R.string.bp_dialog_title_reminder).
                setMessage(R.string.bp_dialog_reboot_tip_msg)
                .setCancelButton(R.string.bp_dialog_ui_cancel, null).
                setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                    // Cancel has no listener. Confirm hands the dialog to consumer only when one
                    // was given.
                    if (consumer != null) {
                        consumer.accept(dialog);
                    }
                }).show();


    }

}
