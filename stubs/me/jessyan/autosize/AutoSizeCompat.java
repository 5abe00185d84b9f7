/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: written
 * from this project's callers. Rewrites a Resources' density so the page's design size fills the screen.
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfCustomAdapt(Resources resources, Object target) {
        if (!(target instanceof CustomAdapt) || ((CustomAdapt) target).getSizeInDp() <= 0) {
            return;
        }
        CustomAdapt adapt = (CustomAdapt) target;
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenPx = adapt.isBaseOnWidth() ? metrics.widthPixels : metrics.heightPixels;
        float density = screenPx / adapt.getSizeInDp();
        metrics.density = density;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
