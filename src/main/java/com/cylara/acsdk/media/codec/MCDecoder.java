/*
 * Wraps an Android MediaCodec decoder as a filter stage: compressed StreamSample input arrives
 * through process(), and decoded frames go to the next filter. The mode is synchronous (dequeue
 * and poll) or asynchronous (MediaCodec.Callback), chosen at setup from the
 * "mediaCodecForceSyncMode" parameter. Setup, release, reset and sync-mode output polling run as
 * handler messages, and every failure path leads to a delayed reset message. Bits in mCodecFlags
 * record whether a config frame (2) and a key frame (1) have been queued, and verifySample rejects
 * input until the needed one has arrived. A perf record is queued per decoded input and popped per
 * output, pairing them in FIFO order to report decode latency.
 */
package com.cylara.acsdk.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.acsdk.media.Mempool;
import com.cylara.acsdk.player.IPlayCallback;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Async mode relies on MediaCodec.Callback and the per-index getInputBuffer/getOutputBuffer calls,
 * which need API level 21.
 */
@TargetApi(21)
public abstract class MCDecoder extends MCFilter {
    /**
     * Codes not matched in handleMessage reach its default branch and make it return false.
     */
    public static final int ACTION_SETUP = 100;
    public static final int ACTION_RELEASE = 101;
    public static final int ACTION_START = 102;
    public static final int ACTION_RESET_CODEC = 103;
    public static final int ACTION_OUTPUT = 104;
    public static final int ACTION_SURFACE_CHANGED = 105;
    public static final int ACTION_SURFACE_DESTROYED = 106;

    public MCDecoder(String tag, int tid, IMediaFilter output) {
        super(tag, tid, output);
    }

    // --------- 异步模式[API>=21]
    public final boolean asyncModeHandleInput(StreamSample src) {
        // 1. 配置音、视频流
        if (src.isCfgFrame()) {
            // The config frame is saved before the state check, so it is kept even while paused or
            // resetting and can be re-injected later by onInputBufferAvailable.
            src.to(mConfigFrame);
        }

        // 2. 检测解码器状态
        if (mPaused || mQuit || mIsReseting) {
            // A false return makes process() drop every pending perf record along with this
            // sample's.
            return false;
        }

        // 3. 验证码流有效性
        if (!verifySample(src)) {
            handleInputError("asyncInputError-1:", src);
            return false;
        }
        // 4. 取空闲Buffer
        try {
            // Waits up to 2 s for the callback thread to hand over a free input index; a null
            // result means the wait timed out.
            Integer index = mQueue.poll(2000, TimeUnit.MILLISECONDS);
            if (index == null) {
                handleInputError("asyncInputError-2:", src);
                return false;
            }
            // The state is checked again because the wait may have spanned a pause, quit or reset.
            if (mPaused || mQuit || mIsReseting) {
                return false;
            }
            // A negative index is the -1 that quit() pushes to wake this wait; it skips the codec
            // and falls through to return false.
            if (index >= 0) {
                if (src.isCfgFrame()) {
                    mCodecFlags |= 2;
                    Log.info(TAG, mName + "CONFIG_FRAME=" + src.data.remaining());
                } else if (src.isKeyFrame()) {
                    // Queuing a key frame satisfies a pending key frame request; mPlayKeyframeTick
                    // keeps only the first key frame after handleSetup zeroes it.
                    mReqKeyframe = false;
                    if (mPlayKeyframeTick == 0) {
                        mPlayKeyframeTick = SystemClock.uptimeMillis();
                    }
                    mCodecFlags |= 1;
                    Log.info(TAG, mName + "KEY_FRAME=" + src.data.remaining());
                }
                // Config frames are not counted, so the statistics cover picture data only.
                if (src.isKeyFrame() || src.isPFrame()) {
                    mStats.feed(src);
                    mStats.incInput();
                }
                ByteBuffer buffer = mCodec.getInputBuffer(index);
                src.to(buffer);
                // The perf record is queued before the buffer goes to the codec, so
                // reportPerfAfterDecode pops records in the same order as outputs.
                markTickBeforeDecode(src);
                int flags = sampleType2bufferType(src.subtype);
                mCodec.queueInputBuffer(
                        index, 0, buffer.remaining(), 0, flags);
                return true;
            }
        } catch (Exception e) {
            // Any codec exception here, for example an index made stale by a reset, is reported
            // and the sample is rejected.
            handleInputError("asyncInputError-3:", src);
        }
        return false;
    }

