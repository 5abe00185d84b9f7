/*
 * A full-screen popup where the user enters a new screen-lock password, which is sent to the
 * presenter together with the SMS verify code passed in at construction. When the code input
 * reports completion, the entered text and that SMS code go to the presenter's update call. The
 * presenter's update result closes the popup and tells the caller through the listener whether the
 * result code was 200. The presenter is created in onCreate, attached again in onAttachedToWindow
 * and detached in onDismiss.
 */
package com.sq.cloudui.ui.manager.widget.xpop;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sq.cloudui.R;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.ui.login.wiget.VerificationCodeInputView;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.presenter.ScreenLockPresenter;
import com.sq.cloudui.ui.manager.widget.VerifyCodeLayout;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class ScreenLockPasswordForgetChangePopupWidget extends BVPFullPopupWidget implements ScreenLockContract.View {

    public interface OnUpdateOperationPasswordListener {
        void onResult(boolean success);
    }

    private String mSmsVerifyCode;
    private OnUpdateOperationPasswordListener mOnUpdateOperationPasswordListener;

    private SimpleTitleBar mTitleBar;
    private VerifyCodeLayout mVerifyCodeLayout;
    private ScreenLockPresenter mPresenter;

    /**
     * smsVerifyCode is kept as given and sent with every completed input; listener may be null, in
     * which case results only close the popup.
     */
    public ScreenLockPasswordForgetChangePopupWidget(Context context,String smsVerifyCode, OnUpdateOperationPasswordListener listener) {
        super(context);
        this.mSmsVerifyCode = smsVerifyCode;
        this.mOnUpdateOperationPasswordListener = listener;
    }


    private void detachedToLayout() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null)
            vg.removeView(this);
    }

    /**
     * The parent must be a ViewGroup or the cast fails; a null parent is ignored, otherwise this
     * view is added filling the parent in both directions.
     */
    public void attachedToLayout(ViewParent parent) {
        ViewGroup vg = (ViewGroup) parent;
        if (vg != null)
            vg.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_forget_sec_lock_pw;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initView() {
        mPresenter = new ScreenLockPresenter(this);
        mTitleBar = findViewById(R.id.stb_title_bar);
        mTitleBar.setTitleText(R.string.bp_ui_forget_password);
        mVerifyCodeLayout = findViewById(R.id.verifyCodeLayout);
        mVerifyCodeLayout.getTvTitle().setText(R.string.bp_ui_please_input_screen_lock_password);
        // The subtitle is shown and the bottom description hidden, so the layout reads as a
        // password prompt rather than a code prompt.
        mVerifyCodeLayout.getTvSubtitle().setVisibility(VISIBLE);
        mVerifyCodeLayout.getTvBottomDes().setVisibility(GONE);
        mVerifyCodeLayout.getTvSubtitle().setText(R.string.bp_ui_please_input_screen_password_subtitle);
        initListener();
    }

    private void initListener() {
        mTitleBar.setBackIconClickListener(view -> dismiss());
        mVerifyCodeLayout.getVerifyCodeInput().setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String text) {
                // Fires only once the input view reports the full entry, pairing the typed
                // password with the stored SMS code.
                mPresenter.updateOperationLockPasswordForget(text,mSmsVerifyCode);
            }

            @Override
            public void onInput(int inputLen) {

            }
        });
        mVerifyCodeLayout.getTvBottomDes().setOnClickListener(view -> XPopupDialogHelper.getInstance().showFullScreenViewPopup(getContext(), new ScreenLockForgetSmsCodePopupWidget(getContext())));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter exists only after onCreate has run initView, so an attach before that
        // skips this step.
        if (mPresenter != null) {
            mPresenter.attachedView(this);
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (mPresenter != null) {
            // Paired with attachedView in onAttachedToWindow, so a popup shown again reconnects to
            // the presenter.
            mPresenter.detachedView();
        }
    }

    @Override
    public void onCheckOperationPasswordResult(int code, HttpResult httpResult) {

    }

    @Override
    public void onForgetSendSMSCodeResult(int code, HttpResult httpResult) {

    }

    @Override
    public void onUpdatePasswordForgetResult(int code, HttpResult httpResult) {
        // The popup closes on every result; a code of 200 reports true, and any other code, for
        // example 500, reports false.
        dismiss();
        if (mOnUpdateOperationPasswordListener != null) {
            mOnUpdateOperationPasswordListener.onResult(code == 200);
        }
    }

    @Override
    public void hideScreenLockView() {
        // Hiding the screen-lock view simply closes this popup.
        dismiss();
    }

    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }

    public VerifyCodeLayout getVerifyCodeLayout() {
        return mVerifyCodeLayout;
    }

}
