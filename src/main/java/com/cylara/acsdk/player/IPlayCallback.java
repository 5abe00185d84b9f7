/*
 * Listener for a player's events: per-track stream frames, chat messages, frame and display
 * changes, lifecycle steps, errors as number plus text, and permission requests answered through a
 * PermissionListener.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionListener;

/**
 * Player callback interface
 */
public interface IPlayCallback {

    void onFrame(int trackId, StreamSample stream);

    void onChatRoom(ChatInfo info);

    void onFrameChanged(boolean swapWidthHeight);

    void onDisplayChanged(int event);

    void onUpdateNWInfo();

    void onInitialized();

    void onError(int errno, String errstr);

    void onTerminated();

    void onFirstFrame();

    void onPermissions(PermissionListener listener, String... permissions);
}
