/*
 * Holds a reusable verification-code block: it inflates its layout, looks up the title, subtitle,
 * code input and bottom description views, and exposes them through getters. Hosting popups use
 * these getters to set text, visibility and listeners. The lookup runs in initView, which
 * findViews calls, so the getters return null until then.
 */
package com.sq.cloudui.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.ui.login.wiget.VerificationCodeInputView;

public class VerifyCodeLayout extends BaseWidgetView {
    protected TextView mTvTitle;
    protected TextView mTvSubtitle;
    protected VerificationCodeInputView mVerifyCodeInput;
    protected TextView mTvBottomDes;

    public VerifyCodeLayout(@NonNull Context context) {
        super(context);
    }

    public VerifyCodeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerifyCodeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_verify;
    }

    @Override
    protected void findViews(View view) {
        // The lookup goes through the protected initView so subclasses can extend it; an override
        // that skips super leaves the getters returning null.
        initView();
    }

    /**
     * Each id must exist in the bp_layout_verify layout, or the matching field is null.
     */
    protected void initView() {
        mTvTitle = findViewById(R.id.bp_tv_verify_title);
        mTvSubtitle = findViewById(R.id.bp_tv_verify_subtitle);
        mVerifyCodeInput = findViewById(R.id.bp_verifyCodeInput);
        mTvBottomDes = findViewById(R.id.bp_tv_bottom_des);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvSubtitle() {
        return mTvSubtitle;
    }

    public VerificationCodeInputView getVerifyCodeInput() {
        return mVerifyCodeInput;
    }

    public TextView getTvBottomDes() {
        return mTvBottomDes;
    }
}
