package com.brasavo.smarty.sdk.internal.sm;

import java.util.Locale;

/**
 * What a state machine event handler asks the machine to do after processing an event.
 * @param <S>   State type.
 * @param <T>   Event type.
 */
public class Command<S, T> {
    /**
     * Command type.
     */
    public enum Type {
        /**
         * Do nothing.
         */
        NOOP,
        /**
         * Switch to the command's state, passing the command's data to its enter event.
         */
        SWITCH_STATE,
        /**
         * The command's event is not expected in the command's state.
         */
        UNEXPECTED_EVENT,
        /**
         * The command's state is not known to the handler.
         */
        UNEXPECTED_STATE
    }

    private final Type type;
    private final S state;
    private final Object data;
    private final Event<T> event;

    private Command(Type type, S state, Object data, Event<T> event) {
        this.type = type;
        this.state = state;
        this.data = data;
        this.event = event;
    }

    /**
     * Create a command that does nothing.
     * @return  New command.
     */
    public static <S, T> Command<S, T> noop() {
        return new Command<>(Type.NOOP, null, null, null);
    }

    /**
     * Create a command switching to the given state.
     * @param state New state.
     * @param data  Data passed to the new state's enter event.
     * @return  New command.
     */
    public static <S, T> Command<S, T> switchState(S state, Object data) {
        return new Command<>(Type.SWITCH_STATE, state, data, null);
    }

    /**
     * Create a command reporting an event that is not expected in the given state.
     * @param state State.
     * @param event Unexpected event.
     * @return  New command.
     */
    public static <S, T> Command<S, T> unexpectedEvent(S state, Event<T> event) {
        return new Command<>(Type.UNEXPECTED_EVENT, state, null, event);
    }

    /**
     * Create a command reporting a state that is not known to the handler.
     * @param state Unknown state.
     * @return  New command.
     */
    public static <S, T> Command<S, T> unexpectedState(S state) {
        return new Command<>(Type.UNEXPECTED_STATE, state, null, null);
    }

    public Type getType() {
        return type;
    }

    public S getState() {
        return state;
    }

    public Object getData() {
        return data;
    }

    public Event<T> getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s type: %s, state: %s, data: %s, event: %s}", getClass().getSimpleName(), type, state, data, event);
    }
}
