/*
 * Sends each StreamSample through the player's sendStream and each FrameSample through sendFrame,
 * then forwards the same object to the output filter if one is set. The result is true only when
 * the send reports a count above zero; any other object is neither sent nor forwarded and gives
 * false.
 */
package com.cylara.acsdk.media.endpoint;

import com.cylara.acsdk.adapter.IPlayer;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaFilter;

/**
 * 发送音视频帧
 */
public final class SenderFilter extends MediaFilter {

    public SenderFilter() {
        super("SenderFilter", 0, null);
    }

    @Override
    public boolean process(Object data) {
        int cnt = 0;
        if (data instanceof StreamSample)  {
            StreamSample sample = (StreamSample)data;
            cnt = IPlayer.player().sendStream(sample.trackId, sample);
            if (mOutputFilter != null) {
                mOutputFilter.process(data);
            }
            return cnt > 0;
        }

        if (data instanceof FrameSample)  {
            FrameSample sample = (FrameSample)data;
            cnt = IPlayer.player().sendFrame(sample.trackId, sample);
            if (mOutputFilter != null) {
                mOutputFilter.process(data);
            }
            return cnt > 0;
        }

        return false;
    }

}
