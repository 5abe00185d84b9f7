/*
 * Packs a file or directory tree into a zip archive and extracts archives into a directory,
 * logging each step when verbose is set. zip and zipFiles delete any old archive, set basePath to
 * the parent of each source, then recurse through zipRecursive into zipFile, which names each
 * entry by its path relative to basePath. The unzip overloads resolve every entry through
 * entryFile, which rejects names holding "../" and targets whose canonical path lies outside the
 * destination. All operations share one buffer and the fileCount counter, so calls on one instance
 * must not overlap; each returns true when at least one file or entry was handled.
 */
package com.cylara.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Note {
 *     功能说明 (Zipper)
 *         封装了 zip 和 unzip 功能
 * }
 */
public final class Zipper {
    /**
     * When true, each mkdir, delete, zip and unzip step is reported through Log.info.
     */
    private final boolean  verbose;
    /**
     * A 256 KiB copy buffer reused by every read/write loop instead of being allocated per call.
     */
    private final byte[]   buffer;

    /**
     * Used only to strip a leading separator from a relative entry name.
     */
    private static final String separator = System.getProperty("file.separator");

    /**
     * Parent directory of the source being packed; its length is cut from each absolute path to
     * form entry names, so zip and zipFiles must set it before recursing.
     */
    private String basePath  = null; /* 基础路径 */
    /**
     * Reset at the start of each public operation and raised once per file written or entry
     * extracted; the return value depends on it being above zero.
     */
    private int    fileCount = 0;    /* 被递归计数 */

    public Zipper() {
        this(false);
    }

    public Zipper(boolean verbose) {
        this.verbose  = verbose;
        this.buffer   = new byte[256 * 1024];
    }

    /**
     * Returns the entry name unchanged, or throws if it contains "../"; also supplies the names
     * shown in verbose logs.
     */
    private static String safeEntryName(ZipEntry entry) throws Exception {
        String entryName = entry.getName();

        //避免../绕过zip安全限制解压
        if (entryName.contains("../")) {
            throw new Exception("Unsafe path:" + entryName);
        }

        return entryName;
    }

    /**
     * Resolves the entry against dir and then compares canonical paths, so links and "." segments
     * are settled before the check.
     */
    private static File entryFile(File dir, ZipEntry entry) throws Exception {
        String entryName = safeEntryName(entry);
        File   file      = new File(dir, entryName);

        //解压目标必须位于解压目录之内
        String base   = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops sibling names from matching: with dir /out, the target
        // /out/x/y.txt starts with "/out/" and passes, while /outside/z does not.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A target equal to the base itself is allowed, such as a directory entry that names the
        // destination.
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new Exception("Unsafe path:" + entryName);
        }

