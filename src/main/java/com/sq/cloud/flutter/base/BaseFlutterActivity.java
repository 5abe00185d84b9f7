/*
 * Extends the Flutter fragment-activity host so that subclasses supply their engine setup through
 * onConfigureFlutterEngine, which runs after the base class's own configureFlutterEngine. Before
 * creation, the FlutterUIKit singleton is asked to prepare its default engine group. After
 * destruction, its engine config may receive a finish callback. getPageBitmap captures the current
 * Flutter frame, either from the engine renderer or from the stored render view, and picks the
 * capture path by the view's type.
 */
package com.sq.cloud.flutter.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;

import com.sq.cloud.flutter.FlutterUIKit;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

/**
 * 支持flutter的base类
 *
 */
public abstract class BaseFlutterActivity extends FlutterFragmentActivity {

    /**
     * When this is null, getPageBitmap reads from the engine's renderer instead of from a view.
     */
    private View mFlutterRenderView;

    @RequiresApi(api = Build.VERSION_CODES.N)
    private Bitmap getSufaceViewBitmap(SurfaceView surfaceView) {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        // A surface that has not been laid out reports 0, so the window's decor view size is used
        // instead; if that is also 0, the method returns null.
        if(width <= 0 || height <= 0){
            View rootView = this.getWindow().getDecorView();
            width = rootView.getWidth();
            height = rootView.getHeight();
        }

        if(width > 0 && height>0){
            // ARGB_4444 takes 2 bytes per pixel, so a 1080 by 2340 view needs about 5 MB.
            Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444);
            // The bitmap is filled asynchronously; the copy result is ignored
            PixelCopy.request(surfaceView, bitmap, copyResult -> {
            }, surfaceView.getHandler());
            // The copy may not have finished when this returns, so the bitmap can still be blank
            // at that point.
            return bitmap;
        }
        return null;
    }

    public abstract void onConfigureFlutterEngine(@NonNull FlutterEngine engine);

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        onConfigureFlutterEngine(engine);
    }

    public Bitmap getPageBitmap() {
        if(mFlutterRenderView == null) {
            FlutterRenderer renderer = getFlutterEngine().getRenderer();
            if (renderer != null) {
                return renderer.getBitmap();
            }
        } else {
            try {
                if(mFlutterRenderView instanceof FlutterTextureView) {
                    return ((FlutterTextureView) mFlutterRenderView).getBitmap();
                }

                if(mFlutterRenderView instanceof FlutterSurfaceView) {
                    // PixelCopy needs API 24, so on older devices a surface view yields null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        return getSufaceViewBitmap((SurfaceView) mFlutterRenderView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the engine group check happens ahead of the base class's
        // own creation steps.
        FlutterUIKit.getInstance().checkInitDefaultEngineGroup(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the engine config or its finish callback is missing, destruction ends with no extra
        // step.
        Consumer<Activity> onFlutterActivityFinish = FlutterUIKit.getInstance().getEngineConfig() == null
                ? null : FlutterUIKit.getInstance().getEngineConfig().onFlutterActivityFinish;
        if(onFlutterActivityFinish !=null ){
            onFlutterActivityFinish.accept(this);
        }
    }
}
