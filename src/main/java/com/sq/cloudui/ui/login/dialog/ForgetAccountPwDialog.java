/*
 * Full-screen popup that shows the forget-password form for a mobile or email account and acts as
 * its own ViewModelStoreOwner, so the AccountViewModel behind the form lives only as long as the
 * popup. The form view is bound in onCreate with the caller's UiBindData. The popup dismisses
 * itself when the title bar is tapped or when a submit reports success, and onDestroy clears its
 * store.
 */
package com.sq.cloudui.ui.login.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.cloudui.R;
import com.sq.cloudui.ui.login.vm.AccountViewModel;
import com.sq.cloudui.ui.login.wiget.ForgetAccountPwView;

/**
 * 忘记邮箱、手机号登录密码页面入口
 * @noinspection SpellCheckingInspection
 */
public class ForgetAccountPwDialog extends FullScreenPopupView implements ViewModelStoreOwner {

    private ForgetAccountPwView mForgetAccountPwContainer;

    private ForgetAccountPwView.UiBindData mUiBindData;

    private ViewModelStore mViewModelStore;

    private AccountViewModel mViewModel;

    public ForgetAccountPwDialog(@NonNull Context context) {
        // The default binding uses an empty account and the "mobile" type.
        this(context, new ForgetAccountPwView.UiBindData("", "mobile"));
    }

    public ForgetAccountPwDialog(@NonNull Context context, ForgetAccountPwView.UiBindData uiBindData) {
        super(context);
        mUiBindData = uiBindData;
        // ViewModelProvider(this) asks for getViewModelStore while the popup is still being
        // constructed, which is why that method creates the store lazily instead of waiting for
        // onCreate.
        mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_layout_root_forget_account_pw;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        if (mViewModelStore == null)
            mViewModelStore = new ViewModelStore();
        return mViewModelStore;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mForgetAccountPwContainer = findViewById(R.id.layout_forget_pw_dialog_root);
        mForgetAccountPwContainer.bindUiData(this, mViewModel, mUiBindData);
        mForgetAccountPwContainer.getTitleBar().setOnClickListener(v -> dismiss());
        mForgetAccountPwContainer.setOnSubmitResultListener(result -> {
            if (result.isSuccess())
                dismiss();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModelStore != null)
            mViewModelStore.clear();
    }
}
