/*
 * Wraps a native NDI sender. The constructor allocates the native object under a name, the init
 * methods set the audio and video formats, and the send methods push encoded (AAC, H.264) or raw
 * (PCM, YUV) samples stamped with the second entry of each sample's perf ticks. Every init and
 * send call first polls the native tally and reports changes to the callback, on the caller's
 * thread. destroy frees the native side.
 */
package com.cylara.acsdk.ndi;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.text.TextUtils;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.AppContext;

import java.nio.ByteBuffer;

public class NDI {
    private static NsdManager nsdManager;
    private final Callback callback;
    public final String mName;
    private final long mNativeHandle;
    @SuppressWarnings("FieldCanBeLocal")
    private int lastTally = -1;

    public NDI(String name, Callback callback) {
        // The first instance fetches the NsdManager and caches it in a static field shared by all
        // instances.
        if (null == nsdManager) {
            nsdManager = (NsdManager) AppContext.get().getSystemService(Context.NSD_SERVICE);
        }

        // Starting at -1 ensures the first valid tally read is reported.
        this.lastTally = -1;
        if (TextUtils.isEmpty(name)) {
            name = "NDI-test";
        }
        this.mName = name;
        this.callback = callback;
        this.mNativeHandle = nativeAlloc(name);
    }

    private static long getTicks(StreamSample sample) {
        return sample.perf.ticks[1];
    }

    public void destroy() {
        nativeFree();
    }

    public void initAudioParams(int channels, int sampleRate) {
        pollTally();
        nativeAudioParams(61, channels, sampleRate);
    }

    public void initVideoParams(int format, int width, int height, int frameRate) {
        // map the incoming format codes to the ones the native side expects
        if (format == 19) {
            format = 106;
        } else if (format == 21) {
            format = 107;
        }
        pollTally();
        nativeVideoParams(format, width, height, frameRate);
    }

    public void sendAAC(StreamSample aacSample) {
        pollTally();
        nativeSendAAC(getTicks(aacSample), aacSample.subtype, aacSample.data);
    }

    public void sendH264(StreamSample avcSample) {
        pollTally();
        nativeSendH264(getTicks(avcSample), avcSample.subtype, avcSample.data);
    }

    public void sendPCM(FrameSample pcmSample) {
        pollTally();
        nativeSendPCM(getTicks(pcmSample), pcmSample.data);
    }

    public void sendYUV(FrameSample yuvSample) {
        pollTally();
        nativeSendYUV(getTicks(yuvSample), yuvSample.data);
    }

    private static long getTicks(FrameSample sample) {
        return sample.perf.ticks[1];
    }

    private void pollTally() {
        int tally = nativeGetTally(0);
        // Only values 0 to 3 are accepted, and a value equal to the last one is not reported
        // again; for example reads 2, 2, -1, 1 produce callbacks for 2 and then 1.
        if (tally >= 0 && tally < 4 &&
                lastTally != tally) {
            lastTally = tally;
            if (null != this.callback)
                this.callback.onTallyChanged(tally);
        }
    }

    public native static void nativeClassInit();

    private static native long nativeAlloc(String name);

    private native void nativeAudioParams(int type, int channels, int sampleRate);

    private native void nativeFree();

    private native int nativeGetTally(int timeout);

    private native void nativeSendAAC(long ticks, int subtype, ByteBuffer aacSample);

    private native void nativeSendH264(long ticks, int subtype, ByteBuffer avcSample);

    private native void nativeSendPCM(long ticks, ByteBuffer pcmSample);

    private native void nativeSendYUV(long ticks, ByteBuffer yuvSample);

    private native void nativeVideoParams(int format, int width, int height, int frameRate);

    public void initVideoParams(int width, int height, int frameRate) {
        // With no format given, 31 is passed, and it goes through the format mapping unchanged.
        initVideoParams(31, width, height, frameRate);
    }

    /**
     * Packs four chars little-endian with a in the lowest byte; for example 'A','B','C','D' gives
     * 0x44434241.
     */
    public static int makeFourCC(char a, char b, char c, char d) {
        return (int) (a | (b << 8l) | (c << 16l) | (d << 24l));
    }

    public interface Callback {
        public void onTallyChanged(int tally);
    }
}
