/*
 * Email login form with two modes: a verification code (0) and a password (1); setLoginMode shows
 * the matching input block and clears both fields. Every edit in the three text fields and every
 * agreement box change run checkShowChildLayout, which sets the selected state of the submit and
 * get-code controls and shows a title over each field that has text. findViews runs initView
 * before initListener, because the countdown used in initListener is created in initView. Hosts
 * get the buttons and field values through getters, start the countdown after sending a code, and
 * call destroy to end it.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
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

public class EmailLoginView  extends BaseWidgetView implements ILoginUi {
    private static final String TAG = "EmailLoginView";
    private ImageView mIvAppIcon;
    private TextView mTvAppLabel;
    /**
     * 提交按钮
     */
    private TextView mBtnSubmit;
    /**
     * 获取验证码
     */
    private TextView mTvGetVerifyCode;
    /**
     * 验证码倒计时功能
     */
    private CodeCountDowner mCodeCountDowner;
    /**
     * 邮箱输入标题
     */
    private TextView mTvInputEmailTitle;
    /**
     * 输入邮箱的编辑框
     */
    private EditText mEtInputEmail;
    /**
     * 清除邮箱输入
     */
    private ImageView mIvDeleteInputEmail;
    /**
     * 验证码输入快视图
     */
    private ViewGroup mInputVerifyCodeContainer;
    /**
     * 密码输入快视图
     */
    private ViewGroup mInputPwContainer;
    /**
     * 验证码输入标题
     */
    private TextView mTvInputVerifyCodeTitle;
    /**
     * 输入验证码的编辑框
     */
    private EditText mEtInputSmsVerifyCode;
    /**
     * 密码输入标题
     */
    private TextView mTvInputPwTitle;
    /**
     * 输入密码的编辑框
     */
    private EditText mEtInputPw;
    /**
     * 登录方式切换控件
     */
    private TextView mTvSwitchMode;
    /**
     * 清除密码输入
     */
    private View mIvDeleteInputPw;
    /**
     * 请求登录前的 用户协议选择栏
     */
    private AgreementLayoutWidget mAgreementWidget;
    /**
     * 忘记密码
     */
    private TextView mTvForgetPassword;

    /** 登录模式：0 验证码登录，1 密码登录 */
    private int mLoginMode;

    /**
     * The constructors only pass through; views are bound later in findViews.
     */
    public EmailLoginView(@NonNull Context context) {
        super(context);
    }

    public EmailLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public EmailLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void checkShowChildLayout() {
        checkShowLoginButtonView();
        checkShowGetVerifyCodeView();
        checkShowFormTitleView();
    }

    private void checkShowFormTitleView() {
        mTvInputVerifyCodeTitle.setVisibility(TextUtils.isEmpty(getInputVerifyCodeText()) ? INVISIBLE : VISIBLE);
        mTvInputEmailTitle.setVisibility(TextUtils.isEmpty(getEmailText()) ? INVISIBLE : VISIBLE);
        mTvInputPwTitle.setVisibility(TextUtils.isEmpty(getPwText()) ? INVISIBLE : VISIBLE);
    }

    private void checkShowGetVerifyCodeView() {
        if (LoginInfoVerifyUtil.isValidAccountEmail(getEmailText())) {
            mTvGetVerifyCode.setSelected(true);
        } else {
            mTvGetVerifyCode.setSelected(false);
        }
    }

    /**
     * Submit is selected only when the email is non-empty and valid, the agreement is checked, and
     * the current mode's field is valid; in any other mode it keeps its previous state.
     */
    private void checkShowLoginButtonView() {
        String mobile = getEmailText();
        if (TextUtils.isEmpty(mobile) || !LoginInfoVerifyUtil.isValidAccountEmail(mobile) || !isCheckUserLoginAgreement()) {
            mBtnSubmit.setSelected(false);
            return;
        }

        if (mLoginMode == 0) {
            mBtnSubmit.setSelected(LoginInfoVerifyUtil.isValidEmailVerifyCode(getVerifyCodeText()));
        } else if (mLoginMode == 1) {
            mBtnSubmit.setSelected(LoginInfoVerifyUtil.isValidPassword(getPwText()));
        }
    }

    private void handleDeleteEmailText(EditText text) {
        if (!text.hasSelection()) {
            text.setSelection(text.length() - 1);
        }
        EditTextUtil.deleteSelectionStartChar(text);
    }

    /**
     * Needs mCodeCountDowner from initView; running this first would fail on a null field.
     */
    private void initListener() {
        mCodeCountDowner.setCountListener(new CodeCountDowner.CountCallBackListener() {
            @Override
            public void onFinish() {
                mTvGetVerifyCode.setText(R.string.bp_login_re_get_verify_code);
            }

            @Override
            public void onTick(int time) {
                // Each tick shows the seconds left, such as "42s"; when it finishes the text turns
                // into the re-send label.
                mTvGetVerifyCode.setText(time + "s");
            }
        });

        mIvDeleteInputEmail.setOnClickListener((v) -> {
            // After clearing, the field takes focus and the cursor goes to index 0, the end of the
            // now empty text.
            mEtInputEmail.setText("");
            mEtInputEmail.requestFocus();
            mEtInputEmail.setSelection(mEtInputEmail.getText().length());
        });

        mIvDeleteInputPw.setOnClickListener((v) -> {
            mEtInputPw.setText("");
            mEtInputPw.requestFocus();
            mEtInputPw.setSelection(mEtInputPw.getText().length());
        });

        // Each field gets its own watcher, and each one runs the same full refresh.
        mEtInputSmsVerifyCode.addTextChangedListener(new InnerTextWatcher());
        mEtInputEmail.addTextChangedListener(new InnerTextWatcher());
        mEtInputPw.addTextChangedListener(new InnerTextWatcher());

        // Checking or unchecking the agreement can change whether submit is selected, so the whole
        // state is refreshed.
        mAgreementWidget.addOnCheckBoxChangeListener((v, isSelect) -> checkShowChildLayout());

        // Toggles between the two modes; any other mode value is only logged.
        mTvSwitchMode.setOnClickListener((v) -> {
            if (mLoginMode == 0) {
                setLoginMode(1);
            } else if (mLoginMode == 1) {
                setLoginMode(0);
            } else {
                Log.d(TAG, "no impl switch login type ");
            }
        });
    }

    private void initView() {
        SystemUtils.applyAppName(mTvAppLabel);
        SystemUtils.applyAppIcon(mIvAppIcon);
        // Each title copies its field's hint, so it keeps showing the label once the hint is
        // covered by text.
        mTvInputEmailTitle.setText(mEtInputEmail.getHint());
        mTvInputVerifyCodeTitle.setText(mEtInputSmsVerifyCode.getHint());
        mTvInputPwTitle.setText(mEtInputPw.getHint());

        EditTextUtil.applySpaceFilter(mEtInputEmail, mEtInputSmsVerifyCode);
        // Password input is capped at 16 characters.
        mEtInputPw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        mCodeCountDowner = CodeCountDowner.create();
        // Prefills the last account; the text watchers are not yet attached, so the refresh below
        // is called directly.
        mEtInputEmail.setText(LoginManager.getInstance().getLastLoginAccount(1));

        checkShowChildLayout();
        // Starts in code mode, which also clears the code and password fields.
        setLoginMode(0);
    }

    /**
     * Ends the countdown so its callbacks stop updating this view.
     */
    public void destroy() {
        mCodeCountDowner.end();
    }

    @Override
    protected void findViews(View parentView) {
        mAgreementWidget = findViewById(R.id.alw_agreement_layout_widget);
        mBtnSubmit = findViewById(R.id.bp_btn_login);
        mTvInputEmailTitle = findViewById(R.id.tv_input_email_title);
        mEtInputEmail = findViewById(R.id.et_input_email);
        mIvDeleteInputEmail = findViewById(R.id.iv_delete_input_email);
        mTvInputVerifyCodeTitle = findViewById(R.id.tv_input_verify_code_title);
        mEtInputSmsVerifyCode = findViewById(R.id.et_input_verify_code);
        mTvGetVerifyCode = findViewById(R.id.tv_get_verify_code);
        mTvAppLabel = findViewById(R.id.bp_tv_app_label);
        mIvAppIcon = findViewById(R.id.iv_app_logo);

        mInputVerifyCodeContainer = findViewById(R.id.layout_input_verify_code_container);
        mInputPwContainer = findViewById(R.id.layout_input_pw_container);
        mTvInputPwTitle = findViewById(R.id.tv_input_pw_title);
        mEtInputPw = findViewById(R.id.et_input_pw);
        mTvSwitchMode = findViewById(R.id.tv_input_type_pw_mode);
        mIvDeleteInputPw = findViewById(R.id.iv_delete_input_pw);
        mTvForgetPassword = findViewById(R.id.tv_forget_pw);

        initView();
        initListener();
    }

    public CodeCountDowner getCodeCountDowner() {
        return mCodeCountDowner;
    }

    public String getEmailText() {
        return StringUtil.toStringNull2Empty(mEtInputEmail.getText());
    }

    /**
     * Returns the email field.
     */
    public EditText getEtInputMobile() {
        return mEtInputEmail;
    }

    /**
     * Raw Editable of the code field, unlike getVerifyCodeText, which returns a String.
     */
    public Editable getInputVerifyCodeText() {
        return mEtInputSmsVerifyCode.getText();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_login_email;
    }

    @Override
    public int getLoginMode() {
        return mLoginMode;
    }

    public String getPwText() {
        return StringUtil.toStringNull2Empty(mEtInputPw.getText());
    }

    public TextView getSubmitBtn() {
        return mBtnSubmit;
    }

    public TextView getTvForgetPassword() {
        return mTvForgetPassword;
    }

    public TextView getTvGetVerifyCode() {
        return mTvGetVerifyCode;
    }

    public String getVerifyCodeText() {
        return StringUtil.toStringNull2Empty(mEtInputSmsVerifyCode.getText());
    }

    public boolean isCheckUserLoginAgreement() {
        return mAgreementWidget.isCheckUserLoginAgreement();
    }

    public void setCheckUserAgreement(boolean check) {
        mAgreementWidget.setCheckBoxSelected(check);
    }

    @Override
    public void setLoginMode(int mode) {
        mLoginMode = mode;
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
            mTvSwitchMode.setVisibility(GONE);
        }
        // Both fields are cleared on every mode change; attached watchers then refresh the
        // buttons.
        mEtInputPw.setText("");
        mEtInputSmsVerifyCode.setText("");
    }

    public void setOnUserAgreementSelectListener(OnSelectChangeListener listener) {
        mAgreementWidget.setOnCheckBoxChangeListener(listener);
    }

    public void showTipMessLayoutWithAni() {
        mAgreementWidget.showTipMessLayoutWithAni();
    }

    /**
     * Ends any running countdown before starting a new one, so a resend restarts it from the top.
     */
    public void startCountDownTimer() {
        mCodeCountDowner.end();
        mCodeCountDowner.start();
    }

    /**
     * Only afterTextChanged acts, once the edit is applied, so the getters read the new text.
     */
    private class InnerTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkShowChildLayout();
        }
    }
}
