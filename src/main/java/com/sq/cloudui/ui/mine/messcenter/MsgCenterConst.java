/*
 * Integer codes, 1 through 6, for the kinds of message-center notification, shared as interface
 * constants.
 */
package com.sq.cloudui.ui.mine.messcenter;

public interface MsgCenterConst {
    /**
     * 普通通知
     */
    int TYPE_NOTIFICATION_NORMAL = 1;
    /**
     * 系统通知
     */
    int TYPE_NOTIFICATION_SYSTEM = 2;
    /**
     * 活动通知
     */
    int TYPE_NOTIFICATION_ACTIVITY = 3;
    /**
     * 消息闭环
     */
    int TYPE_NOTIFICATION_MSG_LOOP = 4;
    /**
     * 短信下发
     */
    int TYPE_NOTIFICATION_SMS = 5;
    /**
     * 人工下发
     */
    int TYPE_NOTIFICATION_MANUAL = 6;

}
