/*
 * Copies a data file into a subfolder of the app's cache directory, either from the app's assets
 * (under a folder named after the device ABI) or from a given file, and keeps its path in
 * dataFile. Native methods then use that path to pull out single entries, unpack everything, load
 * libraries or clear it. If the copy leaves no file, dataFile stays null and the native calls are
 * skipped, so pick returns null. The folder name and the default asset name are built by decode
 * when the class loads.
 */
package com.cylara.acsdk.vfs;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public final class VFS {
    /**
     * Default asset name used by obtain; it is public and can be changed.
     */
    public static String VFS_DAT;
    private static String cacheDirName;
    private final File cacheDir;
    private boolean logEnabled;
    /**
     * Null when copying left no file or after clear; every native call depends on it being set.
     */
    private File dataFile;

    private VFS(Context context) {
        this.cacheDir = new File(context.getCacheDir(), cacheDirName);
        // The result of mkdirs is not checked here; both copy helpers create the folder again if
        // it is missing.
        this.cacheDir.mkdirs();
    }

    private static native boolean nativeClear(String path, boolean log);

    private static native String nativePick(String path, String name, boolean log);

    private static native boolean nativeLoadLibs(String path, String[] names, boolean log);

    private static native boolean nativeUnpack(String path, boolean log);

    // Restores an obfuscated string by shifting odd bytes by 32 and even bytes by 24.
    private static String decode(byte[] data) {
        // Works on the caller's array in place, with byte overflow wrapping modulo 256; for
        // example a byte of 10 becomes 34 at index 0 and 42 at index 1.
        for(int i = 0; i < data.length; ++i) {
            if ((i & 1) == 1) {
                data[i] += 32;
            } else {
                data[i] += 24;
            }
        }

        // Converted with the platform's default charset.
        return new String(data);
    }

    public static VFS obtain(Context context) {
        // The ABI names the asset subfolder, so the asset is looked up as that ABI name followed
        // by "/" and VFS_DAT.
        return new VFS(context, Build.CPU_ABI, VFS_DAT);
    }

    public void clear() {
        if (this.dataFile != null) {
            nativeClear(this.dataFile.getPath(), this.logEnabled);
            this.dataFile = null;
        }

        // File.delete removes a directory only when it is empty, so this has no effect while any
        // file remains in it.
        this.cacheDir.delete();
    }

    public void enableLog(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void load(String[] names) {
        if (this.dataFile != null) {
            nativeLoadLibs(this.dataFile.getPath(), names, this.logEnabled);
        }

    }

    public File pick(String filename) {
        String path = null;
        if (this.dataFile != null) {
            path = nativePick(this.dataFile.getPath(), filename, this.logEnabled);
        }

        // Null when there is no data file or the native side returns null or an empty path.
        return !TextUtils.isEmpty(path) ? new File(path) : null;
    }

    public VFS(Context context, File dat) {
        this(context);
        copyFile(dat, this.cacheDir);
        File f = new File(this.cacheDir, dat.getName());
        // A file with the same name left in the cache from an earlier copy also counts as present.
        this.dataFile = !f.exists() ? null : f;
    }

    public VFS(Context context, String ABI, String filename) {
        this(context);
        if (TextUtils.isEmpty(ABI)) {
            copyAsset(context, filename, this.cacheDir);
        } else {
            copyAsset(context, ABI + "/" + filename, this.cacheDir);
        }

        File f = new File(this.cacheDir, filename);
        this.dataFile = !f.exists() ? null : f;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void pick(String[] filenames, File targetDir) {
        if (this.dataFile != null) {
            // Everything is unpacked into the cache first, then only the named entries are copied
            // out; names that do not exist are skipped because copyFile returns false.
            nativeUnpack(this.dataFile.getPath(), this.logEnabled);

            for (String filename : filenames) {
                File f = new File(this.cacheDir, filename);
                copyFile(f, targetDir);
            }
        }

    }

    /**
     * Returns false for a directory, a missing source or a target folder that cannot be created;
     * an existing file with the same name in the target is overwritten.
     */
    private static boolean copyFile(File file, File targetDir) {
        if (!file.isDirectory() && file.exists()) {
            FileChannel inputChannel = null;
            FileChannel outputChannel = null;

            boolean result;
            try {
                if (targetDir.exists() || targetDir.mkdirs()) {
                    File f = new File(targetDir, file.getName());
                    inputChannel = (new FileInputStream(file)).getChannel();
                    outputChannel = (new FileOutputStream(f)).getChannel();
                    outputChannel.transferFrom(inputChannel, 0L, inputChannel.size());
                    return true;
                }

                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(inputChannel);
                closeQuietly(outputChannel);
            }

            return result;
        } else {
            return false;
        }
    }

    private static boolean copyAsset(Context context, String filename, File targetDir) {
        InputStream input = null;
        FileOutputStream output = null;

        boolean result;
        try {
            copy: {
                // A missing asset throws here and the method returns false.
                input = context.getAssets().open(filename);
                if (!targetDir.exists() && !targetDir.mkdirs()) {
                    result = false;
                    break copy;
                }

                File f = new File(targetDir, (new File(filename)).getName());
                output = new FileOutputStream(f);
                // Copies in 256 KiB chunks until read returns 0 or -1.
                byte[] buffer = new byte[262144];

                int len;
                while((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }

                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }

        return result;
    }

    static {
        // Runs at class load, so both names are set before obtain or any constructor uses them.
        cacheDirName = decode(new byte[0]);
        VFS_DAT = decode(new byte[0]);
    }
}
