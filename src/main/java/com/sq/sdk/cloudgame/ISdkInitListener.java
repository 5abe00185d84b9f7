package com.sq.sdk.cloudgame;

/**
 * Init result of the SDK, plus the SDK messages that arrive while no start listener takes them.
 */
public interface ISdkInitListener {

    /**
     * @param code 200 on success
     * @param msg  JSON with the init data (projectId)
     */
    void onInitResult(int code, String msg);

    boolean onMessage(int code, String msg);
}
