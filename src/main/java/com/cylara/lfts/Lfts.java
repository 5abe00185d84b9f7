/*
 * Routes LFTS messages to per-task senders and receivers and acts as the callback for both.
 * submitFile creates a FileSender keyed by an MD5 of path and size. It restores a saved resume
 * state from SharedPreferences when one exists, then starts the sender. recvBuffer decodes each
 * incoming buffer and dispatches it by type: requests from a remote sender create or drive a
 * FileReceiver2, and responses go to the matching FileSender. The success, failure and cancel
 * paths remove the task from the shared tasks map and release it. For senders, they also drop or
 * update the saved resume state.
 */
package com.cylara.lfts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.utils.Log;
import com.cylara.utils.Shell;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Lfts implements ILftsCallback {
    private static final String TAG = "Lfts";
    /**
     * Maps taskId to the base64 resume state of an unfinished upload.
     */
    private final SharedPreferences prefs;
    private final long knockTimeout;
    private final long eofTimeout;
    private final File saveDir;
    /**
     * Values are FileSender or FileReceiver2, keyed by the taskId carried in each message header.
     */
    private final Map<String, Object> tasks = new ConcurrentHashMap<>();

    public Lfts(Context context, File saveDir) {
        // Defaults are 2000 ms for the knock and 120000 ms for the EOF.
        this(context, saveDir, 2000, 120000);
    }

    public Lfts(Context context, File saveDir, long knockTimeout, long eofTimeout) {
        this.saveDir = saveDir;
        // Lower bounds are 600 ms for the knock and 3000 ms for the EOF.
        this.knockTimeout = Math.max(600, knockTimeout);
        this.eofTimeout = Math.max(3000, eofTimeout);
        prefs = context.getSharedPreferences("lfts", Context.MODE_PRIVATE);
    }

    public void clear() {
        if (null != saveDir) {
            if (saveDir.exists()) {
                // Deletes the whole directory, partial files included, so nothing received so far
                // can be resumed.
                Shell.obtain().shExec("rm -rf " + saveDir);
            }
        }
    }

    /**
     * 提交发送任务
     *
     * @param path
     *            完整路径, 非空
     * @param info
     *            JSON类型的扩展消息, 可为空
     * @param brKbps
     *            发送目标带宽, 范围约束: [256, 80000]
     * @return 如果文件已经在队列中则返回null
     */
    public String submitFile(String path, JSONObject info, int brKbps) {
        File file = new File(path);
        // The id depends on path and current length, so a file whose length changed becomes a new
        // task with no saved state.
        final String id = LftsMessage.computeTaskId(path, file.length());
        Object handler = tasks.get(id);
        if (null != handler) {
            Log.info(TAG, "文件已经在上传队列: " + path);
            return null;
        }
        FileSender sender;
        // Without saved state, a fresh state at offset 0 is stored at once. onFailure overwrites
        // it only when some bytes were sent.
        String state = prefs.getString(id, "");
        if (TextUtils.isEmpty(state)) {
            sender = new FileSender(this, path, info, knockTimeout, eofTimeout);
            prefs.edit().putString(sender.meta.taskId, sender.meta.encodeResumeState()).commit();
        } else {
            sender = new FileSender(this, state, knockTimeout, eofTimeout);
        }
        tasks.put(id, sender);

        Bundle param = new Bundle();
        param.putInt("brKbps", brKbps);
        // The rate travels in the Bundle; FileSender clamps it in onThreadEnter.
        sender.setup(param);
        sender.start();
        return id;
    }

    /**
     * 收包入口
     *
     * @param buffer
     *            网络消息
     */
    public void recvBuffer(ByteBuffer buffer) {
        LftsMessage message = new LftsMessage(buffer, null);
        // Reads the header, plus the extra block for EOF and error types. For chunk requests the
        // position is left at the payload.
        message.decode();
        if (message.type == LftsMessage.TYPE_RSP_KNOCK) {
            Object handler = tasks.get(message.taskId);
            if (null != handler) {
                ((FileSender) handler).onRspKnock(message);
            }
        } else if (message.type == LftsMessage.TYPE_RSP_EOF) {
            Object handler = tasks.get(message.taskId);
            if (null != handler) {
                ((FileSender) handler).onRspEof(message);
            }
        } else if (message.type == LftsMessage.TYPE_RSP_CHUNK) {
            Object handler = tasks.get(message.taskId);
            if (null != handler) {
                ((FileSender) handler).onRspChunk(message);
            }
        } else if (message.type == LftsMessage.TYPE_RSP_ERROR) {
            // Only this branch checks the entry's type before casting; a receiver stored under the
            // id is ignored.
            Object handler = tasks.get(message.taskId);
            if (handler instanceof FileSender) {
                ((FileSender) handler).onRspError(message);
            }
        } else if (message.type == LftsMessage.TYPE_REQ_KNOCK) {
            // Each knock builds a new receiver that replaces any entry with this id. The resume
            // point comes from the partial file on disk.
            ensureDir(saveDir);
            FileReceiver2 fr = new FileReceiver2(this, message, saveDir, knockTimeout);
            tasks.put(message.taskId, fr);
            fr.onReqKnock(message);
        } else if (message.type == LftsMessage.TYPE_REQ_EOF) {
            Object handler = tasks.get(message.taskId);
            if (null != handler) {
                ((FileReceiver2) handler).onReqEof(message);
            }
        } else if (message.type == LftsMessage.TYPE_REQ_CHUNK) {
            Object handler = tasks.get(message.taskId);
            if (null != handler) {
                ((FileReceiver2) handler).onReqChunk(message);
            }
        }
    }

    @Override
    public boolean sendBuffer(ByteBuffer buffer) {
        return false;
    }

    @Override
    public void onProcess(String id, String path, float progress, float speed) {
        Log.info(TAG, "%s,%s,%.2f,%.2f", id, path, progress, speed);
    }

    @Override
    public void onSuccess(String id, String path, String info) {
        // A finished upload drops its saved state, so the next submit starts fresh. The id is
        // removed even when no entry was found.
        Object handler = tasks.get(id);
        if (null != handler) {
            if (handler instanceof FileSender) {
                releaseSender((FileSender) handler);
                prefs.edit().remove(id).commit();
            } else {
                releaseReceiver((FileReceiver2) handler);
            }
        }
        tasks.remove(id);
    }

    @Override
    public void onFailure(String id, String path, long offset, String info, Exception error) {
        Object handler = tasks.get(id);
        if (null != handler) {
            if (handler instanceof FileSender) {
                releaseSender((FileSender) handler);
                // With offset 0, the state saved at submit time is kept. Otherwise the sender's
                // newer resume state replaces it.
                if (offset > 0) {
                    prefs.edit().putString(id, info).commit();
                }
            } else {
                releaseReceiver((FileReceiver2) handler);
            }
        }
        tasks.remove(id);
    }

    private void releaseSender(FileSender sender) {
        sender.quit();
        sender.release();
    }

    private void releaseReceiver(FileReceiver2 receiver) {
        receiver.closeFile();
    }

    /**
     * 取消指定标识的文件任务
     *
     * @param id
     *            文件标识
     */
    public void cancel(String id) {
        // No callback runs here, so the sender's resume state is saved directly from its meta when
        // some bytes were sent.
        Object obj = tasks.get(id);
        if (null != obj) {
            if (obj instanceof FileSender) {
                FileSender sender = (FileSender) obj;
                releaseSender(sender);
                if (sender.meta.offset > 0) {
                    prefs.edit().putString(sender.meta.taskId, sender.meta.encodeResumeState()).commit();
                }
            } else {
                releaseReceiver((FileReceiver2) obj);
            }
        }
        tasks.remove(id);
    }

    /**
     * 取消全部文件任务
     */
    public void cancel() {
        // ConcurrentHashMap iterators tolerate the removals that cancel(id) makes. clear then
        // drops anything added meanwhile.
        for (String id : tasks.keySet()) {
            cancel(id);
        }
        tasks.clear();
    }

    /**
     * TYPE_RSP_ERROR appears both here and in hasSenderType.
     */
    public static boolean hasReceiverType(int type) {
        return (type == LftsMessage.TYPE_REQ_KNOCK)
                || (type == LftsMessage.TYPE_REQ_CHUNK)
                || (type == LftsMessage.TYPE_REQ_EOF)
                || (type == LftsMessage.TYPE_RSP_ERROR);
    }

    public static boolean hasSenderType(int type) {
        return (type == LftsMessage.TYPE_RSP_KNOCK)
                || (type == LftsMessage.TYPE_RSP_CHUNK)
                || (type == LftsMessage.TYPE_RSP_EOF)
                || (type == LftsMessage.TYPE_RSP_ERROR);
    }

    private static void ensureDir(File dir) {
        if (null == dir) {
            return;
        }
        if (!dir.exists()) {
            boolean ok = dir.mkdirs();
            Log.info(TAG, "mkdir(" + dir.getPath() + ") = " + ok);
            // ownerOnly=false grants read, write and execute to all users. This happens only when
            // the directory is newly created.
            dir.setReadable(true, false);
            dir.setWritable(true, false);
            dir.setExecutable(true, false);
        }
    }
}
