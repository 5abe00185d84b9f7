/*
 * Builds an Html.ImageGetter for one TextView. For each image source it returns an empty
 * placeholder drawable at once and starts a Glide bitmap load. When the bitmap arrives, it is
 * scaled down to the view's content width if wider, placed inside the placeholder, and the text is
 * set again so the layout makes room for it. The placeholder and the loaded image share the same
 * bounds.
 */
package com.sq.cloudui.wiget.rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Html image getter that loads each image with Glide and shows it in the text once it arrives,
 * scaled to the text view's width at most.
 */
public final class ImageGetterUtils {

    private ImageGetterUtils() {
    }

    public static Html.ImageGetter getImageGetter(Context context, TextView textView) {
        return source -> {
            // Returned before loading finishes; its bounds stay empty, so it takes no space and
            // draws nothing until the bitmap arrives.
            LoadingDrawable drawable = new LoadingDrawable();
            Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BitmapDrawable image = new BitmapDrawable(context.getResources(), resource);
                    // Content width; it is 0 or less before the view is laid out, and then the
                    // image keeps its own size.
                    int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    if (maxWidth > 0 && width > maxWidth) {
                        // Keeps the aspect ratio. For example, a 1600×900 bitmap in an 800 px wide
                        // view becomes 800×450; multiplying before dividing keeps integer
                        // precision.
                        height = height * maxWidth / width;
                        width = maxWidth;
                    }
                    image.setBounds(0, 0, width, height);
                    drawable.image = image;
                    // The placeholder is what the text span holds, so its bounds decide the space
                    // the image gets in the line.
                    drawable.setBounds(0, 0, width, height);
                    // Setting the same text again makes the TextView lay it out anew with the
                    // placeholder's new size.
                    textView.setText(textView.getText());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            return drawable;
        };
    }

    /**
     * Empty until its image is loaded, then draws that image.
     */
    private static class LoadingDrawable extends BitmapDrawable {
        /**
         * Null until the load succeeds; draw paints nothing while it is null.
         */
        private Drawable image;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
