/*
 * A full-screen widget that asks for the operation password and reports whether it was accepted.
 * findViews builds a ScreenLockPresenter and wires the code input. When the input reports
 * completion, the entered string goes to the presenter's checkOperationPassword, and the answer
 * comes back through onCheckOperationPasswordResult, which turns code 200 into success for the
 * OnUnLockListener. The presenter is bound to this view only while the view is attached to a
 * window, and a result that arrives with no listener set is dropped.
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

public class CheckLockPasswordView extends BaseUiWidget implements ScreenLockContract.View{
    private SimpleTitleBar mTitleBar;
    private TextView mCuTvLockTitle;
    private VerificationCodeInputView mCuVerifyCodeInput;
    private TextView mCuTvBottomDes;
    private OnUnLockListener mOnUnLockListener;
    private ScreenLockPresenter mPresenter;

    public interface OnUnLockListener {
        void onResult(boolean isSuccess);
    }

    public CheckLockPasswordView(@NonNull Context context) {
        super(context);
    }

    public CheckLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes this view from its current parent and does nothing when there is no parent.
     */
    private void detachedToLayout() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // mPresenter stays null until findViews has run, so the check avoids binding a presenter
        // that does not exist yet.
        super.onAttachedToWindow();
        if (mPresenter != null) {
            mPresenter.attachedView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with onAttachedToWindow so the presenter is bound only while this view sits in a
        // window.
        super.onDetachedFromWindow();
        if (mPresenter != null) {
            mPresenter.detachedView();
        }
    }

    @Override
    protected void findViews(View rootView) {
       // rootView is not used; initView looks up children through this view's own findViewById.
       initView();
    }

    @Override
    protected int getLayoutResId() {
        // The same layout that CheckScreenLockPasswordView inflates; only ids both classes look up
        // are used here.
        return R.layout.bp_layout_encode_screen_lock_password;
    }

    private void initView() {
        // Created before the listeners below, because the completion callback calls into it.
        mPresenter = new ScreenLockPresenter(this);
        mTitleBar = findViewById(R.id.stb_title_bar);
        mCuTvLockTitle = findViewById(R.id.bp_tv_lock_title);
        mCuVerifyCodeInput = findViewById(R.id.bp_verifyCodeInput);
        mCuTvBottomDes = findViewById(R.id.bp_tv_bottom_des);
        mTitleBar.setTitleText(R.string.bp_ui_open_app_lock);
        // Tapping the bottom text opens the forgotten-password SMS flow as a full-screen popup,
        // with a new popup widget on each tap.
        ClickUtil.with(mCuTvBottomDes).setOnClickListener(v -> {
            XPopupDialogHelper.getInstance().showFullScreenViewPopup(getContext(), new ScreenLockForgetSmsCodePopupWidget(getContext()));
        });
        mCuVerifyCodeInput.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            @Override
            public void onInput(int start) {

            }

            @Override
            public void onComplete(String content) {
                // content is the whole code string as the input view reports it on completion.
                mPresenter.checkOperationPassword(content);
            }
        });
    }

    @Override
    public void onCheckOperationPasswordResult(int code, HttpResult result) {
        if (mOnUnLockListener != null) {
            mOnUnLockListener.onResult(code == 200);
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
     * parentView is cast to ViewGroup, so a non-ViewGroup parent throws ClassCastException and
     * null leaves the view unattached. When added, the view fills the parent in both dimensions.
     */
    public void attachedToLayout(ViewParent parentView) {
        final ViewGroup viewGroup = (ViewGroup) parentView;
        if (viewGroup != null) {
            viewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes later results go unreported.
     */
    public void setOnUnLockListener(OnUnLockListener unLockListener) {
        mOnUnLockListener = unLockListener;
    }

    /**
     * Returns null until findViews has run.
     */
    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }
}
