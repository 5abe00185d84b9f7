// Stand-in for the iFlytek MSC speech SDK (speech recognition; not served).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_ENGINE_BUSY = 20022;
}
