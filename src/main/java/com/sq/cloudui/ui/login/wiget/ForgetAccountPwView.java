/*
 * Forgotten-password form that resets the password for either a mobile or an email account.
 * onCreate takes the mode from CmsManager's login entry type, and bindUiData can replace it and
 * prefill the account. Only the exact string "mobile" selects mobile mode; any other value, null
 * included, selects email. The get-code and submit buttons send requests through AccountViewModel,
 * whose two LiveData results either start the resend countdown or report the reset to a listener.
 * Field edits and password-pair checks recompute the submit button's selected state, and the
 * countdown is ended when the view leaves the window.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwner;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.EditTextUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.cms.CmsManager;
import com.sq.cloudui.ui.login.util.CodeCountDowner;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;
import com.sq.cloudui.ui.login.vm.AccountViewModel;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class ForgetAccountPwView extends FrameLayout {

    /**
     * Account to prefill and the mode to show; loginType counts as mobile only when it equals
     * "mobile", otherwise the account goes into the email field.
     */
    public static class UiBindData {
        public String account;
        public String loginType;

        public UiBindData(String account, String loginType) {
            this.account = account;
            this.loginType = loginType;
        }
    }

    /**
     * Receives the set-password result on both success and failure.
     */
    private OnGetResultListener<String> mOnSubmitResultListener;
    private SimpleTitleBar mTitleBar;
    private View mEmailContainer;
    private View mMobileContainer;
    private EditText mEtVerifyCode;
    private TextView mTvGetVerifyCode;
    private EditText mEtMobile;
    private EditText mEtEmail;
    private TwoPasswordVerifyView mTwoPasswordVerifyView;
    private AccountViewModel mViewModel;
    private CodeCountDowner mCountDowner;
    private View mBtnSubmit;
    /**
     * Decides which container is shown, which validators run and which field getAccount reads;
     * only bindLoginTypeUi assigns it.
     */
    private String mLoginEntryType;

    public ForgetAccountPwView(@NonNull Context context) {
        this(context, null);
    }

    public ForgetAccountPwView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForgetAccountPwView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains here, so initView runs exactly once per instance; this
     * four-argument FrameLayout constructor needs API 21.
     */
    public ForgetAccountPwView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * With a null view model the method returns without touching the UI, so uiBindData is ignored
     * too. A null uiBindData keeps the CMS mode. bindLoginTypeUi runs before setText, so the text
     * watchers fired by the prefill validate under the new mode.
     */
    public void bindUiData(LifecycleOwner lifecycleOwner, AccountViewModel accountViewModel, UiBindData uiBindData) {
        if (accountViewModel == null) {
            return;
        }
        if (uiBindData != null){
            bindLoginTypeUi(uiBindData.loginType);
            if ("mobile".equals(uiBindData.loginType)) {
                mEtMobile.setText(uiBindData.account);
            } else {
                mEtEmail.setText(uiBindData.account);
            }
        }
        bindViewModel(lifecycleOwner, accountViewModel);
    }

    /**
     * The observers live as long as lifecycleOwner. A successful get-code result starts the
     * countdown, and a failed one toasts the server message, so the countdown never starts on the
     * click alone.
     */
    private void bindViewModel(LifecycleOwner lifecycleOwner, AccountViewModel accountViewModel) {
        mViewModel = accountViewModel;
        mViewModel.getGetVerifyCodeLivedata().observe(lifecycleOwner, result -> {
            if (result == null) {
                Log.d("ForgetAccountPwDialog", "getVerifyCodeLiveData result is null");
                return;
            }
            if (result.isSuccess()) {
                mCountDowner.start();
            } else {
                ToastUtils.show(result.getMsg());
            }
        });
        mViewModel.getSetPwWhenForgetLivedata().observe(lifecycleOwner, result -> {
            if (result == null) {
                Log.d("ForgetAccountPwDialog", "getSetPwWhenForgetLivedata result is null");
                return;
            }
            // On success the toast asks the user to log in with the new password; the listener is
            // notified whatever the outcome.
            if (result.isSuccess()) {
                ToastUtils.show(R.string.bp_toast_please_input_new_pw_login);
            } else {
                ToastUtils.show(result.getMsg());
            }
            if (mOnSubmitResultListener != null) {
                mOnSubmitResultListener.onResult(result);
            }
        });
    }

    /**
     * Exactly one input container is visible, and GONE removes the hidden one from the layout.
     */
    private void bindLoginTypeUi(String loginType) {
        mLoginEntryType = loginType;
        if ("mobile".equals(loginType)) {
            mMobileContainer.setVisibility(VISIBLE);
            mEmailContainer.setVisibility(GONE);
        } else {
            mMobileContainer.setVisibility(GONE);
            mEmailContainer.setVisibility(VISIBLE);
        }
    }

    public void setOnSubmitResultListener(OnGetResultListener<String> onSubmitResultListener) {
        mOnSubmitResultListener = onSubmitResultListener;
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The layout is inflated into this view itself, so onCreate can find its children
        // directly.
        inflate(context, R.layout.bp_widget_forget_account_pw, this);
        onCreate();
    }

    protected void onCreate() {
        mTitleBar = findViewById(R.id.bp_account_simple_title_bar);
        mEmailContainer = findViewById(R.id.bp_forget_pw_email_input_container);
        mMobileContainer = findViewById(R.id.bp_forget_pw_mobile_input_container);
        mEtVerifyCode = findViewById(R.id.bp_forget_pw_et_verify_code);
        mTvGetVerifyCode = findViewById(R.id.bp_forget_pw_tv_get_verify_code);
        mEtMobile = findViewById(R.id.et_input_mobile);
        mEtEmail = findViewById(R.id.et_input_email);
        mBtnSubmit = findViewById(R.id.bp_set_pw_btn_submit);
        mTwoPasswordVerifyView = findViewById(R.id.bp_set_pw_two_input_pw_verify);
        EditTextUtil.applySpaceFilter(mEtVerifyCode, mEtMobile, mEtEmail);
        mCountDowner = CodeCountDowner.create();

        // The initial mode comes from the CMS; bindUiData may override it later.
        String loginEntryType = CmsManager.getInstance().getLoginEntryType();
        bindLoginTypeUi(loginEntryType);

        initListener();
    }

    private void initListener() {
        // When the password pair fails, submit is unselected at once. Otherwise the account and
        // code are checked silently, with showToast false, so typing never raises toasts.
        mTwoPasswordVerifyView.setOnVerifyResultListener((isPass, pw1, pw2) -> {
            if (!isPass) {
                mBtnSubmit.setSelected(false);
                return;
            }
            boolean checkAccount = checkAccountInputUi(getAccount(), false);
            boolean checkVerifyCode = checkVerifyCodeInput(getVerifyCode(), false);
            mBtnSubmit.setSelected(checkAccount && checkVerifyCode);
        });

        // While ticking, the get-code button is disabled and shows the seconds left, for example
        // "30s"; at finish it is re-enabled with its original label.
        mCountDowner.setCountListener(new CodeCountDowner.CountCallBackListener() {
            @Override
            public void onFinish() {
                mTvGetVerifyCode.setText(R.string.bp_ui_login_get_verify_code);
                mTvGetVerifyCode.setEnabled(true);
            }

            @Override
            public void onTick(int remainCount) {
                mTvGetVerifyCode.setText(remainCount + "s");
                mTvGetVerifyCode.setEnabled(false);
            }
        });

        // The account is validated with a toast, and the request type follows the mode. Nothing is
        // sent before a view model has been bound through bindUiData.
        ClickUtil.with(mTvGetVerifyCode).setOnClickListener(v -> {
            String account = getAccount();
            boolean isValid = checkAccountInputUi(account, true);
            if (!isValid) return;

            if ("mobile".equals(mLoginEntryType)) {
                if (mViewModel != null) {
                    mViewModel.requestMobileVerifyCode(account);
                }
            } else {
                if (mViewModel != null) {
                    mViewModel.requestEmailVerifyCode(account);
                }
            }
        });

        // Three checks run in order, and each toasts and stops at the first failure. Once
        // checkPwPass confirms the pair, pw1 is the password to send.
        ClickUtil.with(mBtnSubmit).setOnClickListener(v -> {
            boolean checkAccount = checkAccountInputUi(getAccount(), true);
            if (!checkAccount) return;

            String verifyCode = getVerifyCode();
            boolean checkVerifyCode = checkVerifyCodeInput(verifyCode, true);
            if (!checkVerifyCode) return;

            boolean checkPass = mTwoPasswordVerifyView.checkPwPass();
            if (!checkPass) return;

            String password = mTwoPasswordVerifyView.getPw1();
            if (mViewModel != null) {
                mViewModel.requestSetPwWhenForget(getAccount(), password, verifyCode, mLoginEntryType);
            }
        });

        // keep content above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            // Only the bottom system-bar inset is used, replacing the view's bottom padding; the
            // other sides keep their padding. The insets are returned unconsumed so child views
            // still receive them.
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            int statusHeight = statusBars.top;
            int navigationBarHeight = statusBars.bottom;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), navigationBarHeight);
            return insets;
        });

        // One stateless watcher serves all three fields, because each change reruns the same full
        // check.
        InnerTextVerifyWatcher textVerifyWatcher = new InnerTextVerifyWatcher();
        mEtMobile.addTextChangedListener(textVerifyWatcher);
        mEtEmail.addTextChangedListener(textVerifyWatcher);
        mEtVerifyCode.addTextChangedListener(textVerifyWatcher);
    }

    /**
     * Applies the same conditions as the submit click but without toasts, stopping at the first
     * failing check; for example, a valid email with an empty code leaves submit unselected
     * without consulting the password view.
     */
    private void onSubmitButtonEnableCheck() {
        boolean checkAccount = checkAccountInputUi(getAccount(), false);
        if (!checkAccount) {
            mBtnSubmit.setSelected(false);
            return;
        }
        boolean checkVerifyCode = checkVerifyCodeInput(getVerifyCode(), false);
        if (!checkVerifyCode) {
            mBtnSubmit.setSelected(false);
            return;
        }

        boolean checkPass = mTwoPasswordVerifyView.checkPwPass();
        mBtnSubmit.setSelected(checkPass);
    }

    /**
     * Mobile mode uses the SMS-code rule and email mode the email-code rule; both show the same
     * invalid-code toast.
     */
    private boolean checkVerifyCodeInput(String verifyCode, boolean showToast) {
        if ("mobile".equals(mLoginEntryType)) {
            if (!LoginInfoVerifyUtil.isValidSmsVerifyCode(verifyCode)) {
                if (showToast) {
                    ToastUtils.show(R.string.bp_toast_invalid_verification_code);
                }
                return false;
            }
        } else {
            if (!LoginInfoVerifyUtil.isValidEmailVerifyCode(verifyCode)) {
                if (showToast) {
                    ToastUtils.show(R.string.bp_toast_invalid_verification_code);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The toast text differs by mode: mobile format or email address format.
     */
    private boolean checkAccountInputUi(String account, boolean showToast) {
        if ("mobile".equals(mLoginEntryType)) {
            if (!LoginInfoVerifyUtil.isValidAccountPhone(account)) {
                if (showToast) {
                    ToastUtils.show(R.string.bp_toast_please_input_right_mobile);
                }
                return false;
            }
        } else {
            if (!LoginInfoVerifyUtil.isValidAccountEmail(account)) {
                if (showToast) {
                    ToastUtils.show(R.string.bp_toast_email_address_format_invalid);
                }
                return false;
            }
        }
        return true;
    }

    private class InnerTextVerifyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            onSubmitButtonEnableCheck();
        }
    }

    /**
     * Stops the countdown on detach so its ticks no longer update the button.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCountDowner != null) {
            mCountDowner.end();
        }
    }

    private String getVerifyCode() {
        return StringUtil.toStringNull2Empty(mEtVerifyCode.getText());
    }

    private String getMobileText() {
        return StringUtil.toStringNull2Empty(mEtMobile.getText());
    }

    private String getEmailText() {
        return StringUtil.toStringNull2Empty(mEtEmail.getText());
    }

    /**
     * Reads only the field of the current mode; text left in the hidden field is ignored.
     */
    private String getAccount() {
        return "mobile".equals(mLoginEntryType) ? getMobileText() : getEmailText();
    }


    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }
}
