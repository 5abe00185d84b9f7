/*
 * Single-method callback that receives an activity, a host object and a Flutter engine.
 */
package com.sq.cloud.flutter.callback;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

public interface EngineConfiguratorCallback {
    void onConfigure(Activity activity, Object host, FlutterEngine flutterEngine);
}
