/*
 * STAND-IN for ZXingLite's DefaultCameraScan (see CameraScan): keeps the options QrCodeActivity
 * sets; startCamera only marks the preview started, as this host has no camera to open.
 */
package com.king.zxing;

import android.view.View;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.king.zxing.analyze.MultiFormatAnalyzer;

public class DefaultCameraScan extends CameraScan {
    private final PreviewView mPreviewView;
    private View mFlashlightView;
    private OnScanResultCallback mCallback;
    private MultiFormatAnalyzer mAnalyzer;
    private boolean mAnalyzeImage = true;
    private boolean mTorch;
    private boolean mStarted;

    public DefaultCameraScan(FragmentActivity activity, PreviewView previewView) {
        mPreviewView = previewView;
    }

    /**
     * Ignores its flag, as do the other option setters down to setBrightLightLux; ZXingLite
     * applies them to beep, vibration, zoom and light sensing.
     */
    @Override
    public CameraScan setPlayBeep(boolean playBeep) {
        return this;
    }

    @Override
    public CameraScan setVibrate(boolean vibrate) {
        return this;
    }

    @Override
    public CameraScan setCameraConfig(CameraConfig cameraConfig) {
        return this;
    }

    @Override
    public CameraScan setNeedAutoZoom(boolean needAutoZoom) {
        return this;
    }

    @Override
    public CameraScan setNeedTouchZoom(boolean needTouchZoom) {
        return this;
    }

    @Override
    public CameraScan setDarkLightLux(float lux) {
        return this;
    }

    @Override
    public CameraScan setBrightLightLux(float lux) {
        return this;
    }

    @Override
    public CameraScan bindFlashlightView(View flashlightView) {
        mFlashlightView = flashlightView;
        return this;
    }

    @Override
    public CameraScan setOnScanResultCallback(OnScanResultCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public CameraScan setAnalyzer(MultiFormatAnalyzer analyzer) {
        mAnalyzer = analyzer;
        return this;
    }

    @Override
    public CameraScan setAnalyzeImage(boolean analyze) {
        mAnalyzeImage = analyze;
        return this;
    }

    @Override
    public void startCamera() {
        mStarted = true;
    }

    @Override
    public void release() {
        mStarted = false;
        mCallback = null;
    }

    @Override
    public boolean isTorchEnabled() {
        return mTorch;
    }

    /**
     * Only records the flag; ZXingLite switches the camera's torch on or off.
     */
    @Override
    public void enableTorch(boolean torch) {
        mTorch = torch;
    }
}
