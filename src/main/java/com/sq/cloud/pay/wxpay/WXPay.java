/*
 * Singleton WeChat Pay strategy. pay checks every order field, creates and registers an IWXAPI for
 * the order's appId, checks that WeChat is installed and sends a PayReq. WeChat returns the
 * outcome to WXPayEntryActivity, which passes it through getWXApi and handleIntent back to this
 * instance's onResp. Early failures and onResp all end in onResult, which gives the pending
 * callback one PayResult and then clears it. A second pay before the first finishes replaces the
 * stored callback and context.
 */
package com.sq.cloud.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sq.cloud.pay.R;
import com.sq.cloud.pay.base.IPayStrategy;
import com.sq.cloud.pay.base.PayResult;
import com.sq.cloud.pay.callback.IPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description 微信支付实现类; 微信的支付结果经 WXPayEntryActivity 交给 onResp
 */
public class WXPay implements IPayStrategy<WXPayInfoImpl>, IWXAPIEventHandler {

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once even across threads.
     */
    private static final class SingleHolder {
        private static final WXPay INSTANCE = new WXPay();
    }

    public static WXPay getInstance() {
        return SingleHolder.INSTANCE;
    }

    private IWXAPI mWXApi;
    private Context mContext;
    private IPayCallback mPayCallback;

    private WXPay() {
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    @Override
    public void pay(Activity activity, WXPayInfoImpl payInfo, IPayCallback payCallback) {
        // The application context is kept, so the singleton holds no reference to the activity;
        // onResult later reads strings from it.
        mContext = activity.getApplicationContext();
        mPayCallback = payCallback;
        // Any null or empty field fails with 202 before any SDK call, and mWXApi keeps its earlier
        // value.
        if (payInfo == null || TextUtils.isEmpty(payInfo.getAppId()) || TextUtils.isEmpty(payInfo.getPartnerId())
                || TextUtils.isEmpty(payInfo.getPrepayId()) || TextUtils.isEmpty(payInfo.getPackageValue())
                || TextUtils.isEmpty(payInfo.getNonceStr()) || TextUtils.isEmpty(payInfo.getTimeStamp())
                || TextUtils.isEmpty(payInfo.getSign())) {
            onResult(202, BaseResp.ErrCode.ERR_COMM, R.string.pay_wx_tip_order_params_invalid, null);
            return;
        }
        // Each payment creates a new API object, replacing the one WXPayEntryActivity would
        // otherwise use.
        mWXApi = WXAPIFactory.createWXAPI(mContext, payInfo.getAppId());
        mWXApi.registerApp(payInfo.getAppId());
        if (!mWXApi.isWXAppInstalled()) {
            onResult(202, BaseResp.ErrCode.ERR_COMM, R.string.pay_wx_tip_wechat_is_not_installed_tip, null);
            return;
        }
        PayReq req = new PayReq();
        req.appId = payInfo.getAppId();
        req.partnerId = payInfo.getPartnerId();
        req.prepayId = payInfo.getPrepayId();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNonceStr();
        req.timeStamp = payInfo.getTimeStamp();
        req.sign = payInfo.getSign();
        // A false return means the request never reached WeChat; success arrives later through
        // onResp, not here.
        if (!mWXApi.sendReq(req)) {
            onResult(202, BaseResp.ErrCode.ERR_COMM, R.string.pay_tip_pay_order_fail, null);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * 0: 成功, -2: 取消, 其他: 失败
     */
    @Override
    public void onResp(BaseResp resp) {
        // Example: errCode 0 gives 200, -2 gives 201, and -1 gives 202. In every case the errCode
        // becomes the subCode.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            onResult(200, resp.errCode, R.string.pay_tip_order_pay_success, resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            onResult(201, resp.errCode, R.string.pay_tip_use_cancel, resp);
        } else {
            onResult(202, resp.errCode, R.string.pay_tip_pay_order_fail, resp);
        }
    }

    private void onResult(int code, int subCode, int messageResId, Object originalResult) {
        // The callback is cleared before it is called, so a later response for the same payment
        // finds null and is ignored.
        if (mPayCallback != null) {
            IPayCallback callback = mPayCallback;
            mPayCallback = null;
            // mContext is set whenever a callback is pending, because pay assigns it just before
            // mPayCallback.
            callback.onResult(new PayResult(code, subCode, mContext.getString(messageResId), originalResult));
        }
    }
}
