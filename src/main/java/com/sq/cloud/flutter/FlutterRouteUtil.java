/*
 * Opens Flutter pages at a given route. Each page gets its own engine from the default engine
 * group that FlutterUIKit keeps cached. Both the fragment path and the activity path report the
 * route to the optional initRouteCallback in FlutterUIKit's EngineConfig. isNotNeedLogin marks
 * which routes may be shown without a login.
 */
package com.sq.cloud.flutter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sq.cloud.flutter.util.LogUtil;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.android.RenderMode;

public class FlutterRouteUtil {

    public static <T extends FlutterFragment> T createFlutterFragment(Class<T> clazz, String routeUrl) {
        // The group is ensured only once FlutterUIKit.checkInit has stored the application. Until
        // then the builder relies on a group already cached under ENGINE_GROUP_ID_DEFAULT.
        if (FlutterUIKit.getInstance().getContext() != null) {
            FlutterUIKit.getInstance().checkInitDefaultEngineGroup(FlutterUIKit.getInstance().getContext());
        }
        FlutterFragment flutterFragment = new FlutterFragment.NewEngineInGroupFragmentBuilder(clazz, FlutterUIKit.ENGINE_GROUP_ID_DEFAULT)
                .initialRoute(routeUrl)
                .renderMode(RenderMode.texture)
                .shouldAutomaticallyHandleOnBackPressed(true)
                .build();
        // The route is reported when the fragment reaches ON_CREATE, not when it is built here.
        flutterFragment.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    if (FlutterUIKit.getInstance().mEngineConfig != null && FlutterUIKit.getInstance().mEngineConfig.initRouteCallback != null) {
                        FlutterUIKit.getInstance().mEngineConfig.initRouteCallback.accept(routeUrl);
                    }
                }
            }
        });
        // The builder was given clazz, so the instance it creates is of type T.
        return (T) flutterFragment;
    }


    public static <T extends FlutterFragmentActivity> void startFlutterActivity(Context context, Class<T> clz, String routeUrl) {
        // For activities the route is reported before the intent is built and started, unlike the
        // fragment path.
        if (FlutterUIKit.getInstance().mEngineConfig != null && FlutterUIKit.getInstance().mEngineConfig.initRouteCallback != null) {
            FlutterUIKit.getInstance().mEngineConfig.initRouteCallback.accept(routeUrl);
        }
        Intent intent = FlutterUIKit
                .withNewEngineInGroup(clz, context)
                .initialRoute(routeUrl)
                .build(context);
        context.startActivity(intent);
        LogUtil.i("start route url", routeUrl);
    }


    /**
     * Null counts as needing no login. Example: "/mine" returns true, "/myorder" returns false.
     */
    public static boolean isNotNeedLogin(String routeUrl) {
        if (routeUrl == null) {
            return true;
        }

        // Matching is exact string equality, so "/mine/" or "/login?x=1" falls through to false.
        switch (routeUrl) {
            case FlutterRouteTable.LOGIN:
            case FlutterRouteTable.HOME:
            case FlutterRouteTable.ROOT:
            case FlutterRouteTable.USER_AGREEMENT_PAGE:
            case FlutterRouteTable.MY_SETTING:
            case FlutterRouteTable.PHONE_VERIFICATION:
            case FlutterRouteTable.DISCOVER:
            case FlutterRouteTable.MINE:
                return true;
        }
        return false;
    }
}
