/*
 * A Picasso transformation that, when its flag is set, turns a landscape bitmap upright by
 * rotating it 90 degrees clockwise. Portrait or square bitmaps, and all bitmaps when the flag is
 * off, are returned unchanged.
 */
package com.sq.cloudui.wiget.help;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class PicassoRotate2HighShapeTransformation implements Transformation {
    private boolean rotate2HighShape;

    public PicassoRotate2HighShapeTransformation(boolean rotate2HighShape) {
        this.rotate2HighShape = rotate2HighShape;
    }


    @Override
    public String key() {
        // Object.toString includes the identity hash, so each instance gets its own cache key
        // whatever its flag.
        return toString();
    }

    @Override
    public Bitmap transform(Bitmap src) {
        if (rotate2HighShape) {
            int width = src.getWidth();
            int height = src.getHeight();
            // Only strictly wider bitmaps are rotated, so a 1920x1080 image becomes 1080x1920 and
            // a square one is left alone.
            if (width > height) {
                // rotate -> height x width
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                // Rotate -> x, y, w, h, m, filter
                Bitmap rotateBmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, false);
                // createBitmap can return the source itself when nothing changes, so the source is
                // recycled only when a new bitmap was made, as Picasso requires.
                if (rotateBmp != src) {
                    src.recycle();
                }

                return rotateBmp;
            } else {
                return src;
            }
        } else {
            return src;
        }
    }
}
