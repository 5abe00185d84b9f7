/*
 * Looks up dimensions, drawables and strings from app resources. The overloads without a context
 * use the current activity, or the application context when no activity is open; the others use
 * the caller's context.
 */
package com.sq.cloudui.pub;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.sq.cloudui.app.SQApplication;

public class ResUtil {

    /**
     * An activity is preferred because its theme differs from the application's, which affects
     * themed drawables from getDrawable.
     */
    private static Context getContext() {
        Context activity = ActivityKit.getInstance().getCurrentActivity();
        if (activity == null) {//没有开启的activity
            activity = SQApplication.getAppContext();
        }
        return activity;
    }

    public static float getDimension(@DimenRes int resId) {
        return getContext().getResources().getDimension(resId);
    }

    public static float getDimension(Context context, @DimenRes int resId) {
        return context.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        Context context = getContext();
        // Passing the context's theme resolves theme attributes inside the drawable against that
        // activity or application.
        return ResourcesCompat.getDrawable(context.getResources(), id, context.getTheme());
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static String getString(Context context, @StringRes int id) {
        return context.getString(id);
    }

    public static String getString(@StringRes int id, Object... formatArgs) {
        return getString(getContext(), id, formatArgs);
    }

    public static String getString(Context context, @StringRes int id, Object... formatArgs) {
        // formatArgs are applied with String.format rules, so their count and types must match the
        // placeholders in the string resource.
        return context.getString(id, formatArgs);
    }


}
