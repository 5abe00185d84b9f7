/*
 * Encoder filter that feeds frames to a native codec and forwards each encoded stream sample to
 * the output filter under this filter's track id. setup derives the output format from the track
 * parameters, builds a 16-bit input format from it, sets both codec values and opens the encoder.
 * The player's microphone is opened with the output format only when opening succeeds.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.utils.Log;

public final class JniEncoder extends MediaFilter {
    public JniEncoder(int trackId, IMediaFilter outputFilter) {
        super("JniEncoder", trackId, outputFilter);
    }

    private final JniCodec impl = new JniCodec() {
        @Override
        public void onStream(StreamSample streamSample) {
            // The native callback's track id is replaced so downstream filters see this filter's
            // track.
            streamSample.trackId = mTrackId; // override
            mOutputFilter.process(streamSample);
        }
    };

    @Override
    public boolean process(Object data) {
        // Frames arriving while paused or quitting are refused with false and never reach the
        // native encoder.
        if (mPaused || mQuit) {
            return false;
        }
        final FrameSample frameSample = (FrameSample) data;
        return impl.nativeEncEncode(frameSample);
    }

    @Override
    public void setup(Bundle param) {
        super.setup(param);

        final MediaInfo compressedInfo = new MediaInfo().from(mTrackId, mParam);

        final MediaInfo pcmInfo = new MediaInfo().clone(mTrackId, compressedInfo);
        pcmInfo.codec = 101;
        // Short.SIZE is 16, so the input format is set to 16 bits per sample.
        pcmInfo.bitsPerSample = Short.SIZE;

        compressedInfo.codec = 62;

        final boolean result = impl.nativeEncOpen(mTrackId, pcmInfo, compressedInfo, 6);
        Log.info(TAG, "nativeEncOpen=" + result);

        if (result) {
            // Skipped when nativeEncOpen fails, leaving the microphone closed.
            IPlayer.player().microphoneOpen(compressedInfo);
        }
    }

    @Override
    public void release() {
        impl.nativeEncClose();
    }
}
