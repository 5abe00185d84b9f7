/*
 * Lets the user type a redeem code and activates it in two round trips through
 * RedeemCodePresenter. The submit button is "selected", and so usable, only for an exactly
 * 8-character input. A tap first asks the presenter to look up the code. The presenter answers
 * through onQueryRedeemCodeInfoResult, which either rejects a used code or shows a confirmation
 * dialog that requests activation. A successful activation clears the input and sets a flag, so
 * the fragment posts a refresh event to EventBus when it stops.
 */
package com.sq.cloudui.ui.redeemcode;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseFragment;
import com.sq.cloudui.http.HttpResult;
import com.sq.cloudui.pub.ClickUtil;
import com.sq.cloudui.pub.StringUtil;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.pub.TransferArguments;
import com.sq.cloudui.ui.telribex.eventbus.OnRefreshTelriBexListEvent;
import com.sq.cloudui.ui.redeemcode.bean.RedeemCodeInfoDTO;
import com.sq.cloudui.ui.redeemcode.contract.RedeemCodeContract;
import com.sq.cloudui.ui.redeemcode.presenter.RedeemCodePresenter;
import com.sq.cloudui.wiget.SimpleTitleBar;
import com.sq.cloudui.wiget.dialog.AlertTipDialog;

import org.greenrobot.eventbus.EventBus;

public class ActivateRedeemCodeFragment extends BaseFragment<RedeemCodePresenter> implements RedeemCodeContract.View {

    /**
     * Exact length, with no trimming, that makes the submit button usable.
     */
    private static final int REDEEM_CODE_VALID_LEN = 8;

    private EditText mEtRedeemCodeInput;
    private View mIvRedeemCodeInputClear;
    private View mBtnSubmitRedeemCode;
    /**
     * Set only after a successful activation and read in onStop. Once true it stays true, so each
     * later onStop posts the refresh event again.
     */
    private boolean mNeedRefreshMainPage;

    public static Fragment newInstance(TransferArguments args) {
        Fragment fragment = new ActivateRedeemCodeFragment();
        Bundle bundle = TransferArguments.genFragmentArguments(args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getDataAnalysisPageName() {
        return "page_activate_redeem_code";
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_fragment_activate_redeem_code;
    }

    @Override
    protected void initView() {
        SimpleTitleBar simpleTitleBar = findViewById(R.id.bp_redeem_code_title_bar);
        simpleTitleBar.setBackIconClickListener((v) -> finishActivity());

        mEtRedeemCodeInput = findViewById(R.id.bp_et_redeem_code_input);
        mIvRedeemCodeInputClear = findViewById(R.id.bp_iv_redeem_code_input_clear);
        mBtnSubmitRedeemCode = findViewById(R.id.bp_btn_submit_redeem_code);
    }

    @Override
    protected void initListener() {
        mEtRedeemCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the clear button and refresh(), so the clear icon
                // and submit state always follow the current text.
                checkRefreshInputUiState();
            }
        });

        mIvRedeemCodeInputClear.setOnClickListener(v -> mEtRedeemCodeInput.setText(""));

        ClickUtil.with(mBtnSubmitRedeemCode)
                .setOnClickListener((v) -> {
                    // The button's selected state is used as its enabled flag: it stays clickable,
                    // but taps are ignored unless checkRefreshInputUiState selected it.
                    if (!mBtnSubmitRedeemCode.isSelected()) {
                        return;
                    }

                    String redeemCodeInput = StringUtil.toStringIfEmpty(mEtRedeemCodeInput.getText(), "");
                    if (TextUtils.isEmpty(redeemCodeInput)) {
                        ToastUtils.show(R.string.bp_toast_cant_not_empty);
                        // Re-syncs the clear icon and button to the now-empty input after the
                        // toast.
                        checkRefreshInputUiState();
                        return;
                    }

                    // The answer arrives asynchronously in onQueryRedeemCodeInfoResult, which
                    // keeps the code to use for activation.
                    mPresenter.queryRedeemCodeInfo(redeemCodeInput);
                });
    }

    @Override
    public void refresh() {
        mEtRedeemCodeInput.setText("");
        checkRefreshInputUiState();
    }

    /**
     * Three states. Empty text hides the clear icon and deselects submit. Any non-empty text shows
     * the clear icon. Only a length of exactly 8 (for example "ABCD1234") selects submit; 7 or 9
     * characters leave it off.
     */
    private void checkRefreshInputUiState() {
        String redeemCodeInput = StringUtil.toStringIfEmpty(mEtRedeemCodeInput.getText(), "");
        if (TextUtils.isEmpty(redeemCodeInput)) {
            mIvRedeemCodeInputClear.setVisibility(View.GONE);
            mBtnSubmitRedeemCode.setSelected(false);
        } else {
            if (redeemCodeInput.length() == REDEEM_CODE_VALID_LEN) {
                mIvRedeemCodeInputClear.setVisibility(View.VISIBLE);
                mBtnSubmitRedeemCode.setSelected(true);
            } else {
                mIvRedeemCodeInputClear.setVisibility(View.VISIBLE);
                mBtnSubmitRedeemCode.setSelected(false);
            }
        }
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected RedeemCodePresenter createPresenter() {
        return new RedeemCodePresenter(this);
    }

    @Override
    public void onQueryRedeemCodeInfoResult(boolean success, String errMsg, RedeemCodeInfoDTO redeemCodeInfoDTO, String redeemCode) {
        if (success) {
            // A successful lookup without a code is dropped silently, with no toast or UI change.
            if (TextUtils.isEmpty(redeemCode)) {
                return;
            }

            // A usedFlag of 1 marks an already-used code. The input is cleared instead of offering
            // activation.
            if (redeemCodeInfoDTO.getUsedFlag() == 1) {
                ToastUtils.show(R.string.bp_toast_redeem_code_already_used);
                refresh();
                return;
            }

            // A null SKU name is shown as an empty string in the message. Activation only starts
            // if the user confirms.
            new AlertTipDialog.Builder(getContext()).setTitle(R.string.bp_dialog_title_reminder)
                    .setMessage(String.format(getString(R.string.bp_ui_activate_redeem_code_info_msg_tip_format), StringUtil.toStringNull2Empty(redeemCodeInfoDTO.getSkuName())))
                    .setCancelButton(R.string.bp_dialog_ui_cancel, null)
                    .setConfirmButton(R.string.bp_dialog_ui_ok, (dialog, which) -> {
                        if (mPresenter != null) {
                            mPresenter.requestActivateRedeemCode(redeemCode);
                        }
                    })
                    .show();
        } else {
            // Lookup failures show the presenter's message as-is.
            ToastUtils.show(errMsg);
        }
    }

    @Override
    public void onActivateRedeemCodeResult(boolean success, HttpResult<JsonElement> resultInfo) {
        if (success) {
            ToastUtils.show(R.string.bp_toast_activate_success);
            mNeedRefreshMainPage = true;
            // Clears the input so the activated code cannot be resubmitted from this screen.
            refresh();
        } else {
            // Failures always show the same generic text.
            ToastUtils.show(R.string.bp_toast_activate_err_tip);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The refresh event is posted when the page stops rather than right after activation.
        if (mNeedRefreshMainPage) {
            EventBus.getDefault().post(new OnRefreshTelriBexListEvent(false, false));
        }
    }
}
