/*
 * Shows a full-screen popup where the user sets an account password by typing it twice. The popup
 * is its own ViewModelStoreOwner so it can hold an AccountViewModel. The verifier's live result
 * toggles the submit button's selected state. A submit tap re-checks the input, sends the request
 * through the view model and closes the popup on success. The store is cleared in onDestroy,
 * ending the view model with the popup.
 */
package com.sq.cloudui.ui.login.wiget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.sq.cloudui.R;
import com.sq.cloudui.common.OnGetResultListener;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.ui.login.vm.AccountViewModel;
import com.sq.cloudui.wiget.SimpleTitleBar;

public class SetAccountPwDialog extends FullScreenPopupView implements ViewModelStoreOwner {

    private SimpleTitleBar mSimpleTitleBar;
    private View mBtnSubmit;
    private TwoPasswordVerifyView mTwoPasswordVerifyView;
    /**
     * Created lazily in getViewModelStore, because the initializer of mViewModel asks for the
     * store before the constructor body runs.
     */
    private ViewModelStore mViewModelStore;

    /**
     * Field initializers run in declaration order and mViewModelStore has none, so the store
     * created during this lookup stays in place afterwards.
     */
    private AccountViewModel mViewModel = new ViewModelProvider(this).get(AccountViewModel.class);

    public SetAccountPwDialog(@NonNull Context context) {
        super(context);
    }

    private void initListener() {
        mSimpleTitleBar.setBackIconClickListener(v -> {
            dismiss();
        });

        // Selected state only reflects the live check; a tap on submit still checks the entries
        // again.
        mTwoPasswordVerifyView.setOnVerifyResultListener((pass, pw1, pw2) ->  {
            mBtnSubmit.setSelected(pass);
        });

        ClickUtil.with(mBtnSubmit).setOnClickListener(v -> {
            String newPassword = mTwoPasswordVerifyView.getPw1();
            // On failure this shows the mismatch tip or a rule toast, and nothing is sent.
            if (!mTwoPasswordVerifyView.checkPwAndUpdateUi()) {
                return;
            }

            // Each tap starts a new request and a new observation with the popup as owner; the
            // message is always toasted, and only a success closes the popup.
            mViewModel.requestSetAccountPw(newPassword).observe(this, result -> {
                ToastUtils.show(result.getMsg());
                if (result.isSuccess()) {
                    dismiss();
                }
            });

        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bp_widget_set_account_pw;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        if (mViewModelStore == null) {
            mViewModelStore = new ViewModelStore();
        }

        return mViewModelStore;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        mSimpleTitleBar = findViewById(R.id.bp_account_simple_title_bar);
        mBtnSubmit = findViewById(R.id.bp_set_pw_btn_submit);
        mTwoPasswordVerifyView = findViewById(R.id.bp_set_pw_two_input_pw_verify);

        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModelStore != null) {
            // Clearing the store clears each view model it holds once the popup is gone.
            mViewModelStore.clear();
        }
    }

    public void setOnSubmitResultListener(OnGetResultListener<Boolean> onResultListener) {
        // Passed straight to the view model, which the field initializer has already created.
        mViewModel.setOnSubmitResultListener(onResultListener);
    }
}
