/*
 * Builds a login form with mobile, SMS code and password fields, switching between SMS-code mode
 * (0) and password mode (1). Each text change and each agreement checkbox change re-runs
 * checkShowChildLayout, which refreshes the login button, the get-code button and the floating
 * field titles. A mode switch swaps which input container is visible and empties both secret
 * fields, and those edits trigger the refresh too. findViews binds the views, then initView
 * creates the countdown and fills defaults before initListener wires handlers that use it.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sq.cloudui.Log;
import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.EditTextUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.SystemUtils;
import com.sq.cloudui.ui.login.util.CodeCountDowner;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;
import com.sq.cloudui.wiget.listener.OnSelectChangeListener;

public class SmsLoginView extends BaseWidgetView {
    private static final String TAG= "SmsLoginView";
    private EditText mEtInputMobile, mEtInputSmsVerifyCode, mEtInputPw;
    private TextView mTvInputMobileTitle, mTvInputSmsVerifyCodeTitle, mTvInputPwTitle,
            mBtnSubmit;

    private TextView mTvGetVerifyCode;
    private AgreementLayoutWidget mAgreementWidget;
    private TextView mTvAppLabel;
    private ImageView mIvAppLogo, mIvDeleteInputMobile;
    private ViewGroup mInputVerifyCodeContainer;
    private View mIvDeleteInputPw;

    private View mInputPwContainer;
    private CodeCountDowner mCodeCountDowner;

    private TextView mTvSwitchMode;

    private TextView mTvForgetPassword;

    /** 0 短信验证码登录模式，1 密码登录模式 */
    private int mLoginMode;

    public SmsLoginView(@NonNull Context context) {
        super(context);
    }

    public SmsLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SmsLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs after any input or agreement change so that all derived UI matches the current text and
     * mode.
     */
    private void checkShowChildLayout() {
        checkShowLoginButtonView();
        checkShowGetVerifyCodeView();
        checkShowFormTitleView();
    }

    /**
     * 检验是否显示标题文字，当输入框有输入内容时，显示标题文字;空内容时不显示标题文字
     */
    private void checkShowFormTitleView() {
        // INVISIBLE rather than GONE keeps each title's space, so the fields do not shift as text
        // appears or disappears.
        mTvInputSmsVerifyCodeTitle.setVisibility(
                TextUtils.isEmpty(getInputSmsVerifyCodeText()) ? INVISIBLE : VISIBLE
        );

        mTvInputMobileTitle.setVisibility(
                TextUtils.isEmpty(getMobileText()) ? INVISIBLE : VISIBLE
        );

        mTvInputPwTitle.setVisibility(
                TextUtils.isEmpty(getPwText()) ? INVISIBLE : VISIBLE
        );
    }

    private void checkShowGetVerifyCodeView() {
        // The get-code button only looks active for a mobile number that passes the phone check.
        if (LoginInfoVerifyUtil.isValidAccountPhone(getMobileText())) {
            mTvGetVerifyCode.setSelected(true);
        }else {
            mTvGetVerifyCode.setSelected(false);
        }
    }

    /**
     * 1.手机号码输入正确
     * 2.勾选了用户协议
     * 3.短信验证码输入正确。(验证码时验证码符合规则，暂时没有向服务器验证)
     */
    private void checkShowLoginButtonView() {
        // Each failed check deselects and returns early; e.g. a valid number with the agreement
        // unchecked stays deselected whatever code or password is typed.
        String mobile = getMobileText();

        if (TextUtils.isEmpty(mobile)) {
            mBtnSubmit.setSelected(false);
            return;
        }

        if (!LoginInfoVerifyUtil.isValidAccountPhone(mobile)) {
            mBtnSubmit.setSelected(false);
            return;
        }

        if (!isCheckUserLoginAgreement()) {
            mBtnSubmit.setSelected(false);
            return;
        }

        // Only the secret for the current mode counts; for any other mode value the selected state
        // is left as it was.
        if (mLoginMode == 0) {
            mBtnSubmit.setSelected(LoginInfoVerifyUtil.isValidSmsVerifyCode(getSmsVerifyCodeText()));
        } else if (mLoginMode == 1) {
            mBtnSubmit.setSelected(LoginInfoVerifyUtil.isValidPassword(getPwText()));
        }
    }



    public void destroy() {
        // Ends the countdown that drives the get-code label.
        mCodeCountDowner.end();
    }


    @Override
    protected void findViews(View view) {
        mAgreementWidget = findViewById(R.id.alw_agreement_layout_widget);
        mTvAppLabel = findViewById(R.id.bp_tv_app_label);
        mIvAppLogo = findViewById(R.id.iv_app_logo);

        mTvInputMobileTitle = findViewById(R.id.tv_input_mobile_title);
        mEtInputMobile = findViewById(R.id.et_input_mobile);
        mIvDeleteInputMobile = findViewById(R.id.iv_delete_input_mobile);

        mInputVerifyCodeContainer = findViewById(R.id.layout_input_verify_code_container);

        mTvInputSmsVerifyCodeTitle = findViewById(R.id.tv_input_verify_code_title);
        mEtInputSmsVerifyCode = findViewById(R.id.et_input_verify_code);
        mTvGetVerifyCode = findViewById(R.id.tv_get_verify_code);

        mBtnSubmit = findViewById(R.id.bp_btn_login);
        mTvSwitchMode = findViewById(R.id.tv_input_type_pw_mode);

        mIvDeleteInputPw = findViewById(R.id.iv_delete_input_pw);
        mInputPwContainer = findViewById(R.id.layout_input_pw_container);

        mTvInputPwTitle = findViewById(R.id.tv_input_pw_title);
        mEtInputPw = findViewById(R.id.et_input_pw);

        mTvForgetPassword = findViewById(R.id.tv_forget_pw);

        // initView must run first: it creates mCodeCountDowner, which initListener registers its
        // callback on.
        initView();
        initListener();
    }

    /**
     * Selected state marks readiness only; a View still delivers clicks while deselected.
     */
    public TextView getBtnLogin() {
        return mBtnSubmit;
    }

    public CodeCountDowner getCodeCountDowner() {
        return mCodeCountDowner;
    }

    public EditText getEtInputMobile() {
        return mEtInputMobile;
    }

    public Editable getInputSmsVerifyCodeText() {
        return mEtInputSmsVerifyCode.getText();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_login_sms;
    }

    public int getLoginMode() {
        return mLoginMode;
    }

    public String getMobileText() {
        return StringUtil.toStringNull2Empty(mEtInputMobile.getText());
    }

    public String getPwText() {
        return StringUtil.toStringNull2Empty(mEtInputPw.getText());
    }

    public String getSmsVerifyCodeText() {
       return StringUtil.toStringNull2Empty(mEtInputSmsVerifyCode.getText());
    }

    public TextView getTvForgetPassword() {
        return mTvForgetPassword;
    }

    public TextView getTvGetVerifyCode() {
        return mTvGetVerifyCode;
    }

    protected  void initListener() {
        mCodeCountDowner.setCountListener(new CodeCountDowner.CountCallBackListener() {
            @Override
            public void onTick(int leftSec) {
                // Shows the remaining seconds, e.g. 59 becomes "59s".
                mTvGetVerifyCode.setText(leftSec + "s");
            }

            @Override
            public void onFinish() {
                // When the count ends, the label switches to the re-get prompt.
                mTvGetVerifyCode.setText(R.string.bp_login_re_get_verify_code);
            }
        });

        mIvDeleteInputMobile.setOnClickListener(view -> {
            mEtInputMobile.setText("");
            mEtInputMobile.requestFocus();
            // The field is empty at this point, so the length is 0 and the cursor goes to its
            // start.
            mEtInputMobile.setSelection(mEtInputMobile.getText().length());
        });

        mIvDeleteInputPw.setOnClickListener(view -> {
            mEtInputPw.setText("");
            mEtInputPw.requestFocus();
            mEtInputPw.setSelection(mEtInputPw.getText().length());
        });

        // Each field gets its own watcher, and all of them feed the same refresh.
        mEtInputSmsVerifyCode.addTextChangedListener(new InnerTextWatcher());
        mEtInputMobile.addTextChangedListener(new InnerTextWatcher());
        mEtInputPw.addTextChangedListener(new InnerTextWatcher());

        mAgreementWidget.addOnCheckBoxChangeListener((view, selected) -> {
            checkShowChildLayout();
        });

        // Toggles between the two modes; any other mode value is only logged.
        mTvSwitchMode.setOnClickListener(view -> {
            if (mLoginMode == 0) {
                setLoginMode(1);
            } else if (mLoginMode == 1) {
                setLoginMode(0);
            } else {
                Log.d(TAG,"no impl switch login type ");
            }
        });
    }

    protected  void initView() {
        SystemUtils.applyAppName(mTvAppLabel);
        SystemUtils.applyAppIcon(mIvAppLogo);

        // The titles reuse the hints, so the label that appears above a filled field matches its
        // placeholder.
        mTvInputMobileTitle.setText(mEtInputMobile.getHint());
        mTvInputSmsVerifyCodeTitle.setText(mEtInputSmsVerifyCode.getHint());
        mTvInputPwTitle.setText(mEtInputPw.getHint());
        EditTextUtil.applySpaceFilter( mEtInputMobile, mEtInputSmsVerifyCode);

        // Caps the password at 16 characters; setFilters replaces any filters already on the
        // field.
        mEtInputPw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        mCodeCountDowner = CodeCountDowner.create();

        // The prefill runs before the text watchers exist, so the refresh below is called
        // explicitly.
        mEtInputMobile.setText(LoginManager.getInstance().getLastLoginAccount(0));

        checkShowChildLayout();
        // Starts in SMS mode; the fields it clears are not yet watched either.
        setLoginMode(0);
    }

    public boolean isCheckUserLoginAgreement() {
        return mAgreementWidget.isCheckUserLoginAgreement();
    }

    public void setCheckUserAgreement(boolean checked) {
        mAgreementWidget.setCheckBoxSelected(checked);
    }

    public void setLoginMode(int loginMode) {
        // The mode is stored before the fields are cleared, so the refresh fired by those edits
        // already judges the new mode.
        this.mLoginMode = loginMode;

        if (mLoginMode == 0) {
            mTvSwitchMode.setVisibility(VISIBLE);
            mTvSwitchMode.setText(R.string.bp_ui_login_type_pw_mode);

            mInputVerifyCodeContainer.setVisibility(VISIBLE);
            mInputPwContainer.setVisibility(GONE);
        } else if (mLoginMode == 1) {
            mTvSwitchMode.setVisibility(VISIBLE);
            mTvSwitchMode.setText(R.string.bp_ui_login_type_verify_code);

            mInputVerifyCodeContainer.setVisibility(GONE);
            mInputPwContainer.setVisibility(VISIBLE);
        } else {
            // Any other mode hides the switch and leaves both containers as they were.
            mTvSwitchMode.setVisibility(GONE);
        }

        //清除输入框内容
        mEtInputPw.setText("");
        // Clearing both secrets drops any code or password typed for the previous mode.
        mEtInputSmsVerifyCode.setText("");
    }

    public void setOnLoginButtonClickListener(OnClickListener l) {
        // Replaces any earlier listener; it gets taps whether or not the button is selected.
        mBtnSubmit.setOnClickListener(l);
    }

    public void setOnUserAgreementSelectListener(OnSelectChangeListener listener) {
        mAgreementWidget.setOnCheckBoxChangeListener(listener);
    }

    public void showTipMessLayoutWithAni() {
        mAgreementWidget.showTipMessLayoutWithAni();
    }

    public void startCountDownTimer() {
        // Ends any countdown in progress, then starts a new one.
        mCodeCountDowner.end();
        mCodeCountDowner.start();
    }

    private class InnerTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after the edit is applied, so the getters read the new text.
            checkShowChildLayout();
        }
    }
}
