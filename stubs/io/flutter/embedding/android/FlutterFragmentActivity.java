// Stand-in for the Flutter engine's FlutterFragmentActivity (an engine and renderer are not
// rebuilt here): a page host that takes a new engine from the cached engine group, opens it on the
// intent's route, lets the subclass configure it, and shows the render surface.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.FlutterEngineGroupCache;

/**
 * Unlike Flutter's activity, which places a FlutterFragment that shows the engine's frames, this
 * one sets a bare FlutterSurfaceView as its content view, and the engine it opens runs no Dart
 * code.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    static final String EXTRA_CACHED_ENGINE_GROUP_ID = "cached_engine_group_id";
    static final String EXTRA_INITIAL_ROUTE = "route";
    static final String DEFAULT_INITIAL_ROUTE = "/";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_GROUP_ID);
        FlutterEngineGroup group = groupId == null ? null : FlutterEngineGroupCache.getInstance().get(groupId);
        if (group == null) {
            throw new IllegalStateException("The requested cached FlutterEngineGroup did not exist in the FlutterEngineGroupCache: '" + groupId + "'");
        }
        String route = getIntent().getStringExtra(EXTRA_INITIAL_ROUTE);
        flutterEngine = group.createAndRunEngine(this, route == null ? DEFAULT_INITIAL_ROUTE : route);
        configureFlutterEngine(flutterEngine);
        setContentView(new FlutterSurfaceView(this));
    }

    /**
     * Empty here, while Flutter's version registers the app's generated plugins on the engine.
     */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.destroy();
        }
    }

    public static class NewEngineInGroupIntentBuilder {
        private final Class<? extends FlutterFragmentActivity> activityClass;
        private final String cachedEngineGroupId;
        private String initialRoute = DEFAULT_INITIAL_ROUTE;

        public NewEngineInGroupIntentBuilder(@NonNull Class<? extends FlutterFragmentActivity> activityClass, @NonNull String engineGroupId) {
            this.activityClass = activityClass;
            this.cachedEngineGroupId = engineGroupId;
        }

        @NonNull
        public NewEngineInGroupIntentBuilder initialRoute(@NonNull String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        @NonNull
        public Intent build(@NonNull Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_INITIAL_ROUTE, initialRoute)
                    .putExtra(EXTRA_CACHED_ENGINE_GROUP_ID, cachedEngineGroupId);
        }
    }
}
