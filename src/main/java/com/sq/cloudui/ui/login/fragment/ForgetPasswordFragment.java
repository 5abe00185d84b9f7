/*
 * Fragment form of the forget-password page. It inflates the same layout as ForgetAccountPwDialog,
 * reads the recovery type and prefilled account from its arguments, and binds them into
 * ForgetAccountPwView together with a fragment-scoped AccountViewModel. It has no presenter, and
 * it navigates back when the title-bar back icon is tapped or when a submit succeeds.
 */
package com.sq.cloudui.ui.login.fragment;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.ui.login.vm.AccountViewModel;
import com.sq.cloudui.ui.login.wiget.ForgetAccountPwView;

public class ForgetPasswordFragment extends BaseFragment {

    /**
     * These argument keys are the ones EmailLoginFragment writes when it opens this page.
     */
    public static final String KEY_FIND_BACK_TYPE = "findBackType";
    public static final String KEY_ACCOUNT = "account";
    private String mLoginType = "mobile";

    private ForgetAccountPwView mForgetAccountPwContainer;
    private AccountViewModel mViewModel;


    /**
     * A null bundle leaves the arguments unset, so initData keeps the "mobile" type and passes a
     * null account.
     */
    public static ForgetPasswordFragment newInstance(Bundle bundle){
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_forget_password";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_layout_root_forget_account_pw;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        // Scoping the ViewModel to this fragment ties the form's state to this page instead of to
        // the activity.
        mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        mForgetAccountPwContainer = (ForgetAccountPwView) findViewById(R.id.layout_forget_pw_dialog_root);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        String account = null;
        if (arguments != null) {
            // When arguments exist but a key is missing, the type falls back to "mobile" and the
            // account to an empty string.
            mLoginType = arguments.getString(KEY_FIND_BACK_TYPE, "mobile");
            account = arguments.getString(KEY_ACCOUNT, "");
        }
        mForgetAccountPwContainer.bindUiData(this, mViewModel, new ForgetAccountPwView.UiBindData(account, mLoginType));
    }

    @Override
    protected void initListener() {
        mForgetAccountPwContainer.getTitleBar().setBackIconClickListener(v -> onBackPressed());
        mForgetAccountPwContainer.setOnSubmitResultListener(result -> {
            if (result.isSuccess())
                onBackPressed();
        });
    }

}
