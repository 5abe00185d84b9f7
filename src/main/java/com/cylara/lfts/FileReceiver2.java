/*
 * Receives one file over the LFTS message exchange and writes its chunks to a file under the save
 * directory. Lfts creates one receiver per knock request. onReqKnock replies with the length
 * already on disk, so the sender resumes from that point. onReqChunk appends each chunk's payload
 * and acknowledges the new offset. onReqEof closes the file, checks the MD5 carried in the info
 * JSON and reports success. The RandomAccessFile is opened on the first chunk and kept open across
 * calls until closeFile. On each failure path the receiver sends an error message back to the peer
 * and reports onFailure.
 */
package com.cylara.lfts;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.Crypto;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileReceiver2 {
    private final ILftsCallback callback;
    private final File tempFile;
    /**
     * Computed once, at construction. checkPath consults it on every request, so a path that
     * escapes saveDir is rejected every time.
     */
    private final boolean insideSaveDir;
    private final long reportInterval;
    private RandomAccessFile raf;
    private long lastReportTime;
    private long nextReportTime;
    private long bytesSinceReport;
    
    public FileReceiver2(ILftsCallback callback, LftsMessage meta, File saveDir, long reportInterval) {
        this.callback = callback;

        // meta.path is resolved against saveDir. With a null saveDir, File(null, child) treats the
        // path as given.
        this.tempFile = new File(saveDir, meta.path);
        this.insideSaveDir = isInside(saveDir, tempFile);
        this.reportInterval = reportInterval;
    }

    /**
     * Canonical paths resolve ".." and symlinks, so "../x" cannot pass. The trailing separator
     * stops "/data/save" from accepting "/data/saveX/f". A null dir means no restriction. An
     * IOException counts as outside. The directory itself also fails, because its path lacks the
     * separator.
     */
    private static boolean isInside(File dir, File file) {
        if (null == dir) {
            return true;
        }
        try {
            String base = new File(dir, "").getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkPath(LftsMessage meta) throws IOException {
        if (!insideSaveDir) {
            throw new IOException("invalid path: " + meta.path);
        }
    }

    /**
     * Returns the milliseconds since the last report and restarts the window. Example: last=1000,
     * now=1600, interval=500 returns 600 and sets next=2100.
     */
    private long elapsedSince(long now) {
        long elapsed = now - lastReportTime;
        lastReportTime = now;
        nextReportTime = now + reportInterval;
        return elapsed;
    }

    /**
     * Runs only when the info JSON has a non-empty fileMd5. On a mismatch the file is deleted, so
     * a later knock finds no file and restarts at offset 0 instead of resuming onto bad data. The
     * RuntimeException, or a JSONException from bad JSON, is caught by onReqEof.
     */
    private void verifyMd5(LftsMessage meta) throws JSONException {
        // 校验文件的MD5
        if (!TextUtils.isEmpty(meta.info)) {
            String fileMd5 = new JSONObject(meta.info).optString("fileMd5");
            if (!TextUtils.isEmpty(fileMd5)) {
                String fileMd5Local = Crypto.md5sum(tempFile);
                if (!fileMd5Local.equals(fileMd5)) {
                    Log.info(TAG, "md5: " + fileMd5 + ", " + fileMd5Local);
                    tempFile.delete();
                    throw new RuntimeException("@fileMd5 is not matched");
                }
            }
        }
    }
    
    /*
     * Start here
     */
    public void onReqKnock(LftsMessage meta) {
        try {
            checkPath(meta);
        } catch (IOException error) {
            sendError(meta, error);
            fail(meta, error);
            return;
        }
        // Resume point: bytes already on disk become the offset in the knock response, and the
        // sender seeks there. For example, a 98304-byte partial file makes the sender start at
        // 98304.
        if (tempFile.exists()) {
            meta.offset = tempFile.length();
        } else {
            meta.offset = 0;
        }
        Log.info(TAG, "onReqKnock: " + meta);
        // Starts the first progress window at the knock.
        elapsedSince(SystemClock.uptimeMillis());

        ByteBuffer buffer = meta.buildRspKnock();
        buffer.flip();
        Log.info(TAG, "rspKnock: " + meta);
        // A failed reply only sends an error message, which also goes through sendBuffer; fail is
        // not called here.
        if (!callback.sendBuffer(buffer)) {
            sendError(meta, new IOException("sendBuffer() fail"));
        }
    }
    
    public void onReqChunk(LftsMessage meta) {
        try {
            checkPath(meta);
            // Opened once per receiver and positioned at the end, so writes append at the same
            // offset that the knock reported.
            if (raf == null) {
                if (!tempFile.exists()) {
                    tempFile.getParentFile().mkdirs();
                    tempFile.createNewFile();
                }
                raf = new RandomAccessFile(tempFile, "rw");
                raf.seek(tempFile.length());
            }
            // After decode, the buffer's position sits at the payload and remaining() is its
            // length. array() requires an array-backed buffer.
            final int pos = meta.buffer.position();
            final int size = meta.buffer.remaining();
            raf.write(meta.buffer.array(), pos, size);

            // meta.offset arrives as the sender's offset before this chunk. Adding size gives the
            // offset this chunk response acknowledges, which the sender stores as ackOffset.
            meta.offset += size;
            bytesSinceReport += size;

            ByteBuffer buffer = meta.buildRspChunk();
            buffer.flip();
            callback.sendBuffer(buffer);
            long now = SystemClock.uptimeMillis();
            // Reports when the interval has passed, and also on the chunk that reaches size, so
            // completion progress is reported.
            if ((now >= nextReportTime) || (meta.offset >= meta.size)) {
                long elapsed = elapsedSince(now);
                // Bytes times 8 are bits, and bits per millisecond equal kbit/s. Example: 65536
                // bytes in 500 ms give 524288/500 ≈ 1048.6 kbps.
                float speed = (elapsed > 0 ? (bytesSinceReport << 3) / (float) elapsed : 0);
                bytesSinceReport = 0;
                callback.onProcess(meta.taskId, tempFile.getPath(), meta.offset / (float) meta.size, speed);
            }
        } catch (Exception error) {
            sendError(meta, error);
            fail(meta, error);
        }
    }
    
    /**
     * Safe to call repeatedly. Clearing raf means a later chunk reopens the file and seeks to its
     * end.
     */
    public void closeFile() {
        if (raf != null) {
            FileHelper.safeClose(raf);
            raf = null;
        }
    }

    public void onReqEof(LftsMessage meta) {
        try {
            Log.info(TAG, "onReqEof: " + meta + "," + meta.info);
            // Closes before hashing, so the handle is released whether or not the checks pass.
            closeFile();
            checkPath(meta);
            verifyMd5(meta);

            ByteBuffer buffer = meta.buildRspEof();
            buffer.flip();
            Log.info(TAG, "rspEof: " + meta);
            callback.sendBuffer(buffer);
            callback.onSuccess(meta.taskId, tempFile.getPath(), meta.info);
        } catch (Exception error) {
            sendError(meta, error);
            fail(meta, error);
        }
    }
    
    public void sendError(LftsMessage meta, Exception error) {
        // Replaces info and extraBytes with the error text for the error message. The copy gets
        // its own CHUNK_SIZE buffer, so the received buffer is not overwritten.
        meta.info = error.toString();
        meta.extraBytes = meta.info.getBytes();
        ByteBuffer buffer = new LftsMessage(meta).buildError();
        buffer.flip();
        callback.sendBuffer(buffer);
    }

    /**
     * The partial file stays on disk, except after an MD5 mismatch, so a later knock can resume
     * from its length. Receivers pass no resume state.
     */
    public void fail(LftsMessage meta, Exception error) {
        closeFile();
        callback.onFailure(meta.taskId, tempFile.getPath(), meta.offset, null, error);
    }
    
    private static final String TAG = "FileReceiver";
}
