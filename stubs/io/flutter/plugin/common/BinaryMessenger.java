// Stand-in for the Flutter engine's BinaryMessenger (the Flutter embedding is not served):
// messages are handed over as MethodCall objects instead of encoded bytes.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface BinaryMessenger {
    void setMessageHandler(@NonNull String channel, @Nullable MethodChannel.MethodCallHandler handler);
}
