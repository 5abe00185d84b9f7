package com.sq.sdk.cloudgame;

import android.content.Context;

public final class Utils {

    /**
     * The code of the client app that the SDK runs in: its package name.
     */
    public static String getClientCode(Context context) {
        return context.getPackageName();
    }

    /**
     * Same rounding as SystemUtils.dp2px: 3 dp at density 2.75 gives 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
