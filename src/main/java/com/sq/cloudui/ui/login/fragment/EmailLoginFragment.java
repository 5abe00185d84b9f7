/*
 * Email login screen with a verification-code mode (0) and a password mode (1). The button
 * handlers check the input locally and then call EmailLoginPresenter, which reports back through
 * onGetVerifyCodeResult and onEmailLoginResult. The agreement checkbox is mirrored through the
 * activity-scoped LoginDataModel, so a choice made on the entry page shows up here and a change
 * made here is written back. A successful code request starts the view's countdown, and the
 * get-code handler refuses new requests until that countdown finishes.
 */
package com.sq.cloudui.ui.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.KeyboardUtils;
import com.sq.cloudui.pub.NetWorkUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.contract.EmailLoginContract;
import com.sq.cloudui.ui.login.model.LoginDataModel;
import com.sq.cloudui.ui.login.presenter.EmailLoginPresenter;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;
import com.sq.cloudui.ui.login.wiget.EmailLoginView;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.help.SoftKeyboardChangeHelper;

/**
 * 邮箱登录
 */
public class EmailLoginFragment extends BaseFragment<EmailLoginPresenter> implements EmailLoginContract.View, KeyboardUtils.OnSoftInputChangedListener {

    private EmailLoginView mLoginEmailView;

    private LoginDataModel mLoginDataModel;

    private SoftKeyboardChangeHelper mSoftKeyboardChangeHelper = new SoftKeyboardChangeHelper();
    @Override
    protected String getDataAnalysisPageName() {
        return "page_email_login";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_email_login;
    }

    @Override
    public void initView() {
        // The model is scoped to the activity rather than this fragment, so MultiLoginFragment and
        // this page read and write the same agreement state.
        mLoginDataModel = new ViewModelProvider(getActivity()).get(LoginDataModel.class);
        mLoginEmailView = findViewById(R.id.bp_login_email_view);
        mSoftKeyboardChangeHelper.setOnSoftInputChangedListener(getActivity(), this);

    }

    @Override
    protected void initData() { }

