/*
 * Video encoder that converts each raw frame with YUVHelper into the codec's color format and
 * size, then feeds it through the async input queue. handleSetup picks the color format,
 * configures AVC with it, sets YUVHelper to match and then runs the base reset. process accepts a
 * ByteBuffer frame only when a free input index is queued, and handleInputBuffer converts it with
 * the configured rotation and queues it with a Clock timestamp.
 */
package com.cylara.acsdk.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.YUVHelper;
import com.cylara.acsdk.media.IMediaFilter;
import com.cylara.acsdk.media.MCFilter;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class MCVideoEncoder extends MCEncoder {

    private final YUVHelper yuvHelper = new YUVHelper();
    private int yuvRotation = 0;

    public MCVideoEncoder(IMediaFilter sink) {
        super("MCVideoEncoder", 2, sink);
        stmSample.id = 1;
    }

    @Override
    public void asyncModeInputBufferAvailable(MediaCodec codec, int index) {
        // Indices are only queued here; process uses them up as frames arrive.
        mQueue.add(index);
    }

    @Override
    public void handleInputBuffer(int index, ByteBuffer input, byte[] data, int size) {
        input.clear();
        ByteBuffer source = ByteBuffer.wrap(data, 0, size);
        yuvHelper.convert(source, input, yuvRotation);
        mStats.incInput();
        // The pts is Clock.sysTime() times 1000, so 1500 becomes 1,500,000 microseconds, the unit
        // MediaCodec uses; input.limit() after conversion gives the byte count.
        mCodec.queueInputBuffer(index, 0, input.limit(), Clock.sysTime() * 1000L, 0);
    }

    @Override
    public boolean handleSetup() {
        final int src_format = mParam.getInt("src_format");
        final int src_width = mParam.getInt("src_width");
        final int src_height = mParam.getInt("src_height");
        final int dst_width = mParam.getInt("width");
        final int dst_height = mParam.getInt("height");

        // Stored in mParam before configuring; the same value also sets the converter's output
        // format below.
        int colorFormat = preferColorFormat("video/avc");
        mParam.putInt("colorFormat", colorFormat);
        // A failed configure returns before the base setup, so the flags are not reset.
        if (!configAvcEncoder(new MediaInfo().from(mTrackId, mParam), mParam)) {
            return false;
        }
        yuvRotation = mParam.getInt("rotation");

        int dstFmt = YUVHelper.colorFormatToYuvFormat(colorFormat);
        yuvHelper.setInput(src_format, src_width, src_height);
        yuvHelper.setOutput(dstFmt, dst_width, dst_height);
        Log.info(TAG, "YUVHelper: %s(%dx%d) -> %s(%dx%d)", LibYUV.fourcc(src_format), src_width, src_height, LibYUV.fourcc(dstFmt), dst_width, dst_height);

        return super.handleSetup();
    }

    @Override
    public void handleStart() {
        // Ignores repeat start messages. Unlike the base, it fetches no buffer arrays and posts no
        // messages, so input arrives only through the async queue.
        if (mCodecStarted) {
            return;
        }

        mCodecStarted = true;

        mStats.reset();
        alignClock = Clock.alloc();

        MCFilter.codec_start(TAG, mCodec);
    }

    @Override
    public void handleResetCodec() {

    }

    /**
     * Frames that arrive with no free input index, or after quit, are dropped; param must be a
     * ByteBuffer with an accessible backing array. Always returns false.
     */
    @Override
    public boolean process(Object param) {
        try {
            /* directly handle input data */
            if (!mQuit && !mQueue.isEmpty()) {
                ByteBuffer buffer = (ByteBuffer) param;
                asyncModeHandleInput(buffer.array(), buffer.remaining());
            }
        } catch (Exception e) {
            Log.error(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }
}
