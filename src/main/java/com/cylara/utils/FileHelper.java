/*
 * Provides static file helpers built on java.io and Android's Context. They copy an asset or a
 * file into a directory, delete recursively, load a native library from assets through a throwaway
 * cache folder, read and write JSON, and look up a key in a build.prop-style file. Failures are
 * logged and reported as null, false or an empty string rather than thrown, except a native load
 * error. Every helper that opens a stream closes it through safeClose.
 */
package com.cylara.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * The copy is named after the last segment of the asset path, so an asset "a/b.so" lands at
     * pathTo/b.so. The method returns null if the directory cannot be created or any read or write
     * fails.
     */
    public static File copyAssetsFile(final Context context, final String assets, final File pathTo) {
        OutputStream o = null;
        InputStream is = null;
        try {
            AssetManager a = context.getAssets();
            is = a.open(assets);

            File parent = pathTo;
            if (!parent.exists()) {
                if (!parent.mkdirs())
                    return null;
            }

            File to = new File(parent, new File(assets).getName());

            int bytesRead, bufferSize = 256 * 1024;
            byte[] buffer = new byte[bufferSize];
            o = new FileOutputStream(to);
            // read() returns -1 at end of stream, which ends the loop.
            while ((bytesRead = is.read(buffer)) > 0) {
                o.write(buffer, 0, bytesRead);
            }
            return to;
        } catch (IOException e) {
            Log.error("FileHelper", e.toString());
            e.printStackTrace();
        } finally {
            safeClose(is);
            safeClose(o);
        }
        return null;
    }

    /**
     * The destination keeps the source file's name inside toPathTo. The method returns null for a
     * directory, a missing source or an I/O failure.
     */
    public static File copyFile(File from, File toPathTo) {
        if (from.isDirectory() || !from.exists())
            return null;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            if (!toPathTo.exists()) {
                if (!toPathTo.mkdirs())
                    return null;
            }
            File to = new File(toPathTo, from.getName());
            inputStream = new FileInputStream(from);
            inputChannel = inputStream.getChannel();
            outputStream = new FileOutputStream(to);
            outputChannel = outputStream.getChannel();
            // The whole source length is copied in one channel transfer, starting at offset 0 of
            // the new file.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            return to;
        } catch (IOException e) {
            Log.error("FileHelper", e.toString());
        } finally {
            safeClose(inputChannel);
            safeClose(outputChannel);
        }
        return null;
    }

    /**
     * Children are removed first because File.delete() fails on a non-empty directory. The
     * returned value reflects only the top-level delete, and a null listFiles() result is skipped.
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        return file.delete();
    }


    public static void loadAssetsLibrary(Context context, String filename) {
        // A random six-character folder under the cache directory keeps each load's copy apart
        // from earlier copies.
        File outdir = new File(context.getCacheDir(), Tools.randomString(6));
        File file = FileHelper.copyAssetsFile(context, filename, outdir);
        if (file != null) {
            try {
                // The copy and its folder are deleted once loading returns. A load error deletes
                // them too and then rethrows the original Throwable. If the copy failed, nothing
                // is loaded and no error is raised.
                System.load(file.getAbsolutePath());
            } catch (Throwable e) {
                file.delete();
                outdir.delete();
                throw e;
            }
        }
        if (file != null) {
            file.delete();
        }
        outdir.delete();
    }

    public static JSONObject readJson(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            // Lines are rejoined with "\n" before parsing, so the line structure is preserved.
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line);
                sb.append("\n");
            }
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.error("FileHelper", e.toString());
        } finally {
            // The caller's stream is closed whether or not parsing succeeds. The method returns
            // null on any read or JSON error.
            safeClose(inputStream);
        }
        return null;
    }

    public static boolean writeJson(OutputStream outputStream, JSONObject jsonObject) {
        try {
            // The text is encoded with the platform default charset. The stream is closed on both
            // success and failure.
            outputStream.write(jsonObject.toString().getBytes());
        } catch (Exception e) {
            Log.error("FileHelper", e.toString());
            return false;
        } finally {
            safeClose(outputStream);
        }
        return true;
    }

    public static boolean writeJson(File file, JSONObject json) {
        boolean res = false;
        try {
            // A file that cannot be opened yields false, the same result as a failed write.
            res = writeJson(new FileOutputStream(file), json);
        } catch (FileNotFoundException e) {
            Log.error("FileHelper", e.toString());
            return false;
        }
        return res;
    }

    public static JSONObject readJson(File path) {
        JSONObject json = null;
        try {
            // A file that cannot be opened yields null, the same result as invalid JSON.
            json = readJson(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            Log.error("FileHelper", e.toString());
            return null;
        }
        return json;
    }

    /**
     * Accepts null and only logs close errors, so it can be used in finally blocks without guards.
     */
    public static  void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }catch (IOException e){
                Log.error("FileHelper", e.toString());
            }
        }
    }

    public static String buildprop(File dir, String key) {
        String result = "";
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new FileReader(dir));
            for(String line = null; (line = reader.readLine()) != null; ) {
                line = line.trim();
                // The search stops at the first trimmed line that starts with the key. The value
                // is kept only when the line splits into exactly two parts. "k=v" gives "v", but
                // "k=" and "k=a=b" both give "", and so does a missing key or a read error.
                if (line.startsWith(key)) {
                    String[] values = line.split("=");
                    if (values!= null && values.length == 2){
                        result = values[1];
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.error("FileHelper", e.toString());
            e.printStackTrace();
            result = "";
        } finally {
            safeClose(reader);
        }
        return  result;
    }

    public static String buildprop(String key) {
        // Reads the device's system property file at its standard path.
        return buildprop(new File("/system/build.prop"), key);
    }
}
