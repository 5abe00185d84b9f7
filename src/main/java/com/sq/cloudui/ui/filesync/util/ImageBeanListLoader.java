/*
 * Gathers image files from every registered directory in one pass, not page by page. Files are
 * fetched through ImageFileFilter.filter with each entry's recursion and hidden-file settings,
 * duplicates by absolute path are dropped, and the rest are sorted newest-first by last-modified
 * time and turned into FileBean objects. Directories are queued with the chainable add methods
 * before load or loadAsync.
 */
package com.sq.cloudui.ui.filesync.util;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;

import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.cloudui.ui.filesync.bean.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBeanListLoader {
    private ArrayList<LoaderDirItem> mLoadDirItemList = new ArrayList<>();
    private File[] loadFileList() {
        ArrayList<File> queryFileList = new ArrayList<>();
        for (LoaderDirItem loaderDirEntry : mLoadDirItemList) {
            List<File> files = ImageFileFilter.filter(loaderDirEntry.dirFile, loaderDirEntry.isRecursive, loaderDirEntry.includeHidden);
            queryFileList.addAll(files);
        }
        // Overlapping registrations, such as a recursive parent and one of its subfolders, would
        // list a file twice; keying by absolute path keeps one copy.
        HashMap<String, File> fileMap = new HashMap<>();
        for (File file : queryFileList) {
            if (file != null) {
                fileMap.put(file.getAbsolutePath(), file);
            }
        }
        queryFileList.clear();
        for (Map.Entry<String, File> stringFileEntry : fileMap.entrySet()) {
            queryFileList.add(stringFileEntry.getValue());
        }

        File[] files = new File[queryFileList.size()];
        queryFileList.toArray(files);
        // Descending by lastModified: times 100, 300, 200 come out as 300, 200, 100. Null files
        // would sort first, though nulls were already dropped above.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return -1;
                } else if (o2 == null) {
                    return 1;
                }
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                } else if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        });
        return files;
    }

    public ImageBeanListLoader add(File dirFile) {
        // Defaults to recursive listing without hidden files.
        return add(dirFile, true, false);
    }

    public List<FileBean> load() {
        // Rescans every registered directory on each call; nothing is cached.
        File[] files = loadFileList();
        ArrayList<FileBean> imageBeans = new ArrayList<>();
        for (File file : files) {
            FileBean fileBean = new FileBean(file.getAbsolutePath(), file.getName(), file.lastModified());
            imageBeans.add(fileBean);
        }
        return imageBeans;
    }

    public void loadAsync(LifecycleOwner owner, Consumer<List<FileBean>> consumer) {
        WorkUtil.single(this::load)
                .bindLife(owner)
                .onMain(consumer)
                .exec();
    }

    public ImageBeanListLoader add(File dirFile, boolean isRecursive, boolean includeHidden) {
        // LoaderDirItem takes includeHidden before isRecursive, the reverse of this method's
        // parameter order.
        LoaderDirItem loaderItem = new LoaderDirItem(dirFile, includeHidden, isRecursive);
        mLoadDirItemList.add(loaderItem);

        return this;
    }

    private static class LoaderDirItem {
        private File dirFile;
        private boolean includeHidden;
        private boolean isRecursive;

        public LoaderDirItem(File dirFile, boolean includeHidden, boolean isRecursive) {
            this.dirFile = dirFile;
            this.includeHidden = includeHidden;
            this.isRecursive = isRecursive;
        }
    }
}
