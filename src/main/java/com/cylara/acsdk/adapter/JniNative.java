/*
 * Loads the SDK's native libraries and returns objects produced by native code. loadLibrary loads
 * the vfs library, has a VFS for the current ABI load three third-party libraries, then loads the
 * SDK libraries by name; on failure mr1LoadLibrary copies everything into a private directory and
 * loads by absolute path. classInit then sets up native classes, and getKeyStore and getCipher
 * cache their native results in static fields.
 */
package com.cylara.acsdk.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.gles.EglRender;
import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.io.File;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class JniNative {
    private static final String TAG = "JniNative";
    private static Cipher mCipher;
    private static KeyStore mKeyStore, mKeyStoreOld;

    public static native void nativeInit(String pkg, String root);
    public static native void nativeDeinit();
    public static native void nativeRelease();
    private static native void nativeClassInit();
    private static native byte[] nativeGenfp(String pkg, String dat);
    private static native Cipher nativeCipher();
    private static native KeyStore wssKeyStore(boolean migrate);

    /**
     * Bare names, because System.loadLibrary adds the platform prefix and suffix; the three
     * third-party libraries are absent since the VFS loads them.
     */
    private static String[] jniLibs() {
        return new String[]{
                "acsdk-framework", "acsdk-consumer", "acsdk-shared", "acsplayer"
        };
    }
    /**
     * Full file names for System.load in the fallback, with the third-party libraries first so
     * they load before the SDK libraries.
     */
    private static String[] allLibs() {
        return new String[]{
                "libyuv.so", "libopenssl.so", "libopus.so",
                "libacsdk-framework.so", "libacsdk-consumer.so", "libacsdk-shared.so",
                "libacsplayer.so"
        };
    }
    private static String[] vfsLibs(String abi) {
        return new String[]{
                abi + "/libyuv.so", abi + "/libopenssl.so", abi + "/libopus.so"
        };
    }

    public static KeyStore getKeyStore() {
        return getKeyStore(false);
    }
    public static KeyStore getKeyStore(boolean migrate) {
        // If either store is missing both are fetched again; migrate only chooses which cached
        // store is returned.
        if(null == mKeyStore || null == mKeyStoreOld) {
            mKeyStore = wssKeyStore(false);
            mKeyStoreOld = wssKeyStore(true);
        }
        return migrate ? mKeyStoreOld : mKeyStore;
    }
    public static Cipher getCipher() {
        if(null == mCipher) {
            mCipher = nativeCipher();
        }
        return mCipher;
    }
    public static String genfp(String pkg, String dat) {
        return Tools.byteArrayToString(nativeGenfp(pkg, dat));
    }

    /**
     * The first call is a native method, so this needs the libraries loaded first.
     */
    public static void classInit() {
        JniNative.nativeClassInit();
        AcsPlayer.classInit();
        JniCodec.nativeClassInit();
        EglRender.nativeClassInit();
    }

    /* uses the given directory if it exists, else the VFS data bundled for the current ABI */
    private static VFS genVfs(Context context, File destDir) {
        if(null == destDir || !destDir.exists()) {
            return new VFS(context, AppContext.getLibCpuAbi(), VFS.VFS_DAT);
        } else {
            return new VFS(context, destDir);
        }
    }
    public static void loadLibrary(Context ctx, File destDir) {
        Log.info(TAG, "nativeLibraryDir=" + ctx.getApplicationInfo().nativeLibraryDir);

        Log.info(TAG, "CPU_ABI=" +
                    Build.CPU_ABI + "," +
                    Build.VERSION.SDK_INT +
                   "; getLibCpuAbi=" +
                    AppContext.getLibCpuAbi());
        // Loaded outside the try, so a failure here reaches the caller and the fallback is never
        // tried.
        System.loadLibrary("vfs");

        try {
            VFS vfs = JniNative.genVfs(ctx, destDir);
            vfs.load(JniNative.vfsLibs(AppContext.getLibCpuAbi()));
            vfs.clear();

            for(String lib : JniNative.jniLibs()) {
                System.loadLibrary(lib);
            }
        } catch(Throwable e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();

            JniNative.mr1LoadLibrary(ctx, destDir);
        }
    }

    private static void mr1LoadLibrary(Context context, File destDir) {
        /* fallback: copy the native libs into a private dir, extract the VFS libs there
         * and load all of them by absolute path with System.load
         */
        File mr1Dir = context.getDir("lib", Context.MODE_PRIVATE);
        DeviceHelper.replaceNativeDir(context, mr1Dir);

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] names = new File(applicationInfo.nativeLibraryDir).list();
        // list() returns null when the directory cannot be read, in which case nothing is copied.
        for(String name : null == names ? new String[0] : names) {
            File libFile = new File(applicationInfo.nativeLibraryDir, name);
            FileHelper.copyFile(libFile, mr1Dir);
        }

        VFS vfs = JniNative.genVfs(context, destDir);
        vfs.pick(vfsLibs(AppContext.getLibCpuAbi()), mr1Dir);
        vfs.clear();

        // Each name must exist in mr1Dir after the copy and the VFS pick; otherwise System.load
        // throws, and that error leaves loadLibrary because this fallback has no handler.
        for(String lib : allLibs()) {
            System.load(new File(mr1Dir, lib).getPath());
        }
    }
}
