package com.huawei.rtsa;

import android.content.Context;
import android.os.Build;

import com.cylara.utils.AppContext;
import com.cylara.utils.FileHelper;
import com.cylara.utils.Shell;

import java.io.File;
import java.nio.ByteBuffer;

public final class IHRTSAEngine {


    public static final String LIB_RTSA_P2P = "librtsap2p.so";
    public static final String LIB_RTSA_CONTROL = "librtsaControl.so";
    /**
     * Set only by genResources; the constructor, setInitConfig and clearResources resolve their
     * paths against it, so genResources must run first.
     */
    public static String rootDir = "";

    public static native void nativeClassInit();

    /**
     * 加载与实时传输服务相关的本地库。
     * 实时传输服务有以下两个库：
     *     librtsaControl.so
     *     librtsap2p.so
     * @param rtsaLibPath 本地库的存储路径。
     * @return true: 加载成功
     *          false:加载失败
     */
    public static boolean loadLibraries(String rtsaLibPath) {
        File rtsaCtrlLib = new File(rtsaLibPath, LIB_RTSA_CONTROL);
        File rtsaP2PLib = new File(rtsaLibPath, LIB_RTSA_P2P);
        // Both libraries must exist before either is loaded, so a half-present install loads
        // nothing and returns false.
        if (rtsaCtrlLib.exists() && rtsaP2PLib.exists()) {
            // The control library is loaded before the P2P one; System.load throws
            // UnsatisfiedLinkError if a file cannot be linked.
            System.load(rtsaCtrlLib.getAbsolutePath());
            System.load(rtsaP2PLib.getAbsolutePath());
            return true;
        }
        return false;
    }

    /**
     * 设置资源根目录，并将assets中的rtsa.tar解压到该目录。
     *
     * @param context  用于读取assets的上下文。
     * @param resDir   资源根目录。
     */
    public static void genResources(Context context, String resDir) {
        // Adds a trailing separator unless one is there, e.g. "/data/res" becomes "/data/res/"; a
        // null resDir throws NullPointerException here.
        if (!resDir.endsWith("/") && !resDir.endsWith("\\")) {
            resDir = resDir + "/";
        }
        rootDir = resDir;
        // After the step above rootDir is never empty, so this check in effect only tests the
        // context.
        if (context != null && !rootDir.isEmpty()) {
            File tarFile = new File(rootDir, "rtsa.tar");
            // The archive is copied into rootDir, extracted there with tar, then deleted, so only
            // the extracted files remain.
            FileHelper.copyAssetsFile(context, "rtsa.tar", new File(rootDir));
            Shell.obtain().shExec("tar -xvf " + tarFile.getAbsolutePath() + " -C " + rootDir);
            tarFile.delete();
        }
    }

    /**
     * 删除资源根目录下的日志目录。
     */
    public static void clearResources() {
        // rootDir stays empty until genResources runs, and then nothing is deleted.
        if (!rootDir.isEmpty()) {
            // This is rootDir/log, the same directory the short constructor uses for engine logs.
            File logDir = new File(rootDir, "log");
            Shell.obtain().shExec("rm -rf " + logDir.getAbsolutePath());
        }
    }



    /**
     * Handle returned by createHRTSAEngine; fixed for the lifetime of this object.
     */
    private final long mNativeHandle;

    /**
     * 创建实时传输服务引擎实例，并初始化事件回调对象。
     *
     * @param appId     代表用户身份的应用 ID。
     * @param handler   事件回调对象。
     */
    public IHRTSAEngine(String appId, IHRTSAEventHandler handler) {
        // Logs go to rootDir/log, the directory clearResources removes.
        this(appId, "log", handler);
    }

    /**
     * 创建实时传输服务引擎实例，并初始化事件回调对象。
     *
     * @param appId     代表用户身份的应用 ID。
     * @param rtsaLogPath  实时传输服务引擎的日志存储路径。
     * @param handler   事件回调对象。
     */
    public IHRTSAEngine(String appId, String rtsaLogPath, IHRTSAEventHandler handler) {
        HRTSAEngineParam.HRTSACreateParam hrtsaCreateParam = new HRTSAEngineParam.HRTSACreateParam();
        hrtsaCreateParam.appId = appId;
        hrtsaCreateParam.countryCode = "CN";
        // A relative rtsaLogPath is resolved under rootDir, so rootDir should be set by
        // genResources before construction.
        hrtsaCreateParam.logPath =  new File(rootDir, rtsaLogPath).getAbsolutePath();
        hrtsaCreateParam.logFilter = 3;
        hrtsaCreateParam.logSize = 100;
        hrtsaCreateParam.enableEventTracking = true;

        hrtsaCreateParam.relayMode = 0;
        mNativeHandle = createHRTSAEngine(hrtsaCreateParam, handler);
    }

