/*
 * Generic body that keeps its content in a public field; subclasses define its text view, byte
 * view and length.
 */
package com.sq.api.core;

public abstract class Body<T> {
    public T content;


    public Body(T content) {
        this.content = content;
    }

    public T getContent() {
        return this.content;
    }


    public abstract String byteString();

    public abstract byte[] getBytes();

    public abstract int getContentLength();
}
