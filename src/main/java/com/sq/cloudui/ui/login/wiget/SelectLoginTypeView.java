/*
 * Login-method picker with Google, Facebook, email and mobile buttons that reports each tap to one
 * listener as an integer type code. initCmsContent hides the buttons that the CMS login-page
 * configuration disables.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseWidgetView;
import com.sq.cloudui.ui.cms.data.AppUiConfig;

public class SelectLoginTypeView extends BaseWidgetView {

    /**
     * Called directly by every button handler, so it must be set before the user can tap.
     */
    private OnLoginClickListener mLoginButtonListener;

    public SelectLoginTypeView(@NonNull Context context) {
        super(context);
    }

    public SelectLoginTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectLoginTypeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectLoginTypeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bp_layout_select_login_type;
    }

    @Override
    protected void findViews(View v) {
        intListener();
    }

    /**
     * Type codes passed on to the listener: mobile 0, email 1, Google 2, Facebook 3; the tapped
     * view is passed along with the code.
     */
    public void intListener() {
        findViewById(R.id.bp_btn_login_by_google).setOnClickListener(v -> {
            mLoginButtonListener.onLoginClick(2, v);
        });

        findViewById(R.id.bp_btn_login_by_facebook).setOnClickListener(v -> {
            mLoginButtonListener.onLoginClick(3, v);
        });

        findViewById(R.id.bp_btn_login_by_email).setOnClickListener(v -> {
            mLoginButtonListener.onLoginClick(1, v);
        });

        findViewById(R.id.bp_btn_login_by_mobile).setOnClickListener(v -> {
            mLoginButtonListener.onLoginClick(0, v);
        });
    }

    @Override
    protected void initCmsContent(AppUiConfig appUiConfig) {
        // If the configuration has no pages or no login page, the method returns and the buttons
        // keep the visibility set in the layout.
        AppUiConfig.Pages pages = appUiConfig.getPages();
        if (pages == null) return;
        AppUiConfig.LoginPage loginPage = pages.getLoginPage();
        if (loginPage == null) return;

        // Each flag shows or removes its button; for example, enableFacebook false makes the
        // Facebook button GONE and the remaining buttons close the gap.
        findViewById(R.id.bp_btn_login_by_google).setVisibility(loginPage.enableGoogle?VISIBLE:GONE);
        findViewById(R.id.bp_btn_login_by_facebook).setVisibility(loginPage.enableFacebook?VISIBLE:GONE);
        findViewById(R.id.bp_btn_login_by_email).setVisibility(loginPage.enableEmail?VISIBLE:GONE);
        findViewById(R.id.bp_btn_login_by_mobile).setVisibility(loginPage.enableMobile?VISIBLE:GONE);

    }

    public void setOnLoginClickListener(OnLoginClickListener mLoginButtonListener) {
        this.mLoginButtonListener = mLoginButtonListener;
    }

    /**
     * loginType is one of the codes listed at intListener.
     */
    public interface OnLoginClickListener{
        void onLoginClick(int loginType, View v);
    }
}
