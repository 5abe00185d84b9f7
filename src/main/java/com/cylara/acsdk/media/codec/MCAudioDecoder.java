/*
 * Audio decoder built on MCDecoder that always passes 1 as its track id and configures itself from
 * the track parameters. A reset releases the filter's resources, tries to reset the codec in
 * place, and creates a new one only if that fails, then runs setup again. Resuming in sync mode
 * queues an ACTION_OUTPUT message.
 */
package com.cylara.acsdk.media.codec;

import android.os.Bundle;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.utils.Log;

public final class MCAudioDecoder extends MCDecoder {
    public MCAudioDecoder(IMediaFilter outputFilter) {
        super("MCAudioDecoder", 1, outputFilter);
    }

    @Override
    public boolean initCodec(Bundle param) {
        return configAudioDecoder(new MediaInfo().from(mTrackId, param));
    }

    @Override
    public void handleResetCodec() {
        Log.info(TAG, "[handleResetCodec] enter.");
        mIsReseting = true;
        handleRelease();
        if (!MCFilter.codec_reset(TAG, mCodec)) {
            Log.info(TAG, "re-create MediaCodec");
            // The old codec is released before it is replaced, so only one instance is held at a
            // time.
            MCFilter.codec_release(TAG, mCodec);
            mCodec = MCFilter.createDecoder(mimeType());
        }
        handleSetup();
        mIsReseting = false;
        Log.info(TAG, "[handleResetCodec] leave.");
    }

    @Override
    public void pause(boolean pause) {
        super.pause(pause);
        // Only a resume, and only in sync mode, queues the output action; pausing queues nothing.
        if (!pause && mSyncMode) {
            sendEmptyMessage(ACTION_OUTPUT);
        }
    }
}
