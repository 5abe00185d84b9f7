/*
 * Runs the command with the given environment in the current working directory. It closes the
 * program's input, reads standard output up to maxBytes, and destroys the process afterwards,
 * whether or not the program has finished.
 */
package com.cylara.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Runs a program and returns at most maxBytes of its standard output, or null when it cannot run.
 */
public final class Proc {
    private Proc() {
    }

    public static String execute(String[] cmd, String[] env, int maxBytes) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd, env, (File) null);
            proc.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = proc.getInputStream();
            byte[] buf = new byte[1024];
            int n;
            // Each read asks only for what is left; for example, maxBytes 1500 reads 1024 then 476
            // and stops, and end of stream stops it earlier.
            while (out.size() < maxBytes && (n = in.read(buf, 0, Math.min(buf.length, maxBytes - out.size()))) > 0)
                out.write(buf, 0, n);
            // Decoded with the platform default charset.
            return out.toString();
        } catch (Exception e) {
            Log.error("Proc", cmd[0] + ": " + e);
            return null;
        } finally {
            if (proc != null)
                proc.destroy();
        }
    }
}
