/*
 * Decoder filter that passes stream samples to a native codec and forwards each decoded frame to
 * the output filter from the codec's onFrame callback. setup builds the input format from the
 * track parameters, clones it into an output format with codec set to 101, and opens the decoder;
 * release closes it. Each frame is marked in the player's perf records before the hand-off and
 * reported after it.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.codec.JniCodec;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.helper.TraceLog;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MediaFilter;
import com.cylara.utils.Log;

public final class JniDecoder extends MediaFilter {
    public JniDecoder(int trackId, IMediaFilter outputFilter) {
        super("JniDecoder", trackId, outputFilter);
    }

    private final JniCodec impl = new JniCodec() {
        @Override
        public void onFrame(FrameSample frameSample) {
            // frmCount is reset in setup, and the post-increment makes the check see 0, 1 and 2,
            // so only the first three frames after each setup are traced.
            if (frmCount++ < 3) {
                if (AcsCore.hasAudioTrack(mTrackId)) {
                    TraceLog.instance().append("play audio:%d, %d, %d", frameSample.perf.index,
                            frameSample.perf.streamType, frameSample.perf.datalen);
                } else if (AcsCore.hasVideoTrack(mTrackId)) {
                    TraceLog.instance().append("play video:%d, %d, %d", frameSample.perf.index,
                            frameSample.perf.streamType, frameSample.perf.datalen);
                }
            }

            // The mark comes before the output filter runs and the report after it returns, so the
            // two bracket the downstream call.
            IPlayer.player().perfMarkTab(frameSample.perf, 7);
            mOutputFilter.process(frameSample);
            IPlayer.player().perfReport(mTrackId, frameSample.perf, 8);
        }
    };

    @Override
    public boolean process(Object data) {
        final StreamSample sample = (StreamSample) data;
        // mQuit is checked first, and heap-backed samples return false, so neither case reaches
        // the native decoder.
        return !mQuit && sample.data.isDirect() && impl.nativeDecDecode(sample);
    }

    @Override
    public void setup(Bundle param) {
        super.setup(param);
        frmCount = 0;

        final MediaInfo compressedInfo = new MediaInfo().from(mTrackId, mParam);

        final MediaInfo pcmInfo = new MediaInfo().clone(mTrackId, compressedInfo);
        pcmInfo.codec = 101;

        final boolean result = impl.nativeDecOpen(mTrackId, compressedInfo, pcmInfo, 7);
        Log.info(TAG, "nativeDecOpen=" + result);
    }

    @Override
    public void release() {
        impl.nativeDecClose();
    }

    private int frmCount;
}
