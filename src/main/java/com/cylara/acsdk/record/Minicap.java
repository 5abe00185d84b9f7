/*
 * Java side of a native screen capture: native methods allocate, configure and free it, and
 * onFrame is an empty hook that subclasses override to receive frames.
 */
package com.cylara.acsdk.record;

import android.content.Context;
import android.os.Build;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.ApkInstaller;

import java.util.List;

public class Minicap {
    public static final int FORMAT_RGBA_8888 = 6;
    public static final int FORMAT_RGBX_8888 = 7;
    public static final int FORMAT_RGB_888 = 8;
    public static final int FORMAT_BGRA_8888 = 10;

    /**
     * 强制开启Minicap
     */
    public static boolean forceEnable = false;

    /**
     * Requires SDK 25 to 33 and either forceEnable or the app being a system app.
     */
    public static boolean available(Context context) {
        return (Build.VERSION.SDK_INT >= 25 && Build.VERSION.SDK_INT <= 33 &&
                (forceEnable || ApkInstaller.isSystemApp(context)));
    }

    /**
     * When unavailable, adds the ABI-specific minicap.so key to keysForClean; otherwise the list
     * is left untouched.
     */
    public static void addDummyLibIf(Context context, List<String> keysForClean) {
        if (!available(context)) {
            keysForClean.add(Build.CPU_ABI + "/minicap.so");
        }
    }

    private final long mNativeHandle;

    public Minicap() {
        mNativeHandle = 0;
    }

    public native boolean nativeAlloc();

    public native void nativeFree();

    public native static void nativeClassInit();

    public native boolean nativeSetOutput(MediaInfo mi, int rotation);

    public native static MediaInfo nativeGetDisplayInfo();

    public void onFrame(FrameSample frame) {
    }
}
