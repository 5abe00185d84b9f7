/*
 * Holds an unread-message count together with a list of message records, each record being a flat
 * set of fields with getters and setters and no logic. The count and the list are set
 * independently, and nothing here ties the count to the list size.
 */
package com.sq.cloudui.ui.mine.messcenter.bean;

import java.util.List;

public class UnReadMsgCountDTO {

    /**
     * Stays null until setList is called, so getList can return null rather than an empty list.
     */
    private List<MsgBean> list;
    /**
     * Defaults to 0 when never set; it is not derived from list.
     */
    private int unReadCount;

    public List<MsgBean> getList() {
        return list;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setList(List<MsgBean> list) {
        this.list = list;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Static nested type, so records can be created without an outer instance.
     */
    public static class MsgBean {

        private String content;
        /**
         * A long, so any numeric timestamp is held without truncation; it is 0 when unset.
         */
        private long createTime;
        /**
         * Declared as Object, these fields accept any value; nothing here fixes their runtime
         * type, so callers must check or cast before use.
         */
        private Object createUserId;
        private Object deviceExpireTime;
        private Object deviceId;
        private Object endAlertTime;
        /**
         * Primitive int, so an absent id reads as 0 and cannot be told apart from a real 0.
         */
        private int id;
        /**
         * The field is named isRead while the accessors are isRead() and setRead(); a serializer
         * working on fields sees isRead, while one using JavaBeans properties sees read.
         */
        private boolean isRead;
        private Object lastUpdateId;
        private Object lastUpdateTime;
        private Object readCount;
        /**
         * status, target and type are primitives and read as 0 when unset.
         */
        private int status;
        private Object subType;
        private int target;
        private String title;
        private String titleImg;
        private int type;

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Object getCreateUserId() {
            return createUserId;
        }

        public Object getDeviceExpireTime() {
            return deviceExpireTime;
        }

        public Object getDeviceId() {
            return deviceId;
        }

        public Object getEndAlertTime() {
            return endAlertTime;
        }

        public int getId() {
            return id;
        }

        public Object getLastUpdateId() {
            return lastUpdateId;
        }

        public Object getLastUpdateTime() {
            return lastUpdateTime;
        }

        public Object getReadCount() {
            return readCount;
        }

        public int getStatus() {
            return status;
        }

        public Object getSubType() {
            return subType;
        }

        public int getTarget() {
            return target;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleImg() {
            return titleImg;
        }

        public int getType() {
            return type;
        }

        public boolean isRead() {
            return isRead;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCreateUserId(Object createUserId) {
            this.createUserId = createUserId;
        }

        public void setDeviceExpireTime(Object deviceExpireTime) {
            this.deviceExpireTime = deviceExpireTime;
        }

        public void setDeviceId(Object deviceId) {
            this.deviceId = deviceId;
        }

        public void setEndAlertTime(Object endAlertTime) {
            this.endAlertTime = endAlertTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLastUpdateId(Object lastUpdateId) {
            this.lastUpdateId = lastUpdateId;
        }

        public void setLastUpdateTime(Object lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setRead(boolean read) {
            isRead = read;
        }

        public void setReadCount(Object readCount) {
            this.readCount = readCount;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSubType(Object subType) {
            this.subType = subType;
        }

        public void setTarget(int target) {
            this.target = target;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleImg(String titleImg) {
            this.titleImg = titleImg;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
