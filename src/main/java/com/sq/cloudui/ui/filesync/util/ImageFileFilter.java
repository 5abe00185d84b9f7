/*
 * Accepts regular files whose extension is one of a fixed set of image types, and rejects hidden
 * files unless told to include them. The static filter method runs a directory listing in
 * FileUtils with this filter and returns an empty list rather than null when that listing fails or
 * returns null.
 */
package com.sq.cloudui.ui.filesync.util;

import android.webkit.MimeTypeMap;

import com.sq.cloudui.pub.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageFileFilter implements FileFilter {
    private static final String[] IMAGE_EXT_NAME_LIST = new String[]{"png", "jpg", "jpeg", "gif", "webp", "bmp", "ico"};
    private boolean mIncludeHidden;

    public ImageFileFilter(boolean includeHidden) {
        mIncludeHidden = includeHidden;
    }

    /**
     * Any exception from the listing is printed and swallowed, so callers cannot tell an error
     * from an empty directory.
     */
    public static List<File> filter(File dirFile, boolean isRecurse, boolean includedHidden) {
        List<File> queryFileList = null;
        try {
            queryFileList = FileUtils.listFilesInDirWithFilter(dirFile, new ImageFileFilter(includedHidden), isRecurse, includedHidden);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (queryFileList == null) {
            queryFileList = new ArrayList<>();
        }
        return queryFileList;
    }

    @Override
    public boolean accept(File file) {
        if (!mIncludeHidden && file.isHidden()) {
            return false;
        }
        // Anything other than a regular file, including a directory, is rejected.
        if (file.isFile()) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Uses the text after the last dot: "a.tar.png" gives "png", while "photo." and a name
            // with no dot give "", which matches nothing.
            String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
            for (String imageExt : IMAGE_EXT_NAME_LIST) {
                // The extension is lowercased above, so "JPG" matches the lowercase entries.
                if (imageExt.equals(extension)) {
                    return true;
                }
            }
        }
        return false;
    }
}
