// Stand-in for the Flutter engine group (an engine is not rebuilt here): makes one engine per
// page, opened on the page's route.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FlutterEngineGroup {
    public FlutterEngineGroup(@NonNull Context context) {
    }

    @NonNull
    public FlutterEngine createAndRunEngine(@NonNull Context context, @Nullable String initialRoute) {
        return new FlutterEngine(context, initialRoute);
    }
}
