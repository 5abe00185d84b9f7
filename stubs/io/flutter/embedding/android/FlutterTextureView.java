// Stand-in for the Flutter engine's FlutterTextureView (a renderer is not rebuilt here): the
// texture a Flutter page is drawn on; nothing draws on it here.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

import androidx.annotation.NonNull;

public class FlutterTextureView extends TextureView {
    public FlutterTextureView(@NonNull Context context) {
        super(context);
    }
}
