/*
 * Encodes microphone audio to AAC with a MediaCodec. onThreadEnter fills in missing audio
 * parameters in mParam. handleSetup configures the encoder and opens an AudioRecord with those
 * values. handleStart then launches a reader thread that feeds each 20 ms PCM block to the sync or
 * async input path of MCEncoder. Objects passed to process are forwarded to the output filter
 * untouched. handleRelease tears the recorder down, and handleResetCodec also rebuilds the codec
 * and queues setup and start again.
 */
package com.cylara.acsdk.media.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.codec.MCEncoder;
import com.cylara.acsdk.player.IRecordCallback;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

/**
 * Encodes microphone PCM (AudioRecord) to AAC with MediaCodec. Samples that reach it from a
 * recorder before it in the chain (the camera's video) are handed on unchanged.
 */
@TargetApi(21)
public final class MicrophoneRecorder extends MCEncoder {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 1;
    private static final int BITRATE = 64;

    private AudioRecord mAudioRecord;
    private Thread mReader;
    private IRecordCallback mRecordCallback;

    public MicrophoneRecorder(IMediaFilter parent) {
        super("MicrophoneRecorder", 1, parent);
        // Lets a caller install the close callback by action name. A parameter of any other type
        // is ignored.
        mActions.put("setRecordCallback", new IAction() {
            @Override
            public void execute(Object param) {
                if (param instanceof IRecordCallback) {
                    mRecordCallback = (IRecordCallback) param;
                }
            }
        });
    }

    @Override
    public boolean process(Object param) {
        return mOutputFilter.process(param);
    }

    @Override
    public void onThreadEnter() {
        AcsConfigEx.nativeSetRecordType(mTrackId, TAG);
        // Only zero or negative values are replaced. The result is written back to mParam before
        // super.onThreadEnter, so handleSetup and handleStart read the same settings.
        MediaInfo info = new MediaInfo().from(mTrackId, mParam);
        info.codec = 61; // AAC
        if (info.sampleRate <= 0) info.sampleRate = SAMPLE_RATE;
        if (info.channels <= 0) info.channels = CHANNELS;
        if (info.bitrate <= 0) info.bitrate = BITRATE;
        info.bitsPerSample = Short.SIZE;
        info.to(mTrackId, mParam);
        super.onThreadEnter();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean handleSetup() {
        final MediaInfo info = new MediaInfo().from(mTrackId, mParam);
        // If the encoder cannot be configured, no AudioRecord is created, so handleStart later
        // returns early.
        if (!configAacEncoder(info)) return false;

        final int channelMask = info.channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        final int minSize = AudioRecord.getMinBufferSize(info.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, info.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
        IPlayer.player().microphoneOpen(info);
        return super.handleSetup();
    }

    @Override
    public void handleStart() {
        // Skips a second start, and a start after setup failed to create the recorder.
        if (mCodecStarted || mAudioRecord == null) return;
        super.handleStart();
        MCFilter.audio_record_startRecording(TAG, mAudioRecord);

        // 20 ms of 16-bit PCM per read
        final MediaInfo info = new MediaInfo().from(mTrackId, mParam);
        // At 48000 Hz mono this is 48000/50 = 960 samples * 1 channel * 2 bytes = 1920 bytes, and
        // the one array is reused for every read.
        final byte[] pcm = new byte[info.sampleRate / 50 * info.channels * 2];
        final AudioRecord record = mAudioRecord;
        mReader = new Thread(TAG) {
            @Override
            public void run() {
                while (!mQuit) {
                    int len = record.read(pcm, 0, pcm.length);
                    // A zero or negative result from read ends the thread.
                    if (len <= 0) break;
                    // While paused, the thread keeps reading and drops the data, so the recorder's
                    // buffer keeps draining.
                    if (mPaused) continue;
                    if (mSyncMode) syncModeHandleInput(pcm, len);
                    else asyncModeHandleInput(pcm, len);
                }
            }
        };
        mReader.start();
    }

    @Override
    public void asyncModeInputBufferAvailable(MediaCodec codec, int index) {
        // Stores the free input index in mQueue instead of filling the buffer inside this
        // callback.
        mQueue.add(index);
    }

    @Override
    public void handleInputBuffer(int index, ByteBuffer input, byte[] data, int size) {
        input.clear();
        // Bytes beyond the codec buffer's capacity are dropped.
        int len = Math.min(size, input.remaining());
        input.put(data, 0, len);
        mStats.incInput();
        // The clock value is multiplied by 1000 because queueInputBuffer takes its timestamp in
        // microseconds.
        mCodec.queueInputBuffer(index, 0, len, Clock.sysTime() * 1000L, 0);
    }

    @Override
    public void handleRelease() {
        super.handleRelease();
        if (mAudioRecord != null) {
            // Stopping first lets a read blocked in the reader thread return. The join then waits
            // at most one second, and release comes after it so the reader has time to finish
            // first.
            MCFilter.audio_record_stop(TAG, mAudioRecord);
            if (mReader != null) {
                try {
                    mReader.join(1000);
                } catch (InterruptedException ignored) {
                }
                mReader = null;
            }
            MCFilter.audio_record_release(TAG, mAudioRecord);
            mAudioRecord = null;
            // onClosed is reported only when a recorder was open.
            if (mRecordCallback != null) {
                mRecordCallback.onClosed(mTrackId);
            }
        }
    }

    @Override
    public void handleResetCodec() {
        // The callback is hidden while handleRelease runs, so an internal reset does not report
        // onClosed, and it is restored afterwards.
        final IRecordCallback callback = mRecordCallback;
        mRecordCallback = null;
        handleRelease();
        mRecordCallback = callback;
        Log.info(TAG, "re-create MediaCodec");
        MCFilter.codec_release(TAG, mCodec);
        mCodec = MCFilter.createEncoder(mimeType());
        // Setup and start are queued in that order, so the new encoder and a new recorder are
        // configured before capture resumes.
        sendEmptyMessage(ACTION_SETUP);
        sendEmptyMessage(ACTION_START);
    }
}
