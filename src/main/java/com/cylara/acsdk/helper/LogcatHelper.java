/*
 * Manages rotating log files under a "log" subdirectory. Before each new file it deletes stray c_
 * files in the parent directory and keeps only the nine newest in the log directory. It then
 * points either the app logger or a logcat process at a fresh time-stamped file. zipLogfile packs
 * the files of the default log directory, newest first, into one archive. Every entry point goes
 * through mydir, which creates the directory on demand.
 */
package com.cylara.acsdk.helper;

import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.BSLog;
import com.cylara.utils.ILogger;
import com.cylara.utils.Log;
import com.cylara.utils.Zipper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class LogcatHelper {
    /**
     * Number of newest log files clearFiles keeps; a new file is made right after, so up to ten
     * exist.
     */
    private static final int MAX_FILES = 9;
    private static final String TAG = "LogcatHelper";
    /**
     * The stamp has second resolution, so two files made within the same second get the same name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd_HH-mm-ss");

    private LogcatHelper() {
    }

    private static void clearFiles(File dir) {
        File[] files = getSortedFiles(dir);
        // Files come newest first, so walking back from the end down to index MAX_FILES deletes
        // only the oldest; with 12 files, indices 11, 10 and 9 go and 9 remain.
        if (files != null && files.length > MAX_FILES) {
            for (int i = files.length - 1; i >= MAX_FILES; i--) {
                File file = files[i];
                Log.info(TAG, "delete: " + file.getName() + ", " + file.length());
                file.delete();
            }
        }
    }

    private static void clearUnusedFiles(File dir) {
        // Runs on the parent directory, not the log subdirectory, removing log files left directly
        // in it.
        File[] files = dir.listFiles((dir1, name) -> name.matches("c_.*_.*.txt"));
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File[] getSortedFiles(File dir) {
        File[] files = dir.listFiles((dir1, name) -> name.matches("c_.*_.*.txt"));
        if (files != null && files.length > 1) {
            // newest first
            Arrays.sort(files, (lhs, rhs) -> Long.compare(rhs.lastModified(), lhs.lastModified()));
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                Log.info(TAG, "[" + i + "]" + file.getName() + ", " + file.lastModified() + ", " + file.length());
            }
        }
        return files;
    }

    private static String makeFile(File dir) {
        String date = DATE_FORMAT.format(new Date());
        // Produces <dir>/c_<month-day>_<hour-minute-second>.txt, which the c_ filter in
        // getSortedFiles matches.
        return String.format("%s/c_%s.txt", dir.getAbsolutePath(), date);
    }

    private static File mydir(File dir) {
        File subdir;
        if (dir != null) {
            subdir = new File(dir, "log");
        } else {
            // A null dir falls back to the SDK root path; zipLogfile depends on this.
            subdir = new File(AcsConfig.getRootpath(), "log");
        }
        if (!subdir.exists()) {
            subdir.mkdirs();
        }
        return subdir;
    }

    public static void redirectLog(File dir) {
        clearUnusedFiles(dir);
        File root = mydir(dir);
        clearFiles(root);
        ILogger.FileLogger logger = new ILogger.FileLogger(JniNative.getCipher(), makeFile(root));
        BSLog.setup(logger);
    }

    /**
     * 启动logcat
     *
     * @param dir                 日志目录的上级目录
     * @param delAppCrashBeforeRun true：启动前先清空logcat缓冲区
     */
    public static void startLogcat(File dir, boolean delAppCrashBeforeRun) {
        try {
            clearUnusedFiles(dir);
            File root = mydir(dir);
            clearFiles(root);
            if (delAppCrashBeforeRun) {
                // Clearing the buffer first needs && and therefore a shell; the other branch
                // passes one string, which exec splits on whitespace without any shell.
                String cmd = "logcat -c && logcat -f " + makeFile(root);
                Log.info(TAG, cmd);
                // The process is not waited on; logcat keeps writing to the file after this
                // returns.
                Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
            } else {
                String cmd = "logcat -f " + makeFile(root);
                Log.info(TAG, cmd);
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public static File zipLogfile() {
        File dir = mydir(null);
        File[] files = getSortedFiles(dir);
        if (files != null && files.length > 0) {
            // The archive name has no c_ prefix, so later rotation and zipping ignore it.
            File zip = new File(dir, DATE_FORMAT.format(new Date()) + ".zip");
            Zipper zipper = new Zipper();
            if (zipper.zipFiles(files, zip)) {
                return zip;
            }
        }
        // Null when there are no log files or zipping failed.
        return null;
    }
}
