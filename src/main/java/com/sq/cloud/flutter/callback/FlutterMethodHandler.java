package com.sq.cloud.flutter.callback;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface FlutterMethodHandler {
    /**
     * Runs on the UI thread. EngineConfig's fallback for a null handler map returns false here.
     */
    @UiThread
    boolean onCall(Params params);

    /**
     * Bundles everything a handler needs for one call; fields are public and may be reassigned.
     */
    class Params{
        public Activity activity;
        public Object host;
        public FlutterEngine flutterEngine;
        public MethodCallProxy call;
        public MethodChannel.Result result;

        public Params(Activity activity,Object host,FlutterEngine flutterEngine, MethodCall call, MethodChannel.Result result) {
            this.activity = activity;
            this.host = host;
            this.flutterEngine = flutterEngine;
            // The raw MethodCall is wrapped so handlers read arguments only through the proxy's
            // accessors.
            this.call = new MethodCallProxy(call);
            this.result = result;
        }
    }

    /**
     * Thin wrapper; every method forwards to the wrapped MethodCall.
     */
    class MethodCallProxy {

        private final MethodCall mCall;

        public MethodCallProxy(MethodCall call) {
            mCall = call;
        }

        /**
         * Convenience method for retrieving an argument with a specific parameter type.
         *
         * <p>Example of usage:
         *
         * {@code
         * public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
         *     String argument = methodCall.argument("name");
         * }
         * }
         *
         * @param <T> The expected type of the argument.
         * @param key with which the argument is associated.
         * @return The value to which the specified key is mapped, or {@code null} if there is no
         *     mapping for the key.
         * @throws ClassCastException if the actual type of the argument differs from the expected type.
         */
        public <T> T argument(@NonNull String key) {
            return mCall.argument(key);
        }

        /**
         * Returns the arguments of this call, or null.
         */
        public <T> T arguments() {
            return mCall.arguments();
        }

        /**
         * Returns whether a key exists
         *
         * @param key with which the argument is associated.
         * @return whether an argument is mapped to the key.
         */
        public boolean hasArgument(@NonNull String key) {
            return mCall.hasArgument(key);
        }

        /**
         * Convenience method for retrieving an argument with a specific parameter type.
         *
         * <p>Example of usage:
         *
         * {@code
         * public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
         *     String argument = methodCall.argument("name", "github");
         * }
         * }
         *
         * @param <T> The expected type of the argument.
         * @param key with which the argument is associated.
         * @param defaultValue with default parameter.
         * @return The value to which the specified key is mapped, or {@code defaultValue} if there is
         *     no mapping for the key.
         * @throws ClassCastException if the actual type of the argument differs from the expected type.
         */
        @Nullable
        public <T> T argument(@NonNull String key, T defaultValue) {
            // The default applies only when the key is absent; a key present with a null value
            // returns null.
            boolean exist = hasArgument(key);
            if(!exist) return defaultValue;
            return mCall.argument(key);
        }

    }
}
