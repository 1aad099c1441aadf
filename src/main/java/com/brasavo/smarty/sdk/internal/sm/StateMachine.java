package com.brasavo.smarty.sdk.internal.sm;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finite state machine.
 * @param <State>       State type.
 * @param <EventType>   Event type.
 */
public class StateMachine<State, EventType> {
    //region VARIABLES
    private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);

    /**
     * Only used in log messages.
     */
    private Object owner;
    private EventHandler<State, EventType> eventHandler;

    private State state;
    private Queue<Event<EventType>> eventQueue;
    private Listeners<StateListener<State>> stateListeners;
    /**
     * True while the queue is being drained. A nested handleEvent call then only enqueues.
     */
    private boolean processingEventQueue;
    //endregion VARIABLES

    //region INITIALIZATION
    /**
     * Create new instance.
     * @param owner         Owner object. For logging purpose.
     * @param eventHandler  Event handler.
     */
    public StateMachine(Object owner, EventHandler<State, EventType> eventHandler) {
        this.owner = owner;
        eventQueue = new LinkedList<>();
        stateListeners = new Listeners<>(this);
        this.eventHandler = eventHandler;
    }
    //endregion

    /**
     * Start state machine from initial state.
     * @param state Initial state.
     */
    public void start(State state) {
        // The state is set before the enter event so the handler sees the initial state. The enter
        // event carries null data, and the command it returns is processed, so the machine may
        // switch on from here.
        this.state = state;
        handleEvent(Event.<EventType>enterEvent(null));
    }

    /**
     * Stop state machine.
     */
    public void stop() {
        // The exit event goes to the current state first. Clearing the state afterwards makes
        // getState() return null.
        handleEvent(Event.<EventType>exitEvent());
        this.state = null;
    }

    /**
     * Returns the state machine current state or null if state machine is stopped.
     * @return Current state.
     */
    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s state: %s}", getClass().getSimpleName(), getState());
    }

    /**
     * Handle the given state machine event. Delegate the event processing to the state handler.
     * Changes the state machine state if state handler command is SWITCH_STATE.
     * Event will be added to the event queue if another event is being processed.
     * @param event Event.
     */
    public void handleEvent(Event<EventType> event) {
        logger.trace("Event. owner: {}, event: {}", owner, event);
        // Every event is enqueued first, even when the machine is idle. Events raised from inside
        // a handler or listener are therefore handled in FIFO order, after the current event has
        // fully finished.
        eventQueue.add(event);

        if (!processingEventQueue) {
            processingEventQueue = true;

            while (!eventQueue.isEmpty()) {
                processEvent(eventQueue.poll());
            }

            processingEventQueue = false;
        }
    }

    /**
     * Handles one event, then follows the chain of commands. The command returned for each enter
     * event is processed in the same loop, so a state may switch again right away. NOOP, an
     * unexpected case, or a switch to an equal state ends the chain.
     */
    private void processEvent(Event<EventType> event) {
        Command<State, EventType> command = processStateEvent(state, event);

        while (true) {
            switch (command.getType()) {
                case NOOP:
                    return;

                case SWITCH_STATE:
                    State newState = command.getState();
                    Object data = command.getData();

                    // Switching to a state equal to the current one is a no-op. No exit or enter
                    // is sent and no listeners are notified.
                    if (!state.equals(newState)) {
                        // Order on a switch: exit listeners, old state's exit event, state change,
                        // new state's enter event, enter listeners. The command returned for the
                        // exit event is ignored.
                        notifyStateExit(state);
                        processStateEvent(state, Event.exitEvent());

                        state = newState;
                        // The command's data reaches the new state only through this enter event.
                        command = processStateEvent(state, Event.enterEvent(data));
                        notifyStateEnter(state);
                    } else {
                        return;
                    }
                    break;

                case UNEXPECTED_EVENT:
                    // The log shows the command's state and event. The handler gets the machine's
                    // current state and the event taken from the queue, which can differ after
                    // chained switches.
                    logger.error("Unexpected event. owner: {}, state: {}, event: {}", owner, command.getState(), command.getEvent());
                    if (unexpectedEventHandler != null) {
                        unexpectedEventHandler.handleUnexpectedEvent(state, event);
                    }
                    return;

                case UNEXPECTED_STATE:
                    logger.error("Unknown state. owner: {}, state: {}", owner, command.getState());
                    if (unexpectedStateHandler != null) {
                        unexpectedStateHandler.handleUnexpectedState(state);
                    }
                    return;
            }
        }
    }

    /**
     * Takes the state explicitly because the caller decides which state handles the event.
     */
    private Command<State, EventType> processStateEvent(State state, Event<EventType> event) {
        logger.debug("Process event. owner: {}, state: {}, event: {}", owner, state, event);
        return eventHandler.processEvent(state, event);
    }

    //region STATE LISTENERS
    public boolean containsStateListener(StateListener<State> listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener<State> listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener<State> listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> l) {
                l.onStateEnter(StateMachine.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. owner: {}, state: {}", owner, state);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> l) {
                l.onStateExit(StateMachine.this, state);
            }
        });
    }

    /**
     * Simple interface for getting notification when the state machine enters or exits a state.
     * @param <State> State type.
     */
    public interface StateListener<State> {
        void onStateEnter(StateMachine sender, State state);
        void onStateExit(StateMachine sender, State state);
    }
    //endregion STATE LISTENERS

    //region UNEXPECTED EVENT HANDLER
    private UnexpectedEventHandler<State, EventType> unexpectedEventHandler;

    public UnexpectedEventHandler getUnexpectedEventHandler() {
        return unexpectedEventHandler;
    }

    public void setUnexpectedEventHandler(UnexpectedEventHandler<State, EventType> unexpectedEventHandler) {
        this.unexpectedEventHandler = unexpectedEventHandler;
    }

    public interface UnexpectedEventHandler<State, EventType> {
        void handleUnexpectedEvent(State state, Event<EventType> event);
    }
    //endregion UNEXPECTED EVENT HANDLER

    //region UNEXPECTED STATE HANDLER
    private UnexpectedStateHandler<State> unexpectedStateHandler;

    public UnexpectedStateHandler getUnexpectedStateHandler() {
        return unexpectedStateHandler;
    }

    public void setUnexpectedStateHandler(UnexpectedStateHandler<State> unexpectedStateHandler) {
        this.unexpectedStateHandler = unexpectedStateHandler;
    }

    public interface UnexpectedStateHandler<State> {
        void handleUnexpectedState(State state);
    }
    //endregion UNEXPECTED STATE HANDLER

    public interface EventHandler<State, EventType> {
        Command<State, EventType> processEvent(State state, Event<EventType> event);
    }
}