    /**
     * 检测设备是否满足实时传输服务引擎的运行要求（系统版本及CPU架构）。
     *
     * @return true: 满足
     *          false:不满足
     */
    public static boolean available() {
        // Requires API level 25 or higher and an ARM library ABI, 32- or 64-bit; any other ABI
        // returns false.
        if (Build.VERSION.SDK_INT >= 25 ){
            String paht = AppContext.getLibCpuAbi();
            if (("armeabi-v7a").equals(paht) || ("arm64-v8a").equals(paht)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁实时传输引擎实例。
     *
     * @return 0: 销毁成功
     *          错误码:销毁失败
     */
    public native int destory();

    /**
     * 创建实时传输引擎实例，返回引擎实例的句柄。
     *
     * @param hrtsaCreateParam    创建实时传输引擎所需要的参数。
     * @param eventHandler        事件回调对象。
     */
    public static native long createHRTSAEngine(HRTSAEngineParam.HRTSACreateParam hrtsaCreateParam, IHRTSAEventHandler eventHandler);

    /**
     * 设置实时传输数据流传输过程中的加密配置，加密模式为3。
     * 需要在实时传输引擎初始化之后，进房间（joinRoom）之前调用该接口，且需要每个会话都要设置，房间内所有用户需设置相同的加密模式才能互通。
     * @return 0: 设置成功
     *          错误码:设置失败
     */
    public int setEncryption() {
        HRTSAEngineParam.HRTSAEncryptionConfig hrtsaEncryptionConfig = new HRTSAEngineParam.HRTSAEncryptionConfig();
        // Always mode 3; use the overload taking a config to choose anything else.
        hrtsaEncryptionConfig.cryptionMode = 3;
        return setEncryption(hrtsaEncryptionConfig);
    }

    /**
     * 设置实时传输数据流传输过程中的初始化配置。
     * 需要在实时传输引擎创建之后，进房间（joinRoom）之前调用该接口，且需要每个会话中保持一致。
     * 使用资源根目录下的nk-grs和012-DigiCert-Global-Root-CA.cer。
     */
    public int setInitConfig() {
        HRTSAEngineParam.HRTSAInitConfig hrtsaInitConfig = new HRTSAEngineParam.HRTSAInitConfig();
        // Both files are looked up under rootDir, the directory into which genResources extracts
        // rtsa.tar.
        hrtsaInitConfig.grsRootPath = new File(rootDir, "nk-grs").getAbsolutePath();
        hrtsaInitConfig.caFilePath = new File(rootDir, "012-DigiCert-Global-Root-CA.cer").getAbsolutePath();
        return setInitConfig(hrtsaInitConfig);
    }

    /**
     * 设置实时传输数据流传输过程中的初始化配置。
     * 需要在实时传输引擎创建之后，进房间（joinRoom）之前调用该接口，且需要每个会话中保持一致
     * @param hrtsaInitConfig   初始化配置。
     * @return 0: 设置成功
     *          错误码:设置失败
     */
    public native int setInitConfig(HRTSAEngineParam.HRTSAInitConfig hrtsaInitConfig);

    /**
     * 设置实时传输数据流传输过程中的加密配置。
     * 需要在实时传输引擎初始化之后，进房间（joinRoom）之前调用该接口，且需要每个会话都要设置，房间内所有用户需设置相同的加密模式才能互通
     * @param encryptionConfig   加密配置。
     * @return 0: 设置成功
     *          错误码:设置失败
     */
    public native int setEncryption(HRTSAEngineParam.HRTSAEncryptionConfig encryptionConfig);

    /**
     * 加入实时传输服务的房间。
     *
     * @param joinChannelParam     加入房间所需要的参数。
     * @return 0: 加入房间成功
     *          错误码:加入房间失败
     */
    public native int joinRoom(HRTSAEngineParam.HRTSAJoinParam joinChannelParam);

    /**
     * 离开实时传输房间的接口。
     *
     * @return 0: 离开房间成功
     *          错误码:离开房间失败
     */
    public native int leaveRoom();

    /**
     * 发送本地的视频流数据。
     *
     * @param  frameType 视频流类型。
     * @param  frameBuffer   视频帧数据。
     * @param  videoOption   视频帧选项。
     */
    public native int sendVideoFrameData(int frameType, ByteBuffer frameBuffer, HRTSAEngineParam.HRTSAFrameVideoOption videoOption);

    /**
     * 发送本地的音频流数据。
     *
     * @param  frameBuffer   音频帧数据。
     * @param  audioOption   音频帧选项。
     */
    public native int sendAudioFrameData(ByteBuffer frameBuffer, HRTSAEngineParam.HRTSAFrameAudioOption audioOption);

    public native int requestKeyFrame(String userId, int videoStreamType);

    /**
     * 开始本地音频数据传输。
     */
    public native int startLocalAudioStream();

    /**
     * 停止本地音频数据传输。
     */
    public native int stopLocalAudioStream();

    /**
     * 停止本地的指定视频流数据传输。
     *
     * @param  videoType 视频流类型。
     */
    public native int stopLocalVideoStream(int videoType);

    /**
     * 启用本地的指定视频流数据传输。
     *
     * @param videoType 视频流类型。
     */
    public native int startLocalVideoStream(int videoType);

    /**
     * 开始接收对端的音频数据流。
     *
     * @param userId 目标对端的ID。
     */
    public native int startRemoteAudioStream(String userId);

    /**
     * 开始接收对端的视频数据流。
     *
     * @param userId       目标对端的ID。
     * @param videoType  流类型。
     */
    public native int startRemoteVideoStream(String userId, int videoType);

    /**
     * 停止接收对端的音频数据流。
     *
     * @param userId 目标对端的ID。
     */
    public native int stopRemoteAudioStream(String userId);

    /**
     * 停止接收对端的视频数据流。
     *
     * @param userId       目标对端的ID。
     * @param videoType  流类型。
     */
    public native int stopRemoteVideoStream(String userId, int videoType);

}
