/*
 * Shows a camera preview that decodes codes in every format covered by
 * DecodeFormatManager.ALL_HINTS and hands each result to a callback registered by the caller. A
 * listener object cannot travel inside an Intent, so startActivity stores it in a static map under
 * a uid taken from the Intent's hash code and passes only that uid in the extras. The activity
 * reads the uid back in initView and looks the listener up on each result. The camera starts only
 * after the CAMERA permission is granted. In single-shot mode the listener is dropped after the
 * first result, and onDestroy always removes its entry.
 */
package com.sq.cloudui.ui.scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;

import com.cloud.permission.PermissionManager;
import com.cloud.permission.listener.OnPermissionResultXListener;
import com.google.zxing.Result;
import com.king.zxing.CameraConfig;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.ViewfinderView;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.sq.cloudui.R;
import com.sq.cloudui.base.BaseUIActivity;
import com.sq.cloudui.pub.BarUtils;
import com.sq.cloudui.pub.ToastUtils;
import com.sq.cloudui.wiget.SimpleTitleBar;

import java.util.HashMap;

/**
 * 可以扫码二维码，自定义布局
 */
public class QrCodeActivity extends BaseUIActivity implements CameraScan.OnScanResultCallback {

    public static final String           KEY_TITLE         = "KEY_TITLE";
    public static final String           KEY_IS_CONTINUOUS = "KEY_IS_CONTINUOUS";
    public static final int              REQUEST_CODE_SCAN = 1221 + 8789;
    public static final String           QR_VIEW_KEY_START_UID   = "QR_VIEW_KEY_START_UID";

    /**
     * Static, so it outlives each activity instance; entries are removed only after a single-shot
     * result or in onDestroy.
     */
    private static HashMap<String, OnScanListener> sOnScanCodeListeners = new HashMap<>();

    private PreviewView mCameraPreviewView; // 相机预览控件
    private CameraScan  mCameraScan;        // 绑定预览控件

    private SimpleTitleBar mTitleBar;
    private boolean        mIsContinuous;
    private View           mIvFlash;
    private ViewfinderView mViewfinderView;
    private String         mStartUid;

    /**
     * Must run after the views are found, since it binds mCameraPreviewView and mIvFlash; with
     * full-area scanning off, the 0.8 area ratio limits analysis to part of each frame.
     */
    private void initCameraScan() {
        mCameraScan = new DefaultCameraScan(this, mCameraPreviewView);
        DecodeConfig config = new DecodeConfig();
        config.setHints(DecodeFormatManager.ALL_HINTS)
                .setSupportVerticalCode(true)
                .setSupportLuminanceInvert(true)
                .setAreaRectRatio(0.8f)
                .setFullAreaScan(false); // 设置是否全区域识别，默认false
        // The flash button is bound here together with the 45 and 100 lux dark and bright light
        // thresholds, while initView starts the button invisible.
        mCameraScan.setPlayBeep(true)
                .setVibrate(false)
                .setCameraConfig(new CameraConfig()) // 设置相机配置 -> CameraConfig
                .setNeedAutoZoom(false) // 二维码太小时可自动缩放
                .setNeedTouchZoom(true)    // 双指或 d-pad 上下键缩放
                .setDarkLightLux(45)
                .setBrightLightLux(100)
                .bindFlashlightView(mIvFlash) // 绑定闪光灯
                .setOnScanResultCallback(this)    // 设置扫码回调监听器
                .setAnalyzer(new MultiFormatAnalyzer(config)) // 设置自定义解析器
                .setAnalyzeImage(true);
    }

