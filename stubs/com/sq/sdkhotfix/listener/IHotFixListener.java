/*
 * Stand-in (hot-fix library, not served).
 */
package com.sq.sdkhotfix.listener;

import com.sq.sdkhotfix.consts.SdkHotFixEventCode;

public interface IHotFixListener {

    void onFixed(SdkHotFixEventCode code, String msg);

    boolean onLoadReadySo();
}
