/*
 * Holds one LFTS protocol message and converts it to and from a big-endian ByteBuffer. Every
 * message starts with a header: short type, long size, long offset, then taskId and path bytes,
 * each preceded by a short length. EOF and error messages append an info block with a short
 * length. Chunk requests carry file data after the header. Outgoing messages are written into a
 * CHUNK_SIZE array owned by the instance; each build* call clears and rewrites it and leaves the
 * position at the end, so callers flip before sending. The same object also encodes resume state
 * as base64 text.
 */
package com.cylara.lfts;

import android.text.TextUtils;

import com.cylara.utils.Crypto;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * 对象转换: LftsMessage <---> ByteBuffer
 *
 * @type: short
 * @size: long, 文件总长度
 * @offset: long, 传输到的偏移位置
 * @taskIdLen: short, 任务ID的长度
 * @taskIdBytes[taskIdLen]:
 * @pathLen: short, 文件路径的长度
 * @pathBytes[pathLen]:
 */
public final class LftsMessage {
    public static final short TYPE_REQ_KNOCK = 301;
    public static final short TYPE_RSP_KNOCK = 302;
    public static final short TYPE_REQ_CHUNK = 303;
    public static final short TYPE_RSP_CHUNK = 304;
    public static final short TYPE_REQ_EOF = 305;
    public static final short TYPE_RSP_EOF = 306;
    public static final short TYPE_RSP_ERROR = 307;
    /**
     * This covers the whole message, header included, not just the file data.
     */
    public static final int CHUNK_SIZE = 32 * 1024;

    public final ByteBuffer buffer;
    /**
     * Null for messages wrapping a received buffer. FileSender reads file data directly into this
     * array.
     */
    public final byte[] backingArray;
    public int type;
    public long size;
    public long offset;
    public String taskId;
    public String path; // file's full Path
    public byte[] taskIdBytes;
    public byte[] pathBytes;
    public byte[] extraBytes;
    public String info;

    /**
     * A supplied buffer wins, and the array is used only when buffer is null. Setting the order
     * also changes the caller's buffer.
     */
    public LftsMessage(ByteBuffer buffer, byte[] backingArray) {
        if ((buffer == null) && (backingArray != null)) {
            this.backingArray = backingArray;
            this.buffer = ByteBuffer.wrap(this.backingArray);
        } else {
            this.backingArray = null;
            this.buffer = buffer;
        }
        if (this.buffer != null) {
            this.buffer.order(ByteOrder.BIG_ENDIAN);
        }
    }

    /**
     * Shares the byte arrays of that but gets its own buffer, so building a reply leaves the
     * source's buffer intact.
     */
    public LftsMessage(LftsMessage that) {
        this(null, new byte[CHUNK_SIZE]);
        this.taskId = that.taskId;
        this.path = that.path;
        this.info = that.info;
        this.taskIdBytes = that.taskIdBytes;
        this.pathBytes = that.pathBytes;
        this.extraBytes = that.extraBytes;
        this.offset = that.offset;
        this.size = that.size;
    }

    public LftsMessage(File file, String info) {
        this(null, new byte[CHUNK_SIZE]);

        this.path = file.getAbsolutePath();
        this.pathBytes = path.getBytes();
        // File.length() is 0 for a missing file, which then feeds into taskId.
        this.size = file.length();

        this.taskId = computeTaskId(path, this.size);
        this.taskIdBytes = taskId.getBytes();

        this.info = info;
        if (!TextUtils.isEmpty(this.info)) {
            this.extraBytes = this.info.getBytes();
        }
    }

    /**
     * For example, path "/sdcard/a.bin" of 1048576 bytes hashes "/sdcard/a.bin;1048576". Both
     * peers take taskId from the header rather than recomputing it.
     */
    public static String computeTaskId(String path, long size) {
        return Crypto.md5sum(path + ";" + size);
    }

    /*
     * extraBytes
     */
    public ByteBuffer readExtra() {
        // A zero or negative length leaves extraBytes and info untouched, so values set earlier
        // survive.
        short extraBytesLen = buffer.getShort();
        if (extraBytesLen > 0) {
            extraBytes = new byte[extraBytesLen];
            buffer.get(extraBytes);
            info = new String(extraBytes);
        }
        return buffer;
    }

    private ByteBuffer writeWithExtra(short type) {
        writeHeader(type);
        if (null != extraBytes) {
            buffer.putShort((short) extraBytes.length);
            buffer.put(extraBytes);
        } else {
            // A zero length marks "no info", which readExtra skips.
            buffer.putShort((short) 0);
        }
        return buffer;
    }