    @Override
    protected EmailLoginPresenter createPresenter() {
        return new EmailLoginPresenter(this);
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initListener() {
        SimpleTitleBar titleBar = findViewById(R.id.bp_simple_title_bar);
        titleBar.setBackIconClickListener(v -> onBackPressed());
        mLoginEmailView.setOnUserAgreementSelectListener((buttonView, isChecked) -> {
            mLoginDataModel.setCheckUserAgreement(isChecked);
        });
        // Ticks or unticks the checkbox from the shared state; together with the listener above,
        // this keeps both pages in step.
        mLoginDataModel.getStateLive().observe(this, state -> {
            mLoginEmailView.setCheckUserAgreement(state.isCheckUserAgreementLive);
        });

        // 获取验证码按钮
        ClickUtil.with(mLoginEmailView.getTvGetVerifyCode()).setOnClickListener(clickView -> {
            KeyboardUtils.hideSoftInput(getActivity());
            // The checks run in this order: email format, then the running countdown, then the
            // network. A Bundle with the required "email" key is built only when all three pass.
            String emailAccount = mLoginEmailView.getEmailText().trim();
            if (!LoginInfoVerifyUtil.isValidAccountEmail(emailAccount)) {
                // 账号格式不对
                ToastUtils.show(R.string.bp_toast_login_info_error_please_retry_tip);
                return;
            }

            // onGetVerifyCodeResult starts the countdown on success, so this check blocks repeated
            // code requests until it has finished.
            if (!mLoginEmailView.getCodeCountDowner().isFinished()) {
                Log.d(TAG, "verify code count down not finish");
                return;
            }

            if (!NetWorkUtil.isNetworkServiceAvailable(getContext())) {
                // The login-result callback is reused here only to toast the network message;
                // because isSuccess is false, it does not finish the activity.
                onEmailLoginResult(false,
                        getString(R.string.bp_toast_the_net_is_error_please_retry_tip));
                return;
            }

            Bundle params = new Bundle();
            params.putString("email", emailAccount);

            mPresenter.requestVerifyCode(params);
        });

        // 登录按钮
        ClickUtil.with(mLoginEmailView.getSubmitBtn()).setOnClickListener(view -> {
            KeyboardUtils.hideSoftInput(view);

            // The input is checked in this order: empty account, email format, the credential for
            // the chosen mode, then the agreement. Each failure shows its own toast or tip and
            // returns before any request is sent.
            String emailAccount = mLoginEmailView.getEmailText().trim();
            int loginMode = mLoginEmailView.getLoginMode();
            String password = mLoginEmailView.getPwText();
            String enterVerifyCode = mLoginEmailView.getVerifyCodeText();
            // 做登录请求前给的一些基本检测的提示
            if (TextUtils.isEmpty(emailAccount)) {
                Toast.makeText(getContext(),
                        R.string.bp_toast_login_info_error_please_retry_tip,
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "warning, account is empty.");
                return;
            }

            if (!LoginInfoVerifyUtil.isValidAccountEmail(emailAccount)) {
                Toast.makeText(getContext(),
                        R.string.bp_toast_email_address_format_invalid,
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "warning, account is not a email.");
                return;
            }

            // 0: 验证码登录，1: 邮箱密码登录
            if (loginMode == 0) {
                if (!LoginInfoVerifyUtil.isValidEmailVerifyCode(enterVerifyCode)) {
                    Toast.makeText(getContext(),
                            R.string.bp_toast_invalid_verification_code,
                            Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "warning, password is not a email.");
                    return;
                }
            } else if (1 == loginMode) {
                if (!LoginInfoVerifyUtil.isValidPassword(password)) {
                    ToastUtils.show(LoginInfoVerifyUtil.getPasswordNotVailText(getContext()));
                    Log.d(TAG, "warning, password is not a email.");
                    return;
                }
            }

            // The agreement is checked last, so input errors are reported before the agreement tip
            // animation plays.
            if (!mLoginEmailView.isCheckUserLoginAgreement()) {
                mLoginEmailView.showTipMessLayoutWithAni();
                return;
            }

            // The third argument is the entered code in mode 0 and the password in mode 1, which
            // matches the presenter contract.
            if (loginMode == 0) {
                mPresenter.requestEmailLogin(loginMode,
                        emailAccount,
                        enterVerifyCode);
            } else if (1 == loginMode) {
                mPresenter.requestEmailLogin(loginMode,
                        emailAccount,
                        password);
            }
        });

        ClickUtil.with(mLoginEmailView.getTvForgetPassword())
                .setOnClickListener(view -> {
                    // Passes "email" as the recovery type and the untrimmed email text as the
                    // prefilled account; ForgetPasswordFragment falls back to "mobile" when the
                    // type is absent.
                    Bundle arguments = new Bundle();
                    arguments.putString(ForgetPasswordFragment.KEY_FIND_BACK_TYPE, "email");
                    arguments.putString(ForgetPasswordFragment.KEY_ACCOUNT, mLoginEmailView.getEmailText());
                    addNewFragment(this, ForgetPasswordFragment.newInstance(arguments));
                });
    }

    @Override
    public void onGetVerifyCodeResult(boolean isSuccess, String msg) {
        // On success the countdown starts. On failure a non-empty message is shown, and otherwise
        // the generic failure string is shown.
        if (isSuccess) {
            mLoginEmailView.startCountDownTimer();
            ToastUtils.show(R.string.bp_toast_get_verify_code_success);
        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(getContext(), R.string.bp_toast_get_verify_code_failure, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onEmailLoginResult(boolean isSuccess, String msg) {
        // The message is toasted for both outcomes, and only a success closes the hosting
        // activity.
        ToastUtils.show(msg);
        if (isSuccess) {
            finishActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginEmailView.destroy();
    }

    @Override
    public void onSoftInputChanged(int height) {
    }
}
