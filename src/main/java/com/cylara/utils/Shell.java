package com.cylara.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs a command in a process and keeps its exit code and output.
 */
public class Shell {
    private static final String TAG = "Shell";
    private static Shell sShell;
    private String mStdout = "";
    private String mStderr = "";

    public static synchronized Shell obtain() {
        if (sShell == null)
            sShell = new Shell();
        return sShell;
    }

    /** Runs the command line with "sh -c". */
    public int shExec(String cmd) {
        return run(new String[]{"sh", "-c", cmd});
    }

    /** Runs the command line as root with "su -c". */
    public int suExec(String cmd) {
        return run(new String[]{"su", "-c", cmd});
    }

    /** Runs the command split on white space, without a shell. */
    public int exec(String cmd) {
        return run(cmd.trim().split("\\s+"));
    }

    public synchronized String stdout() {
        return mStdout;
    }

    public synchronized String stderr() {
        return mStderr;
    }

    /** True when the last command wrote nothing. */
    public synchronized boolean isEmpty() {
        return mStdout.isEmpty() && mStderr.isEmpty();
    }

    private synchronized int run(String[] argv) {
        mStdout = "";
        mStderr = "";
        try {
            Process proc = new ProcessBuilder(argv).start();
            proc.getOutputStream().close();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread errReader = new Thread(() -> copy(proc.getErrorStream(), err));
            errReader.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(proc.getInputStream(), out);
            int code = proc.waitFor();
            errReader.join();
            mStdout = out.toString();
            mStderr = err.toString();
            return code;
        } catch (Exception e) {
            Log.error(TAG, "exec " + argv[0] + ": " + e);
            mStderr = String.valueOf(e.getMessage());
            return -1;
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } catch (Exception ignored) {
        }
    }
}
