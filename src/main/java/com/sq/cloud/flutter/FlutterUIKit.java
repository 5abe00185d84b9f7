/*
 * Process-wide entry point for embedding Flutter. It keeps the default FlutterEngineGroup in
 * FlutterEngineGroupCache under ENGINE_GROUP_ID_DEFAULT, and checkInitDefaultEngineGroup creates
 * the group whenever it is missing. It holds the EngineConfig that FlutterRouteUtil and
 * configureFlutterEngine read. checkInit stores the Application, which getContext and asset lookup
 * later rely on. configureFlutterEngine runs the config's engine callback and then installs a
 * "native_router" method channel. That channel tries the common handler, then the per-method
 * handler, then the built-in default.
 */
package com.sq.cloud.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sq.cloud.flutter.callback.EngineConfiguratorCallback;
import com.sq.cloud.flutter.callback.FlutterMethodHandler;
import com.sq.cloud.flutter.config.EngineConfig;
import com.sq.cloud.flutter.util.LogUtil;
import com.sq.cloud.flutter.util.ReplyUtil;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.FlutterEngineGroupCache;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import io.flutter.FlutterInjector;

public class FlutterUIKit {


    private static final String TAG = "FlutterModule";
    /**
     * Cache key for the engine group that all route helpers build their engines from.
     */
    public static final String ENGINE_GROUP_ID_DEFAULT = "ID_FLUTTER_MODULE_GROUP_DEFAULT";

    /**
     * Holder idiom: the singleton is created on the first getInstance call.
     */
    private static final class SingleHolder {
        private static final FlutterUIKit INSTANCE = new FlutterUIKit();
    }

    public static FlutterUIKit getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * Starts as an empty built config. setEngineConfig may replace it with null, so every reader
     * checks for null.
     */
    EngineConfig mEngineConfig = new EngineConfig.Builder().build();
    private Application mApplication;

    public FlutterUIKit checkInit(Context context) {
        // Assumes the application context is an Application; the stored value backs getContext and
        // loader initialization.
        mApplication = (Application) context.getApplicationContext();
        checkInitDefaultEngineGroup(context);
        return FlutterUIKit.getInstance();
    }

    public FlutterUIKit checkInitDefaultEngineGroup(Context context) {
        // A new group is built when the cache has no entry under the id or maps it to null; put
        // then replaces whatever was stored.
        if (!FlutterEngineGroupCache.getInstance().contains(ENGINE_GROUP_ID_DEFAULT) || FlutterUIKit.getInstance().getFlutterEngineGroup() == null) {
            FlutterEngineGroup engineGroup = new FlutterEngineGroup(context.getApplicationContext());
            FlutterEngineGroupCache.getInstance().put(ENGINE_GROUP_ID_DEFAULT, engineGroup);
        }
        return this;
    }

    public static FlutterFragmentActivity.NewEngineInGroupIntentBuilder withNewEngineInGroup(Context context) {
        return withNewEngineInGroup(FlutterFragmentActivity.class, context);
    }

    /**
     * 使用引擎组方式来获得一个独有的引擎实例
     */
    public static <T extends FlutterFragmentActivity> FlutterFragmentActivity.NewEngineInGroupIntentBuilder withNewEngineInGroup(Class<T> clz, Context context) {
        // Ensures the group exists before the intent builder refers to it by id.
        FlutterUIKit.getInstance().checkInitDefaultEngineGroup(context);
        return new FlutterFragmentActivity.NewEngineInGroupIntentBuilder(clz, ENGINE_GROUP_ID_DEFAULT);
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public FlutterUIKit setEngineConfig(EngineConfig engineConfig) {
        mEngineConfig = engineConfig;
        return this;
    }


    public void configureFlutterEngine(Activity act, Object lifecycle, @NonNull FlutterEngine flutterEngine) {
        if (mEngineConfig != null && mEngineConfig.engineConfigureCallback != null) {
            mEngineConfig.engineConfigureCallback.onConfigure(act, lifecycle, flutterEngine);
        }

        // One handler per engine; running this again for the same engine replaces the earlier
        // "native_router" handler.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "native_router").setMethodCallHandler(
                (MethodCall call, MethodChannel.Result _result) -> {
                    MethodChannel.Result result = ReplyUtil.wrap(_result);
                    if (mEngineConfig != null) {
                        FlutterMethodHandler commonFlutterCall = mEngineConfig.commonFlutterCall;
                        FlutterMethodHandler.Params callParams =
                                new FlutterMethodHandler.Params(act, lifecycle, flutterEngine, call, result);
                        // A handler that returns true has answered the call. A false return or a
                        // missing handler falls through, so "flutter.closePage" with no handlers
                        // configured reaches onDefaultMethodCall.
                        if (commonFlutterCall != null && commonFlutterCall.onCall(callParams)) {
                            return;
                        }
                        FlutterMethodHandler flutterCall = mEngineConfig.getFlutterCall(call.method);
                        if (flutterCall != null && flutterCall.onCall(callParams)) {
                            return;
                        }
                    }
                    onDefaultMethodCall(act, lifecycle, flutterEngine, call, result);
                }
        );

    }


    private void onDefaultMethodCall(Activity act, Object lifecycle, FlutterEngine flutterEngine, MethodCall call,
                                     @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "flutter.closePage":
                // Only when lifecycle is an Activity is act finished and answered with an empty
                // map. Otherwise the call is answered as not implemented.
                if (lifecycle instanceof Activity) {
                    act.finish();
                    result.success(new HashMap<String, Object>());
                } else {
                    result.notImplemented();
                }
                break;
            default:
                // Unknown methods are logged and answered as not implemented, so the Dart side
                // still gets a reply.
                LogUtil.w("FlutterUI", "waring not implement MethodChannel for " + call.method);
                result.notImplemented();
                break;
        }

    }


    public Context getContext() {
        return mApplication;
    }

    public FlutterEngineGroup getFlutterEngineGroup() {
        return FlutterEngineGroupCache.getInstance().get(ENGINE_GROUP_ID_DEFAULT);
    }

    /**
     * Fixed at false regardless of build type.
     */
    public static boolean isDebug() {
        return false;
    }

    public String getFlutterAssetName(String name) {
        try {
            FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();
            // The loader is started with the stored application only if checkInit has run;
            // otherwise the lookup runs on an uninitialized loader.
            if (!flutterLoader.initialized()) {
                if (mApplication != null) {
                    flutterLoader.startInitialization(mApplication);
                }
            }
            return flutterLoader.getLookupKeyForAsset(name);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Reached only after an exception, so callers receive an empty name instead of an error.
        return "";
    }

    public static SharedPreferences getFlutterSharePreferences(Context context) {
        // Opens the private "FlutterSharedPreferences" file under that exact name.
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }
}
