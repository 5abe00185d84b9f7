/*
 * Checks a new password typed twice and reports the outcome as the user types. A single watcher is
 * shared by both fields and runs on every edit. It recomputes the rule tip's color under the first
 * field, the tip under the second field and a pass flag sent to the registered listener. pass is
 * true only when the entries match and both meet the password rule. checkPwAndUpdateUi repeats the
 * final check on demand with a tip or toast, and checkPwPass repeats it with no UI.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.util.LoginInfoVerifyUtil;

public class TwoPasswordVerifyView extends BaseWidgetView {

    private EditText mEtInput, mEtInput2;
    private TextView mTvPwTip,mTvPw2Tip;
    /**
     * Holds one listener; setting a new one replaces it, and while it is null the results are
     * dropped.
     */
    private OnInputVerifyResultListener mOnVerifyResultListener;

    public TwoPasswordVerifyView(@NonNull Context context) {
        super(context);
    }

    public TwoPasswordVerifyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoPasswordVerifyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoPasswordVerifyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean checkPwWithUiInternal(String pw1, String pw2) {
        // Mismatch is checked first, so a mismatching pair never reaches the rule toast.
        if (!TextUtils.equals(pw1, pw2)) {
            mTvPw2Tip.setText(R.string.bp_ui_two_input_pw_is_not_same);
            return false;
        }

        if (!LoginInfoVerifyUtil.isValidPassword(pw1)) {
            ToastUtils.show(LoginInfoVerifyUtil.getPasswordNotVailText(getContext()));
            return false;
        }

        return true;
    }

    /**
     *
     * @param text 可以输入空内容
     * @return 不会改变text，需要接收返回值
     */
    private String getInputTipModifierText(@Nullable String text) {
        // Null and empty are returned as given; e.g. "abc" becomes "*abc" and "*abc" stays the
        // same, so the marker is never doubled.
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        if (text.startsWith("*")) {
            return text;
        }

        return "*" + text;
    }

    private String getInputTipModifierText(@StringRes int textResId) {
        return getInputTipModifierText(getContext().getString(textResId));
    }

    private String getPasswordRuleTipText() {
        // The same rule text is toasted by checkPwWithUiInternal and shown, starred, in both tips.
        return getInputTipModifierText(LoginInfoVerifyUtil.getPasswordNotVailText(getContext()));
    }

    private void initListener() {
        // One instance serves both fields, so an edit in either one re-evaluates the pair.
        InputTextWatcher inputTextWatcher = new InputTextWatcher();
        mEtInput.addTextChangedListener(inputTextWatcher);
        mEtInput2.addTextChangedListener(inputTextWatcher);
    }

    private void performVerifyResult(boolean pass, String pw1, String pw2) {
        if (mOnVerifyResultListener != null) {
            mOnVerifyResultListener.onInputVerifyResult(pass, pw1, pw2);
        }
    }

    public boolean checkPwAndUpdateUi() {
        return checkPwWithUiInternal(getPw1(), getPw2());
    }

    public boolean checkPwPass() {
        String pw1 = getPw1();
        return TextUtils.equals(pw1, getPw2()) && LoginInfoVerifyUtil.isValidPassword(pw1);
    }

    @Override
    protected void findViews(View view) {
        mEtInput = findViewById(R.id.et_input_pw);
        mEtInput2 = findViewById(R.id.et_input_pw2);
        mTvPwTip = findViewById(R.id.tv_input_pw_tip);
        mTvPw2Tip = findViewById(R.id.tv_input_pw2_tip);

        // Both fields are capped at 16 characters, and setFilters replaces any filters from the
        // layout.
        mEtInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        mEtInput2.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});

        // The rule tip is set up front, so the rule shows before any typing.
        mTvPwTip.setText(getPasswordRuleTipText());
        initListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_widget_two_password_verify;
    }

    public String getPw1() {
        return StringUtil.toStringNull2Empty(mEtInput.getText());
    }

    public String getPw2() {
        return StringUtil.toStringNull2Empty(mEtInput2.getText());
    }

    public void  setOnVerifyResultListener(OnInputVerifyResultListener listener) {
        mOnVerifyResultListener = listener;
    }

    public interface OnInputVerifyResultListener {
        void onInputVerifyResult(boolean pass, String pw1, String pw2);
    }

    private class InputTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pw1 = getPw1();
            String pw2 = getPw2();

            // The text is reset on every edit; only its color changes with the input.
            mTvPwTip.setText(getPasswordRuleTipText());

            // With both fields empty the listener gets false, the rule tip returns to the hint
            // color and the second tip is cleared, skipping all rule checks.
            if (TextUtils.isEmpty(pw1) && TextUtils.isEmpty(pw2)) {
                performVerifyResult(false, pw1, pw2);
                mTvPwTip.setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.bp_text_hint, getContext().getTheme())
                );

                if (TextUtils.isEmpty(pw2)) {
                    mTvPw2Tip.setText("");
                }

                return;
            }

            boolean pwFormatPass = LoginInfoVerifyUtil.isValidPassword(pw1);
            int defaultColor = ResourcesCompat.getColor( getResources(), R.color.bp_text_hint, getContext().getTheme());
            // Red only for a non-empty first entry that fails the rule; an empty or valid entry
            // keeps the hint color.
            if (TextUtils.isEmpty(pw1)) {
                mTvPwTip.setTextColor(defaultColor);

            } else {
                if (!pwFormatPass) {
                    mTvPwTip.setTextColor(
                            ResourcesCompat.getColor(getResources(), android.R.color.holo_red_light, getContext().getTheme())
                    );
                } else {
                    mTvPwTip.setTextColor(defaultColor);
                }
            }

            boolean pwTextSame = pw1.equals(pw2);
            boolean pw2FormatPass = LoginInfoVerifyUtil.isValidPassword(pw2);

            // An empty second entry shows nothing, a mismatch shows the starred mismatch text and
            // a match that fails the rule shows the rule tip; e.g. "abc123" then "abc12" gives the
            // mismatch tip.
            if (TextUtils.isEmpty(pw2)) {
                mTvPw2Tip.setText("");

            } else {
                if (!pwTextSame) {
                    mTvPw2Tip.setText(getInputTipModifierText(R.string.bp_ui_two_input_pw_is_not_same));

                } else {
                    if (pw2FormatPass) {
                        mTvPw2Tip.setText("");
                    } else {
                        mTvPw2Tip.setText(getPasswordRuleTipText());
                    }
                }
            }

            // All three conditions must hold; the listener is notified on every edit, even when
            // the flag is unchanged.
            boolean pass = false;
            if (pwFormatPass && pw2FormatPass && pwTextSame) {
                pass = true;
            }

            performVerifyResult(pass, pw1, pw2);
        }
    }
}
