/*
 * Captures raw microphone PCM without a MediaCodec. setup fills in default rate and channels and
 * creates the AudioRecord, and it also opens the microphone with the player unless the output is a
 * JniEncoder. start runs a reader thread that pushes each 20 ms block into the output filter as
 * one reused FrameSample. The class is only a source, so process refuses anything pushed into it.
 * release stops the thread and frees the recorder.
 */
package com.cylara.acsdk.media.record;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.acsdk.media.codec.JniEncoder;

import java.nio.ByteBuffer;

/**
 * Captures microphone PCM (AudioRecord) on its own thread and hands each 20 ms block on as a
 * FrameSample, to a software encoder or straight to the sender.
 */
public final class MicrophoneRecorder2 extends MediaFilter {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 1;

    private AudioRecord mAudioRecord;
    private Thread mReader;
    private MediaInfo mInfo;

    public MicrophoneRecorder2(IMediaFilter output) {
        super("MicrophoneRecorder2", 1, output);
    }

    @Override
    public boolean process(Object data) {
        // Every object pushed in is refused.
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void setup(Bundle params) {
        super.setup(params);
        AcsConfigEx.nativeSetRecordType(mTrackId, TAG);
        mInfo = new MediaInfo().from(mTrackId, mParam);
        if (mInfo.sampleRate <= 0) mInfo.sampleRate = SAMPLE_RATE;
        if (mInfo.channels <= 0) mInfo.channels = CHANNELS;
        // Matches the ENCODING_PCM_16BIT format used to create the recorder below.
        mInfo.bitsPerSample = Short.SIZE;
        final int channelMask = mInfo.channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        final int minSize = AudioRecord.getMinBufferSize(mInfo.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mInfo.sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
        // A software encoder opens the microphone itself with its compressed format.
        if (!(mOutputFilter instanceof JniEncoder)) {
            MediaInfo pcmInfo = new MediaInfo().clone(mTrackId, mInfo);
            pcmInfo.codec = 101;
            IPlayer.player().microphoneOpen(pcmInfo);
        }
    }

    @Override
    public void start() {
        // No second start, and no start when setup did not create a recorder.
        if (mStarted || mAudioRecord == null) return;
        super.start();
        MCFilter.audio_record_startRecording(TAG, mAudioRecord);
        final AudioRecord record = mAudioRecord;
        // One FrameSample and one direct buffer are reused for every block. The output must use or
        // copy the data before process returns, because the next read overwrites it.
        final FrameSample frame = new FrameSample();
        frame.type = 101;
        frame.trackId = mTrackId;
        frame.sampleRate = mInfo.sampleRate;
        frame.channels = mInfo.channels;
        // 20 ms per block: 48000/50 = 960 samples, which is 1920 bytes in mono or 3840 in stereo.
        frame.samples = mInfo.sampleRate / 50;
        frame.data = ByteBuffer.allocateDirect(frame.samples * frame.channels * 2);
        mReader = new Thread(TAG) {
            @Override
            public void run() {
                while (!mQuit) {
                    frame.data.clear();
                    // read into a ByteBuffer does not move its position, so the limit set below
                    // marks the len bytes written from position 0.
                    int len = record.read(frame.data, frame.data.capacity());
                    if (len <= 0) break;
                    if (mPaused) continue;
                    frame.data.limit(len);
                    mOutputFilter.process(frame);
                }
            }
        };
        mReader.start();
    }

    @Override
    public void release() {
        // Set before stopping, so the loop exits after its current read.
        mQuit = true;
        if (mAudioRecord != null) {
            MCFilter.audio_record_stop(TAG, mAudioRecord);
            // The join waits at most one second, then the recorder is released.
            try {
                if (mReader != null) mReader.join(1000);
            } catch (InterruptedException ignored) {
            }
            mReader = null;
            MCFilter.audio_record_release(TAG, mAudioRecord);
            mAudioRecord = null;
        }
    }
}
