/*
 * Lets the user set a screen-lock password by typing it into two fields, each capped at four
 * characters, and checks the pair again after every edit. The result of each check drives the
 * error tip and the submit button's selected state. A click on a selected button checks again and
 * passes the password to the presenter. The presenter is created in findViews and attached to and
 * detached from this view as the view enters and leaves the window. When the presenter calls
 * hideScreenLockView, the registered dismiss listener is notified.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseUiWidget;
import com.sq.cloudui.common.GetResult;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.presenter.ScreenLockPresenter;
import com.sq.cloudui.wiget.SimpleTitleBar;

/**
 * 设置隐私口令
 */
public class SetScreenLockView extends BaseUiWidget implements ScreenLockContract.View {
    /**
     * Serves both as the length filter cap on each field and as the exact length the first field
     * must have, so an accepted password is exactly four characters.
     */
    private static final int MIN_SCREEN_LOCK_PW_LENGTH = 4;
    private ScreenLockPresenter mPresenter;

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Called from hideScreenLockView; while it is null that callback does nothing.
     */
    private OnDismissListener mOnDismissListener;

    private SimpleTitleBar mTitleBar;
    private View mSubmitBtn;
    private EditText mEtInput;
    private EditText mEtInputAgain;
    private TextView mTvDesc;
    private TextView mTvPwErrTip;

    public SetScreenLockView(@NonNull Context context) {
        super(context);
    }

    public SetScreenLockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SetScreenLockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SetScreenLockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes this view from its current parent; the cast assumes the parent is a ViewGroup, and a
     * view with no parent is left alone.
     */
    private void detachedToLayout() {
        ViewGroup rootLayout = (ViewGroup) this.getParent();
        if (rootLayout != null) {
            rootLayout.removeView(this);
        }
    }

    /**
     * Adds this view to fill the given parent, which must be a ViewGroup; a null parent is
     * ignored.
     */
    public void attachedToLayout(ViewParent parent) {
        ViewGroup rootLayout = (ViewGroup) parent;
        if (rootLayout != null) {
            rootLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initListener() {
        // Both fields run the same check after every change, so the tip and the submit state
        // always reflect the current pair of inputs.
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputComplete();
            }
        });
        mEtInputAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputComplete();
            }
        });
        // Only updateInputResultUi sets the selected state, so an unselected button means the last
        // check failed and the click is ignored; the check is run again to obtain the password
        // itself.
        mSubmitBtn.setOnClickListener(v -> {
            if (!mSubmitBtn.isSelected()) {
                return;
            }
            GetResult<String> result = onInputComplete();
            if (result.isSuccess()) {
                mPresenter.updateOperationLockPassword(result.getData());
            }
        });
    }

    /**
     * Checks in order: both empty, then the first field's length, then equality, and returns the
     * password only on success. For example, "12" shows the length tip; "1234" with "" shows no
     * tip but stays invalid; "1234" with "1235" shows the mismatch tip; "1234" with "1234"
     * succeeds with data "1234". The second field needs no length check of its own, because it
     * must equal the first.
     */
    private GetResult<String> onInputComplete() {
        String pw = StringUtil.toStringIfEmpty(mEtInput.getText(), "");
        String pwAgain = StringUtil.toStringIfEmpty(mEtInputAgain.getText(), "");
        // With nothing typed, the tip is cleared rather than showing an error.
        if (TextUtils.isEmpty(pw) && TextUtils.isEmpty(pwAgain)) {
            updateInputResultUi(false, "");
            return GetResult.error("");
        }
        // An empty first field with a filled second field passes this check and is then caught by
        // the mismatch branch below.
        if (!pw.isEmpty() && pw.length() != MIN_SCREEN_LOCK_PW_LENGTH) {
            updateInputResultUi(false, getResources().getString(R.string.bp_ui_please_input_screen_password_subtitle));
            return GetResult.error("");
        }
        if (!pw.equals(pwAgain)) {
            // No mismatch message appears until the user starts typing the confirmation.
            if (!pwAgain.isEmpty()) {
                updateInputResultUi(false, getResources().getString(R.string.bp_toast_two_input_is_not_same));
            } else {
                updateInputResultUi(false, "");
            }
            return GetResult.error("");
        }
        updateInputResultUi(true, "");
        return GetResult.success("", pw);
    }

    /**
     * Sets the tip text and the submit state together so that they cannot disagree.
     */
    private void updateInputResultUi(boolean isValid, String info) {
        mTvPwErrTip.setText(info);
        mSubmitBtn.setSelected(isValid);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_set_screen_lock;
    }

    @Override
    protected void findViews(View view) {
        // The presenter must exist before initListener installs the click handler that calls it.
        mPresenter = new ScreenLockPresenter(this);
        mTitleBar = findViewById(R.id.stb_title_bar);
        mSubmitBtn = findViewById(R.id.mtv_set_sec_pw_submit);
        mEtInput = findViewById(R.id.bp_et_input_pw);
        mEtInputAgain = findViewById(R.id.bp_et_input_pw_again);
        mTvDesc = findViewById(R.id.bp_tv_set_sec_pw_des);
        mTvPwErrTip = findViewById(R.id.bp_tv_pw_err_tip);
        //设置 最大长度
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MIN_SCREEN_LOCK_PW_LENGTH)});
        mEtInputAgain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MIN_SCREEN_LOCK_PW_LENGTH)});
        // The description comes from an HTML string resource, and CSS color styles in it are
        // honoured.
        mTvDesc.setText(HtmlCompat.fromHtml(getContext().getString(R.string.bp_ui_set_sec_pw_des_html), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));
        initListener();
    }

    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    /**
     * Presenter callback used to close this view; the owner reacts through the dismiss listener.
     */
    @Override
    public void hideScreenLockView() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    @Override
    public void onForgetSendSMSCodeResult(int result, HttpResult data) {

    }

    @Override
    public void onUpdatePasswordForgetResult(int result, HttpResult data) {

    }

    @Override
    public void onCheckOperationPasswordResult(int result, HttpResult data) {

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mPresenter is set only in findViews, so it is null-checked here.
        if (mPresenter != null) {
            mPresenter.attachedView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPresenter != null) {
            mPresenter.detachedView();
        }
    }
}
