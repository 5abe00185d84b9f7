// Stand-in for the Flutter engine's renderer (a renderer is not rebuilt here): no Dart side draws
// frames, so there is never a frame to copy.
package io.flutter.embedding.engine.renderer;

import android.graphics.Bitmap;

public class FlutterRenderer {
    public Bitmap getBitmap() {
        return null;
    }
}
