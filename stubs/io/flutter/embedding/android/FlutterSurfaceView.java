// Stand-in for the Flutter engine's FlutterSurfaceView (a renderer is not rebuilt here): the
// surface a Flutter page is drawn on; nothing draws on it here.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(@NonNull Context context) {
        super(context);
    }
}
