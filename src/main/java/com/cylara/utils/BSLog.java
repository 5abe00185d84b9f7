/*
 * Implements ILog so that Java and native log calls both reach one swappable logger, filtered by
 * one static level. The default logger writes to android.util.Log, and setup(ILog) can replace it.
 * setup installs a BSLog instance into Log only when Log has none. Native code calls jnilog with
 * UTF-8 byte buffers. Levels use the android.util.Log constants, and any level other than DEBUG,
 * INFO, WARN or ERROR is dropped silently.
 */
package com.cylara.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class BSLog implements ILog {
    /**
     * 3 is android.util.Log.DEBUG, so by default all four handled levels pass.
     */
    private static volatile int level = 3;
    /**
     * One CharsetDecoder holds state between calls, which is why jnilog is synchronized.
     */
    private static CharsetDecoder decoder;
    @SuppressWarnings("FieldCanBeLocal")
    private static final ILog androidLog;
    /**
     * Every message goes to this target, both from jnilog and from logJava.
     */
    private static ILog logger;

    // Private constructor for disabling creating instance
    private BSLog() {
    }

    // JNI method for setting native code log level
    private static native void nativeSetLevel(int level);

    // Synchronized: native code logs from several threads, and they share one decoder.
    private static synchronized void jnilog(int level, ByteBuffer tag, ByteBuffer msg) {
        // Native messages are filtered against the Java-side level too, not only the level set
        // through nativeSetLevel.
        if (BSLog.level > level)
            return;
        try {
            // Decoding consumes the buffers; malformed UTF-8 throws CharacterCodingException, and
            // then the message is dropped and only the stack trace is printed.
            String tagStr = "[bs-jni][" + decoder.decode(tag).toString() + "]";
            String msgStr = decoder.decode(msg).toString();
            switch (level) {
                case android.util.Log.DEBUG:
                    logger.debug(tagStr, msgStr);
                    break;

                case android.util.Log.INFO:
                    logger.info(tagStr, msgStr);
                    break;

                case android.util.Log.WARN:
                    logger.warn(tagStr, msgStr);
                    break;

                case android.util.Log.ERROR:
                    logger.error(tagStr, msgStr);
                    break;
            }
        }
        catch (CharacterCodingException e) {
            e.printStackTrace();
        }
    }

    private static void logJava(int level, String tag, String msg) {
        if (BSLog.level > level)
            return;

        // The fixed index depends on the exact call depth through debug/info/warn/error and their
        // callers, so adding or removing a wrapper layer changes which frame is read.
        StackTraceElement st = Thread.currentThread().getStackTrace()[5];
        tag = "[bs-java][" + tag + "]";
        msg = String.format("", st.getFileName(), st.getLineNumber(), st.getMethodName(), msg);

        switch (level) {
            case android.util.Log.DEBUG:
                logger.debug(tag, msg);
                break;

            case android.util.Log.INFO:
                logger.info(tag, msg);
                break;

            case android.util.Log.WARN:
                logger.warn(tag, msg);
                break;

            case android.util.Log.ERROR:
                logger.error(tag, msg);
                break;
        }
    }

    public static void setLevel(int javaLevel, int jniLevel) {
        // The Java level is stored here and also passed to Log.
        level = javaLevel;
        Log.setLevel(javaLevel);
        // A jniLevel of 0 or below leaves the native level unchanged.
        if(jniLevel > 0)
            nativeSetLevel(jniLevel);
    }

    public static void setLevel(int level) {
        setLevel(level, level);
    }

    public static void setup() {
        // Repeated calls keep whichever logger Log already has.
        if(Log.getLogger() == null) {
            Log.setLogger(new BSLog());
        }
    }

    public static void setup(ILog logger) {
        // The target is static and shared, so it changes even when Log already has a BSLog
        // installed.
        BSLog.logger = logger;
        setup();
    }

    @Override
    public void debug(String tag, String msg) {
        logJava(android.util.Log.DEBUG, tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        logJava(android.util.Log.INFO, tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        logJava(android.util.Log.WARN, tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        logJava(android.util.Log.ERROR, tag, msg);
    }

    static {
        decoder = Charset.forName("UTF-8").newDecoder();

        androidLog = new ILog() {
            @Override
            public void debug(String tag, String msg) {
                android.util.Log.d(tag, msg);
            }

            @Override
            public void info(String tag, String msg) {
                android.util.Log.i(tag, msg);
            }

            @Override
            public void warn(String tag, String msg) {
                android.util.Log.w(tag, msg);
            }

            @Override
            public void error(String tag, String msg) {
                android.util.Log.e(tag, msg);
            }
        };

        // Stays the output target until setup(ILog) replaces it.
        logger = androidLog;
    }
}
