package com.sq.cloudui.util;

import android.content.Context;

/**
 * Size conversions for the context's display density.
 */
public final class SizeUtil {

    private SizeUtil() {
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
