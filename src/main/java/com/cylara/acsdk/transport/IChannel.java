/*
 * Frames messages into length-prefixed chunks and reassembles them from a byte stream. Each chunk
 * starts with a 6-byte big-endian header: a 2-byte field read as the type, then a 4-byte length
 * that counts itself plus the body, so a chunk spans length + 2 bytes. receive feeds arbitrary
 * slices through parseChunks, which copies bytes into receiveBuffer until one chunk is whole and
 * then dispatches it. Text chunks go as JSON to the handler registered in mActions under their
 * action key; all other chunks go to onChunkData. Outgoing chunks are written by a ChunkBuilder
 * into the shared sendBuffer and handed to the subclass's send(ByteBuffer).
 */
package com.cylara.acsdk.transport;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.media.IAction;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实现通信协议
 *
 * <p>ChunkBuilder 实现二进制或文本数据表述
 * <p>onChunkXX/send 圈定响应和交付数据
 */

abstract public class IChannel {
    /**
     * Handlers keyed by the action string of incoming JSON; an unknown action is logged and the
     * message dropped.
     */
    public final Map<String, IAction<JSONObject>> mActions = new HashMap<String, IAction<JSONObject>>();
    private final ByteBuffer sendBuffer;
    /**
     * Holds at most one partial chunk between receive calls; its position is how many bytes of
     * that chunk have arrived so far.
     */
    private final ByteBuffer receiveBuffer;
    public final String TAG;
    public static final int HDRLEN = 6; //EOF, type, len

    public static interface ProgressBar {
        void onBegin(String uid, String path);

        void onProgress(String uid, int progress);

        void onEnd(String uid, String path);

        void onError(String uid, Exception e);
    }

    public static interface ChunkBuilder {
        ByteBuffer build(ByteBuffer byteBuffer);
    }

