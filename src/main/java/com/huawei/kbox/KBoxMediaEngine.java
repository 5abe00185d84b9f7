/*
 * Declares a JNI media engine whose every method is native: setup and teardown, starting audio or
 * video from a MediaInfo, video parameter changes, key-frame requests and stopping a module.
 */
package com.huawei.kbox;

import com.cylara.acsdk.core.MediaInfo;

public final class KBoxMediaEngine {

    private static native void nativeClassInit();

    public static native String nativeGetVersion();
    private native boolean nativeInit(int flags);
    private native void nativeDeInit();

    private native boolean nativeStartAudio(MediaInfo pMediaInfo);
    public native boolean nativeSetVideoParams(MediaInfo pMediaInfo);
    private native void nativeStopModule(int pModuleType);
    public native boolean nativeGenerateKeyFrame();
    private native boolean nativeStartVideo(MediaInfo pMediaInfo);

}
