/*
 * The Glide version of the landscape-to-portrait rotation. When the flag is set and the width is
 * greater than the height, it returns a new bitmap rotated 90 degrees; otherwise it returns the
 * source as it is. The requested outWidth and outHeight are ignored.
 */
package com.sq.cloudui.wiget.help;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class Rotate2HighShapeTransformation extends BitmapTransformation {
    private final boolean rotate2HighShape;

    public Rotate2HighShapeTransformation(boolean rotate2HighShape) {
        super();
        this.rotate2HighShape = rotate2HighShape;
    }

    /**
     * Writes nothing to the digest, so neither the class nor the flag goes into Glide's disk cache
     * key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap src, int outWidth, int outHeight) {
        if (rotate2HighShape) {
            int width = src.getWidth();
            int height = src.getHeight();
            if (width > height) {
                // rotate -> height x width
                Matrix matrix = new Matrix();
                // A positive angle turns clockwise in Android's y-down coordinates, so 1920x1080
                // becomes 1080x1920.
                matrix.postRotate(90f);
                // Rotate -> x, y, w, h, m, filter
                Bitmap rotateBmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
                // The rotated bitmap is made with createBitmap rather than taken from the
                // BitmapPool. Glide's BitmapTransformation releases the source resource when a
                // different bitmap comes back.
                return rotateBmp;
            } else {
                return src;
            }
        } else {
            return src;
        }
    }
}
