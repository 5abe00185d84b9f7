/*
 * Registration form for an email account, with email, verification-code and password fields plus a
 * get-code button and a submit button. After findViews binds the views, each text change in the
 * email or code field reruns checkShowChildLayout. That method toggles the floating field titles
 * and sets the selected state of the get-code and submit buttons as a visual cue. No click
 * handlers are set on those two buttons here; callers reach them through getSubmitBtn and
 * getTvGetVerifyCode. The CodeCountDowner drives the get-code label during the resend wait and is
 * stopped through destroy.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sq.cloudui.LoginManager;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.EditTextUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.ui.login.util.CodeCountDowner;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;

public class EmailRegisterView extends BaseWidgetView {

    private TextView mBtnSubmit;
    private View mTvInputEmailTitle;
    private EditText mEtInputEmail;
    private View mTvInputVerifyCodeTitle;
    private EditText mEtInputSmsVerifyCode;
    private EditText mEtInputPw;
    private TextView mTvGetVerifyCode;
    private ImageView mIvDeleteInputEmail;

    private CodeCountDowner mCodeCountDowner;

    public EmailRegisterView(@NonNull Context context) {
        super(context);
    }

    public EmailRegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailRegisterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public EmailRegisterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only afterTextChanged does work, so the checks run once the Editable already holds the new
     * text.
     */
    private class InnerTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkShowChildLayout();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_register_email;
    }

    /**
     * Returns the field's live Editable, so edits made through it change the field itself.
     */
    public Editable getInputVerifyCodeText() {
        return mEtInputSmsVerifyCode.getText();
    }

    /**
     * Null-safe string form of the email field, used by every validity check in this class.
     */
    public String getEmailText() {
        return StringUtil.toStringNull2Empty(mEtInputEmail.getText());
    }


    public TextView getSubmitBtn() {
        return mBtnSubmit;
    }

    public TextView getTvGetVerifyCode() {
        return mTvGetVerifyCode;
    }

    /**
     * Returns the email field, despite the method name.
     */
    public EditText getEtInputMobile() {
        return mEtInputEmail;
    }

    public String getVerifyCodeText() {
        return StringUtil.toStringNull2Empty(mEtInputSmsVerifyCode.getText());
    }

    /**
     * The order matters: views must be bound before filters are applied and checks run. The
     * prefill on the account line runs before initListener adds the watchers, so it does not
     * trigger them, which is why checkShowChildLayout is called explicitly afterwards.
     */
    @Override
    protected void findViews(View v) {
        mBtnSubmit = findViewById(R.id.bp_btn_email_account_register);
        mTvInputEmailTitle = findViewById(R.id.tv_input_email_title);
        mEtInputEmail = findViewById(R.id.et_input_email);
        mIvDeleteInputEmail = findViewById(R.id.iv_delete_input_email);
        mTvInputVerifyCodeTitle = findViewById(R.id.tv_input_verify_code_title);
        mEtInputSmsVerifyCode = findViewById(R.id.et_input_verify_code);
        mTvGetVerifyCode = findViewById(R.id.tv_get_verify_code);
        mEtInputPw = findViewById(R.id.et_input_pw);
        EditTextUtil.applySpaceFilter(mEtInputEmail, mEtInputSmsVerifyCode);
        // setFilters replaces any filters from the layout, so the password field keeps only this
        // 16-character length limit; the space filter covers only the email and code fields.
        mEtInputPw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        mCodeCountDowner = CodeCountDowner.create();
        // Prefills the email field with the last login account stored under key 1, the same code
        // SelectLoginTypeView reports for its email button.
        mEtInputEmail.setText(LoginManager.getInstance().getLastLoginAccount(1));

        checkShowChildLayout();
        initListener();
    }

    /**
     * The three checks read the current field text independently, so their order does not change
     * the result.
     */
    private void checkShowChildLayout() {
        checkShowLoginButtonView();
        checkShowGetVerifyCodeView();
        checkShowFormTitleView();
    }

    private void checkShowFormTitleView() {
        // INVISIBLE keeps the title's space in the layout, so the form does not shift when a title
        // appears; GONE would collapse it.
        mTvInputVerifyCodeTitle.setVisibility(TextUtils.isEmpty(getInputVerifyCodeText()) ? View.INVISIBLE : View.VISIBLE);
        mTvInputEmailTitle.setVisibility(TextUtils.isEmpty(getEmailText()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void checkShowGetVerifyCodeView() {
        String account = getEmailText();
        // The get-code button looks active only for a well-formed email; an empty or partial
        // address such as "a@" leaves it unselected.
        if (LoginInfoVerifyUtil.isValidAccountEmail(account)) {
            mTvGetVerifyCode.setSelected(true);
        } else {
            mTvGetVerifyCode.setSelected(false);
        }
    }

    private void checkShowLoginButtonView() {
        String account = getEmailText();
        // The empty checks short-circuit before email validation; the code only has to be
        // non-empty here, and its format is not checked.
        boolean accountValid = !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(getVerifyCodeText())
                && LoginInfoVerifyUtil.isValidAccountEmail(account);
        mBtnSubmit.setSelected(accountValid);
    }

    private void initListener() {

        // onTick shows the remaining seconds, for example "42s", and onFinish swaps in the re-get
        // label; unlike the forgotten-password form, the button's enabled state is not changed
        // here.
        mCodeCountDowner.setCountListener(new CodeCountDowner.CountCallBackListener() {
            @Override
            public void onTick(int remainCount) {
                mTvGetVerifyCode.setText(remainCount + "s");
            }

            @Override
            public void onFinish() {
                mTvGetVerifyCode.setText(R.string.bp_login_re_get_verify_code);
            }
        });

        // A tap removes one character at the selection start. A long press clears the whole field,
        // and returning true consumes the long press so the tap handler does not also run.
        mIvDeleteInputEmail.setOnClickListener(v -> EditTextUtil.deleteSelectionStartChar(mEtInputEmail));
        mIvDeleteInputEmail.setOnLongClickListener(v -> {
            mEtInputEmail.setText("");
            return true;
        });

        // Two watcher instances are created, but they hold no state, so sharing one would behave
        // the same.
        mEtInputSmsVerifyCode.addTextChangedListener(new InnerTextWatcher());
        mEtInputEmail.addTextChangedListener(new InnerTextWatcher());
    }

    public CodeCountDowner getCodeCountDowner() {
        return mCodeCountDowner;
    }

    /**
     * end is called before start so each call begins from a stopped countdown.
     */
    public void startCountDownTimer() {
        mCodeCountDowner.end();
        mCodeCountDowner.start();
    }

    /**
     * Must be called by the owner when the form is discarded; nothing else in this class stops the
     * countdown.
     */
    public void destroy() {
        mCodeCountDowner.end();

    }

}
