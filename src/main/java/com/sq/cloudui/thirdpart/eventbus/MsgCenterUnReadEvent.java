/*
 * Event carrying the unread count given to its constructor; @Keep keeps it under code shrinking.
 */
package com.sq.cloudui.thirdpart.eventbus;

import androidx.annotation.Keep;

@Keep
public class MsgCenterUnReadEvent {

    private int unReadCount = 0;

    public MsgCenterUnReadEvent(int unreadMsg) {
        unReadCount = unreadMsg;
    }

    public int getUnReadCount() {
        return unReadCount;
    }
}
