package com.sq.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.sq.cloud.flutter.FlutterRouteTable;
import com.sq.cloud.flutter.FlutterRouteUtil;
import com.sq.cloud.flutter.FlutterUIKit;
import com.sq.cloud.flutter.ui.FlutterUIActivity;
import com.sq.cloud.pay.IMultiPayCallback;
import com.sq.cloud.pay.PayUtils;
import com.sq.cloud.pay.base.PayResult;
import com.sq.cloud.pay.wxpay.WXPay;
import com.sq.cloud.pay.wxpay.WXPayInfoImpl;
import com.sq.cloudplayerapp.wxapi.WXPayEntryActivity;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterPageAndPayTest {

    /** What the Dart side receives as replies. */
    static class Replies implements MethodChannel.Result {
        final List<Object> got = new ArrayList<>();

        @Override
        public void success(Object result) {
            got.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            got.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            got.add("notImplemented");
        }
    }

    @Test
    public void buyGoodsRouteOpensFlutterPageHost() {
        FlutterUIKit.getInstance().checkInit(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(FlutterRouteUtil.isNotNeedLogin(FlutterRouteTable.BUY_GOODS));

        FlutterRouteUtil.startFlutterActivity(from, FlutterUIActivity.class, "/buy_goods?machineInfo=gz");
        FlutterUIActivity page = Robolectric.buildActivity(FlutterUIActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("/buy_goods?machineInfo=gz", page.getFlutterEngine().getInitialRoute());
        assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof FlutterSurfaceView);

        DartExecutor dart = page.getFlutterEngine().getDartExecutor();
        Replies replies = new Replies();
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.noSuchMethod", null), replies);
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.closePage", null), replies);
        assertEquals("notImplemented", replies.got.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void weChatPayEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PayResult> errors = new ArrayList<>();
        IMultiPayCallback callback = new IMultiPayCallback() {
            @Override
            public void onSuccess() {
                throw new AssertionError("paid");
            }

            @Override
            public void onCancel() {
                throw new AssertionError("cancelled");
            }

            @Override
            public void onError(PayResult payResult) {
                errors.add(payResult);
            }
        };
        WXPayInfoImpl order = new WXPayInfoImpl();
        PayUtils.startWeiXinPay(WXPay.getInstance(), activity, order, callback);
        assertEquals("订单参数无效", errors.get(0).getMessage());

        order.setAppId("wx-app");
        order.setPartnerId("partner");
        order.setPrepayId("prepay");
        order.setPackageValue("Sign=WXPay");
        order.setNonceStr("nonce");
        order.setTimeStamp("1700000000");
        order.setSign("sign");
        PayUtils.startWeiXinPay(WXPay.getInstance(), activity, order, callback);
        // WeChat answers through the app's entry activity.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        assertEquals(202, errors.get(1).getCode());
        assertEquals("订单支付失败", errors.get(1).getMessage());
    }
}
