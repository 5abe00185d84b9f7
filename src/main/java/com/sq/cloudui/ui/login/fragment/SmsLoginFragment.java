/*
 * Runs the phone login screen, where the user logs in with either an SMS code or a password. The
 * fragment checks the input on the device, then passes a Bundle to LoginPresenter. The presenter
 * reports back through the LoginContract.View callbacks at the end of the class. The agreement
 * checkbox state is kept in LoginDataModel, which is scoped to the host activity. initListener
 * uses the fields that initView sets, so initView must run first.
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
import com.sq.cloudui.ui.login.activity.LoginActivity;
import com.sq.cloudui.ui.login.contract.LoginContract;
import com.sq.cloudui.ui.login.model.LoginDataModel;
import com.sq.cloudui.ui.login.presenter.LoginPresenter;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;
import com.sq.cloudui.ui.login.wiget.SmsLoginView;
import com.sq.cloudui.wiget.SimpleTitleBar;

/**
 * <p>
 * 短信登录
 */
public class SmsLoginFragment extends BaseFragment<LoginPresenter> implements LoginContract.View {

    private SimpleTitleBar mTitleBar;
    private SmsLoginView mSmsLoginView;
    private LoginDataModel mLoginDataModel;

    @Override
    protected String getDataAnalysisPageName() {
        return "page_sms_login";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_sms_login;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected void initView() {
        // Because the provider is built on the activity, every fragment of that activity gets the
        // same LoginDataModel, and its state outlives this fragment's view.
        mLoginDataModel = new ViewModelProvider(getActivity()).get(LoginDataModel.class);
        mSmsLoginView = findViewById(R.id.sms_login_view);
        mTitleBar = findViewById(R.id.simple_title_bar);
        mSmsLoginView.getBtnLogin().setSelected(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // The cast means this fragment must be hosted by LoginActivity; any other host throws
        // ClassCastException here.
        mTitleBar.setBackIconClickListener(v -> {
            ((LoginActivity) getActivity()).onBackPressed();
        });

        // The checkbox writes into the shared model. The observer below writes the model back into
        // the view, so a re-created view gets the stored choice when LiveData delivers its latest
        // value.
        mSmsLoginView.setOnUserAgreementSelectListener((buttonView, isChecked) -> {
            mLoginDataModel.setCheckUserAgreement(isChecked);
        });

        mLoginDataModel.getStateLive().observe(this, state -> {
            mSmsLoginView.setCheckUserAgreement(state.isCheckUserAgreementLive);
        });

        // The checks run in a fixed order: phone format, then the credential for the current mode,
        // then the agreement, then the network. The first failure gives feedback and returns, so
        // no request goes out.
        mSmsLoginView.setOnLoginButtonClickListener(v -> {
            KeyboardUtils.hideSoftInput(getActivity());

            String mobileText = mSmsLoginView.getMobileText();
            String verifyCode = mSmsLoginView.getSmsVerifyCodeText();
            String password = mSmsLoginView.getPwText();
            int loginMode = mSmsLoginView.getLoginMode();
            if (!LoginInfoVerifyUtil.isValidAccountPhone(mobileText)) {
                ToastUtils.show(R.string.bp_toast_please_input_right_mobile);
                return;
            } else {
                // 0: sms verify code login, 1: password login
                if (loginMode == 0) {
                    // Only the length is checked. For example, "123" has length 3, which is less
                    // than 4, so it is rejected; "1234" passes, whatever its characters.
                    if (verifyCode.length() < 4) {
                        Toast.makeText(getContext(), R.string.bp_toast_invalid_verification_code, Toast.LENGTH_SHORT).show();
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
            }
            // If the agreement is not checked, the view animates its tip and nothing is sent, even
            // when the input is valid.
            if (!mSmsLoginView.isCheckUserLoginAgreement()) {
                mSmsLoginView.showTipMessLayoutWithAni();
                return;
            }

            // The offline case reuses loginFailure, so it gets the same toast as a failure
            // reported by the server.
            if (!NetWorkUtil.isNetworkServiceAvailable(getContext())) {
                loginFailure(getString(R.string.bp_toast_the_net_is_error_please_retry_tip));
                return;
            }

            // The presenter reads these keys, and apiType copies loginMode. For a mode other than
            // 0 or 1, no credential check ran and only phoneNumber is set.
            Bundle args = new Bundle();
            args.putString("phoneNumber", mobileText);
            if (loginMode == 0) {
                args.putInt("apiType", 0);
                args.putString("verificationCode", verifyCode);
            } else if (1 == loginMode) {
                args.putInt("apiType", 1);
                args.putString("password", password);
            }
            mPresenter.requestMobileLogin(args);
        });

        mSmsLoginView.getTvGetVerifyCode().setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(getActivity());

            String mobileText = mSmsLoginView.getMobileText();

            if (!LoginInfoVerifyUtil.isValidAccountPhone(mobileText)) {
                ToastUtils.show(R.string.bp_toast_please_input_right_mobile);
                return;
            }

            // The countdown starts only in getVerifyCodeSuccess. A tap while it is still running
            // is ignored, so no second SMS is requested.
            if (!mSmsLoginView.getCodeCountDowner().isFinished()) {
                Log.d(TAG, "verify code count down not finish");
                return;
            }

            if (!NetWorkUtil.isNetworkServiceAvailable(getContext())) {
                loginFailure(getString(R.string.bp_toast_the_net_is_error_please_retry_tip));
                return;
            }

            // Only the phone number is sent to request a code.
            Bundle args = new Bundle();
            args.putString("phoneNumber", mobileText);
            mPresenter.requestVerifyCode(args);
        });
        // The phone text is passed on unchecked, so it may be empty or malformed when the
        // forgot-password screen opens.
        ClickUtil.with(mSmsLoginView.getTvForgetPassword()).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("findBackType", "mobile");
            bundle.putString("account", mSmsLoginView.getMobileText());
            addNewFragment(SmsLoginFragment.this, ForgetPasswordFragment.newInstance(bundle));
        });
    }

    @Override
    public void getVerifyCodeSuccess() {
        // The timer starts only after the server confirms, so after a failure the user can ask
        // again at once.
        mSmsLoginView.startCountDownTimer();
        ToastUtils.show(R.string.bp_toast_sms_send_success);
    }

    @Override
    public void getVerifyCodeFailure(String msg) {
        // A null or empty server message falls back to the generic send-failure text.
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), R.string.bp_toast_sms_send_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loginSuccess() {
        Toast.makeText(getContext(), R.string.bp_toast_login_success, Toast.LENGTH_SHORT).show();
        // A successful login closes the whole host activity, not just this fragment.
        finishActivity();
    }

    @Override
    public void loginFailure(String message) {
        // This callback serves both server failures and the local offline check; an empty message
        // gets the generic retry text.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show(R.string.bp_toast_login_info_error_please_retry_tip);
        }
    }

    @Override
    public void autoFillVerifyCodeText(String code) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The custom view is torn down after the base class has handled onDestroyView.
        mSmsLoginView.destroy();
    }

}
