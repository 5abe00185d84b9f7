/*
 * A form for recovering a forgotten screen-lock password, built on the bp_layout_set_screen_lock
 * layout. findViews looks up the title bar and the VerifyCodeLayout, then rewrites that layout's
 * texts for this use: a verification-code prompt as the title, no subtitle, and a get-code label
 * on the bottom text. The title bar and the code layout are exposed so the hosting code can attach
 * its own behaviour.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class ForgetScreenLockPasswordView extends BaseWidgetView {
    private SimpleTitleBar mTitleBar;
    private VerifyCodeLayout mVerifyCodeLayout;

    public ForgetScreenLockPasswordView(@NonNull Context context) {
        super(context);
    }

    public ForgetScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ForgetScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ForgetScreenLockPasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void findViews(View rootView) {
        mTitleBar = findViewById(R.id.stb_title_bar);
        mVerifyCodeLayout = findViewById(R.id.verifyCodeLayout);
        // The layout's own texts are overwritten here, so the same layout can serve other screens
        // with different wording.
        mVerifyCodeLayout.getTvTitle().setText(R.string.bp_ui_register_input_verify_code_tip);
        // GONE removes the subtitle's space as well as hiding it.
        mVerifyCodeLayout.getTvSubtitle().setVisibility(View.GONE);
        mVerifyCodeLayout.getTvBottomDes().setText(R.string.bp_ui_login_get_verify_code);
        initListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_set_screen_lock;
    }
    private void initListener() {
        mVerifyCodeLayout.getTvBottomDes().setOnClickListener(v -> {

        });
    }

    /**
     * Both getters return null until findViews has run.
     */
    public SimpleTitleBar getTitleBar() {
        return mTitleBar;
    }

    public VerifyCodeLayout getVerifyCodeLayout() {
        return mVerifyCodeLayout;
    }
}
