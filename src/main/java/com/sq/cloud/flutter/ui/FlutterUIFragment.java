/*
 * This fragment sends engine setup to the FlutterUIKit singleton from two hooks,
 * configureFlutterEngine and onConfigureFlutterEngine. Each hook passes the host activity and this
 * fragment to the kit.
 */
package com.sq.cloud.flutter.ui;

import androidx.annotation.NonNull;

import com.sq.cloud.flutter.FlutterUIKit;
import com.sq.cloud.flutter.base.BaseFlutterFragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterUIFragment extends BaseFlutterFragment {

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The base class configures the engine first, and the kit then works on the same engine.
        // getActivity() is null when the fragment is not attached.
        super.configureFlutterEngine(flutterEngine);
        FlutterUIKit.getInstance().configureFlutterEngine(getActivity(), this, flutterEngine);
    }

    @Override
    public void onConfigureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterUIKit.getInstance().configureFlutterEngine(getActivity(), this, flutterEngine);
    }

    @Override
    public void setFrameworkHandlesBack(boolean frameworkHandlesBack) {
        super.setFrameworkHandlesBack(frameworkHandlesBack);
    }
}
