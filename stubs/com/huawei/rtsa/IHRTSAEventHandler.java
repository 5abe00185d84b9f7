/*
 * Stand-in for the event callback of the vendor's real-time transport (RTSA) engine, which is not
 * part of this build. The engine's native code calls it; no Java code does.
 */
package com.huawei.rtsa;

public interface IHRTSAEventHandler {
}