    /**
     * The caller's bundle is changed in place, because the uid is added to it before it becomes
     * the extras. For example, an Intent whose hashCode is 12345 gives the uid "12345". Two
     * launches whose Intents hash alike would share one map entry, with the later listener
     * replacing the earlier one.
     */
    public static void startActivity(Context context, Bundle bundle, OnScanListener listener) {
        Intent intent = new Intent(context, QrCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String uid = "";
        uid += intent.hashCode();
        bundle.putString(QR_VIEW_KEY_START_UID, uid);
        intent.putExtras(bundle);
        sOnScanCodeListeners.put(uid, listener);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.bp_activity_qr_scaner;
    }


    @Override
    protected boolean toggleImmersiveStatusBar() {
        return false;
    }

    @Override
    protected void initStatusBar() {
        BarUtils.setTranslucentStatus(this);
        BarUtils.setStatusBarLightMode(this, false);
        BarUtils.setNavBarTransparent(this);
        BarUtils.setNavBarLightMode(this, false);
    }

    @Override
    protected void initView(ViewGroup container) {
        mCameraPreviewView = findViewById(R.id.cu_capture_preview_view);
        mViewfinderView = findViewById(R.id.cu_capture_viewfinder_view);
        mIvFlash = findViewById(R.id.cu_capture_iv_flash);
        mIvFlash.setVisibility(View.INVISIBLE);
        mTitleBar = findViewById(R.id.cu_capture_title_bar);
        mTitleBar.setBackIconClickListener(v -> {
            finish();
        });
        mIvFlash.setOnClickListener(v -> {
            toggleFlashState();
        });

        // An empty or absent title leaves the title bar text unchanged, and continuous mode
        // defaults to off.
        String title = mBundle.getString(KEY_TITLE, null);
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitleText(title);
        }
        mIsContinuous = mBundle.getBoolean(KEY_IS_CONTINUOUS, false);
        mStartUid = mBundle.getString(QR_VIEW_KEY_START_UID);

        // The scanner is configured before the permission request because the grant callback calls
        // startCamera, which does nothing while mCameraScan is null.
        initCameraScan();

        PermissionManager.getInstance().requestPermissionsSequentially(
                this,
                new OnPermissionResultXListener() {
                    @Override
                    public void onPermissionRequestSuccess(String... permissions) {
                        startCamera();
                    }

                    @Override
                    public void onPermissionRequestFailed(String... permissions) {
                        // On denial only a toast is shown; the preview stays empty and the
                        // activity stays open.
                        ToastUtils.show(R.string.bp_toast_qr_scan_permission_reject_tip);
                    }

                    @Override
                    public void onPermissionRequestComplete(String[] granted, String[] denied, boolean cancelled) {
                    }
                },
                Manifest.permission.CAMERA
        );
    }

    @Override
    protected void onDestroy() {
        if (mCameraScan != null) {
            mCameraScan.release();
        }
        // Removes this launch's entry even if a result was never delivered, so the static map does
        // not keep the listener.
        sOnScanCodeListeners.remove(mStartUid);
        super.onDestroy();
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // The listener is looked up on every result rather than cached, because single-shot mode
        // removes the entry after the first delivery.
        OnScanListener listener = sOnScanCodeListeners.get(mStartUid);
        if (listener != null) {
            listener.onScanResult(result);
        }
        if (!mIsContinuous) {
            sOnScanCodeListeners.remove(mStartUid);
        }
        // The value returned to the scanner mirrors the mode: true when continuous, false
        // otherwise.
        return mIsContinuous;
    }

    @Override
    public void onScanResultFailure() {

    }

    /**
     * 启动相机预览
     */
    public void startCamera() {
        if (mCameraScan != null) {
            mCameraScan.startCamera();
        }
    }

    /**
     * 切换手电筒状态，开启或关闭
     */
    protected void toggleFlashState() {
        if (mCameraScan != null) {
            boolean isTorchEnabled = mCameraScan.isTorchEnabled();
            // The icon's selected state is set from the same computed value, so it tracks the
            // torch state that was just requested.
            mCameraScan.enableTorch(!isTorchEnabled);
            mIvFlash.setSelected(!isTorchEnabled);
        }
    }

    public interface OnScanListener {
        void onScanResult(Result result);
    }
}