    public IChannel(String TAG, int sendBufSize, int recvBufSize) {
        this.TAG = TAG;
        // Both buffers are at least 1024 bytes; the receive capacity caps the largest chunk
        // accepted.
        sendBuffer = ByteBuffer.allocate(Math.max(sendBufSize, 1024));
        sendBuffer.order(ByteOrder.BIG_ENDIAN);
        receiveBuffer = ByteBuffer.allocate(Math.max(recvBufSize, 1024));
        receiveBuffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Receives sendBuffer itself while the send lock is held; the next send clears and refills it.
     */
    abstract public void send(ByteBuffer byteBuffer);

    private void dispatchChunk(int type, int len, ByteBuffer byteBuffer) {
        // Type 17 chunks are deserialized as a text sample from the chunk start, header included.
        if (17 == type) {
            AcsInput.TextSample textSample = new AcsInput.TextSample();
            textSample.deserialize(byteBuffer);
            onChunkText(textSample.text);
        } else {
            onChunkData(type, byteBuffer);
        }
    }

    public void onChunkData(int type, ByteBuffer byteBuffer) {
        Log.info(TAG, "[onChunkData]type:" + type + ", buffer:" + byteBuffer);
    }

    public void onChunkText(JSONObject json) {
        try {
            String action = json.getString("action");
            IAction<JSONObject> handler = mActions.get(action);
            if (null != handler) {
                handler.execute(json);
            } else {
                Log.warn(TAG, "[HandlerNotFound] action=" + action);
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public void onChunkText(String text) {
        try {
            onChunkText(new JSONObject(text));
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private boolean isValidLength(int len) {
        // A length below 4 cannot cover its own field, and length + 2 must fit in receiveBuffer;
        // e.g. with 1024 capacity, lengths 4 to 1022 pass.
        return (len >= 4 && (len + 2) <= receiveBuffer.capacity());//合理的数据量
    }

    public void receive(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.BIG_ENDIAN);//网络字节序
        // Parses one step at a time until the input runs out or a step returns 0, or -1 after an
        // error or an invalid length at a chunk start.
        while (byteBuffer.remaining() > 0 && parseChunks(byteBuffer) > 0)
            ;
    }

    public void send(final JSONObject json) {
        send(new ChunkBuilder() {
            @Override
            public ByteBuffer build(ByteBuffer byteBuffer) {
                AcsInput.TextSample textSample = new AcsInput.TextSample();
                textSample.text = json.toString();
                return textSample.serialize(byteBuffer);
            }
        });
    }

    public void send(ChunkBuilder builder) {
        // The lock covers both build and send, so concurrent senders cannot interleave writes into
        // the single sendBuffer.
        synchronized (this) {
            ((Buffer) sendBuffer).clear();
            ByteBuffer chunk = builder.build(sendBuffer);
            send(chunk);
        }
    }

    /**
     * Moves at most one chunk's worth of bytes per call, choosing a case by how much of the
     * current chunk receiveBuffer already holds, and returns the input bytes left or -1.
     */
    private int parseChunks(ByteBuffer byteBuffer) {
        try {
            int srcPos = byteBuffer.position();
            int srcLim = byteBuffer.limit();
            int dstPos = receiveBuffer.position();
            int dstLim = receiveBuffer.limit();

            //用户数据(已检验完毕)
            if (dstPos >= HDRLEN) {
                // The header is already stored, so the length is read from receiveBuffer.
                int limit = receiveBuffer.getInt(2);//用户数据长度
                if (isValidLength(limit)) {
                    limit += 2;//附加EOF, Type
                } else {//数据无效
                    ((Buffer) receiveBuffer).clear();
                    Log.warn(TAG, "Invalid chunkLength:" + limit);
                    // With the stored bytes discarded, the same input is parsed again as the start
                    // of a new chunk.
                    return parseChunks(byteBuffer);
                }

                // E.g. length 10 means 12 chunk bytes; with 8 already stored, 4 more are copied.
                int chunkLength = limit - dstPos;//待搬运

                int srcLen = srcLim - srcPos;
                //数据不足
                if (srcLen < chunkLength) {
                    // Everything available is copied, and the chunk completes on a later call.
                    receiveBuffer.put(byteBuffer);
                } else {//用户数据就绪
                    ((Buffer) byteBuffer).limit(srcPos + chunkLength);
                    receiveBuffer.put(byteBuffer);
                    ((Buffer) byteBuffer).limit(srcLim);//重置
                }
            }
            //用户数据(未检验)
            else if (dstPos > 0 && dstPos < HDRLEN) {
                // Completes the header first, so the length can be read and checked on the next
                // pass.
                int chunkLength = HDRLEN - dstPos;//待搬运
                int srcLen = srcLim - srcPos;

                //数据不足
                if (srcLen < chunkLength) {
                    receiveBuffer.put(byteBuffer);
                } else {//用户数据OK
                    ((Buffer) byteBuffer).limit(srcPos + chunkLength);
                    receiveBuffer.put(byteBuffer);//搬运EOF, Desc, Len
                    ((Buffer) byteBuffer).limit(srcLim);//重置

                    return parseChunks(byteBuffer);//进入下一轮解析(必定命中 dstPos >= HDRLEN)
                }
            }
            //无用户数据或用户数据长度未就绪
            else {
                int srcLen = srcLim - srcPos;

                //长度未就绪
                if (srcLen < HDRLEN) {
                    receiveBuffer.put(byteBuffer);
                } else {
                    // The header is whole in the input, so the length is read there without
                    // copying.
                    int limit = byteBuffer.getInt(srcPos + 2);//用户数据长度
                    if (isValidLength(limit)) {
                        limit += 2;//附加EOF, Type
                    } else {//数据无效
                        ((Buffer) byteBuffer).clear();
                        Log.warn(TAG, "Invalid chunkLength:" + limit);
                        return -1;//Clear
                    }

                    //数据未就绪
                    if (srcLen < limit) {
                        receiveBuffer.put(byteBuffer);
                    } else {
                        int chunkLength = limit;

                        //用户数据OK
                        ((Buffer) byteBuffer).limit(srcPos + chunkLength);
                        receiveBuffer.put(byteBuffer);//搬运
                        ((Buffer) byteBuffer).limit(srcLim);//重置
                    }
                }
            }

            // Re-read after copying to see whether the chunk is now whole.
            dstPos = receiveBuffer.position();

            //搬运后缓冲区数据-解析
            if (dstPos >= HDRLEN) {
                int limit = receiveBuffer.getInt(2);//用户数据长度
                if (!isValidLength(limit)) {//数据无效
                    ((Buffer) receiveBuffer).clear();
                    Log.warn(TAG, "Invalid chunkLength:" + limit);
                } else if (limit + 2 == dstPos) {//用户数据收取完毕(附加EOF, Type)
                    ((Buffer) receiveBuffer).position(0).limit(dstPos);
                    dispatchChunk(receiveBuffer.getShort(0), limit, receiveBuffer);
                    ((Buffer) receiveBuffer).clear();
                }
            }

            return byteBuffer.remaining();//处理完毕
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        return -1;//错误
    }
}
