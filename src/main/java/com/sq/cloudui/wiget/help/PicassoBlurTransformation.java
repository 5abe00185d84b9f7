/*
 * A Picasso transformation that blurs an image. It can shrink the bitmap by mScale before blurring
 * it with BlurUtil, and can scale the blurred result back to the source size. The source bitmap
 * and each intermediate bitmap are recycled, and a new bitmap is returned.
 */
package com.sq.cloudui.wiget.help;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.sq.cloudui.wiget.help.internal.BlurUtil;
import com.squareup.picasso.Transformation;

public class PicassoBlurTransformation implements Transformation {
    private int mRadius;
    private float mScale;
    private boolean mReScaleToSrc;
    private Context mContext;

    /**
     * Defaults: shrink to 0.2 of the size, blur radius 20, and keep the shrunk result.
     */
    public PicassoBlurTransformation(Context context) {
        this(context, 0.2f, 20, false);
    }

    /**
     * @param context      上下文
     * @param scaleRadio   缩放比
     * @param radius       模糊半径
     * @param reScaleToSrc 是否将模糊结果缩放回原图尺寸
     */
    public PicassoBlurTransformation(Context context, float scaleRadio, int radius, boolean reScaleToSrc) {
        mRadius = radius;
        mScale = scaleRadio;
        mReScaleToSrc = reScaleToSrc;
        // Only the application context is kept, so the transformation does not hold on to an
        // Activity.
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
    }


    @Override
    public String key() {
        // Object.toString includes the identity hash, so every instance has its own Picasso cache
        // key.
        return toString();
    }

    @Override
    public Bitmap transform(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap newBit = null;
        // A scale of 0, below 0 or exactly 1 blurs at full size; otherwise, for example, a
        // 1000x800 image at 0.2 is blurred at 200x160.
        if (mScale != 1 && mScale > 0) {
            Bitmap scaledBit = Bitmap.createScaledBitmap(src, (int) (width * mScale), (int) (height * mScale), false);
            newBit = BlurUtil.renderBlur(mContext, scaledBit, mRadius);
            scaledBit.recycle();
        } else {
            newBit = BlurUtil.renderBlur(mContext, src, mRadius);
        }
        // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
        src.recycle();
        if (mReScaleToSrc) {
            src = newBit;

            // Scales the blurred bitmap back to the original size, such as 200x160 back to
            // 1000x800; the smaller blurred bitmap is then recycled.
            newBit = Bitmap.createScaledBitmap(src, width, height, false);

            src.recycle();
        }
        return newBit;
    }
}
