/*
 * Sends a file over an IChannel in fixed-size chunks on whatever thread runs it, using itself as
 * the FileSample that gets serialized. run opens the file, and each loop reads up to chunkSize
 * bytes into data, stamps text with metadata, sends the sample through channel.send, adds the
 * bytes to the progress count and sleeps intervalMillis. The read that returns no bytes still
 * sends one last chunk, whose metadata also carries the copied action, and then the loop ends.
 * Setting mQuit stops the loop before that end chunk.
 */
package com.cylara.acsdk.transport;

import android.os.SystemClock;

import com.cylara.acsdk.core.FileSample;
import com.cylara.utils.Crypto;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;
import com.cylara.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件分片发出
 */

public class FileSender extends FileSample implements Runnable {
    private final IChannel channel;
    private final int chunkSize;
    private final int intervalMillis;

    private final long fileLength;
    private final IChannel.ProgressBar progressBar;

    private long bytesSent;
    private long nextReportTime;

    public final File mFile;
    public final JSONObject mAction;
    public final String mUid;
    public final String mName;
    public boolean mQuit;

    /**
     * 分片文件传输
     *
     * @param file           分片文件
     * @param action         附带发送的控制指令
     * @param channel        通信通道
     * @param chunkSize      分片数据大小
     * @param intervalMillis 分片发送间隔
     * @param progressBar    文件发送状态
     */
    public FileSender(File file, JSONObject action, IChannel channel, int chunkSize, int intervalMillis, IChannel.ProgressBar progressBar) {
        mFile = file;
        mAction = action;
        this.channel = channel;
        this.chunkSize = chunkSize;
        this.intervalMillis = intervalMillis;

        mName = file.getName();
        // mUid is sent with every chunk as fileUid and identifies this transfer in every progress
        // callback.
        mUid = Crypto.md5sum(file.getAbsoluteFile());
        fileLength = file.length();
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        InputStream is = null;
        try {
            try {
                is = new FileInputStream(mFile);
                Log.info("FileSender", "[" + mUid + "]open:" + mFile.getPath());

                if (null != progressBar) {
                    progressBar.onBegin(mUid, mFile.getPath());
                }

                // One buffer is allocated per run and shared as the sample's data, so each read
                // overwrites the previous chunk only after it has been sent.
                byte[] chunk = new byte[chunkSize];
                data = chunk;
                nextReportTime = computeNextReportTime();

                while (!mQuit && sendChunk(is)) {
                    // Counts only positive reads, since the loop exits on the end chunk before
                    // reaching this line.
                    bytesSent += datalen;
                    reportProgress();

                    SystemClock.sleep(intervalMillis);
                }
            } catch (Exception e) {
                Log.error("FileSender", e.toString());
                e.printStackTrace();

                if (null != progressBar) {
                    progressBar.onError(mUid, e);
                }
            }
        } finally {
            // Runs on every exit, so onEnd follows onError after a failure and is also called when
            // mQuit stopped the loop early.
            Log.info("FileSender", "[" + mUid + "]close:" + mFile.getPath());
            FileHelper.safeClose(is);

            if (null != progressBar) {
                progressBar.onEnd(mUid, mFile.getPath());
            }
        }
    }

    /**
     * Builds the text sent with every chunk: fileName, fileLength and fileUid always, plus the
     * action's fields on the end chunk; those fields are copied first, so the three file keys
     * replace any same-named action keys.
     */
    private String buildMetadata(boolean eof) throws JSONException {
        JSONObject metadata = new JSONObject();

        //附带控制指令
        if (eof && null != mAction) {
            Tools.copyJson(mAction, metadata);
        }
        metadata.put("fileName", mName);
        metadata.put("fileLength", fileLength);
        metadata.put("fileUid", mUid);
        return metadata.toString();
    }

    private boolean sendChunk(InputStream is) throws IOException, JSONException {
        dataoff = 0;//重置状态
        // read returns -1 at end of stream, so datalen <= 0 marks the end chunk.
        datalen = is.read(data, 0, data.length);

        //附带meta信息
        text = buildMetadata(datalen <= 0);

        //分片发送
        channel.send(new IChannel.ChunkBuilder() {
            @Override
            public ByteBuffer build(ByteBuffer byteBuffer) {
                return serialize(byteBuffer);
            }
        });
        // Returns false after the end chunk has been sent, which ends run's loop.
        return datalen > 0;
    }

    private static long computeNextReportTime() {
        return 1200 + SystemClock.uptimeMillis();
    }

    private void reportProgress() {
        // Same 1200 ms throttle as the receiver; e.g. 3 chunks of 1024 bytes into a 4096-byte file
        // gives 307200/4096 = 75.
        if (bytesSent >= fileLength || SystemClock.uptimeMillis() > nextReportTime) {
            if (null != progressBar) {
                progressBar.onProgress(mUid, (int) (100L * bytesSent / fileLength));
            } else {
                Log.debug("FileSender", "[" + mUid + "]上传文件:" + mName + ", " + 100L * bytesSent / fileLength + "%");
            }
            nextReportTime = computeNextReportTime();
        }
    }
}
