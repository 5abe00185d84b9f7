/*
 * Base class for MediaCodec encoders that run on a work thread. setup, start, release and
 * sync-mode output polling arrive as action messages, and handleMessage dispatches them. The
 * mediaCodecForceSyncMode flag chooses one of two modes: in async mode a MediaCodec.Callback
 * delivers input indices and output buffers, and in sync mode handleStart fetches the buffer
 * arrays and syncModeHandleOutput reposts itself to keep polling. Both modes send each encoded
 * buffer to handleOutputBuffer, which sends the stored config frame in place of media frames until
 * the output filter accepts it, then hands one reused StreamSample downstream. Subclasses
 * configure the codec and fill the input buffers.
 */
package com.cylara.acsdk.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaHelper2;
import com.cylara.utils.DumpFile;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class MCEncoder extends MCFilter {

    // -- A/V Encoder work thread message code.
    public static final int ACTION_SETUP = 100;
    public static final int ACTION_RELEASE = 101;
    public static final int ACTION_START = 102;
    public static final int ACTION_RESET_CODEC = 103;
    public static final int ACTION_BIND_CAMERAVIEW = 104;
    public static final int ACTION_REQUEST_IFRAME = 105;
    public static final int ACTION_PAUSE = 106;
    public static final int ACTION_ON_KEY = 107;
    public static final int ACTION_ON_TOUCH = 108;
    public static final int ACTION_INPUT = 109;
    public static final int ACTION_OUTPUT = 110;

    /**
     * Gets a copy of every encoded buffer, before the sample type is checked, whenever writable()
     * reports true; onThreadLeave closes it.
     */
    public final DumpFile dumpFile = new DumpFile();
    /**
     * Free input buffer indices in async mode: subclasses add them from
     * asyncModeInputBufferAvailable and asyncModeHandleInput takes one per frame. Setup and
     * release clear it, so indices from an old codec are not reused.
     */
    public final BlockingQueue<Integer> mQueue = new LinkedBlockingQueue<>();
    /**
     * Reused by every sync-mode dequeueOutputBuffer call, so its fields hold only until the next
     * poll.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Allocated on each start and used to map an output's presentation time into ticks[1].
     */
    public Clock alignClock;
    /**
     * Only handleStart fills these, and only in sync mode; handleRelease sets them to null, and
     * INFO_OUTPUT_BUFFERS_CHANGED refreshes the output array.
     */
    public ByteBuffer[] mInputBuffers;
    public ByteBuffer[] mOutputBuffers;
    /**
     * One sample object that is reset and refilled for every output and config frame, so the next
     * buffer overwrites its contents.
     */
    public final StreamSample stmSample = new StreamSample();
    /**
     * False until the output filter accepts a config frame; while it is false, each media output
     * is replaced by a config-frame send.
     */
    public boolean mSentConfigFrame;
    public boolean mSyncMode;

    public MCEncoder(String name, int type, IMediaFilter sink) {
        super(name, type, sink);
        stmSample.trackId = mTrackId;
    }

    //extension interface
    @Override
    public boolean process(Object param) {
        return false;
    }

    /**
     * Handles one raw frame in async mode by taking the oldest free input index and letting the
     * subclass fill that buffer; with no queued index or a zero size, the frame is dropped instead
     * of waiting.
     */
    public final void asyncModeHandleInput(byte[] data, int size) {
        if (!mQueue.isEmpty() && size > 0) {
            int index = mQueue.poll();
            ByteBuffer input = mCodec.getInputBuffer(index);
            handleInputBuffer(index, input, data, size);
        }
    }

    /**
     * Installs the async callback before configuring, because MediaCodec needs setCallback ahead
     * of configure; sync mode installs no callback and polls instead. Returns the helper's
     * configure result.
     */
    public final boolean configAacEncoder(MediaInfo mi) {
        if (!mSyncMode) {
            codec_setCallback(TAG, mCodec, getCallback());
        }
        return MediaHelper2.configAacEncoder(mCodec, mi);
    }

    /**
     * Same order as configAacEncoder, with the extra bundle passed through to the AVC
     * configuration.
     */
    public final boolean configAvcEncoder(MediaInfo mi, Bundle param) {
        if (!mSyncMode) {
            codec_setCallback(TAG, mCodec, getCallback());
        }
        return MediaHelper2.configAvcEncoder(mCodec, mi, param);
    }

    /**
     * Builds the async-mode callback; input and output work is skipped once mQuit is set, and
     * exceptions are logged rather than thrown out of the callback.
     */
    public final MediaCodec.Callback getCallback() {
        return new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                try {
                    if (!mQuit) {
                        MCEncoder.this.asyncModeInputBufferAvailable(codec, index);
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                try {
                    if (!mQuit) {
                        // Each buffer is handled and then released at once without rendering, so
                        // the codec gets it back for later output.
                        ByteBuffer output = codec.getOutputBuffer(index);
                        handleOutputBuffer(info, output);
                        codec.releaseOutputBuffer(index, false);
                    }
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                Log.error(TAG, e.toString());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                Log.info(TAG, "onOutputFormatChanged() " + format);
                // Sends the new format downstream under the same key the sync path uses.
                mOutputFilter.update("onOutputFormatChanged", format);
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each action's exceptions are logged so one failed step does not end message handling;
        // any other code returns false, marking it unhandled.
        switch (msg.what) {
            case ACTION_SETUP: {
                try {
                    handleSetup();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_RESET_CODEC: {
                try {
                    handleResetCodec();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_START: {
                try {
                    handleStart();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_RELEASE: {
                try {
                    handleRelease();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
                break;
            }
            case ACTION_OUTPUT: {
                try {
                    syncModeHandleOutput(mCodec);
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    e.printStackTrace();
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     * Sync-mode input: blocks for a free input buffer and passes it to the subclass; the frame is
     * dropped on timeout or when the index falls outside the fetched array.
     */
    public final void syncModeHandleInput(byte[] data, int size) {
        if (mInputBuffers == null || data.length <= 0) {
            return;
        }
        // wait up to 2 seconds for an available input buffer
        int index = mCodec.dequeueInputBuffer(2000000);
        if (index >= 0 && index < mInputBuffers.length) {
            handleInputBuffer(index, mInputBuffers[index], data, size);
        }
    }

    public abstract void handleInputBuffer(int index, ByteBuffer input, byte[] data, int size);

    /**
     * Polls once with a 100 ms timeout and handles a format change, a buffer-array change or a
     * ready buffer. It then reposts ACTION_OUTPUT to itself, so polling goes on until paused or
     * quit.
     */
    public final void syncModeHandleOutput(MediaCodec codec) {
        int index = codec.dequeueOutputBuffer(mBufferInfo, 100000);
        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // should happen before receiving buffers, and should only happen once.
                /* notify output format */
                MediaFormat mf = mCodec.getOutputFormat();
                Log.info(TAG, mName + "INFO_OUTPUT_FORMAT_CHANGED: " + mf);
                mOutputFilter.update("onOutputFormatChanged", mf);

            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mOutputBuffers = codec.getOutputBuffers();
            } else if (index >= 0) {
                // mBufferInfo carries the offset, size and flags for this index.
                handleOutputBuffer(mBufferInfo, mOutputBuffers[index]);
                codec.releaseOutputBuffer(index, false);
            }
        }

        if (mPaused || mQuit) {
            return;
        }

        sendEmptyMessage(ACTION_OUTPUT);
    }

    /**
     * Turns one encoded buffer into a StreamSample for the output filter. Config frames are stored
     * and sent on their own path; other frames are dropped while paused and until a config frame
     * is accepted.
     */
    public final void handleOutputBuffer(MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) {
        // Restricts the view to the valid bytes; for example, offset 0 and size 4096 give position
        // 0 and limit 4096.
        buffer.position(bufferInfo.offset).limit(bufferInfo.offset + bufferInfo.size);

        /* write data to dump file */
        if (dumpFile.writable()) {
            dumpFile.write(buffer);

        }

        /* sample type */
        int subtype = bufferType2SampleType(bufferInfo.flags);
        // Subtype 3 is treated as a config frame, the same value sendConfigFrame stamps on its
        // sample.
        if (subtype == 3) {
            Log.info(TAG, "CONFIG_FRAME=" + buffer.remaining());
            mConfigFrame.clear();
            // put() drains the source up to its limit, so mark/reset puts the position back; flip
            // makes mConfigFrame readable from zero.
            buffer.mark(); //keep buffer position
            mConfigFrame.put(buffer).flip();
            buffer.reset(); //restore buffer position
            sendConfigFrame(bufferInfo);
            return;
        }

        if (subtype == 1) {
            Log.info(TAG, "KEY_FRAME=" + buffer.remaining());
        }

        // This output is not sent; the stored config frame goes in its place, and the send is
        // tried again on the next output if it is refused.
        if (!mSentConfigFrame) {
            sendConfigFrame(bufferInfo);
            return;
        }

        if (mPaused) {
            return;
        }

        /* handle output, construct stream-sample data */
        stmSample.reset();
        stmSample.data = buffer;
        stmSample.subtype = subtype;
        markTickAfterEncode(stmSample.perf, bufferInfo);

        // Config samples are kept out of the output count and the stats.
        if (!stmSample.isCfgFrame()) {
            mStats.incOutput();
            mStats.feed(stmSample);
        }
        mOutputFilter.process(stmSample);
    }

    @Override
    public final void release() {
        // Both flags are set before the base release, so the callbacks and the output loop stop
        // handling buffers.
        mPaused = true;
        mQuit = true;
        super.release();
    }

    @Override
    public final void start() {
        // Starting happens on the work thread through the message, not on the caller's thread.
        sendEmptyMessage(ACTION_START);
    }

    /**
     * Resets state only; MCVideoEncoder configures the codec first and calls this last.
     */
    public boolean handleSetup() {
        /* clear input queue that may contains invalid frames. */
        mQueue.clear();

        /* reset to initial state */
        mPaused = false;
        mQuit = false;
        // Cleared so the first output after setup leads to a config-frame send.
        mSentConfigFrame = false;
        return true;
    }

    /**
     * Marks the codec started, resets the stats and allocates a new alignClock before starting. In
     * sync mode it then caches the buffer arrays and posts the first input and output messages; in
     * async mode the callback drives the flow.
     */
    public void handleStart() {
        mCodecStarted = true;

        mStats.reset();
        alignClock = Clock.alloc();

        codec_start(TAG, mCodec);

        if (mSyncMode) {
            mInputBuffers = mCodec.getInputBuffers();
            mOutputBuffers = mCodec.getOutputBuffers();
            sendEmptyMessage(ACTION_INPUT);
            sendEmptyMessage(ACTION_OUTPUT);
        }
    }

    public abstract void handleResetCodec();

    public void handleRequestIframe() {
        Bundle params = new Bundle();
        // MediaCodec expects the value 0 for this key.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        codec_setParameters(TAG, mCodec, params);
    }

    /**
     * Stops the codec and returns to the unstarted state; the paused and quit flags make later
     * callbacks and sync polling ignore buffers.
     */
    public void handleRelease() {
        mCodecStarted = false;
        mPaused = true;
        mQuit = true;
        // Empties the stored config frame, so a config-frame send before a new one is captured
        // carries zero bytes.
        mConfigFrame.position(0).limit(0);
        mQueue.clear(); //drop all buffered frames.
        codec_stop(TAG, mCodec);

        mOutputBuffers = null;
        mInputBuffers = null;
    }

    /**
     * With a positive pts, ticks[0] takes the current UTC time and ticks[1] the pts mapped through
     * alignClock, then tab 2 is marked; otherwise only ticks[0] is set and tabs 1 and 2 are both
     * marked.
     */
    public final void markTickAfterEncode(AcsStatistic.AcsPerf node, MediaCodec.BufferInfo bufferInfo) {
        long pts = bufferInfo.presentationTimeUs;
        if (pts > 0) {
            // For example, a pts of 2,500,000 us gives 2500 ms.
            long ntpTime = pts / 1000; //convert to ms unit
            node.ticks[0] = Clock.utcTime();
            node.ticks[1] = alignClock.sysTime2ntpTime(ntpTime);
            IPlayer.player().perfMarkTab(node, 2/* t1 */);
        } else {
            // mark sent-timestamp when config-frame missing.
            node.ticks[0] = Clock.utcTime();
            IPlayer.player().perfMarkTab(node, 1/* t */);
            IPlayer.player().perfMarkTab(node, 2/* t1 */);
        }
    }
    public abstract void asyncModeInputBufferAvailable(MediaCodec codec, int index);

    /**
     * Sends the stored config frame as subtype 3, taking its ticks from the given buffer's pts
     * when that is positive. The process result becomes mSentConfigFrame, so a refused send is
     * tried again from handleOutputBuffer on the next output.
     */
    public final void sendConfigFrame(MediaCodec.BufferInfo bufferinfo) {
        /* send config-frame first. construct stream-sample data */
        stmSample.reset();
        stmSample.data = mConfigFrame;
        stmSample.subtype = 3;
        if (bufferinfo.presentationTimeUs > 0) {
            markTickAfterEncode(stmSample.perf, bufferinfo);
        } else {
            // MediaCodec never show avc-config-frame in some cases.
            stmSample.perf.ticks[0] = Clock.utcTime();
            IPlayer.player().perfMarkTab(stmSample.perf, 1/* t */);
            IPlayer.player().perfMarkTab(stmSample.perf, 2/* t1 */);
        }
        mSentConfigFrame = mOutputFilter.process(stmSample);
        if (!mSentConfigFrame) {
            Log.error(TAG, "AcsPlayer.send(CONFIG_FRAME) failed");
        }
    }

    @Override
    public void setup(Bundle param) {
        super.setup(param);
        // Read after the base setup because the flag comes from mParam; it decides whether the
        // configure methods install the async callback.
        mSyncMode = mParam.getBoolean("mediaCodecForceSyncMode");
        sendEmptyMessage(ACTION_SETUP);
        // Reports the encoder kind for this track as MediaCodec-sync or MediaCodec-async.
        AcsConfigEx.nativeSetEncodeType(mTrackId, MediaCodec.class.getSimpleName() + (mSyncMode ? "-sync" : "-async"));
    }

    @Override
    public void onThreadEnter() {
        mCodec = MCFilter.createEncoder(mimeType());
    }

    /**
     * Picks the first YUV420 semi-planar or planar entry in the codec's format list. If none
     * matches or no capabilities are found, it keeps semi-planar. For a list of Flexible, Planar,
     * SemiPlanar it returns Planar, because the scan stops at the first match.
     */
    public int preferColorFormat(String mme) {
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        MediaCodecInfo.CodecCapabilities cc = MCFilter.findCodecCapabilities(mme, true);
        if (cc != null) {
            String clors = "colorFormats = ";
            for (int i = 0; i < cc.colorFormats.length; i++) {
                clors += cc.colorFormats[i] + ", ";
            }
            // Drops the trailing comma and space.
            Log.info(TAG, clors.substring(0, clors.length() - 2));
            for (int i = 0; i < cc.colorFormats.length; i++) {
                if (cc.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar ||
                        cc.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    colorFormat = cc.colorFormats[i];
                    break;
                }
            }
        }
        return colorFormat;
    }

    @Override
    public void onThreadLeave() {
        // The codec is stopped through handleRelease before it is released, and only then is the
        // reference cleared.
        handleRelease();
        codec_release(TAG, mCodec);
        dumpFile.close();
        mCodec = null;
    }
}
