package com.sq.cloudui.ui.mine.messcenter.bean;

import androidx.annotation.Keep;

/**
 * One message as the message list API sends it. type follows MsgCenterConst (2 is a system
 * notification); the times are the server's text.
 */
@Keep
public class MsgCenterBean {
    protected long id;
    protected String title;
    protected String content;
    protected int type;
    protected String createTime;
    protected String updateTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
