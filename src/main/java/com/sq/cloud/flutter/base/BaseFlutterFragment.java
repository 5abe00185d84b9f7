/*
 * Fragment counterpart of the activity base. Subclasses configure the engine after the base
 * configuration, and FlutterUIKit's default engine group check runs before both attach and create.
 */
package com.sq.cloud.flutter.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sq.cloud.flutter.FlutterUIKit;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngine;

public abstract class BaseFlutterFragment extends FlutterFragment {

    public abstract void onConfigureFlutterEngine(@NonNull FlutterEngine engine);

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        onConfigureFlutterEngine(engine);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Passes getContext() rather than the context argument, and runs before super.onAttach.
        FlutterUIKit.getInstance().checkInitDefaultEngineGroup(getContext());
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        FlutterUIKit.getInstance().checkInitDefaultEngineGroup(getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setFrameworkHandlesBack(boolean frameworkHandlesBack) {
        // Only delegates to the base implementation.
        super.setFrameworkHandlesBack(frameworkHandlesBack);
    }
}
