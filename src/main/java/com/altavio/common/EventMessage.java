package com.altavio.common;

import org.greenrobot.eventbus.EventBus;

/**
 * An EventBus message: subscribers tell messages apart by action; data is the optional payload.
 */
public class EventMessage<T> {
    public String action;
    public T data;

    public EventMessage() {
        this.action = getClass().getName();
    }

    public EventMessage(String action) {
        this.action = action;
    }

    public EventMessage(String action, T data) {
        this.action = action;
        this.data = data;
    }

    public void post(T data) {
        this.data = data;
        EventBus.getDefault().post(this);
    }
}
