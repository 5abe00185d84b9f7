// Stand-in for the Flutter engine's FlutterEngineGroupCache (the Flutter embedding is not served):
// engine groups by id.
package io.flutter.embedding.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the same lookups as Flutter's cache, and a put of null removes the id; Flutter's remove
 * and clear are not offered.
 */
public class FlutterEngineGroupCache {
    private static final FlutterEngineGroupCache INSTANCE = new FlutterEngineGroupCache();
    private final Map<String, FlutterEngineGroup> cachedEngineGroups = new HashMap<>();

    @NonNull
    public static FlutterEngineGroupCache getInstance() {
        return INSTANCE;
    }

    public boolean contains(@NonNull String engineGroupId) {
        return cachedEngineGroups.containsKey(engineGroupId);
    }

    @Nullable
    public FlutterEngineGroup get(@NonNull String engineGroupId) {
        return cachedEngineGroups.get(engineGroupId);
    }

    public void put(@NonNull String engineGroupId, @Nullable FlutterEngineGroup engineGroup) {
        if (engineGroup != null) {
            cachedEngineGroups.put(engineGroupId, engineGroup);
        } else {
            cachedEngineGroups.remove(engineGroupId);
        }
    }
}
