/*
 * Login entry page that sends each chosen login type to its own screen: 0 opens SmsLoginFragment,
 * 1 opens EmailLoginFragment, 2 starts Google login, and 3 only shows a not-open toast. The
 * agreement widget writes its state into the activity-scoped LoginDataModel, which
 * EmailLoginFragment also observes, while Google login is gated on this widget's own checkbox. The
 * loading view is driven both by LoginViewModel's loading LiveData and around the Google request.
 */
package com.sq.cloudui.ui.login.fragment;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.model.LoginDataModel;
import com.sq.cloudui.ui.login.vm.LoginViewModel;
import com.sq.cloudui.ui.login.wiget.AgreementLayoutWidget;
import com.sq.cloudui.ui.login.wiget.SelectLoginTypeView;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.listener.OnSelectChangeListener;

/**
 * 用户登录入口选择页面
 */
public class MultiLoginFragment extends BaseFragment {
    /**
     * This model is shared with the activity's other login fragments; this page only writes the
     * agreement flag into it.
     */
    private LoginDataModel mLoginDataModel;
    private LoginViewModel mViewModel;

    private AgreementLayoutWidget mAgreementWidget;

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_multi_login;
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
    protected void initData() {

    }

    @Override
    protected void initView() {
        mLoginDataModel = new ViewModelProvider(getActivity()).get(LoginDataModel.class);
        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.bp_multi_login_title_bar);
        titleBar.setBackIconClickListener(v -> onBackPressed());

        // 登录方式选择
        SelectLoginTypeView loginTypeView = (SelectLoginTypeView) findViewById(R.id.bp_widget_select_login_type);
        mAgreementWidget = (AgreementLayoutWidget) findViewById(R.id.bp_multi_login_agreement_layout_widget);

        loginTypeView.setOnLoginClickListener((loginType, clickView) -> {
            if (loginType == 1) {
                // 邮箱登录
                addNewFragment(this, new EmailLoginFragment());
            } else if (loginType == 2) {
                // Google登录
                if (!mAgreementWidget.isCheckUserLoginAgreement()) {
                    mAgreementWidget.showTipMessLayoutWithAni();
                } else {
                    showLoadingView();
                    // Every value from the returned LiveData hides the loading view, but only true
                    // finishes the page, so a false result leaves the user here to retry.
                    mViewModel.loginByGoogle().observe(this, isLoginSuccess -> {
                        if (isLoginSuccess) {
                            //login successful
                            finishPage();
                        }
                        hideLoadingView();
                    });
                }
            } else if (loginType == 3) {
                // 暂未开放的登录方式
                ToastUtils.show(R.string.bp_ui_not_open);
            } else if (loginType == 0) {
                // 手机号登录
                addNewFragment(this, new SmsLoginFragment());
            }
        });
    }

    @Override
    protected void initListener() {
        // Lets LoginViewModel drive the loading view on its own, apart from the Google click
        // handler above.
        mViewModel.getLoadingLivedata().observe(this, isShowLoading -> {
            if (isShowLoading) {
                showLoadingView();
            } else {
                hideLoadingView();
            }
        });
        mAgreementWidget.setOnCheckBoxChangeListener(new OnSelectChangeListener() {
            @Override
            public void onSelectedChanged(View view, boolean selected) {
                // Ticking the box here, for example, sets the shared flag to true, and
                // EmailLoginFragment reads that value through its observer on the same model.
                mLoginDataModel.setCheckUserAgreement(selected);
            }
        });
    }
}
