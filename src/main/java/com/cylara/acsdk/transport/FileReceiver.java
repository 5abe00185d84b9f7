/*
 * Writes one incoming file, chunk by chunk, into a directory and reports progress as it goes. The
 * constructor reads fileUid, fileName and fileLength from the metadata JSON, rejects names that
 * carry a directory part, opens the output file and calls onBegin. Each receive call appends one
 * FileSample's bytes. A sample with no data closes the file, sets mEOF and parses the sample's
 * text into mAction. Once the stream is closed or has failed, later samples are ignored.
 */
package com.cylara.acsdk.transport;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.acsdk.core.FileSample;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理分片文件
 */

public class FileReceiver {
    /**
     * Expected size from fileLength, used only as the denominator of the progress percentage.
     */
    private final long totalLength;
    private final IChannel.ProgressBar progressBar;

    public final File mFile;
    public final String mUid;
    public final String mName;

    private OutputStream outputStream;
    /**
     * Uptime in ms after which the next throttled progress report is due.
     */
    private long nextReportTime;

    private long bytesReceived;

    /**
     * Set only on the clean close path; a write or parse failure leaves it false.
     */
    public boolean mEOF;
    public JSONObject mAction;

    public FileReceiver(String dirPath, JSONObject action, IChannel.ProgressBar progressBar) throws FileNotFoundException, JSONException {
        mUid = getFileUid(action);
        mName = getFileName(action);
        mFile = new File(dirPath, mName);
        totalLength = getFileLength(action);
        this.progressBar = progressBar;
        try {
            if (!isPlainName(mName)) {
                throw new FileNotFoundException("Invalid fileName:" + mName);
            }
            outputStream = new FileOutputStream(mFile);
            Log.info("FileReceiver", "[" + mUid + "]open:" + mFile.getPath());

            if (null != progressBar) {
                progressBar.onBegin(mUid, mFile.getPath());
            }
            nextReportTime = computeNextReportTime();
        } catch (Exception e) {
            if (null != progressBar) {
                progressBar.onError(mUid, e);
            }
            throw e;
        }
    }

    public void receive(FileSample fileSample) {
        if (null == outputStream) return;

        try {
            byte[] data = fileSample.data;
            // A sample with null data or zero length marks the end of the file rather than an
            // empty chunk.
            if (null != data && 0 != fileSample.datalen) {
                outputStream.write(data, fileSample.dataoff, fileSample.datalen);
                bytesReceived += fileSample.datalen;
                reportProgress();
                return;
            }

            Log.info("FileReceiver", "[" + mUid + "]close:" + mFile.getPath());
            outputStream.close();
            outputStream = null;
            mEOF = true;

            // The end sample's text carries the final metadata, including any action fields the
            // sender attached, and becomes mAction.
            if (!TextUtils.isEmpty(fileSample.text)) {
                mAction = new JSONObject(fileSample.text);
            }

            if (null != progressBar) {
                progressBar.onEnd(mUid, mFile.getPath());
            }
        } catch (Exception e) {
            Log.error("FileReceiver", e.toString());
            e.printStackTrace();

            if (null != progressBar) {
                progressBar.onError(mUid, e);
            }

            // After a failure the stream is dropped, so later samples return at the top without
            // writing and mEOF stays false.
            FileHelper.safeClose(outputStream);
            outputStream = null;
        }
    }

    public static String getFileUid(JSONObject metadata) throws JSONException {
        return metadata.getString("fileUid");
    }

    public static String getFileName(JSONObject metadata) throws JSONException {
        return metadata.getString("fileName");
    }

    private static long getFileLength(JSONObject metadata) throws JSONException {
        return metadata.getLong("fileLength");
    }

    private static boolean isPlainName(String name) {
        // A name is plain only if File.getName returns it unchanged, so sub/a.txt (getName gives
        // a.txt) is rejected, as are . and ..; the file is then created directly in dirPath.
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    private static long computeNextReportTime() {
        return 1200 + SystemClock.uptimeMillis();
    }

    private void reportProgress() {
        // Reports at most about every 1200 ms, but always once the byte count reaches totalLength;
        // multiplying by 100 in long before dividing keeps precision, e.g. 50 of 200 bytes gives
        // 5000/200 = 25.
        if (bytesReceived >= totalLength || SystemClock.uptimeMillis() > nextReportTime) {
            if (null != progressBar) {
                progressBar.onProgress(mUid, (int) (100L * bytesReceived / totalLength));
            } else {
                Log.debug("FileReceiver", "[" + mUid + "]下载文件:" + mName + ", " + 100L * bytesReceived / totalLength + "%");
            }
            nextReportTime = computeNextReportTime();
        }
    }
}