    /*
     * 报文头: type, size, offset, taskId, path
     */
    private ByteBuffer readHeader() {
        type = buffer.getShort();
        size = buffer.getLong();
        offset = buffer.getLong();

        // Lengths from the wire size the arrays directly, and get reads that many bytes from the
        // current position.
        taskIdBytes = new byte[buffer.getShort()];
        buffer.get(taskIdBytes);
        taskId = new String(taskIdBytes);

        pathBytes = new byte[buffer.getShort()];
        buffer.get(pathBytes);
        path = new String(pathBytes);

        return buffer;
    }

    private ByteBuffer writeHeader(short type) {
        // clear resets position to 0, so every build overwrites the previous message. Example: a
        // 32-byte taskId and a 20-byte path make a 74-byte header, leaving 32694 bytes of file
        // data per chunk.
        buffer.clear();
        buffer.putShort(type);
        buffer.putLong(size);
        buffer.putLong(offset);

        buffer.putShort((short) taskIdBytes.length);
        buffer.put(taskIdBytes);

        buffer.putShort((short) pathBytes.length);
        buffer.put(pathBytes);

        return buffer;
    }

    public ByteBuffer readErrorExtra() {
        short extraBytesLen = buffer.getShort();
        if (extraBytesLen > 0) {
            extraBytes = new byte[extraBytesLen];
            buffer.get(extraBytes);
            info = new String(extraBytes);
        }
        return buffer;
    }

    /*
     * 解析收到的报文
     */
    public ByteBuffer decode() {
        readHeader();
        // Knock requests and chunk or knock responses are header only. Chunk requests keep their
        // payload unread for onReqChunk.
        switch (type) {
        case TYPE_REQ_KNOCK:
            break;
        case TYPE_REQ_EOF:
        case LftsMessage.TYPE_RSP_EOF:
            readExtra();
            break;
        case LftsMessage.TYPE_RSP_ERROR:
            readErrorExtra();
            break;
        }
        return buffer;
    }

    public ByteBuffer buildReqKnock() {
        return writeHeader(TYPE_REQ_KNOCK);
    }

    public ByteBuffer buildRspKnock() {
        return writeHeader(LftsMessage.TYPE_RSP_KNOCK);
    }

    public ByteBuffer buildReqChunk() {
        return writeHeader(TYPE_REQ_CHUNK);
    }

    public ByteBuffer buildRspChunk() {
        return writeHeader(LftsMessage.TYPE_RSP_CHUNK);
    }

    public ByteBuffer buildReqEof() {
        return writeWithExtra(TYPE_REQ_EOF);
    }

    public ByteBuffer buildRspEof() {
        return writeWithExtra(LftsMessage.TYPE_RSP_EOF);
    }

    /**
     * Unlike writeWithExtra, this requires extraBytes to be set; sendError fills it before
     * calling.
     */
    public ByteBuffer buildError() {
        writeHeader(TYPE_RSP_ERROR);
        buffer.putShort((short) extraBytes.length);
        buffer.put(extraBytes);
        return buffer;
    }

    @Override
    public String toString() {
        return taskId + "," + path + "," + size + "," + offset;
    }

    /**
     * Joins size;offset;path;info with info last, for example "1048576;65536;/sdcard/a.bin;{}".
     * The result is then base64-encoded.
     */
    public String encodeResumeState() {
        return Crypto.base64Encode(
                new StringBuilder()
                        .append(size).append(';')
                        .append(offset).append(';')
                        .append(path).append(';')
                        .append(null != info ? info : "")
                        .toString()
                        .getBytes()
        );
    }

    /**
     * Returns false when base64 decoding fails or fewer than four fields come back. A non-numeric
     * size or offset throws NumberFormatException from Long.valueOf.
     */
    public boolean parseResumeState(String state) {
        boolean ok = false;
        byte[] byteArray = Crypto.base64Decode(state);
        if (null == byteArray) {
            return false;
        }
        // 限制为4段：保留空的info，info中的';'不被拆分
        String[] items = new String(byteArray).split(";", 4);
        if ((null != items) && (items.length >= 4)) {
            size = Long.valueOf(items[0]);
            offset = Long.valueOf(items[1]);
            path = items[2];
            info = items[3];
            ok = true;
        }
        return ok;
    }
}
