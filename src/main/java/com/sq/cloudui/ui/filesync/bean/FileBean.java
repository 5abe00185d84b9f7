/*
 * Describes a file offered for syncing, built either from a filesystem path with a display name
 * and a time value, or from a bare Uri, and carries a mutable selection flag.
 */
package com.sq.cloudui.ui.filesync.bean;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class FileBean {
    private String filePath;
    private String name;
    private long fileMills;
    private boolean select;
    private Uri fileUri;

    public FileBean(String filePath, String name, long fileMills) {
        this.filePath = filePath;
        this.name = name;
        this.fileMills = fileMills;
        this.fileUri = Uri.fromFile(new File(filePath));
    }

    /**
     * Leaves filePath and name null and fileMills 0, so isFilePathAvailable returns false for
     * beans made only from a Uri.
     */
    public FileBean(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public long getFileMills() {
        return fileMills;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public String getName() {
        return name;
    }

    /**
     * True only when a path is set and the file exists on disk at the moment of the call; a null
     * or empty path returns false without touching the filesystem.
     */
    public boolean isFilePathAvailable() {
        if (TextUtils.isEmpty(filePath)) return false;
        return new File(filePath).exists();
    }

    public boolean isSelect() {
        return select;
    }

    public void setFileMills(long fileMills) {
        this.fileMills = fileMills;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
