package com.sq.cloudui.common;

/**
 * A piece of text found in a source string, with its [start, end) position there.
 */
public class TextSpan {
    private final int start;
    private final int end;
    private final String text;

    public TextSpan(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
