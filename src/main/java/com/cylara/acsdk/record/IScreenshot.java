/*
 * Captures the screen to an image file through one of three backends chosen by Android SDK level,
 * each producing a Bitmap that shared static helpers scale or crop and then compress to JPEG or
 * PNG. SurfaceControlImpl calls hidden SurfaceControl methods by reflection, ScreencapImpl runs
 * the screencap shell command into a temporary PNG, and MinicapImpl keeps the latest frame it
 * receives and briefly waits when none is ready. Each screenshot call returns the written file, or
 * null on failure.
 */
package com.cylara.acsdk.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.WindowManager;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.AppContext;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.ReflectHelper;
import com.cylara.utils.Shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public abstract class IScreenshot {
    public static final String TAG = "IScreenshot";

    public static IScreenshot create(Context context) {
        // SDK 30 and below use SurfaceControl; above that Minicap is used when available, which
        // also needs SDK 33 or lower, otherwise screencap.
        if (Build.VERSION.SDK_INT <= 30) { // Android 11
            return create("SurfaceControlImpl");
        } else {
            return Minicap.available(context) ? create("MinicapImpl") : create("ScreencapImpl");
        }
    }

    public static IScreenshot create(String name) {
        Log.info(TAG, "CPU_ABI=" + Build.CPU_ABI + ", " + Build.VERSION.SDK_INT + ", " + name);
        if (name.equals("SurfaceControlImpl")) {
            return new SurfaceControlImpl();
        } else if (name.equals("MinicapImpl")) {
            return new MinicapImpl();
        } else if (name.equals("ScreencapImpl")) {
            return new ScreencapImpl();
        } else {
            return null;
        }
    }

    abstract public File screenshot(File file, int codecWidth, int codecHeight, int quality);

    abstract public void destroy();

    abstract public String getTag();

    /**
     * Keeps the top-left width by height region when the bitmap exceeds the size in either
     * direction; a bitmap within both limits is returned unchanged.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        int sx = 0;
        int sy = 0;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w > width || h > height) {
            return Bitmap.createBitmap(bitmap, sx, sy, width, height);
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == width && h == height) {
            return bitmap;
        }

        // Independent factors per axis, so the aspect ratio may change; e.g. 1080x2400 to 720x1600
        // scales both by 0.667, but 1080x2400 to 720x1280 stretches unevenly.
        float scaleWidth = ((float) width) / w;
        float scaleHeight = ((float) height) / h;
        // 矩阵缩略图操作
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 获得缩略图
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    public static File saveBitmap(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // Format follows the target name: a name ending in png is written as PNG, anything
            // else as JPEG; quality is passed to compress unchanged.
            if (file.getName().endsWith("png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
            // Failure returns null instead of the file, and the stream is still closed in finally.
            file = null;
        } finally {
            FileHelper.safeClose(out);
        }
        return file;
    }

    public static File saveBitmapForDisplay(Bitmap bitmap, File file, int capWidth, int capHeight, int quality) {
        // The codec size is first adjusted by MediaHelper.matchDisplayAspect, and the bitmap is
        // then scaled exactly to the result before saving.
        Point size = new Point(capWidth, capHeight);
        size = MediaHelper.matchDisplayAspect(size); // bitmap与device朝向一致
        bitmap = scaleBitmap(bitmap, size.x, size.y);
        return saveBitmap(bitmap, file, quality);
    }

    public static class SurfaceControlImpl extends IScreenshot {
        private final Display display;

        public SurfaceControlImpl() {
            this.display = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        @Override
        public File screenshot(File file, int codecWidth, int codecHeight, int quality) {
            Bitmap bitmap = null;
            try {
                int rotation = display.getRotation();
                Class<?> clazz = ReflectHelper.getClass("android.view.SurfaceControl");
                // SDK 27 and below use nativeScreenshot on the built-in display token; SDK 28 to
                // 30 use the static screenshot method; above 30 neither runs and null is returned.
                if (Build.VERSION.SDK_INT <= 27) {
                    IBinder displayToken = (IBinder) ReflectHelper.invokeStaticMethod(clazz,
                            "getBuiltInDisplay", 0 /* SurfaceControl.BUILT_IN_DISPLAY_ID_MAIN*/);
                    // swap ROTATION_90 and ROTATION_270
                    int captureRotation = rotation == 1 || rotation == 3 ? rotation == 1 ? 3 : 1 : rotation;
                    // Rotations 1 and 3 are exchanged for this call (1 becomes 3 and 3 becomes 1),
                    // while 0 and 2 pass through.
                    bitmap = (Bitmap) ReflectHelper.invokeStaticMethod(clazz,
                            "nativeScreenshot",
                            displayToken, new Rect(), 0, 0, 0, 0, true, false, captureRotation);
                } else if (Build.VERSION.SDK_INT <= 30) {
                    bitmap = (Bitmap) ReflectHelper.invokeStaticMethod(clazz,
                            "screenshot", new Rect(), 0, 0, rotation);
                }

                return bitmap == null ? null : saveBitmapForDisplay(bitmap, file, codecWidth, codecHeight, quality);
            } catch (Throwable t) {
                // Reflection failures of any kind, including missing methods, are caught as
                // Throwable and become a null result.
                Log.error("SurfaceControlImpl", t.toString());
                t.printStackTrace();
                return null;
            }
        }

        @Override
        public void destroy() {
        }

        @Override
        public String getTag() {
            return "SurfaceControlImpl";
        }
    }

    public static class ScreencapImpl extends IScreenshot {

        private final Shell shell = new Shell();

        @Override
        public File screenshot(File file, int codecWidth, int codecHeight, int quality) {
            Bitmap bitmap = null;
            FileInputStream pic = null;
            // The raw capture goes to a sibling file named after the target plus .png, which is
            // deleted in finally whatever the outcome.
            File captureFile = new File(file.getPath() + ".png");
            try {
                shell.shExec("screencap -p " + captureFile.getPath());
                // If shell.isEmpty() is false after the command, the capture is abandoned and null
                // returned; the temporary file is still deleted.
                if (!shell.isEmpty()) {
                    return null;
                }
                pic = new FileInputStream(captureFile);
                bitmap = BitmapFactory.decodeStream(pic);
                if (bitmap != null) {
                    return saveBitmapForDisplay(bitmap, file, codecWidth, codecHeight, quality);
                }
            } catch (Exception e) {
                Log.error("ScreencapImpl", e.toString());
                e.printStackTrace();
            } finally {
                captureFile.delete(); // 用完删除
                FileHelper.safeClose(pic);
            }
            return null;
        }

        @Override
        public void destroy() {
        }

        @Override
        public String getTag() {
            return "ScreencapImpl";
        }
    }

    public static class MinicapImpl extends IScreenshot {
        private final Display display;
        /**
         * Each frame arriving through onFrame is copied into latestBitmap under the MinicapImpl
         * monitor, the same lock screenshot holds.
         */
        private final Minicap minicap = new Minicap() {
            @Override
            public void onFrame(FrameSample frame) {
                synchronized (MinicapImpl.this) {
                    if (latestBitmap != null) {
                        int width = latestBitmap.getWidth();
                        int height = latestBitmap.getHeight();
                        // A change in plane size discards the bitmap so the next one matches the
                        // incoming plane.
                        if (width != frame.planeWidth || height != frame.planeHeight) {
                            latestBitmap = null; // 重新创建
                        }
                    }

                    if (latestBitmap == null) {
                        Log.info("MinicapImpl", "createBitmap(%d, %d)", frame.planeWidth, frame.planeHeight);
                        latestBitmap = Bitmap.createBitmap(frame.planeWidth, frame.planeHeight, Bitmap.Config.ARGB_8888);
                    }
                    // The visible frame size is kept apart from the plane size so screenshot can
                    // crop any extra plane area off the right and bottom.
                    frameWidth = frame.width;
                    frameHeight = frame.height;

                    latestBitmap.copyPixelsFromBuffer(frame.data);
                    if (waitingForFrame) { // 唤醒等待中的 screenshot
                        MinicapImpl.this.notify();
                    }
                }
            }
        };
        private Bitmap latestBitmap;
        /**
         * -1 matches no real rotation, so the first screenshot always configures the native
         * output.
         */
        private int lastRotation = -1;

        private boolean waitingForFrame;
        private int frameWidth;
        private int frameHeight;

        public MinicapImpl() {
            // The native side is allocated at construction and released only in destroy.
            this.minicap.nativeAlloc();
            this.display = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        @Override
        public File screenshot(File file, int codecWidth, int codecHeight, int quality) {
            Bitmap bitmap = null;
            int rotation = display.getRotation();
            synchronized (this) {
                // On a rotation change the output is reconfigured at the codec size and the old
                // bitmap dropped, forcing a wait for a frame of the new layout.
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    MediaInfo mi = new MediaInfo();
                    mi.width = codecWidth;
                    mi.height = codecHeight;
                    latestBitmap = null;
                    minicap.nativeSetOutput(mi, 0);
                }

                // wait releases the monitor so onFrame can fill the bitmap and notify; after 100
                // ms without a frame, latestBitmap stays null and the call returns null.
                if (latestBitmap == null) {
                    try {
                        waitingForFrame = true;
                        this.wait(100); // 等待新帧
                        waitingForFrame = false;
                    } catch (Exception ignored) {
                    }
                }
                if (latestBitmap != null) {
                    bitmap = cropBitmap(latestBitmap, frameWidth, frameHeight);
                }

                // Unlike the other backends, the frame is saved without display-aspect scaling.
                return bitmap == null ? null : saveBitmap(bitmap, file, quality);
            }
        }

        @Override
        public void destroy() {
            minicap.nativeFree();
        }

        @Override
        public String getTag() {
            return "MinicapImpl";
        }
    }
}
