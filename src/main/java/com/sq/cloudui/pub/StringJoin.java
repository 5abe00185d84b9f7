/*
 * Builds one string by appending values with a delimiter placed only between them, never before
 * the first or after the last.
 */
package com.sq.cloudui.pub;

/**
 * 字符连接类
 */
public class StringJoin {
    private String delimiter;
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Set on the first append, so later appends put the delimiter first. A null content or
     * delimiter is written as "null" by StringBuilder.
     */
    private boolean hasAppended = false;

    public StringJoin(String delimiter) {
        this.delimiter = delimiter;
    }


    public StringJoin append(Object content) {
        if (hasAppended) {
            stringBuilder.append(delimiter).append(content);
        } else {
            hasAppended = true;
            stringBuilder.append(content);
        }
        return this;
    }

    @Override
    public String toString() {
        return stringBuilder.toString();
    }
}
