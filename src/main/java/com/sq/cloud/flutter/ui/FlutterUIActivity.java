/*
 * Hands Flutter engine setup to the FlutterUIKit singleton, passing this activity as both the
 * context and the host argument.
 */
package com.sq.cloud.flutter.ui;

import com.sq.cloud.flutter.FlutterUIKit;
import com.sq.cloud.flutter.base.BaseFlutterActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterUIActivity extends BaseFlutterActivity {

    private static final String TAG = "FlutterUI";

    @Override
    public void onConfigureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterUIKit.getInstance().configureFlutterEngine(this, this, flutterEngine);
    }

}
