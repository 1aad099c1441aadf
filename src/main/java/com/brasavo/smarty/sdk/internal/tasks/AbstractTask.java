/*
 * Keeps a task's outcome and lifecycle flags, so subclasses only implement run, setParam and
 * performCancel and report back through done or cancellingComplete. done stores the result and
 * error and fires the finish listener; cancel marks the task cancelled and hands off to
 * performCancel, whose work ends in cancellingComplete firing the cancel listener.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * Basic Task implementation.
 * @param <ResultType> Task result type.
 */
public abstract class AbstractTask<ResultType> implements Task<ResultType> {
    private ResultType result;
    private com.brasavo.smarty.sdk.Error error;
    private boolean cancelled;
    private boolean done;
    private PendingResult.OnFinishListener<ResultType> onFinishListener;
    private PendingResult.OnCancelListener onCancelListener;

    /**
     * Only the first call counts: later calls, and any call after cancellingComplete has set done,
     * are ignored and fire no finish listener.
     */
    protected final void done(ResultType result, com.brasavo.smarty.sdk.Error error) {
        if (!done) {
            done = true;
            this.result = result;
            this.error = error;

            if (null != onFinishListener) {
                onFinishListener.onFinish(result, error);
            }
        }
    }

    @Override
    public final boolean isDone() {
        return done;
    }

    @Override
    public final void cancel() {
        // Set before performCancel runs, so isCancelled already reads true inside the subclass's
        // cancel logic.
        cancelled = true;
        performCancel();
    }

    /**
     * Sets done without storing a result, so getResult and getError keep their old values and a
     * later done call is dropped.
     */
    protected final void cancellingComplete() {
        done = true;

        if (null != onCancelListener) {
            onCancelListener.onCancel();
        }
    }

    protected abstract void performCancel();

    @Override
    public abstract void run();

    @Override
    public abstract void setParam(Object param);

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final ResultType getResult() {
        return result;
    }

    @Override
    public final com.brasavo.smarty.sdk.Error getError() {
        return error;
    }

    @Override
    public PendingResult.OnFinishListener<ResultType> getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public final void setOnFinishListener(PendingResult.OnFinishListener<ResultType> listener) {
        this.onFinishListener = listener;
    }

    @Override
    public PendingResult.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    @Override
    public final void setOnCancelListener(PendingResult.OnCancelListener listener) {
        this.onCancelListener = listener;
    }
}
