/*
 * Drives StateMachine with a handler that logs every event it receives and returns a Command;
 * ENTER and EXIT events carry the switch data, and EVENT ones carry a type. The expected log fixes
 * the order of steps. An event raised during handling is queued until the current one finishes. A
 * switch runs the exit listener, then the handler's EXIT, then the handler's ENTER with the data,
 * then the enter listener. Unexpected events and unexpected states go to their own handlers.
 */
package com.brasavo.smarty.sdk.internal.sm;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class StateMachineTest {
    private final List<String> log = new ArrayList<>();
    /**
     * Held in a field so the handler lambda can raise events on the machine it serves.
     */
    private StateMachine<String, String> sm;

    @Test // switch order, queued events, equal-state no-op, unexpected event/state handlers
    public void handlerCommandsDriveTheMachine() {
        sm = new StateMachine<>(this, (s, e) -> {
            log.add(s + " " + e.getKind() + " " + (e.getKind() == Event.Kind.EVENT ? e.getType() : e.getData()));
            if (e.getKind() != Event.Kind.EVENT) return Command.noop();
            switch (e.getType()) {
                case "go":
                    sm.handleEvent(Event.create("again", null));
                    log.add("raised");
                    return Command.switchState("B", "d");
                // The new string is equal to the state but is a different object. No exit or enter
                // is logged, so a switch to an equal state does nothing.
                case "again": return Command.switchState(new String(s), null);
                case "bad": return Command.unexpectedEvent(s, e);
                default: return Command.unexpectedState(s);
            }
        });
        sm.addStateListener(new StateMachine.StateListener<String>() {
            public void onStateEnter(StateMachine sender, String state) { log.add("enter " + state); }
            public void onStateExit(StateMachine sender, String state) { log.add("exit " + state); }
        });
        sm.setUnexpectedEventHandler((s, e) -> log.add("unexpected event " + s + " " + e.getType()));
        sm.setUnexpectedStateHandler(s -> log.add("unexpected state " + s));
        sm.start("A");
        sm.handleEvent(Event.create("go", null));
        sm.handleEvent(Event.create("bad", null));
        sm.handleEvent(Event.create("lost", null));
        assertEquals(List.of("A ENTER null", "A EVENT go", "raised", "exit A", "A EXIT null", "B ENTER d", "enter B",
                "B EVENT again", "B EVENT bad", "unexpected event B bad", "B EVENT lost", "unexpected state B"), log);
        assertEquals("B", sm.getState());
    }
}
