package com.sq.cloudui.pub;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers; deleting hands on to utilcode's FileUtils.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean deleteFile(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    /**
     * Files of dir that the filter accepts; with isRecurse also those of its sub-directories,
     * skipping hidden ones unless includeHidden.
     */
    public static List<File> listFilesInDirWithFilter(File dir, FileFilter filter, boolean isRecurse, boolean includeHidden) {
        List<File> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (filter.accept(file)) {
                list.add(file);
            }
            if (isRecurse && file.isDirectory() && (includeHidden || !file.isHidden())) {
                list.addAll(listFilesInDirWithFilter(file, filter, true, includeHidden));
            }
        }
        return list;
    }
}
