/*
 * Produces a readable local path for a document Uri. A file-scheme Uri returns its own path. For
 * any other Uri, the display name is queried and made file-safe, and the stream is copied into a
 * named folder under the external cache, or the internal cache when there is no external one.
 * Failures are logged and reported as an empty string rather than thrown.
 */
package com.sq.cloudui.ui.filesync.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.sq.cloudui.Log;
import com.sq.cloudui.pub.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked document Uri into a file path the upload can read: a file Uri gives its own path,
 * any other Uri is copied into a sub-folder of the external cache named by the caller.
 */
public class FileUriUtils {
    private static final String TAG = "FileUriUtils";

    public static File getCacheDir(Context context, String dirName) {
        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback
        // to the internal cache.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, dirName);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If the folder is still missing, the later
            // FileOutputStream throws and the copy returns "".
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the path, or "" when the Uri cannot be read.
     */
    public static String getRealPathFromUriElseCopy(Context context, Uri uri, String dirName) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = queryDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            // Falls back to the current time in milliseconds, so a Uri without a name still gets a
            // file. An existing file of the same name in the folder is overwritten by the copy.
            name = String.valueOf(System.currentTimeMillis());
        }
        File target = new File(getCacheDir(context, dirName), FilePathUtil.toSafeFileName(name));
        // Both streams close automatically, and the output file is created even when the input
        // turns out to be null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return "";
            }
            // Copies in 8 KiB chunks. The read count len bounds each write, so the last partial
            // chunk is written without padding.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "copy " + uri + " failed: " + e);
            return "";
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column requested.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "query name of " + uri + " failed: " + e);
        }
        // Reached when the query fails or returns no row. It gives the Uri's last path segment,
        // which may be null; the caller then replaces it with a timestamp.
        return uri.getLastPathSegment();
    }
}
