/*
 * Recorder listener: per-track frames, audio open and close by format, and camera open and close,
 * the opened Camera passed as a WeakReference.
 */
package com.cylara.acsdk.player;

import android.hardware.Camera;

import com.cylara.acsdk.core.FrameSample;

import java.lang.ref.WeakReference;

public interface IRecordCallback {

    void onFrame(int trackId, FrameSample sample);

    void onOpened(int audioFormat);

    void onClosed(int audioFormat);

    void onCameraOpened(int facing, WeakReference<Camera> camera);

    void onCameraClosed(int facing);
}
