package com.zallevan.client.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.cylara.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BlurHelper {
    /**
     * 模糊渲染图片
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurImage(Context context, Bitmap bitmap, float radiusORIGIN, float scaleBitmapByDiff) {
        if (bitmap == null) {
            return null;
        }
        Bitmap bitmapOldTemp = bitmap;
        // Downscale only when the factor is strictly between 0 and 1. For example, 0.5 turns
        // 1080x1920 into 540x960, and the result keeps the scaled size.
        if (scaleBitmapByDiff < 1 && scaleBitmapByDiff > 0) {
            bitmapOldTemp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleBitmapByDiff), (int) (bitmap.getHeight() * scaleBitmapByDiff), false);
        }
        // The U8_4 blur below expects 8-bit RGBA pixels, so the input bitmap should be ARGB_8888.
        RenderScript rs = RenderScript.create(context);

        // Create an Allocation for the source bitmap. This is an Allocation object
        // that's designed for IO with a Bitmap.
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmapOldTemp);

        // Create an Allocation as the destination for our filter. This assumes that
        // our destination will be of the same type and dimensions as our source. This
        // won't always be the case.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        // Create a RenderScript intrinsic for a Gaussian blur and set the radius. There are a
        // number of intrinsics available, generally intended for a single type of operation.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Set the radius of the blur
        theIntrinsic.setInput(tmpIn);
        // The intrinsic accepts radii in (0, 25]. Any other value keeps its default radius instead
        // of throwing.
        if (radiusORIGIN > 0 && radiusORIGIN <= 25f) {
            theIntrinsic.setRadius(radiusORIGIN);
        }
        // Perform the filter.
        theIntrinsic.forEach(tmpOut);

        // Dump the output to a Bitmap.
        Bitmap bitmapResult = Bitmap.createBitmap(bitmapOldTemp.getWidth(), bitmapOldTemp.getHeight(), Bitmap.Config.ARGB_8888);
        // The output has the dimensions of the possibly downscaled input, not of the caller's
        // bitmap.
        tmpOut.copyTo(bitmapResult);

        //clear memory
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        // Recycle only the scaled copy made here; the caller's bitmap stays usable.
        if (bitmapOldTemp != bitmap && bitmapOldTemp != bitmapResult) {
            bitmapOldTemp.recycle();
        }
        return bitmapResult;
    }

    /**
     * 模糊render 界面截图
     */
    public  static void generateBlurScreenshot(Activity activity, View shotView, float radiusORIGIN,
                                               float scaleBitmapByDiff, BlurHelper.BlurScreenshotListener callback) {

        // The callback receives the blurred bitmap, or null when the capture failed.
        BlurHelper.getScreenShotFromPixelCopy(activity, shotView, new BlurHelper.BlurScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap screenshot) {
                Bitmap blur = null;
                if (screenshot != null) {
                    //渲染模糊效果
                    blur = blurImage(activity, screenshot, radiusORIGIN, scaleBitmapByDiff);
                    if (callback != null) {
                        callback.onScreenshot(blur);
                    }
                } else if (callback != null) {
                    callback.onScreenshot(null);
                }
            }
        });

    }

    public static void getScreenShotFromPixelCopy(Activity context, View shotView,
                                                   BlurScreenshotListener listener) {
        try {
            Window window = context.getWindow();
            // A view with zero width or height makes createBitmap throw. The exception is
            // printed and the listener receives null.
            Bitmap bitmap = Bitmap.createBitmap(shotView.getWidth(), shotView.getHeight(), Bitmap.Config.ARGB_8888);
            int[] location = new int[2];
            shotView.getLocationInWindow(location);
            // PixelCopy needs API 26. On older devices the listener receives null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Copies the view's rectangle in window coordinates. The result is delivered on
                // the main thread.
                PixelCopy.request(window, new Rect(location[0], location[1], location[0] + shotView.getWidth(), location[1] + shotView.getHeight()), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        Log.info("BlurHelper", "onPixelCopyFinished " + copyResult);
                        if (copyResult == PixelCopy.SUCCESS) {
                            if (listener != null) {
                                listener.onScreenshot(bitmap);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScreenshot(null);
                            }
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            } else if (listener != null) {
                listener.onScreenshot(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onScreenshot(null);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void savaToLocal(Activity context, Bitmap bmp, String picName) {

        // Replaces any existing file of the same name. The screenshots folder is not created here,
        // so it must already exist; otherwise createNewFile throws and only a stack trace is
        // printed.
        String externalDocuments = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        String path = externalDocuments + "/screenshots/" + picName + ".png";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                // A failure while closing is rethrown unchecked, unlike the write errors above,
                // which are only printed.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 截屏监听器
     */
    public interface BlurScreenshotListener {
        /**
         * 截屏完成
         *
         * @param screenshot 指定截图控件region区域的bitmap
         */
        void onScreenshot(Bitmap screenshot);

    }
}
