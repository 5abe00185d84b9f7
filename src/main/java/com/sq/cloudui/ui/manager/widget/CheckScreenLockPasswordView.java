/*
 * A full-screen widget that checks the operation password and shows an inline error when the check
 * fails. findViews creates a ScreenLockPresenter, looks up the title, code input, error tip and
 * description texts, and wires the input. Typing hides the error tip, and completing the code
 * sends it to the presenter's checkOperationPassword. The answer returns through
 * onCheckOperationPasswordResult, which shows the tip on failure and tells the
 * OnVerifyResultListener, passing this view so one listener can serve several instances. The
 * getters expose the text views so callers can adapt the wording after findViews has run.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseUiWidget;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.ui.login.wiget.VerificationCodeInputView;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.presenter.ScreenLockPresenter;
import com.sq.cloudui.ui.manager.widget.xpop.ScreenLockForgetSmsCodePopupWidget;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class CheckScreenLockPasswordView extends BaseUiWidget implements ScreenLockContract.View {
    private SimpleTitleBar mTitleBar;
    private TextView mTvLockTitle;
    private VerificationCodeInputView mVerifyCodeInput;
    private TextView mTvBottomDes;
    private TextView mTvCheckErrorTip;
    private TextView mTvCheckContentDes;
    private TextView mTvCheckContentBoldDes;
    private OnVerifyResultListener onVerifyResultListener;
    private ScreenLockPresenter mPresenter;

    public interface OnVerifyResultListener {
        void onResult(CheckScreenLockPasswordView view, boolean isSuccess);
    }

    public CheckScreenLockPasswordView(@NonNull Context context) {
        super(context);
    }

    public CheckScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes this view from its parent and does nothing when it has none.
     */
    private void detachedToLayout() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The presenter exists only after findViews, so attaching earlier binds nothing.
        super.onAttachedToWindow();
        if (mPresenter != null) {
            mPresenter.attachedView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds the presenter, so it is bound only while this view is in a window.
        super.onDetachedFromWindow();
        if (mPresenter != null) {
            mPresenter.detachedView();
        }
    }

    @Override
    protected void findViews(View rootView) {
       // rootView is not used; lookups go through this view's findViewById.
       initView();
    }

    @Override
    protected int getLayoutResId() {
        // Shared with CheckLockPasswordView; this class also uses the error tip and the two
        // content description views from it.
        return R.layout.bp_layout_encode_screen_lock_password;
    }

    private void initView() {
        // Must exist before the input listener below can fire, since onComplete calls it.
        mPresenter = new ScreenLockPresenter(this);
        mTitleBar = findViewById(R.id.stb_title_bar);
        mTvLockTitle = findViewById(R.id.bp_tv_lock_title);
        mVerifyCodeInput = findViewById(R.id.bp_verifyCodeInput);
        mTvBottomDes = findViewById(R.id.bp_tv_bottom_des);
        mTvCheckErrorTip = findViewById(R.id.bp_tv_check_error_tip);
        mTvCheckContentDes = findViewById(R.id.bp_tv_check_content_des);
        mTvCheckContentBoldDes = findViewById(R.id.bp_tv_check_content_bold_des);
        mTitleBar.setTitleText(R.string.bp_ui_open_app_lock);
        // Opens the forgotten-password SMS popup full-screen, with a new widget on each tap.
        ClickUtil.with(mTvBottomDes).setOnClickListener(v -> {
            XPopupDialogHelper.getInstance().showFullScreenViewPopup(getContext(), new ScreenLockForgetSmsCodePopupWidget(getContext()));
        });
        mVerifyCodeInput.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput(int start) {
                // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift
                // while the user retypes.
                mTvCheckErrorTip.setVisibility(INVISIBLE);
            }

            @Override
            public void onComplete(String content) {
                // Sends the completed code; the reply arrives later in
                // onCheckOperationPasswordResult.
                mPresenter.checkOperationPassword(content);
            }
        });
    }

    @Override
    public void onCheckOperationPasswordResult(int code, HttpResult result) {
        // Any code other than 200 shows the tip, and it stays visible until the next keystroke
        // triggers onInput.
        if (code != 200) {
            mTvCheckErrorTip.setVisibility(VISIBLE);
        }
        // The tip is updated first, so a listener that reads getTvCheckErrorTip sees the new
        // state. HttpResult is ignored; only the status code decides success.
        if (this.onVerifyResultListener != null) {
            this.onVerifyResultListener.onResult(this, code == 200);
        }
    }

    /**
     * This contract callback and the two below need no reaction from this view.
     */
    @Override
    public void onForgetSendSMSCodeResult(int code, HttpResult result) {

    }

    @Override
    public void onUpdatePasswordForgetResult(int code, HttpResult result) {

    }

    @Override
    public void hideScreenLockView() {

    }

    /**
     * The cast needs a ViewGroup parent; null adds nothing. Once added, the view fills the parent.
     */
    public void attachedToLayout(ViewParent parentView) {
        final ViewGroup viewGroup = (ViewGroup) parentView;
        if (viewGroup != null) {
            viewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Replaces any earlier listener; null stops result delivery.
     */
    public void setOnVerifyResultListener(OnVerifyResultListener onVerifyResultListener) {
        this.onVerifyResultListener = onVerifyResultListener;
    }

    /**
     * These getters return null until findViews has run.
     */
    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }

    public TextView getTvLockTitle() {
        return this.mTvLockTitle;
    }

    public TextView getTvCheckErrorTip() {
        return mTvCheckErrorTip;
    }

    public TextView getTvCheckContentDes() {
        return this.mTvCheckContentDes;
    }

    public TextView getTvCheckContentBoldDes() {
        return this.mTvCheckContentBoldDes;
    }

    public TextView getTvBottomDes() {
        return this.mTvBottomDes;
    }
}
