package com.altavio.common;

/**
 * An EventBus message: subscribers tell messages apart by action; data is the optional payload.
 */
public class EventMessage<T> {
    public String action;
    public T data;

    public EventMessage(String action) {
        this.action = action;
    }

    public EventMessage(String action, T data) {
        this.action = action;
        this.data = data;
    }
}
