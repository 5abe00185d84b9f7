/*
 * STAND-IN for ZXingLite's CameraScan (com.king.zxing). The served ZXingLite needs CameraX, which
 * no registry here serves, and this host has no camera: the scan binds its views and options but
 * no frame ever arrives, so results come only through OnScanResultCallback from the caller.
 * Written from QrCodeActivity's calls.
 */
package com.king.zxing;

import android.view.View;

import com.google.zxing.Result;
import com.king.zxing.analyze.MultiFormatAnalyzer;

public abstract class CameraScan {

    public interface OnScanResultCallback {
        /** @return true to keep scanning after this result. */
        boolean onScanResultCallback(Result result);

        default void onScanResultFailure() {
        }
    }

    public abstract CameraScan setPlayBeep(boolean playBeep);

    public abstract CameraScan setVibrate(boolean vibrate);

    public abstract CameraScan setCameraConfig(CameraConfig cameraConfig);

    public abstract CameraScan setNeedAutoZoom(boolean needAutoZoom);

    public abstract CameraScan setNeedTouchZoom(boolean needTouchZoom);

    public abstract CameraScan setDarkLightLux(float lux);

    public abstract CameraScan setBrightLightLux(float lux);

    public abstract CameraScan bindFlashlightView(View flashlightView);

    public abstract CameraScan setOnScanResultCallback(OnScanResultCallback callback);

    public abstract CameraScan setAnalyzer(MultiFormatAnalyzer analyzer);

    public abstract CameraScan setAnalyzeImage(boolean analyze);

    public abstract void startCamera();

    public abstract void release();

    public abstract boolean isTorchEnabled();

    public abstract void enableTorch(boolean torch);
}
