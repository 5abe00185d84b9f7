/*
 * Runs the forgotten-password step that checks an SMS code. Tapping the bottom text asks the
 * presenter to send a code. A 200 result starts a countdown that replaces the bottom text with the
 * seconds left and restores the prompt when it finishes. A completed code opens a second
 * full-screen popup that sets the new password, and that popup's success dismisses this one. The
 * presenter and the countdown are created in onCreate and are ended and detached in onDismiss.
 */
package com.sq.cloudui.ui.manager.widget.xpop;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.sq.cloudui.R;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.thirdpart.xpopup.XPopupDialogHelper;
import com.sq.cloudui.ui.login.util.CodeCountDowner;
import com.sq.cloudui.ui.login.wiget.VerificationCodeInputView;
import com.sq.cloudui.ui.manager.contract.ScreenLockContract;
import com.sq.cloudui.ui.manager.presenter.ScreenLockPresenter;
import com.sq.cloudui.ui.manager.widget.VerifyCodeLayout;
import com.sq.cloudui.wiget.SimpleTitleBar;

/**
 * 校验短信验证码 并重置操作密码
 */
public class ScreenLockForgetSmsCodePopupWidget extends BVPFullPopupWidget implements ScreenLockContract.View {
    /**
     * Created in initView and ended both on dismiss and when the password update fails.
     */
    private CodeCountDowner mCodeCountDowner;
    private SimpleTitleBar mTitleBar;
    private VerifyCodeLayout mVerifyCodeLayout;
    private ScreenLockPresenter mPresenter;

    public ScreenLockForgetSmsCodePopupWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_check_verify_code;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initListener() {
        mTitleBar.setBackIconClickListener(v -> dismiss());
        // The send result comes back through onForgetSendSMSCodeResult, which starts the
        // countdown.
        ClickUtil.with(mVerifyCodeLayout.getTvBottomDes()).setOnClickListener(v -> {
            mPresenter.sendForgetSMSVerificationCode();
        });
        mVerifyCodeLayout.getVerifyCodeInput().setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput(int length) {

            }

            @Override
            public void onComplete(String verifyCode) {
                //输入完成
                showChangePasswordPop(verifyCode);
            }
        });
        mCodeCountDowner.setCountListener(new CodeCountDowner.CountCallBackListener() {
            @Override
            public void onFinish() {
                mVerifyCodeLayout.getTvBottomDes().setText(R.string.bp_ui_login_get_verify_code);
            }

            @Override
            public void onTick(int second) {
                // For example, a tick with 59 seconds left shows "59s".
                mVerifyCodeLayout.getTvBottomDes().setText(second + "s");
            }
        });
    }

    private void initView() {
        mPresenter = new ScreenLockPresenter(this);
        // Must exist before initListener, which registers the tick and finish callbacks on it.
        mCodeCountDowner = CodeCountDowner.create();
        mTitleBar = findViewById(R.id.stb_title_bar);
        mTitleBar.setTitleText(R.string.bp_ui_forget_password);
        mVerifyCodeLayout = findViewById(R.id.scl_content);
        mVerifyCodeLayout.getTvTitle().setText(R.string.bp_ui_register_input_verify_code_tip);
        mVerifyCodeLayout.getTvSubtitle().setVisibility(View.GONE);
        mVerifyCodeLayout.getTvBottomDes().setVisibility(View.VISIBLE);
        mVerifyCodeLayout.getTvBottomDes().setText(R.string.bp_ui_login_get_verify_code);
        initListener();
    }

    @Override
    public void onForgetSendSMSCodeResult(int result, HttpResult data) {
        // Only a 200 result starts the countdown; any other result leaves the prompt in place, so
        // the user can ask again.
        if (result == 200) {
            mCodeCountDowner.start();
        }
    }

    @Override
    public void onUpdatePasswordForgetResult(int result, HttpResult data) {
        if (result == 200) {
            dismiss();
        } else {

            // A failed update stops the countdown.
            mCodeCountDowner.end();
        }
    }

    @Override
    public void hideScreenLockView() {
        dismiss();
    }

    @Override
    public void onCheckOperationPasswordResult(int result, HttpResult data) {

    }

    private void showChangePasswordPop(String verifyCode) {
        // The callback dismisses this popup only on success, so after a failed change the user is
        // back at code entry.
        ScreenLockPasswordForgetChangePopupWidget change = new ScreenLockPasswordForgetChangePopupWidget(getContext(), verifyCode, isSuccess -> {
            if (isSuccess) {
                dismiss();
            }
        });
        XPopupDialogHelper.getInstance().showFullScreenViewPopup(getContext(), change);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Ending the countdown stops ticks from updating the views of a dismissed popup, and the
        // presenter is detached from this view.
        mCodeCountDowner.end();
        if (mPresenter != null) {
            mPresenter.detachedView();
        }
    }
}
