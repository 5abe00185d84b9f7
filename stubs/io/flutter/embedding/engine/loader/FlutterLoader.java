// Stand-in for the Flutter engine's FlutterLoader (the Flutter embedding is not served): there are
// no native libraries or Dart snapshots to load; asset keys are looked up under flutter_assets/.
package io.flutter.embedding.engine.loader;

import android.content.Context;

import androidx.annotation.NonNull;

public class FlutterLoader {
    private static final String FLUTTER_ASSETS_DIR = "flutter_assets";
    private boolean initialized;

    public void startInitialization(@NonNull Context applicationContext) {
        initialized = true;
    }

    public boolean initialized() {
        return initialized;
    }

    @NonNull
    public String getLookupKeyForAsset(@NonNull String asset) {
        return FLUTTER_ASSETS_DIR + "/" + asset;
    }
}
