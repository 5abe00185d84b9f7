/*
 * Stream helpers for closing quietly, copying, and reading a whole stream into bytes or a String.
 * IOExceptions are swallowed and never rethrown. A failure shows up only as a partial byte count
 * from copy or a null result from the read methods.
 */
package com.sq.cloudui.pub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * Null entries are skipped. A failing close is ignored, so the remaining closeables are still
     * closed.
     */
    public static void closeQuietly(Closeable... closeableArray) {
        for (Closeable closeable : closeableArray) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks and returns the number of bytes written before any error. Neither
     * stream is closed here.
     */
    public static long copy(InputStream inputStream, OutputStream outStream) {
        byte[] buffer = new byte[4096 * 2];
        long totalCount = 0;
        try {
            int len = -1;
            while (-1 != (len = inputStream.read(buffer))) {
                outStream.write(buffer, 0, len);
                totalCount += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalCount;
    }


    /**
     * On success the input stream is closed after reading to the end. On an IOException null is
     * returned.
     */
    public static byte[] readToBytes(InputStream inputStream) {
        try {
            // 读到ByteArrayOutputStream
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096 * 2];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inputStream.close();

            return outStream.toByteArray();
        } catch (IOException ignore) {
        }
        return null;
    }

    public static String readToString(InputStream inputStream) {
        byte[] bs = readToBytes(inputStream);
        if (bs == null) {
            return null;
        }

        // Decodes with the platform default charset.
        return new String(bs);
    }
}
