/*
 * Plays 16-bit PCM audio through an AudioTrack on the filter's worker thread. process copies each
 * incoming sample into a pooled buffer and queues it; onThreadLoop takes samples off the queue,
 * discards about one second of audio after the track is created, asks PerfControl whether each
 * sample is playable, and then writes or drops it. Dropped and rendered samples, along with their
 * buffers, are handed back to Mempool. onThreadEnter builds the track from the setup bundle, and
 * onThreadLeave releases the track and drains whatever is still queued.
 */
package com.cylara.acsdk.media.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.IAction;
import com.cylara.acsdk.media.Mempool;
import com.cylara.acsdk.media.Thread2Filter;
import com.cylara.acsdk.player.PerfControl;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * android.media.AudioTrack方式渲染音频
 */
public final class AudioTrackPlayer extends Thread2Filter implements Runnable {

    private AudioTrack mAudioTrack = null;
    private byte[] mInputData = null;
    /**
     * Counts down in per-channel sample frames; it is set to the sample rate, so with 48000 about
     * one second of audio is skipped.
     */
    private int mIgnoreSamples;
    /**
     * Bytes per sample frame for 16-bit PCM: two per channel, so stereo gives 4.
     */
    private int sampleLen;
    private boolean mMuted = false;

    /**
     * Unbounded queue, filled by process and drained by onThreadLoop.
     */
    private final BlockingQueue<FrameSample> mSampleQueue = new LinkedBlockingQueue<>();
    private final PerfControl mPerfControl = new PerfControl();

    public AudioTrackPlayer() {
        super("AudioTrackPlayer", 1, null);
        registerActions();
    }

    private AudioTrack createAudioTrack(Bundle bundle) {
        final int sampleRate = bundle.getInt("sampleRate");
        final int channels = bundle.getInt("channels");

        int channelConfiguration;
        // Any channel count other than 1 is played as stereo.
        if (channels == 1) {
            channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfiguration = AudioFormat.CHANNEL_OUT_STEREO;
        }

        // 计算最小缓冲区
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, AudioFormat.ENCODING_PCM_16BIT);
        mInputData = new byte[bufferSizeInBytes];

        mIgnoreSamples = sampleRate;
        sampleLen = channels << 1;
        Log.info(TAG, "createAudioTrack sampleRate:%d, channels:%d", sampleRate, channels);
        return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfiguration, AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }

    private void dropFrame(FrameSample sample) {
        Mempool.offer(sample.data);
        // The sample's data is cleared so the pooled sample no longer refers to a buffer that was
        // already given back.
        sample.data = null;
        Mempool.offer(sample);
    }

    private void registerActions() {
        mActions.put("setMute", new IAction() {
            @Override
            public void execute(Object obj) {
                // Non-Boolean arguments leave the mute state unchanged.
                if (obj instanceof Boolean) {
                    mMuted = (Boolean)obj;
                }
            }
        });
    }

    private void renderFrame(FrameSample sample) {
        int byteSize = sample.data.remaining();

        // write advances the buffer position; reset restores it before recycling. Paused or muted
        // frames skip the write but are still recycled.
        sample.data.mark();
        if (!mPaused && !mMuted) {
            mAudioTrack.write(sample.data, byteSize, AudioTrack.WRITE_BLOCKING);
        }

        sample.data.reset();
        Mempool.offer(sample.data);
        sample.data = null;
        Mempool.offer(sample);
    }

    @Override
    public void onThreadEnter() {
        mAudioTrack = createAudioTrack(mParam);
        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    @Override
    public void onThreadLeave() {
        if (mAudioTrack != null) {
            Log.info(TAG, "mAudioTrack.stop()");
            mAudioTrack.stop();
            Log.info(TAG, "mAudioTrack.release()");
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (!mSampleQueue.isEmpty()) {
            int cnt = 0;
            FrameSample sample;
            while ((sample = mSampleQueue.poll()) != null) {
                cnt++;
                if (sample.data != null) {
                    Mempool.offer(sample.data);
                    sample.data = null;
                }
                Mempool.offer(sample);
            }
            Log.info(TAG, "there are still %d entries in queue that not presented.", cnt);
        }
        mInputData = null;
    }

    @Override
    public void onThreadLoop() throws InterruptedException {
        // The 100 ms timeout makes the loop return regularly instead of blocking forever on an
        // empty queue.
        FrameSample sample = mSampleQueue.poll(100, TimeUnit.MILLISECONDS);
        if (sample == null) {
            return;
        }

        if (mAudioTrack == null) {
            return;
        }
        // Playability is checked before the startup skip, so PerfControl sees every polled sample,
        // including those skipped below.
        boolean playable = mPaused || mMuted ? false : mPerfControl.checkPlayable(sample, mSampleQueue.size());

        if (mIgnoreSamples > 0) {
            // When no sample count is given, it comes from the bytes: 3840 bytes of stereo is
            // 3840/4 = 960.
            if (sample.samples > 0) {
                mIgnoreSamples -= sample.samples;
            }
            else {
                mIgnoreSamples -= sample.data.remaining()/sampleLen;
            }
            // The sample that brings the counter to zero or below is not skipped; it goes on to
            // the playable check.
            if (mIgnoreSamples > 0) {
                dropFrame(sample);
                return;
            }
        }

        if (!playable) {
            dropFrame(sample);
        }
        else {
            renderFrame(sample);
        }
    }

    @Override
    public boolean process(Object data) {
        // The pooled sample gets the metadata; anything that is not a FrameSample is cast to
        // StreamSample and needs a data buffer.
        FrameSample newSample = Mempool.takeFrame(mTrackId);
        if (data instanceof FrameSample) {
            newSample.copy((FrameSample)data);
        }
        else {
            StreamSample oldSample = (StreamSample)data;
            newSample.copy(oldSample);
            newSample.type = oldSample.type;
            newSample.data = oldSample.data;
        }

        // Copies the bytes into a pool buffer so the caller may reuse its own buffer; mark/reset
        // leaves the source position unchanged.
        ByteBuffer buffer = Mempool.takeBuffer(newSample.data.remaining());

        newSample.data.mark();
        buffer.put(newSample.data).flip();
        newSample.data.reset();
        newSample.data = buffer;

        // offer on an unbounded LinkedBlockingQueue does not refuse for lack of space.
        return mSampleQueue.offer(newSample);
    }

    @Override
    public void setup(Bundle bundle) {
        super.setup(bundle);
        // 记录当前渲染方式
        AcsConfigEx.nativeSetRenderType(mTrackId, AudioTrack.class.getSimpleName());
    }

}
