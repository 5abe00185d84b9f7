/*
 * Abstract class offering one static notifyResult hook that takes a response listener and a float.
 */
package com.sq.cloudui.api;

public abstract class HttpRespHelper {

    public static void notifyResult(IHttpRespListener mHttpRespListener, float v) {

    }
}
