package com.brasavo.smarty.sdk.internal.sm;

import java.util.Locale;

/**
 * State machine event: entering a state, exiting a state, or an event of the machine's own type.
 * @param <T>   Event type.
 */
public class Event<T> {
    /**
     * Kind of event.
     */
    public enum Kind {
        ENTER,
        EXIT,
        EVENT
    }

    private final Kind kind;
    private final T type;
    private final Object data;

    private Event(Kind kind, T type, Object data) {
        this.kind = kind;
        this.type = type;
        this.data = data;
    }

    /**
     * Create a state enter event.
     * @param data  Data passed to the entered state.
     * @param <T>   Event type.
     * @return  New event.
     */
    public static <T> Event<T> enterEvent(Object data) {
        return new Event<>(Kind.ENTER, null, data);
    }

    /**
     * Create a state exit event.
     * @param <T>   Event type.
     * @return  New event.
     */
    public static <T> Event<T> exitEvent() {
        return new Event<>(Kind.EXIT, null, null);
    }

    /**
     * Create an event of the machine's own type.
     * @param type  Event type.
     * @param data  Event data.
     * @param <T>   Event type.
     * @return  New event.
     */
    public static <T> Event<T> create(T type, Object data) {
        return new Event<>(Kind.EVENT, type, data);
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * @return  Event type, or null for enter and exit events.
     */
    public T getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s kind: %s, type: %s, data: %s}", getClass().getSimpleName(), kind, type, data);
    }
}
