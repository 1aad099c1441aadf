/*
 * Runs TaskSequence over two-step chains of small tasks, recording for each test the parameter
 * every step ran with and what the finish or cancel listener reported. JUnit makes a new test
 * instance for each test, so both lists start empty. Each Step's mode string picks its outcome:
 * success, error, or never finishing. The run helper builds, wires and starts such a sequence, so
 * the first step's mode sets the case.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import static org.junit.Assert.*;

import com.brasavo.smarty.sdk.Error;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class TaskSequenceTest {
    private final List<Object> runs = new ArrayList<>();
    private final List<Object> finished = new ArrayList<>();

    private class Step extends AbstractTask<Object> {
        private final String mode;
        private Object param;

        Step(String mode) { this.mode = mode; }
        public void setParam(Object param) { this.param = param; }
        protected void performCancel() { cancellingComplete(); }

        public void run() {
            runs.add(param);
            // "error" ends with the internal error and no result; "wait" never calls done, so the
            // step runs until it is cancelled.
            if (mode.equals("error")) done(null, Error.createInternalError());
            else if (!mode.equals("wait")) done(param + mode, null);
        }
    }

    private TaskSequence<Object> run(String first) {
        TaskSequence<Object> seq = new TaskSequence<>(Arrays.<Task>asList(new Step(first), new Step("2")));
        seq.setParam("p");
        // Each entry is the result, a space, then the error id or nothing, so a success gives "p12
        // " with a trailing space.
        seq.setOnFinishListener((r, e) -> finished.add(r + " " + (e == null ? "" : e.getId())));
        seq.setOnCancelListener(() -> finished.add("cancel"));
        seq.run();
        return seq;
    }

    @Test // each result feeds the next task; the last is the sequence's result
    public void passesResultsAlong() {
        // "p" + "1" gives "p1", which the second step takes and appends "2" to.
        assertEquals("p12", run("1").getResult());
        assertEquals(List.of("p", "p1"), runs);
        assertEquals(List.of("p12 "), finished);
    }

    @Test // the first error ends the sequence; a cancelled subtask cancels it
    public void stopsAtErrorAndCancel() {
        run("error");
        assertEquals(List.of("null " + Error.createInternalError().getId()), finished);
        finished.clear();
        // The waiting first step has already recorded "p", so runs holds one "p" from the erroring
        // run and one from this run.
        TaskSequence<Object> seq = run("wait");
        // Step's performCancel completes at once, so the sequence reports the cancel before cancel
        // returns.
        seq.cancel();
        assertEquals(List.of("p", "p"), runs);
        assertEquals(List.of("cancel"), finished);
        assertTrue(seq.isDone() && seq.isCancelled());
    }

    @Test // cancel before run completes as cancelled; after an empty sequence finished it does nothing
    public void cancelsWithoutSubtask() {
        TaskSequence<Object> seq = new TaskSequence<>(Arrays.<Task>asList(new Step("1")));
        seq.setOnCancelListener(() -> finished.add("cancel"));
        seq.cancel();
        // With no tasks, run finishes at once with "done", and the later cancel adds nothing.
        TaskSequence<Object> empty = new TaskSequence<>(new ArrayList<Task>());
        empty.setOnFinishListener((r, e) -> finished.add("done"));
        empty.setOnCancelListener(() -> finished.add("cancel"));
        empty.run();
        empty.cancel();
        assertEquals(List.of("cancel", "done"), finished);
        assertTrue(seq.isDone());
    }
}
