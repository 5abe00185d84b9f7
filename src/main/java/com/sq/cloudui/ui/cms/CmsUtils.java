/*
 * Builds and applies view backgrounds. applyBackground takes either a colour string or an image
 * address and loads images through Glide. createCpSettingMenuItemBackground makes a rounded
 * rectangle filled with a vertical two-colour gradient.
 */
package com.sq.cloudui.ui.cms;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sq.cloudui.app.SQApplication;
import com.sq.cloudui.util.SizeUtil;

public class CmsUtils {


    /**
     * 可应用图片或色值
     */
    public static void applyBackground(View view, String content) {
        if (view == null) {
            return;
        }
        // Empty or null content clears the background by passing resource id 0.
        if (TextUtils.isEmpty(content)) {
            view.setBackgroundResource(0);
        } else if ('#' == content.charAt(0)) {
            view.setBackgroundColor(Color.parseColor(content));
        } else {
            // Anything else is treated as a Glide load source. The target is tied to the view, so
            // the callbacks below set the placeholder, error or loaded drawable as the view
            // background.
            Glide.with(view)
                    .asDrawable()
                    .load(content)
                    .into(new CustomViewTarget<View, Drawable>(view) {
                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {
                            view.setBackground(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            view.setBackground(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            view.setBackground(resource);
                        }
                    });
        }
    }



    /**
     * Uses a 16dp corner radius, converted to pixels with the application context.
     */
    public static Drawable createCpSettingMenuItemBackground(@ColorInt final int colorStart, @ColorInt final int colorEnd) {
        return createCpSettingMenuItemBackground(colorStart, colorEnd, SizeUtil.dp2px(SQApplication.getAppContext(), 16f));

    }

    public static Drawable createCpSettingMenuItemBackground(@ColorInt final int colorStart, @ColorInt final int colorEnd, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // TOP_BOTTOM with the colours array puts colorStart at the top, fading to colorEnd at the
        // bottom.
        drawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        drawable.setColors(new int[]{colorStart, colorEnd});
        drawable.setCornerRadius(radius);
        return drawable;
    }

}
