// Stand-in for the Flutter engine's RenderMode (the Flutter embedding is not served).
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture,
    image
}
