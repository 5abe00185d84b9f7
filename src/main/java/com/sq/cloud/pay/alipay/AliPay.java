/*
 * Runs an Alipay payment. pay stores the activity (weakly), the order info and the callback, then
 * starts a new thread that calls PayTask.payV2 with the order string. That thread waits for the
 * SDK's result map, wraps it in a Message and posts it through PayCallbackWrap to a main-looper
 * Handler. PayCallbackWrap maps the status string to a PayResult code: "9000" becomes 200, "6001"
 * becomes 201 and anything else becomes 202. If the activity is gone, finishing or destroyed when
 * the thread starts, a 202 result is posted instead and the SDK is never called.
 */
package com.sq.cloud.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.sq.cloud.pay.base.IPayStrategy;
import com.sq.cloud.pay.base.PayResult;
import com.sq.cloud.pay.callback.IPayCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @Description 支付宝支付实现类
 */
public class AliPay implements IPayStrategy<AlipayInfoImpl> {

    /**
     * Used only as Message.what; PayCallbackWrap ignores any message with another what.
     */
    private static final int SDK_PAY_FLAG = 6406;

    private AlipayInfoImpl alipayInfoImpl;

    private WeakReference<Activity> mActivityRef;

    /**
     * Static and tied to the main looper, so every result callback runs on the UI thread whichever
     * worker thread posts it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private IPayCallback mPayCallback;

    public AliPay() {
    }

    @Override
    public void pay(Activity activity, AlipayInfoImpl info, IPayCallback callback) {
        // These fields are overwritten on each call, and the worker thread reads mActivityRef and
        // alipayInfoImpl when it runs, not at call time.
        mActivityRef = new WeakReference<>(activity);
        this.alipayInfoImpl = info;
        this.mPayCallback = callback;

        // 支付宝SDK的支付调用需在子线程执行，结果回到主线程分发
        Runnable runnable = () -> {
            final Activity currentActivity = mActivityRef.get();
            // The weak reference may already be cleared. Each of these three cases ends the
            // payment with code 202 before the SDK is touched.
            if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                mHandler.post(() -> {
                    if (mPayCallback != null) {
                        // The field is cleared after use, so this path delivers the result at most
                        // once.
                        mPayCallback.onResult(new PayResult(202, "页面无效", null));
                        mPayCallback = null;
                    }
                });
                return;
            }

            PayTask alipay = new PayTask(currentActivity);
            // Blocks this worker thread until the SDK returns its result map.
            Map<String, String> result = alipay.payV2(alipayInfoImpl.getOrderInfo(), true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;

            // Captures the callback argument rather than the field, so the result goes to this
            // call's listener even if pay was called again in the meantime.
            Runnable callbackRunnable = new PayCallbackWrap(callback, msg);
            mHandler.post(callbackRunnable);

            // Clears the field only if it still holds this call's callback, so a newer call's
            // callback is kept.
            if (mPayCallback == callback) {
                mPayCallback = null;
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Runs on the main thread and turns the SDK result map into a PayResult for the captured
     * callback.
     */
    private static class PayCallbackWrap implements Runnable {
        private IPayCallback payCallback;
        private Message msg;

        public PayCallbackWrap(IPayCallback callback, Message msg) {
            this.payCallback = callback;
            this.msg = msg;
        }

        private void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    AliPayResult result = new AliPayResult(resultMap);
                    String resultStatus = result.getResultStatus();
                    // resultTxt is the message for all three outcomes, whatever the status.
                    String resultTxt = ResultCode.getTextByCode(resultStatus);

                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        if (payCallback != null) {
                            payCallback.onResult(new PayResult(200, resultTxt, result));
                        }
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        if (payCallback != null) {
                            payCallback.onResult(new PayResult(201, resultTxt, result));
                        }
                    } else {
                        if (payCallback != null) {
                            payCallback.onResult(new PayResult(202, resultTxt, result));
                        }
                    }
                    // Dropped after one dispatch, so running this wrapper again delivers nothing.
                    payCallback = null;
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public void run() {
            handleMessage(msg);
        }
    }
}
