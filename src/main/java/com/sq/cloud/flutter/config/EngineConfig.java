/*
 * Bundles the callbacks a Flutter host uses: a common method handler, per-key handlers looked up
 * by getFlutterCall, an initial-route consumer, an engine configuration callback and an
 * activity-finish consumer. Instances are assembled through Builder, but every field stays public
 * and writable afterward.
 */
package com.sq.cloud.flutter.config;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.sq.cloud.flutter.callback.EngineConfiguratorCallback;
import com.sq.cloud.flutter.callback.FlutterMethodHandler;

import java.util.HashMap;

public class EngineConfig {

    //1. 父接口通用的方法
    public FlutterMethodHandler commonFlutterCall;
    // 2.添加子对象map的方法
    public HashMap<String, FlutterMethodHandler> flutterCallMap;

    //3. 解析初始化路由
    public Consumer<String> initRouteCallback;

    public EngineConfiguratorCallback engineConfigureCallback;

    public Consumer<Activity> onFlutterActivityFinish;

    /**
     * A null map yields a handler that always returns false, while a key absent from the map
     * yields null, so callers must handle both outcomes.
     */
    public FlutterMethodHandler getFlutterCall(String channelKey) {
        if (flutterCallMap == null) {
            return (params) -> false;
        }
        return flutterCallMap.get(channelKey);
    }

    /**
     * The map is passed by reference, so handlers added to the Builder after build() also appear
     * in this config.
     */
    private EngineConfig(Builder builder) {
        commonFlutterCall = builder.commonFlutterCall;
        flutterCallMap = builder.flutterCallMap;
        initRouteCallback = builder.initRouteCallback;
        engineConfigureCallback = builder.engineConfigureCallback;
        onFlutterActivityFinish = builder.onFlutterActivityFinish;
    }

    /**
     * The map starts empty rather than null, so a built config has a non-null map unless the field
     * is later set to null.
     */
    public static final class Builder {
        //1. 添加父接口的方法
        private FlutterMethodHandler commonFlutterCall;
        // 2.添加子对象map的方法
        private HashMap<String, FlutterMethodHandler> flutterCallMap = new HashMap<>();
        private Consumer<String> initRouteCallback;
        public EngineConfiguratorCallback engineConfigureCallback;
        private Consumer<Activity> onFlutterActivityFinish;


        public Builder() {
        }


        public EngineConfig build() {
            return new EngineConfig(this);
        }

        public Builder setCommonFlutterCall(
                FlutterMethodHandler val) {
            commonFlutterCall = val;
            return this;
        }

        public Builder setEngineConfigureCallback(
                EngineConfiguratorCallback val) {
            engineConfigureCallback = val;
            return this;
        }

        /**
         * A repeated key replaces the earlier handler.
         */
        public Builder setFlutterCall(String channelKey, FlutterMethodHandler val) {
            flutterCallMap.put(channelKey, val);
            return this;
        }

        public Builder setInitRouteCallback(Consumer<String> val) {
            initRouteCallback = val;
            return this;
        }

        public Builder setOnFlutterActivityFinish(
                Consumer<Activity> val) {
            this.onFlutterActivityFinish = val;
            return this;
        }
    }
}
