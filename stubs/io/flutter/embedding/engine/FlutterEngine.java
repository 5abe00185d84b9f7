// Stand-in for the Flutter engine (an engine and renderer are not rebuilt here): holds the Dart
// executor whose channels the host configures, the renderer, and the route the page opened with.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final String initialRoute;

    FlutterEngine(@NonNull Context context, String initialRoute) {
        this.initialRoute = initialRoute;
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public void destroy() {
    }
}
