package com.sq.sdk.cloudgame.ui.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class UIHelper {

    /**
     * Decodes a bitmap resource (drawable or mipmap); null when it is not a bitmap.
     */
    public static Bitmap getBitmapFromResId(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
