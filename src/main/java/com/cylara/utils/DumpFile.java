/*
 * Writes a capped dump of raw bytes to one file at a time. Each open() replaces any earlier dump
 * and sets a single limit: a number of writes, a time window, or no limit. Each write overload
 * appends data, counts the call and closes the stream once the limit is reached, so later writes
 * are silently dropped. Write failures close the stream instead of throwing. close() logs the
 * file's final size, write count and elapsed time.
 */
package com.cylara.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class DumpFile {
    private OutputStream stream;
    private File file;
    private int writeCount;
    private int maxWriteCount;
    /**
     * Times come from SystemClock.uptimeMillis(). A deadline of zero is meaningful only when
     * maxWriteCount is zero.
     */
    private long startMillis, deadlineMillis;

    public DumpFile() {
    }

    public void open(String fullFilePath, int maxWriteCount,  long maxMillis) {
        try {
            // Any previous stream is closed and every limit reset first, so reopening never
            // inherits an old count or deadline. An empty path leaves the instance unwritable.
            close();
            this.deadlineMillis = this.startMillis = this.writeCount = this.maxWriteCount = 0;
            if (!TextUtils.isEmpty(fullFilePath)){
                file = new File(fullFilePath);
                // Deleting first means a new dump never appends to an old file of the same name.
                file.delete();
                stream = new FileOutputStream(file);
                startMillis = SystemClock.uptimeMillis();
                // A positive count limit takes precedence, and the time arguments are then
                // ignored. For example, (path, 0, 5000) opened at uptime 1000 sets a deadline of
                // 6000, while (path, 0, -1) never expires.
                if (maxWriteCount > 0){
                    this.maxWriteCount = maxWriteCount;
                } else if (maxMillis < 0){
                    deadlineMillis = Long.MAX_VALUE;
                } else {
                    deadlineMillis = startMillis + maxMillis;
                }
                Log.info("DumpFile", "dumpFile_begin: " + file.getAbsolutePath());
            }
        } catch (Exception e){
            // Any failure to open leaves stream null, so writable() reports false.
            e.printStackTrace();
            close();
        }
    }

    public boolean writable() {
        return stream != null;
    }

    public void write(byte[] buffer, int pos, int len) {
        try {
            if (stream != null) {
                stream.write(buffer, pos, len);
                // The data is written before the limit is checked. With maxWriteCount 3, the third
                // write still reaches the file and then closes it.
                int count = ++writeCount;
                if (maxWriteCount > 0) {
                    if (count >= maxWriteCount) {
                        close();
                    }
                }
                else if (SystemClock.uptimeMillis() > deadlineMillis) {
                    close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public void write(ByteBuffer buffer) {
        try {
            if (stream != null) {
                writeBuffer(stream, buffer);
                int count = ++writeCount;
                if (maxWriteCount > 0) {
                    if (count >= maxWriteCount) {
                        close();
                    }
                }
                else if (SystemClock.uptimeMillis() > deadlineMillis) {
                    close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /**
     * close() can be called repeatedly. writeCount is not cleared here, so the logged count stays
     * correct until the next open().
     */
    public void close() {
        if (file != null) {
            Log.info("DumpFile", "dumpFile_end: " + file.getAbsoluteFile() + " " + file.length() + ", count=" + writeCount
                    + ", t=" + (SystemClock.uptimeMillis() - startMillis));
            file = null;
        }
        FileHelper.safeClose(stream);
        stream = null;
    }

    private static void writeBuffer(OutputStream o, ByteBuffer buffer) throws IOException {
        byte[] buf = new byte[buffer.remaining()];
        int position = buffer.position();
        int limit = buffer.limit();
        ((Buffer) buffer.get(buf)).position(position).limit(limit);
        o.write(buf);
    }
}
