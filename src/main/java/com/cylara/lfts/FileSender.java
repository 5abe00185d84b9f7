/*
 * Sends one file from its own ThreadFilter thread, pacing chunks to a target bit rate.
 * onThreadEnter clamps brKbps and derives the chunk interval. It then refreshes the MD5 in the
 * info JSON, sends a knock request and arms knock timeout message 1. The knock response sets the
 * start offset and opens the file. From then on, each TYPE_REQ_CHUNK message sends one chunk and
 * schedules the next one, holding back while more than 512 KB is unacknowledged. After the last
 * chunk it sends an EOF request, whose response is guarded by timeout message 2. The onRsp*
 * methods, called by Lfts, share meta, ackOffset and mQuit with the handler.
 */
package com.cylara.lfts;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.Crypto;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.ThreadFilter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class FileSender extends ThreadFilter {
    private final ILftsCallback callback;
    public final LftsMessage meta;
    private final long knockTimeout;
    private final long reportInterval;
    private long lastReportTime;
    private long nextReportTime;
    private long bytesSinceReport;
    /**
     * The offset most recently confirmed by a chunk response. The gap to meta.offset is the
     * unacknowledged window.
     */
    private long ackOffset;
    private RandomAccessFile raf;
    private int brKbps;
    private int schedInterval;

    /**
     * state is the base64 text from encodeResumeState. Only path and info are taken from it; size
     * and taskId are recomputed from the current file. The start offset comes later, from the
     * receiver's knock response.
     */
    public FileSender(ILftsCallback callback, String state, long reportInterval, long knockTimeout) {
        super("FileSender");
        this.callback = callback;
        LftsMessage msg = new LftsMessage((ByteBuffer) null, null);
        msg.parseResumeState(state);

        meta = new LftsMessage(new File(msg.path), msg.info);
        this.reportInterval = reportInterval;
        this.knockTimeout = knockTimeout;
    }

    public FileSender(ILftsCallback callback, String path, JSONObject info, long reportInterval, long knockTimeout) {
        super("FileSender");
        this.callback = callback;
        meta = new LftsMessage(new File(path), (null != info ? info.toString() : null));
        this.reportInterval = reportInterval;
        this.knockTimeout = knockTimeout;
    }

    /**
     * Answers false once mQuit is set, which tells Crypto.md5sum to stop when the sender quits.
     */
    private final Crypto.ProgressListener progressListener = new Crypto.ProgressListener() {
        @Override
        public boolean onProgress(long progress, long total) {
            return mQuit ? false : true;
        }
    };

    /**
     * Acts only when the info JSON has a fileMd5 key. It replaces that value with the hash of the
     * file as it is now, so the receiver checks against the actual contents. Returns false only
     * when quitting or when the hash is empty. JSON errors are logged and return true, leaving
     * info unchanged.
     */
    private boolean rebuildFileMd5(LftsMessage meta) {
        // 校验文件的MD5，生成info
        if (!TextUtils.isEmpty(meta.info)) {
            try {
                JSONObject root = new JSONObject(meta.info);
                if (root.has("fileMd5")) {
                    String md5 = Crypto.md5sum(new File(meta.path), progressListener);
                    if (mQuit || TextUtils.isEmpty(md5)) {
                        return false;
                    }
                    root.put("fileMd5", md5);
                    meta.info = root.toString();
                    meta.extraBytes = meta.info.getBytes();
                    Log.info(TAG, "rebuildFileMd5: " + meta + "," + meta.info);
                }
            } catch (Exception e) {
                Log.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
        return true;
    }

    // 根据比特率，计算发送分片的计划间隔
    private static int calcSchedInterval(int brKbps, int chunkSize) {
        // Bytes per second are brKbps*1000/8, chunks per second are that divided by chunkSize, and
        // the interval is 1000 ms over that. At 256 kbps: 32000/32768 ≈ 0.977 chunks/s gives 1024,
        // +1 = 1025 ms. At 80000 kbps: about 305.2 chunks/s gives 3, +1 = 4 ms.
        final int fpsx1000 = (int) (1000F / ((float) (brKbps * 1000 >> 3) / chunkSize));
        return fpsx1000 + 1;
    }

    private long elapsedSince(long now) {
        long elapsed = now - lastReportTime;
        lastReportTime = now;
        nextReportTime = now + reportInterval;
        return elapsed;
    }

    /**
     * A failed send throws, and handleMessage turns that into onError.
     */
    private void sendEof() throws IOException {
        final ByteBuffer buffer = meta.buildReqEof();
        buffer.flip();
        Log.info(TAG, "reqEof: " + meta + "," + meta.info);
        if (!callback.sendBuffer(buffer)) {
            throw new IOException("sendBuffer() fail");
        }
        // 等待确认的超时：每MB一秒，限制在10秒到1小时之间
        long to = Math.min(60 * 60, Math.max(10, meta.size >> 20));
        Log.info(TAG, "timeout = " + to + "s");
        // onRspEof removes this timeout message.
        sendEmptyMessage(2, to * 1000);
    }

    private void sendChunk() throws IOException {
        // 未确认的数据超过512KB时，等待接收方确认
        if (meta.offset - ackOffset > 512 * 1024) {
            sendEmptyMessage(LftsMessage.TYPE_REQ_CHUNK, schedInterval);
            return;
        }
        // The header is written first. The space left after it, CHUNK_SIZE minus the header, is
        // how much file data one chunk carries.
        final ByteBuffer buffer = meta.buildReqChunk();
        final int pos = buffer.position();
        final int expBytes = buffer.remaining();
        // Reads straight into the array that the buffer wraps. The last chunk may fill less than
        // expBytes.
        final int actBytes = raf.read(meta.backingArray, pos, expBytes);
        // Moves the position past the payload before flip, so the limit covers header plus data.
        buffer.position(pos + actBytes).flip();
        if (!callback.sendBuffer(buffer)) {
            throw new IOException("sendBuffer() fail");
        }

        meta.offset += actBytes;
        bytesSinceReport += actBytes;
        // Paces the next chunk by schedInterval. Once everything is sent, the EOF request goes out
        // immediately.
        if (meta.offset < meta.size) {
            sendEmptyMessage(LftsMessage.TYPE_REQ_CHUNK, schedInterval);
        } else {
            sendEmptyMessage(LftsMessage.TYPE_REQ_EOF);
        }

        long now = SystemClock.uptimeMillis();
        // Skips the progress report until the interval passes, except on the final chunk.
        if ((now < nextReportTime) && (meta.offset < meta.size)) {
            return;
        }
        long elapsed = elapsedSince(now);
        // Bytes×8 per millisecond gives kbps, as in the receiver.
        float speed = (elapsed > 0 ? (bytesSinceReport << 3) / (float) elapsed : 0);
        bytesSinceReport = 0;
        callback.onProcess(meta.taskId, meta.path, meta.offset / (float) meta.size, speed);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages 1 and 2 are the delayed knock and EOF timeouts. Each message is consumed by
        // returning true.
        switch (msg.what) {
        case LftsMessage.TYPE_REQ_CHUNK:
            try {
                sendChunk();
            } catch (Exception e) {
                onError(e);
            }
            break;

        case LftsMessage.TYPE_REQ_EOF:
            try {
                sendEof();
            } catch (Exception e) {
                onError(e);
            }
            break;

        case 1:
            onError(new RuntimeException("rspKnockTimeout"));
            break;

        case 2:
            onError(new RuntimeException("rspEofTimeout"));
            break;
        }
        return true;
    }

    @Override
    public void onThreadEnter() {
        // mParam is the Bundle given to setup. The rate is clamped to 256–80000 kbps.
        brKbps = Math.max(256, Math.min(80000, mParam.getInt("brKbps")));
        schedInterval = calcSchedInterval(brKbps, LftsMessage.CHUNK_SIZE);
        Log.info(TAG, "brKbps:" + brKbps
                + ", chunk:" + LftsMessage.CHUNK_SIZE
                + ", schedInterval:" + schedInterval);

        // If the hash is aborted, no knock is sent, but the knock timeout below is armed in both
        // cases.
        if (rebuildFileMd5(meta)) {
            final ByteBuffer buffer = meta.buildReqKnock();
            buffer.flip();
            Log.info(TAG, "reqKnock: " + meta);
            callback.sendBuffer(buffer);
        }

        sendEmptyMessage(1, knockTimeout);
    }

    @Override
    public void onThreadLeave() {
        FileHelper.safeClose(raf);
    }

    /**
     * Cancels the knock timeout. The receiver's existing length becomes both the send offset and
     * ackOffset, so the window starts empty. If the receiver already holds every byte, the sender
     * goes straight to EOF.
     */
    public void onRspKnock(LftsMessage rsp) {
        try {
            Handler h = getHandler();
            if (null != h) {
                h.removeMessages(1);
            }
            ackOffset = meta.offset = rsp.offset;
            elapsedSince(SystemClock.uptimeMillis());
            if (meta.offset < meta.size) {
                Log.info(TAG, "onRspKnock: " + meta);
                raf = new RandomAccessFile(meta.path, "r");
                raf.seek(meta.offset);
                sendEmptyMessage(LftsMessage.TYPE_REQ_CHUNK);
            } else {
                sendEmptyMessage(LftsMessage.TYPE_REQ_EOF);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Only widens the window; the next scheduled sendChunk sees the new value.
     */
    public void onRspChunk(LftsMessage rsp) {
        ackOffset = rsp.offset;
    }

    /**
     * Cancels the EOF timeout and sets mQuit before reporting success.
     */
    public void onRspEof(LftsMessage rsp) {
        Handler h = getHandler();
        if (null != h) {
            h.removeMessages(2);
        }
        Log.info(TAG, "onRspEof: " + rsp);
        mQuit = true;
        callback.onSuccess(meta.taskId, meta.path, meta.info);
    }

    public void onError(Exception error) {
        mQuit = true;
        // The resume state lets Lfts save progress for a later submit of the same file.
        callback.onFailure(meta.taskId, meta.path, meta.offset, meta.encodeResumeState(), error);
    }

    public void onRspError(LftsMessage rsp) {
        onError(new RuntimeException(rsp.info));
    }

    public static boolean isQuit(FileSender sender) {
        return sender.mQuit;
    }
}