        return file;
    }

    /* 压缩一个文件(内部调用不做安全校验) --------------------------------------------------------------- */
    private void zipFile(ZipOutputStream zipOutputStream,
                         File            f) {
        // Example: basePath "/home/u" and file "/home/u/docs/a.txt" give "/docs/a.txt", then
        // "docs/a.txt" once the leading separator is dropped.
        String relativePath = f.getAbsolutePath().substring(basePath.length());
        if (relativePath.startsWith(separator)) relativePath = relativePath.substring(1);

        ZipEntry entry = new ZipEntry(relativePath);

        InputStream is = null;
        try {
            zipOutputStream.putNextEntry(entry);

            is = new FileInputStream(f);

            int count;
            while ((count = is.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, count);
            }

            // Counted only after the whole file is copied; errors are logged and swallowed so the
            // remaining files are still packed.
            ++fileCount;
            if (verbose) Log.info("Zipper", "[zip] " + safeEntryName(entry));
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
        } finally {
            FileHelper.safeClose(is);
        }
    }

    /* 压缩文件或目录(递归操作) ------------------------------------------------------------------------- */
    private void zipRecursive(ZipOutputStream zipOutputStream,
                              File            f) {
        // A hidden file or directory is skipped with all its contents, even when it is the
        // top-level source.
        if (f.isHidden()) return;
        if (f.isFile()) {
            zipFile(zipOutputStream, f);
        } else {
            // Directories produce no entries of their own, so empty directories are not stored in
            // the archive.
            File[] files = f.listFiles();
            for (File file : files) {
                zipRecursive(zipOutputStream, file);
            }
        }
    }

    /**
     * 将目录或文件path封装到zipPath中
     *
     * @param path    目录或文件
     * @param zipPath 压缩文件
     * @return 成功/失败
     */
    public boolean zip(File path, File zipPath) {
        if (!path.exists()) return false;

        /* 删除旧的 zip */
        if (zipPath.exists()) {
            // A failed delete aborts before anything is written.
            if (!zipPath.delete()) return false;
            if (verbose) Log.info("Zipper", "[delete] " + zipPath.getAbsolutePath());
        }

        ZipOutputStream zipOutputStream = null;
        fileCount = 0;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));

            // Using the parent makes every entry name begin with the source's own name, e.g.
            // "docs/a.txt" when packing /home/u/docs.
            basePath = path.getAbsoluteFile().getParent();
            zipRecursive(zipOutputStream, path);
            // An empty or fully hidden directory yields false, though the empty archive file has
            // still been created.
            return fileCount > 0;
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
            return false;
        } finally {
            FileHelper.safeClose(zipOutputStream);
        }
    }

    /**
     * 指定文件数组打包
     *
     * @param fileNames   文件列表
     * @param zipFileName 打包路径文件名
     * @return 成功/失败
     */
    public boolean zipFiles(String[] fileNames, File zipFileName) {
        // An empty array returns false without touching zipPath.
        if (fileNames.length <= 0) {
            Log.info("Zipper", "[zipFiles] fileNames is empty!");
            return false;
        }

        File files[] = new File[fileNames.length];
        for (int i = 0; i < fileNames.length; ++i) {
            files[i] = new File(fileNames[i]);
        }

        return zipFiles(files, zipFileName);
    }

    /**
     * 指定文件数组打包
     *
     * @param files   文件列表
     * @param zipPath 打包路径文件名
     * @return 成功/失败
     */
    public boolean zipFiles(File[] files, File zipPath) {
        if (files.length <= 0) {
            Log.info("Zipper", "[zipFiles] files is empty!");
            return false;
        }

        /* 删除旧的 zip */
        if (zipPath.exists()) {
            if (!zipPath.delete()) return false;
            if (verbose) Log.info("Zipper", "[delete] " + zipPath.getAbsolutePath());
        }

        ZipOutputStream zipOutputStream = null;
        fileCount = 0;
        try {
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));

            for (File file : files) {
                if (!file.exists()) continue;

                // Each source uses its own parent as base, so /a/x.txt and /b/y become "x.txt" and
                // "y/..." at the archive root.
                basePath = file.getAbsoluteFile().getParent();
                zipRecursive(zipOutputStream, file);
            }

            return fileCount > 0;
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
            // Unlike zip, an exception still reports success if some files were already written.
            return fileCount > 0;
        } finally {
            FileHelper.safeClose(zipOutputStream);
        }
    }

    /**
     * 将zipPath解压到dir目录中
     *
     * @param zipPath zip压缩文件
     * @param dir     解压目录
     * @return 是否成功
     */
    public boolean unzip(File zipPath, File dir) {
        FileInputStream zis = null;
        try {
            // Opens the archive and delegates to the stream overload; the stream is closed here
            // rather than there.
            zis = new FileInputStream(zipPath);
            return unzip(zis, dir);
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
            ex.printStackTrace();
            return false;
        } finally {
            FileHelper.safeClose(zis);
        }
    }

    /**
     * 字节流解压到目录中
     * @param inputStream 字节流
     * @param dir 解压目录
     * @return 是否成功
     */
    public boolean unzip(InputStream inputStream, File dir) {
        /* 检测构建 dir 目录 */
        if (!dir.exists()) {
            if (!dir.mkdirs()) return false;
            if (verbose) Log.info("Zipper", "[mkdir] " + dir.getAbsolutePath());
        }
        // An existing path that is not a directory makes extraction fail.
        if (!dir.isDirectory()) return false;

        ZipInputStream zis = null;
        FileOutputStream fos = null;
        fileCount = 0;
        try {
            zis = new ZipInputStream(inputStream);

            ZipEntry zipEntry;
            // Entries are handled in archive order: a directory entry creates the folder, and any
            // other entry is written as a file.
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    File overDir = entryFile(dir, zipEntry);
                    if (!overDir.exists()) {
                        overDir.mkdirs();
                        if (verbose) Log.info("Zipper", "[mkdir] " + safeEntryName(zipEntry));
                    }
                } else {
                    File overFile = entryFile(dir, zipEntry);
                    /* 创建父级路径 */
                    File overParent = new File(overFile.getParent());
                    if (!overParent.exists()) {
                        overParent.mkdirs();
                        if (verbose) Log.info("Zipper", "[mkdir] " + overParent.getAbsolutePath());
                    }

                    /* 如果文件存在 删除文件 */
                    if (overFile.exists()) {
                        // An existing file is removed and replaced by the archive's copy.
                        overFile.delete();
                        if (verbose) Log.info("Zipper", "[delete] " + overFile.getAbsolutePath());
                    }

                    fos = new FileOutputStream(overFile);

                    int count;
                    // ZipInputStream.read returns only the current entry's data and -1 at its end,
                    // so the loop stops per entry.
                    while ((count = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    // Closed per entry; the close in finally covers the stream left open when an
                    // exception breaks the loop.
                    fos.close();
                    if (verbose) Log.info("Zipper", "[unzip] " + safeEntryName(zipEntry));
                }

                // Directory entries are counted as well as files.
                ++fileCount;
            }

            return fileCount > 0;
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
            // Any exception, an unsafe path included, stops extraction and returns false; entries
            // already written stay on disk.
            return false;
        } finally {
            FileHelper.safeClose(zis);
            FileHelper.safeClose(fos);
        }
    }

    /**
     * 解压指定文件名 从zipPath解压到dir目录中
     *
     * @param zipPath   zip压缩文件
     * @param dir       解压目录
     * @param fileNames 被解压的文件名集合
     * @return 是否成功
     */
    public boolean unzip(File zipPath, File dir, List<String> fileNames) {
        /* 检测 zip 文件 */
        if (!zipPath.exists()) return false;
        if (!zipPath.isFile()) return false;

        /* 检测文件个数 */
        if (fileNames.isEmpty()) return false;

        /* 检测构建 DIR 目录 */
        if (!dir.exists()) {
            if (!dir.mkdirs()) return false;
            if (verbose) Log.info("Zipper", "[mkdir] " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) return false;

        /* 读取Zip */
        ZipFile zipFile = null;
        // ZipFile gives random access, so only the requested names are read, each looked up by its
        // exact entry name.
        fileCount = 0;
        try {
            zipFile = new ZipFile(zipPath);

            for (String fileName : fileNames) {
                InputStream      is  = null;
                FileOutputStream fos = null;
                // Each name has its own try, so a failure with one name is logged and the loop
                // goes on to the next.
                try {
                    ZipEntry zipEntry = zipFile.getEntry(fileName);
                    is = zipFile.getInputStream(zipEntry);

                    File overFile = entryFile(dir, zipEntry);

                    /* 创建父级路径 */
                    File overParent = new File(overFile.getParent());
                    if (!overParent.exists()) {
                        overParent.mkdirs();
                        if (verbose) Log.info("Zipper", "[mkdir] " + overParent.getAbsolutePath());
                    }

                    /* 如果文件存在 删除文件 */
                    if (overFile.exists()) {
                        overFile.delete();
                        if (verbose) Log.info("Zipper", "[delete] " + overFile.getAbsolutePath());
                    }

                    fos = new FileOutputStream(overFile);

                    int count;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    if (verbose) Log.info("Zipper", "[unzip] " + safeEntryName(zipEntry));
                    // Counted only after the copy, so names that failed do not count toward
                    // success.
                    ++fileCount;
                } catch (Exception ex) {
                    Log.error("Zipper", ex.toString());
                } finally {
                    FileHelper.safeClose(is);
                    FileHelper.safeClose(fos);
                }
            }

            return fileCount > 0;
        } catch (Exception ex) {
            Log.error("Zipper", ex.toString());
            return false;
        } finally {
            try {
                // Closing the ZipFile releases the archive; errors on close are ignored.
                zipFile.close();
            } catch (Exception ignore) {
            }
        }
    }
}
