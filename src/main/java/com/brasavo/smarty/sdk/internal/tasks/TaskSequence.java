package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Execute given tasks in sequential manner.
 * Every next task starts after the previous task completes iff it completed without error.
 * If previous task completes with error then sequence completes with error.
 * Task parameter passed as param to first task.
 * Finish result of last task passed as finish result of sequence.
 * @param <ResultType> Sequence result type.
 */
public class TaskSequence<ResultType> extends AbstractTask<ResultType> {
    public static final Logger logger = LoggerFactory.getLogger(TaskSequence.class);

    private Collection<Task> tasks;
    private Iterator<Task> iterator;
    private Task currentTask;
    private Object param;

    public TaskSequence(Collection<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void setParam(Object param) {
        this.param = param;
    }

    @Override
    public void run() {
        // A null or empty collection completes at once with a null result and no error.
        if (tasks == null || tasks.isEmpty()) {
            this.done(null, null);
            return;
        }

        iterator = tasks.iterator();
        // The sequence's own param becomes the first task's param.
        runNext(param);
    }

    @Override
    protected void performCancel() {
        logger.trace("Cancel. currentTask: {}", currentTask);
        if (currentTask != null) {
            currentTask.cancel();
        } else if (!isDone()) {
            // Not run yet, so there is no subtask to stop and the cancelling is complete at once.
            cancellingComplete();
        }
    }

    /**
     * Each task receives the previous task's result as its param. The next task starts from inside
     * the previous task's finish callback.
     */
    private void runNext(Object previousResult) {
        if (iterator.hasNext()) {
            currentTask = iterator.next();
            currentTask.setParam(previousResult);
            currentTask.setOnFinishListener(new PendingResult.OnFinishListener() {
                @Override
                public void onFinish(Object nextParam, com.brasavo.smarty.sdk.Error error) {
                    if (null == error) {
                        runNext(nextParam);
                    } else {
                        // The first error ends the sequence with a null result. The remaining
                        // tasks never run.
                        done(null, error);
                    }
                }
            });
            currentTask.setOnCancelListener(new PendingResult.OnCancelListener() {
                @Override
                public void onCancel() {
                    // A cancelled subtask completes the whole sequence as cancelled.
                    cancellingComplete();
                }
            });

            logger.trace("Run subtask: {}", currentTask);
            currentTask.run();
        } else {
            // Iteration is exhausted, so the last task's result becomes the sequence result. This
            // is an unchecked cast to ResultType.
            done((ResultType) previousResult, null);
        }
    }
}
