/*
 * Stand-in for the parameter holders of the vendor's real-time transport (RTSA) engine, which is
 * not part of this build. Plain fields, handed to the engine's native methods.
 */
package com.huawei.rtsa;

public final class HRTSAEngineParam {

    public static class HRTSACreateParam {
        public String appId;
        public String countryCode;
        public String logPath;
        public int logFilter;
        public int logSize;
        public boolean enableEventTracking;
        public int relayMode;
    }

    public static class HRTSAInitConfig {
        public String grsRootPath;
        public String caFilePath;
    }

    public static class HRTSAEncryptionConfig {
        public int cryptionMode;
    }

    public static class HRTSAJoinParam {
    }

    public static class HRTSAFrameVideoOption {
    }

    public static class HRTSAFrameAudioOption {
    }
}
