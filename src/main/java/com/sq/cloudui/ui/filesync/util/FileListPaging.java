/*
 * Lists files breadth-first from a queue of directories and returns them in pages of pageSize.
 * Each directory taken from the head is listed once; its subdirectories go to the tail and its
 * files to the page. Files beyond the page size are carried over to the next call.
 */
package com.sq.cloudui.ui.filesync.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListPaging implements Iterator<List<File>> {
    private final FileFilter mFileFilter;

    private File mParentDir;
    private List<File> mDirQueryList;

    /**
     * Files carried over from the last call, a subList view of that call's list, copied into the
     * next page.
     */
    private List<File> mSubFileList;
    private int mPageSize;
    private boolean mIncludeHidden;
    private int mPosition;
    private boolean mIsAllLoadComplete;

    /**
     * Throws for pageSize of zero or below, and, through addQueryDir, for a dir that is not a
     * directory.
     */
    public FileListPaging(File dir, FileFilter filter, int pageSize, boolean includeHidden) {
        mParentDir = dir;
        mFileFilter = filter;
        mPageSize = pageSize;
        mIncludeHidden = includeHidden;

        mDirQueryList = new ArrayList<>();
        mPosition = 0;

        if (mPageSize <= 0) {
            throw new IllegalArgumentException("pageSize must be greater than 0");
        }
        addQueryDir(mParentDir);
    }

    private boolean isQueryListEmpty() {
        return mDirQueryList.isEmpty();
    }

    private List<File> loadNextFileListInDir() {
        List<File> fileList = new ArrayList<>();
        if (mDirQueryList.isEmpty()) {
            return fileList;
        }
        mParentDir = mDirQueryList.remove(0);
        // The filter sees directories too, so a filter that rejects directories stops the descent.
        File[] files = mParentDir.listFiles(mFileFilter);
        // Null listing, for example an unreadable dir, counts as an empty dir.
        if (files == null) {
            return fileList;
        }

        for (File file : files) {
            if (file.isHidden() && !mIncludeHidden) {
                continue;
            }
            if (file.isDirectory()) {
                mDirQueryList.add(file);
            } else {
                fileList.add(file);
            }
        }
        return fileList;
    }

    public void addQueryDir(File dir) {
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("addQueryDir file must be a directory");
        }
        mDirQueryList.add(dir);
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean hasNext() {
        return !mIsAllLoadComplete;
    }

    public void moveToFirst() {
        mPosition = 0;
    }

    @Override
    public List<File> next() {
        List<File> nextList = new ArrayList<>();
        if (mSubFileList != null && !mSubFileList.isEmpty()) {
            nextList.addAll(mSubFileList);
        }

        // Example: pageSize 3 and a first dir with 5 files; this returns 3 and keeps 2, and the
        // next call starts with those 2.
        while (nextList.size() < mPageSize) {
            List<File> fileList = loadNextFileListInDir();
            nextList.addAll(fileList);
            if (isQueryListEmpty()) {
                break;
            }
        }

        if (nextList.size() > mPageSize) {
            mSubFileList = nextList.subList(mPageSize, nextList.size());
            nextList = nextList.subList(0, mPageSize);
        } else if (nextList.size() == mPageSize) {
            mSubFileList = null;
            // A full page with directories still queued leaves hasNext true, so a later page can
            // come back empty.
            if (isQueryListEmpty()) {
                mIsAllLoadComplete = true;
            }
        } else {
            mSubFileList = null;
            mIsAllLoadComplete = true;
        }
        // Counts pages handed out; moveToFirst resets only this counter and does not rewind the
        // listing.
        mPosition++;
        return nextList;
    }
}
