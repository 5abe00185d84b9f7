/*
 * Turns an activity's whole window greyscale by giving its decor view a hardware layer drawn
 * through a zero-saturation colour filter, and turns it back by dropping that layer. Calls pass
 * from the Activity overloads to the Window overloads to the decor View overloads, where the work
 * happens. A single shared instance, created lazily through a holder class, keeps the two paints
 * it builds on first use. An IGreyAdapt check decides whether installWith greys anything at all.
 */
package com.sq.cloudui.pub.grey;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;

import com.sq.cloudui.app.AppInitStorage;
import com.sq.cloudui.app.bean.AppInitBean;

public class GreyModeViewManager {
    private Paint mGreyPaint;
    private Paint mNormalPaint;
    private IGreyAdapt mGlobGreyAdaptImpl;

    public static GreyModeViewManager getInstance() {
        return Single.INSTANCE;
    }

    private void init(IGreyAdapt greyAdapt) {
        mGlobGreyAdaptImpl = greyAdapt;
    }

    public void applyGrey(Activity act) {
        if (act != null) {
            Window window = act.getWindow();
            applyGrey(window);
        }
    }

    /**
     * Unlike applyGrey and revertColor, neither this nor the Window overload checks for null, so
     * act and its window must be non-null.
     */
    public void installWith(Activity act) {
        Window window = act.getWindow();
        installWith(window);
    }

    /**
     * False until init data with black-white mode on has loaded, so installWith leaves views
     * unchanged until then.
     */
    public boolean isOnGreyDuration() {
        if (mGlobGreyAdaptImpl != null) {
            return mGlobGreyAdaptImpl.isOnGreyMode();
        } else {
            return false;
        }
    }

    public void revertColor(Activity act) {
        if (act != null) {
            Window window = act.getWindow();
            revertColor(window);
        }
    }

    private GreyModeViewManager() {
        // Grey mode follows the init data's black-white switch, once that data has loaded.
        init(() -> {
            AppInitBean bean = AppInitStorage.getAppInitBean();
            return bean != null && bean.enableBlackWhiteMode;
        });
    }

    /**
     * The holder class defers building the instance until the first getInstance call and relies on
     * the JVM's class-initialisation locking.
     */
    private static final class Single{
        private static final GreyModeViewManager INSTANCE = new GreyModeViewManager();
    }

    public interface IGreyAdapt {
        boolean isOnGreyMode();
    }

    public void applyGrey(Window window) {
        if (window != null) {
            View rootView = window.getDecorView();
            applyGrey(rootView);
        }
    }

    public void installWith(Window window) {
        View rootView = window.getDecorView();
        installWith(rootView);
    }

    public void revertColor(Window window) {
        if (window != null) {
            View rootView = window.getDecorView();
            revertColor(rootView);
        }
    }

    public void applyGrey(View view) {
        if (view != null) {
            if (mGreyPaint == null) {
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                // Saturation 0 maps every colour to its luminance, which renders everything in
                // grey.
                float saturation = 0f;
                colorMatrix.setSaturation(saturation);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(colorMatrixColorFilter);
                mGreyPaint = paint;
            }
            // A hardware layer renders the view and all its children offscreen and then composites
            // them through the paint's filter, so one call greys the whole tree.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, mGreyPaint);
        }

    }

    public void installWith(View rootView) {
        // The check runs on every call, so the current init data decides the outcome; before that
        // data loads, this call does nothing.
        if (isOnGreyDuration()) {
            applyGrey(rootView);
        }
    }

    public void revertColor(View rootView) {
        if (rootView != null) {
            if (mNormalPaint == null) {
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                float saturation = 1f;
                colorMatrix.setSaturation(saturation);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(colorMatrixColorFilter);
                mNormalPaint = paint;
            }

            // LAYER_TYPE_NONE drops the offscreen layer, so the grey filter no longer applies; the
            // saturation-1 paint is an identity filter.
            rootView.setLayerType(View.LAYER_TYPE_NONE, mNormalPaint);
        }
    }
}
