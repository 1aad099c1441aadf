package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * Asynchronous operation that is started explicitly and reports its outcome as a pending result.
 * @param <ResultType> Task result type.
 */
public interface Task<ResultType> extends PendingResult<ResultType> {
    /**
     * Start the task.
     */
    void run();

    /**
     * Set the task input. Called before {@link #run()}.
     * @param param Task parameter.
     */
    void setParam(Object param);
}
