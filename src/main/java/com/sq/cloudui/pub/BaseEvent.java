package com.sq.cloudui.pub;

/**
 * EventBus payload: a key naming the event and its data.
 */
public class BaseEvent<T> {
    private final String key;
    private final T data;

    public BaseEvent(String key, T data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public T getData() {
        return data;
    }
}
