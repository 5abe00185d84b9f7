/*
 * Pages through files under one or more directories with FileListPaging and turns each file into a
 * FileBean carrying its absolute path, name and last-modified time. Pages are produced directly by
 * loadNext, or by loadAsync, which hands loadNext to WorkUtil bound to a lifecycle owner and
 * passes the result to the consumer.
 */
package com.sq.cloudui.ui.filesync.util;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.filesync.bean.FileBean;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileBeanListLoader {
    private final FileListPaging mFileListPaging;

    public FileBeanListLoader(File dirFile, FileFilter filter, int pageSize, boolean includeHidden) {
        mFileListPaging = new FileListPaging(dirFile, filter, pageSize, includeHidden);
    }

    public void add(File dirFile) {
        mFileListPaging.addQueryDir(dirFile);
    }

    public boolean hasNext() {
        return mFileListPaging.hasNext();
    }

    public void loadAsync(LifecycleOwner owner, Consumer<List<FileBean>> consumer) {
        // Each call consumes one page of the shared paging state; check hasNext before calling
        // again.
        WorkUtil.single(this::loadNext)
                .bindLife(owner)
                .onMain(consumer)
                .exec();
    }

    /**
     * Returns an empty list when no files remain.
     */
    public List<FileBean> loadNext() {
        List<File> next = mFileListPaging.next();
        ArrayList<FileBean> imageBeans = new ArrayList<>();
        for (File file : next) {
            FileBean fileBean = new FileBean(file.getAbsolutePath(), file.getName(), file.lastModified());
            imageBeans.add(fileBean);
        }
        return imageBeans;
    }
}