    /**
     * In async mode the callback is set before configuration, because MediaCodec enters
     * asynchronous mode only when setCallback precedes configure.
     */
    public final boolean configAudioDecoder(final MediaInfo mi) {
        if (!mSyncMode) {
            codec_setCallback(TAG, mCodec, getCallback());
        }
        return MediaHelper2.configAudioDecoder(mCodec, mi);
    }

    public final boolean configVideoDecoder(
            final Surface surface, final MediaInfo mi, final Bundle opt) {
        if (!mSyncMode) {
            codec_setCallback(TAG, mCodec, getCallback());
        }
        return MediaHelper2.configVideoDecoder(mCodec, surface, mi, opt);
    }

    /**
     * Drains every pending perf record, reporting each as dropped at stage 5 and returning it to
     * the pool, so stale records cannot be paired with later outputs.
     */
    public final void dropPerfQueue() {
        Log.warn(TAG, "-- dropPerfQueue --" + mPaused + "," + mQuit + "," + mIsReseting);
        AcsStatistic.AcsPerf tick = null;
        while ((tick = mPerfQueue.poll()) != null) {
            IPlayer.player().perfDrop(mTrackId, tick, 5);
            Mempool.offer(tick);
        }
    }

    public final MediaCodec.Callback getCallback() {
        return new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // When no config has been queued since setup but a saved one exists, the first
                // free buffer carries it; otherwise the index is kept for asyncModeHandleInput.
                try {
                    // 缓存Buffer索引值（index在MediaCodec中有效时才可用）
                    if (!hasConfigFrame() && mConfigFrame.remaining() > 0) {
                        // 1. 注入配置流数据
                        ByteBuffer buffer = mCodec.getInputBuffer(index);
                        ((Buffer) buffer).clear();
                        // After put, mConfigFrame's position equals its limit, and flip restores
                        // the full window: a 30-byte config ends at position 30, flips back to
                        // [0,30), and 30 is also the size taken from buffer.position().
                        buffer.put(mConfigFrame);
                        ((Buffer) mConfigFrame).flip();
                        int size = buffer.position();
                        // Setting the config bit makes later callbacks keep their indices instead
                        // of injecting the config again.
                        mCodecFlags |= 2;
                        Log.info(TAG, mName + "injectConfigFrame " + size);
                        mCodec.queueInputBuffer(index, 0, size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    } else {
                        // 2. 缓存空闲Buffer索引值
                        mQueue.add(index);
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                try {
                    // Once quit is set, output is not processed at all.
                    if (mQuit) {
                        return;
                    }
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    mStats.incOutput();
                    // The frame is handed on before releaseOutputBuffer because the buffer
                    // contents are valid only until the buffer is released.
                    handleOutputBufferAvailable(buffer, info);
                    // Video outputs are released with render set to true so they are drawn to the
                    // surface; audio outputs are only returned to the codec.
                    codec.releaseOutputBuffer(index, isDrawable());
                    // 通知第一帧回调
                    if (!mFrameVisiable && !mIsReseting && AcsCore.hasVideoTrack(mTrackId)) {
                        // The first visible video frame fires onFrameChanged(true) once;
                        // onThreadEnter resets the flag, and no event is fired while a reset is
                        // pending.
                        if (mPlayCallback != null) {
                            mFrameVisiable = true;
                            mPlayCallback.onFrameChanged(true);
                        }
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                Log.info(TAG, mName + "onError: " + e.toString());
                // Codec errors are not handled inline; they schedule a reset through the handler.
                postResetCodec();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                Log.info(TAG, mName + "INFO_OUTPUT_FORMAT_CHANGED: " + format);
                handleOutputFormatChanged(format);
            }
        };
    }

    /**
     * Setup failures and output failures post a normal reset. A failure inside the reset itself
     * posts a forced one, and an output exception also ends the sync poll loop because the next
     * ACTION_OUTPUT is never sent.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case ACTION_SETUP: {
                try {
                    if (!handleSetup()) {
                        postResetCodec();
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                    postResetCodec();
                }
            } break;
            case ACTION_RELEASE: {
                try {
                    handleRelease();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            } break;
            case ACTION_RESET_CODEC: {
                try {
                    handleResetCodec();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                    // Forcing bypasses the already-resetting guard, which would otherwise drop
                    // this retry while mIsReseting is still set.
                    postResetCodec(true);
                }
            } break;
            case ACTION_OUTPUT: {
                try {
                    syncModeHandleOutput(mCodec);
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                    postResetCodec();
                }
            } break;
            default: {
                ret = false;
            } break;
        }
        return ret;
    }

    /**
     * No-op hook called with a reason tag whenever an input sample is rejected.
     */
    public void handleInputError(String tag, final StreamSample src) {

    }

    /**
     * Each output consumes the oldest perf record first, so latency stays correct only while
     * outputs come out in input order.
     */
    public void handleOutputBufferAvailable(ByteBuffer buffer, final MediaCodec.BufferInfo info) {
        // 上报解码耗时
        reportPerfAfterDecode(mFrame);

        // 发送buffer到输出过滤器
        if (buffer != null) {
            ((Buffer) buffer).position(info.offset).limit(info.offset + info.size);
            // The buffer's window is limited to the valid bytes, for example offset 16 and size
            // 4096 give [16,4112); mFrame is reused for every output.
            mFrame.data = buffer;
            mOutputFilter.process(mFrame);
        }
    }

    /**
     * Fills mFrame with the new audio or video format for this track, then passes the format to
     * the next filter.
     */
    public void handleOutputFormatChanged(final MediaFormat newFmt) {
        mFrame.trackId = mTrackId;
        if (AcsCore.hasAudioTrack(mTrackId)) {
            TraceLog.instance().append("audioFormat:" + newFmt);
            getAudioFormat(newFmt, mFrame);
        } else if (AcsCore.hasVideoTrack(mTrackId)) {
            TraceLog.instance().append("videoFormat:" + newFmt);
            getVideoFormat(newFmt, mFrame);
            // Video output is scaled to fit the surface after each format change.
            mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
        mOutputFilter.update("onOutputFormatChanged", newFmt);
    }

    /**
     * Clearing the flags forces the next setup to receive a config frame and a key frame again;
     * the codec is stopped here but only released in onThreadLeave.
     */
    public void handleRelease() {
        Log.info(TAG, mName + "[handleRelease] enter");
        mQueue.clear();
        // 复位标志位
        mCodecStarted = false;
        mCodecFlags = 0;
        mInputBuffers = null;
        mOutputBuffers = null;
        codec_stop(TAG, mCodec);
        dropPerfQueue();
        Log.info(TAG, mName + "[handleRelease] leave");
    }

    /**
     * No-op reset hook run by ACTION_RESET_CODEC; if it throws, a forced reset is posted.
     */
    public void handleResetCodec() {

    }

    /**
     * Resets the queues, statistics and flags, then builds and starts the codec; a false result
     * makes handleMessage post a reset.
     */
    public boolean handleSetup() {
        Log.info(TAG, mName + "[handleSetup] enter");
        mQueue.clear();
        mStats.reset();
        mCodecFlags = 0;
        mPlayKeyframeTick = 0;
        // Because of short-circuiting, the codec is started only if initCodec succeeds.
        boolean ok = initCodec(mParam) && codec_start(TAG, mCodec);
        if (ok) {
            mCodecStarted = true;
            // 同步第一帧耗时输出
            if (AcsCore.hasVideoTrack(mTrackId)) {
                // A key frame is requested at once, because verifySample drops video until one has
                // been queued.
                IPlayer.player().reqIframe();
                AcsStatistic.statsStreamingEnd("initDecoder");
            }
            if (mSyncMode) {
                // The legacy buffer arrays are only valid after start; becoming non-null is what
                // lets a waiting syncModeHandleInput continue.
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
                // Starts the self-rescheduling output poll loop.
                sendEmptyMessage(ACTION_OUTPUT);
                // Notifies only when an input call is actually waiting on mLock.
                if (mPending) {
                    synchronized (mLock) {
                        Log.info(TAG, "mLock.notify()");
                        mLock.notify();
                    }
                }
            }
        }
        Log.info(TAG, mName + "[handleSetup] leave, result=" + ok);
        return ok;
    }

    /**
     * Bit 2 of mCodecFlags is set whenever codec-config data has been queued since setup.
     */
    public boolean hasConfigFrame() {
        return (mCodecFlags & 2) == 2;
    }

    /**
     * Bit 1 of mCodecFlags is set when a key frame has been queued since setup.
     */
    public boolean hasKeyFrame() {
        return (mCodecFlags & 1) == 1;
    }

    /**
     * Called by handleSetup with mParam; the codec is started only when it returns true.
     */
    public abstract boolean initCodec(final Bundle in);

    public boolean isDrawable() {
        return AcsCore.hasVideoTrack(mTrackId);
    }

    /**
     * Config frames never produce output, so their perf is dropped at once; fake frames get no
     * record; every other sample gets a pooled copy queued for the output side.
     */
    public final void markTickBeforeDecode(final StreamSample src) {
        if (src.isCfgFrame()) {
            IPlayer.player().perfDrop(mTrackId, src.perf, 5);
        } else if (!src.isFakeFrame()) {
            AcsStatistic.AcsPerf tick = Mempool.takePerf();
            tick.copy(src.perf);

            // Only the first three sample indices are traced, to keep the trace log short.
            if (tick.index < 3) {
                if (AcsCore.hasAudioTrack(tick.trackId)) {
                    TraceLog.instance().append("decode audio:%d, %d, %d", tick.index, tick.streamType, tick.datalen);
                } else if (AcsCore.hasVideoTrack(tick.trackId)) {
                    TraceLog.instance().append("decode video:%d, %d, %d", tick.index, tick.streamType, tick.datalen);
                }
            }

            IPlayer.player().perfMarkTab(tick, 5);
            mPerfQueue.offer(tick);
        }
    }

    /**
     * Creates the decoder with up to three attempts, running a GC and sleeping 1 s between
     * failures; interruption stops the retries and restores the interrupt flag.
     */
    @Override
    public void onThreadEnter() {
        if (AcsCore.hasVideoTrack(mTrackId)) {
            AcsStatistic.statsStreamingBegin("initDecoder");
        }
        // 最多尝试3次
        for (int i = 0; i < 3 && !Thread.interrupted(); i++) {
            mCodec = MCFilter.createDecoder(mimeType());
            if (mCodec != null) {
                break;
            }
            try {
                Log.info(TAG, " -- System.gc() --");
                System.gc();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) { }
        }

        // Without a codec the filter marks itself paused and quit, so every later input is
        // rejected.
        if (mCodec == null) {
            mPaused = true;
            mQuit = true; // 无法解码长期处于错误状态，结束线程
        } else if (AcsCore.hasVideoTrack(mTrackId) && mPlayCallback != null) {
            mFrameVisiable = false;
            mPlayCallback.onFrameChanged(false);
        }
    }

    /**
     * handleRelease stops the codec and drains the perf queue before the queue is returned to the
     * pool and the codec is released.
     */
    @Override
    public void onThreadLeave() {
        handleRelease();
        Mempool.offer(mPerfQueue);
        codec_release(TAG, mCodec);
        mCodec = null;
    }

    public final void postResetCodec() {
        postResetCodec(false);
    }

    /**
     * Posts the reset 100 ms later, and mIsReseting then reflects whether that message is pending;
     * further requests are ignored while it is set unless force is true.
     */
    public final void postResetCodec(boolean force) {
        if (!mQuit && mCodec != null) {
            if (!mIsReseting || force) {
                Log.info(TAG, "--- ACTION_RESET_CODEC ---" + force);
                sendEmptyMessage(ACTION_RESET_CODEC, 100L);
                mIsReseting = hasMessages(ACTION_RESET_CODEC);
            } else {
                Log.warn(TAG, "--- already resetting ---");
            }
        }
    }

    /**
     * A rejected sample drops both the pending perf records and its own, keeping the input and
     * output records aligned.
     */
    @Override
    public boolean process(Object object) {
        StreamSample src = (StreamSample) object;
        boolean ret = (mSyncMode) ? syncModeHandleInput(src) : asyncModeHandleInput(src);
        if (!ret) {
            dropPerfQueue();
            IPlayer.player().perfDrop(mTrackId, src.perf, 5);
        }
        return ret;
    }

    /**
     * In sync mode this wakes any input waiting on mLock and stops the codec; in async mode a -1
     * index makes a blocked poll return at once instead of after 2 s.
     */
    @Override
    public void quit() {
        super.quit();
        if (mSyncMode) {
            if (mPending) {
                synchronized (mLock) {
                    mLock.notify();
                }
            }

            if (mCodec != null) {
                codec_stop(TAG, mCodec);
            }
        } else {
            if (mQueue.isEmpty()) {
                mQueue.add(-1);
            }
        }
    }

    @Override
    public final void release() {
        // The flags are set before the base release so both input paths reject samples from this
        // point on.
        mPaused = true;
        mQuit = true;
        super.release();
    }

    /**
     * Pops the oldest perf record, reports it at stage 6, copies it into the outgoing frame and
     * returns it to the pool; the first three outputs are traced.
     */
    public final void reportPerfAfterDecode(final FrameSample frame) {
        AcsStatistic.AcsPerf tick = mPerfQueue.poll();
        if (tick != null) {
            if (mStats.outputCount < 3) {
                if (AcsCore.hasAudioTrack(mTrackId)) {
                    TraceLog.instance().append("play audio:%d, %d, %d", tick.index, tick.streamType, tick.datalen);
                } else if (AcsCore.hasVideoTrack(mTrackId)) {
                    TraceLog.instance().append("play video:%d, %d, %d", tick.index, tick.streamType, tick.datalen);
                }
            }
            IPlayer.player().perfReport(mTrackId, tick, 6);
            frame.perf.copy(tick);
            Mempool.offer(tick);
        }
    }

    /**
     * Emptying mConfigFrame to limit 0 stops a stale config from being injected; the sync flag is
     * read from mParam after the base setup, before ACTION_SETUP is posted.
     */
    @Override
    public final void setup(final Bundle in) {
        super.setup(in);
        ((Buffer) mConfigFrame).position(0).limit(0);
        mSyncMode = mParam.getBoolean("mediaCodecForceSyncMode");
        sendEmptyMessage(ACTION_SETUP);
        // 记录解码器类型
        String clzName = MediaCodec.class.getSimpleName();
        AcsConfigEx.nativeSetDecodeType(mTrackId, clzName + (mSyncMode ? "-sync" : "-async"));
        AcsConfigEx.nativeSetRenderType(mTrackId, TAG);
    }

    /**
     * Intentionally empty: the codec is started by handleSetup.
     */
    @Override
    public final void start() {
    }

    // --------- 同步模式
    public final boolean syncModeHandleInput(StreamSample src) {
        // 1. 配置音、视频流
        if (src.isCfgFrame()) {
            // As in async mode, the config frame is saved before any state check.
            src.to(mConfigFrame);
        }

        // 2. 检测解码器状态
        if (mPaused || mQuit || mIsReseting) {
            return false;
        }

        // 3. 等待inputBuffers可用
        if (mInputBuffers == null) {
            // Double-checked wait of up to 1 s for handleSetup to fetch the buffer arrays; if they
            // are still null afterwards, the sample is rejected below.
            synchronized (mLock) {
                if (mInputBuffers == null) {
                    try {
                        // mPending tells handleSetup and quit that a notify is needed.
                        mPending = true;
                        Log.info(TAG, "mLock.wait()");
                        mLock.wait(1000);
                    } catch (Exception e) { }
                    finally { mPending = false; }
                }
            }
        }

        // 4. 验证码流有效性
        if (!verifySample(src)) {
            handleInputError("syncInputError-1:", src);
            return false;
        }
        // 5. 取空闲Buffer索引值
        if (mInputBuffers != null) {
            try {
                // Waits up to 2,000,000 µs (2 s) for a free input buffer; a negative result is
                // reported as syncInputError-2.
                int index = mCodec.dequeueInputBuffer(2000000);
                // 6. 获取有效的InputBuffer
                if (index >= 0) {
                    if (mPaused || mQuit || mIsReseting) {
                        return false;
                    }

                    if (src.isCfgFrame()) {
                        mCodecFlags |= 2;
                        Log.info(TAG, mName + "CONFIG_FRAME=" + src.data.remaining());
                    } else if (src.isKeyFrame()) {
                        mReqKeyframe = false;
                        if (mPlayKeyframeTick == 0) {
                            mPlayKeyframeTick = SystemClock.uptimeMillis();
                        }
                        mCodecFlags |= 1;
                        Log.info(TAG, mName + "KEY_FRAME=" + src.data.remaining());
                    }
                    // Unlike async mode, frames are counted only after the config has been queued.
                    if ((src.isKeyFrame() || src.isPFrame()) && hasConfigFrame()) {
                        mStats.feed(src);
                        mStats.incInput();
                    }
                    ByteBuffer buffer = mInputBuffers[index];
                    // When no config has been queued and this sample is not one, the saved config
                    // goes into this buffer first. The recursive process() call then sees the
                    // config bit and queues the sample in a second buffer, so it recurses only
                    // once.
                    if (hasConfigFrame() == true || src.isCfgFrame() == true) {
                        // 7. codec-data以外的有效数据
                        src.to(buffer);
                        markTickBeforeDecode(src);
                        int flags = sampleType2bufferType(src.subtype);
                        mCodec.queueInputBuffer(
                                index, 0, buffer.remaining(), 0, flags);
                        return true;
                    } else {
                        // 8. 注入配置流数据
                        ((Buffer) buffer).clear();
                        buffer.put(mConfigFrame);
                        ((Buffer) mConfigFrame).flip();
                        int size = buffer.position();
                        mCodecFlags |= 2;
                        Log.info(TAG, mName + "injectConfigFrame " + size);
                        mCodec.queueInputBuffer(index, 0, size, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                        // 9. 主动调process()处理
                        return process(src);
                    }
                } else {
                    handleInputError("syncInputError-2:", src);
                }
            } catch (Exception e) {
                handleInputError("syncInputError-3:", src);
            }
        } else {
            handleInputError("syncInputError-1:", src);
        }
        return false;
    }

    /**
     * Waits up to 100,000 µs (100 ms) for output and re-posts itself while not paused or quit,
     * forming a polling loop on the handler thread.
     */
    public final void syncModeHandleOutput(MediaCodec codec) {
        int index = codec.dequeueOutputBuffer(mBufferInfo, 100000);
        if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // empty
        } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat newFmt = mCodec.getOutputFormat();
            Log.info(TAG, mName + "INFO_OUTPUT_FORMAT_CHANGED: " + newFmt);
            handleOutputFormatChanged(newFmt);
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The cached output array must be refreshed, or later indices would point into stale
            // buffers.
            mOutputBuffers = codec.getOutputBuffers();
        } else if (index >= 0) {
            if (!mQuit && mOutputBuffers != null) {
                ByteBuffer buffer = mOutputBuffers[index];
                mStats.incOutput();
                handleOutputBufferAvailable(buffer, mBufferInfo);
            }
            // The buffer is released even when it was skipped, so the codec does not run out of
            // output buffers.
            codec.releaseOutputBuffer(index, isDrawable());
            // 通知第一帧回调
            if (!mFrameVisiable && !mIsReseting && AcsCore.hasVideoTrack(mTrackId)) {
                if (mPlayCallback != null) {
                    mFrameVisiable = true;
                    mPlayCallback.onFrameChanged(true);
                }
            }
        }

        if (!mPaused && !mQuit) {
            sendEmptyMessage(ACTION_OUTPUT);
        }
    }

    /**
     * Audio needs a config queued or arriving; video needs an earlier key frame or a config or key
     * frame now; other tracks always pass. For example, a video P-frame before any key frame
     * returns false.
     */
    public boolean verifySample(final StreamSample src) {
        boolean result = true;
        if (AcsCore.hasAudioTrack(mTrackId)) {
            result = hasConfigFrame() || src.isCfgFrame();
        } else if (AcsCore.hasVideoTrack(mTrackId)) {
            result = hasKeyFrame() || src.isCfgFrame() || src.isKeyFrame();
        }
        return result;
    }

    /**
     * A single frame object is reused for every output, so the next filter must be done with it
     * before the next output overwrites its data and perf.
     */
    public final FrameSample mFrame = new FrameSample();
    /**
     * FIFO of perf records, filled by markTickBeforeDecode and drained by reportPerfAfterDecode or
     * dropPerfQueue.
     */
    public final Queue<AcsStatistic.AcsPerf> mPerfQueue = new LinkedBlockingQueue<>();

    /**
     * Set once the first video frame has been rendered; cleared by onThreadEnter.
     */
    public boolean mFrameVisiable;
    /**
     * True while a reset message is pending; input is rejected and first-frame events are held
     * back.
     */
    public boolean mIsReseting;
    /**
     * Cleared whenever a key frame is queued.
     */
    public boolean mReqKeyframe;
    public boolean mSyncMode;
    /**
     * Uptime of the first key frame queued since setup, or 0 if none.
     */
    public long mPlayKeyframeTick;
    public IPlayCallback mPlayCallback;

    /**
     * Legacy buffer arrays used only in sync mode: null until setup, and set back to null by
     * release.
     */
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    /**
     * Free input indices from the async callback, plus the -1 wake-up value from quit().
     */
    private final BlockingQueue<Integer> mQueue = new LinkedBlockingQueue<>();
    /**
     * Reused by every dequeueOutputBuffer call in sync mode.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    // 当输入缓存数据没有准备好而等待的锁对象
    private final Object mLock = new Object();
    /**
     * True only while syncModeHandleInput is waiting on mLock.
     */
    private boolean mPending;
}
