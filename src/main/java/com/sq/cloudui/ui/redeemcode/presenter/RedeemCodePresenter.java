/*
 * Runs the redeem code flow between the view and RedeemCodeModel. A query first encrypts the typed
 * code with an RSA public key, sends the Base64 result, and on success returns the parsed record
 * with its redeemCode replaced by that encrypted value. Activation then takes that value as is,
 * wraps it in a SubmitOrderEntity and shows a loading view until the model answers. Every entry
 * point and callback first checks mMvpView, so nothing is delivered once the view is gone.
 */
package com.sq.cloudui.ui.redeemcode.presenter;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.sq.cloudui.AppConst;
import com.sq.cloudui.Log;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BasePresenter;
import com.sq.cloudui.pub.JsonUtil;
import com.sq.cloudui.pub.ResUtil;
import com.sq.cloudui.pub.crypto.RSACryptoUtil;
import com.sq.cloudui.ui.telribex.bean.SubmitOrderEntity;
import com.sq.cloudui.ui.redeemcode.bean.RedeemCodeInfoDTO;
import com.sq.cloudui.ui.redeemcode.contract.RedeemCodeContract;
import com.sq.cloudui.ui.redeemcode.model.RedeemCodeModel;

public class RedeemCodePresenter extends BasePresenter<RedeemCodeContract.View, RedeemCodeModel> implements RedeemCodeContract.Presenter {

    private RSACryptoUtil.RSAEncoder mRSAEncoder;

    public RedeemCodePresenter(RedeemCodeContract.View mvpView) {
        super(mvpView);
    }

    /**
     * Builds the encoder once and caches it; if construction throws, the error is only logged,
     * mRSAEncoder stays null, and the next query tries again.
     */
    private RSACryptoUtil.RSAEncoder checkInitRSAEncoder() {
        if (mRSAEncoder == null) {
            try {
                mRSAEncoder = new RSACryptoUtil.RSAEncoder(AppConst.RSA_REDEEM_CODE_PUBLIC_KEY);
            } catch (Exception e) {
                Log.w(TAG, android.util.Log.getStackTraceString(e));
            }
        }
        return mRSAEncoder;
    }

    @Override
    protected RedeemCodeModel createMvpMode() {
        return new RedeemCodeModel();
    }

    @Override
    public void queryRedeemCodeInfo(String inputRedeemCode) {
        if (mMvpView == null) {
            return;
        }

        checkInitRSAEncoder();

        String requestCode = inputRedeemCode;
        RSACryptoUtil.RSAEncoder rsaEncoder = mRSAEncoder;
        // Without an encoder the raw input is sent, and that same plain text is reported to the
        // view as the encrypted code.
        if (rsaEncoder != null) {
            // 传给服务端的 是使用 RSA 加密后的数据
            requestCode = rsaEncoder.encryptBase64(requestCode);
        }
        final String encryptRedeemCode = requestCode;

        mMvpMode.queryRedeemCodeInfo(requestCode, (httpStatus, result) -> {
            if (mMvpView == null) {
                return;
            }

            String defMsg = ResUtil.getString(R.string.bp_toast_query_redeem_code_info_fail);

            if (httpStatus == 200) {
                JsonElement jsonElement = result.getData();
                // When toBean returns null, the query is reported as a failure with the localized
                // default message.
                RedeemCodeInfoDTO resultData = JsonUtil.toBean(jsonElement, RedeemCodeInfoDTO.class);
                if (resultData == null) {
                    mMvpView.onQueryRedeemCodeInfoResult(false, defMsg, null, encryptRedeemCode);
                    return;
                }

                // The response is compared with the plain input; a mismatch is only logged and
                // does not fail the query.
                if (!inputRedeemCode.equals(resultData.getRedeemCode())) {
                    Log.w(TAG, "resp decode redeemCode != input!!! , " + inputRedeemCode + " " + resultData);
                }
                resultData.setRedeemCode(encryptRedeemCode);
                mMvpView.onQueryRedeemCodeInfoResult(true, "ok", resultData, encryptRedeemCode);
            } else {
                // On failure the server's message is shown when it is non-empty, otherwise the
                // localized default.
                String msg = result.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = defMsg;
                }
                mMvpView.onQueryRedeemCodeInfoResult(false, msg, null, encryptRedeemCode);
            }
        });
    }

    @Override
    public void requestActivateRedeemCode(String encryptRedeemCode) {
        if (mMvpView == null) {
            return;
        }

        mMvpView.showLoadingView();

        SubmitOrderEntity entity = new SubmitOrderEntity();
        // The current time in milliseconds is used as repeatData, so each call gets a fresh value
        // unless two calls fall within the same millisecond.
        String repeatData = String.valueOf(System.currentTimeMillis());
        entity.setRepeatData(repeatData);
        SubmitOrderEntity.OrderItemSubmitDto orderItem = new SubmitOrderEntity.OrderItemSubmitDto();
        orderItem.setRedeemCode(encryptRedeemCode);
        entity.setOrderItemSubmitDto(orderItem);

        mMvpMode.requestActivateRedeemCode(entity, (httpStatus, result) -> {
            if (mMvpView == null) {
                return;
            }

            mMvpView.hideLoadingView();

            // Only the model's 200 marker counts as success; the full result is passed on either
            // way, so the view can read its message or data.
            boolean ok = httpStatus == 200;
            mMvpView.onActivateRedeemCodeResult(ok, result);
        });
    }
}
