/*
 * Opens FlutterUIActivity through FlutterRouteUtil from a plain host activity and drives its
 * native_router method channel by handing calls to the engine's DartExecutor as if sent from Dart,
 * collecting the replies. The first test covers the initial route, the surface view, an unknown
 * method and closing the page. The second sends startPay with an empty order and then a filled
 * one, and ends the payment by creating the app's pay entry activity.
 */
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
import com.sq.cloudplayerapp.wxapi.WXPayEntryActivity;
import com.sq.cloudui.ui.flutter.FlutterUiSdk;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterPageAndPayTest {

    /** What the Dart side receives as replies. */
    public static class Replies implements MethodChannel.Result {
        /**
         * Replies are appended in order, with errors and notImplemented turned into strings, so a
         * test reads them by index.
         */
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
        // isNotNeedLogin being false means the buy-goods route asks for a login.
        assertFalse(FlutterRouteUtil.isNotNeedLogin(FlutterRouteTable.BUY_GOODS));

        FlutterRouteUtil.startFlutterActivity(from, FlutterUIActivity.class, "/buy_goods?machineInfo=gz");
        // Robolectric records the start without launching it, so the page is built from the intent
        // taken from the host's shadow.
        FlutterUIActivity page = Robolectric.buildActivity(FlutterUIActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The query string stays part of the initial route.
        assertEquals("/buy_goods?machineInfo=gz", page.getFlutterEngine().getInitialRoute());
        assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof FlutterSurfaceView);

        DartExecutor dart = page.getFlutterEngine().getDartExecutor();
        Replies replies = new Replies();
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.noSuchMethod", null), replies);
        // closePage's reply is not checked; its effect shows as the page finishing.
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.closePage", null), replies);
        assertEquals("notImplemented", replies.got.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void startPayOverTheChannelEndsUnpaid() throws Exception {
        FlutterUiSdk.getInstance().init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterRouteUtil.startFlutterActivity(from, FlutterUIActivity.class, "/buy_goods");
        FlutterUIActivity page = Robolectric.buildActivity(FlutterUIActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        DartExecutor dart = page.getFlutterEngine().getDartExecutor();
        Replies replies = new Replies();
        Map<String, Object> order = new HashMap<>();
        Map<String, Object> args = new HashMap<>();
        args.put("payType", "wx_app");
        // args holds order by reference, so filling order below changes the second call's data
        // without rebuilding args.
        args.put("data", order);
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.startPay", args), replies);
        assertEquals("Invalid order parameters", new JSONObject((String) replies.got.get(0)).getString("message"));

        for (String key : new String[]{"appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "sign"}) {
            order.put(key, key + "-1");
        }
        order.put("packageValue", "Sign=WXPay");
        dart.handleMessageFromDart("native_router", new MethodCall("flutter.startPay", args), replies);
        // WeChat answers through the app's entry activity.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        // The entry activity is only created, with no payment result given to it, and the reply at
        // index 1 then reports code 202 with the failure message.
        JSONObject unpaid = new JSONObject((String) replies.got.get(1));
        assertEquals(202, unpaid.getInt("code"));
        assertEquals("Order payment failed", unpaid.getString("message"));
    }
}
