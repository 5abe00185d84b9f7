/*
 * Extends the server message record with client-only state: whether a message is local, whether it
 * was read locally, and whether its text is expanded, plus an optional identifier.
 */
package com.sq.cloudui.ui.mine.messcenter.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.sq.cloudui.pub.JsonUtil;

/**
 * Keeps the class from being renamed or stripped by code shrinking, since toString serializes its
 * fields by name.
 */
@Keep
public class MsgCenterVO extends MsgCenterBean {
    /**
     * 是否为本地消息
     */
    private boolean isLocalMsg;
    /**
     * true: 本地已读
     */
    private boolean localRead;
    /**
     * 消息文本内容UI 是否为展开状态
     */
    private boolean isTextUiExpanded;
    /**
     * 消息标识，为空时使用消息 id
     */
    private String msgIdX;

    /**
     * Returns msgIdX when it is non-empty; for null or "" it falls back to the inherited id as
     * text, so an id of 42 yields "42".
     */
    public String getMsgIdX() {
        if (TextUtils.isEmpty(msgIdX)) {
            return id + "";
        }
        return msgIdX;
    }

    public boolean isLocalMsg() {
        return isLocalMsg;
    }

    public boolean isLocalRead() {
        return localRead;
    }

    public boolean isTextUiExpanded() {
        return isTextUiExpanded;
    }

    public void setLocalMsg(boolean localMsg) {
        isLocalMsg = localMsg;
    }

    public void setLocalRead(boolean localRead) {
        this.localRead = localRead;
    }

    public void setMsgIdX(String msgIdX) {
        this.msgIdX = msgIdX;
    }

    public void setTextUiExpanded(boolean textUiExpanded) {
        isTextUiExpanded = textUiExpanded;
    }

    @NonNull
    @Override
    public String toString() {
        // Serializes the whole object, inherited fields included, as JSON, so logging shows every
        // field value.
        return JsonUtil.toJson(this);
    }
}
