package com.brasavo.smarty.sdk.pendingresult;

/**
 * Result of an asynchronous operation that may not be available yet.
 * @param <ResultType> Result type.
 */
public interface PendingResult<ResultType> {
    /**
     * Has the operation completed, with a result, an error or by cancelling.
     * @return  Whether the operation is done.
     */
    boolean isDone();

    /**
     * Request cancelling of the operation.
     */
    void cancel();

    /**
     * Has cancelling been requested.
     * @return  Whether the operation is cancelled.
     */
    boolean isCancelled();

    /**
     * @return  Operation result, or null if not available.
     */
    ResultType getResult();

    /**
     * @return  Operation error, or null if none.
     */
    com.brasavo.smarty.sdk.Error getError();

    OnFinishListener<ResultType> getOnFinishListener();

    /**
     * Set the listener called when the operation finishes with a result or an error.
     * @param listener  Listener.
     */
    void setOnFinishListener(OnFinishListener<ResultType> listener);

    OnCancelListener getOnCancelListener();

    /**
     * Set the listener called when cancelling of the operation has completed.
     * @param listener  Listener.
     */
    void setOnCancelListener(OnCancelListener listener);

    /**
     * Called when the operation finishes.
     * @param <ResultType> Result type.
     */
    interface OnFinishListener<ResultType> {
        /**
         * @param result    Result, or null on error.
         * @param error     Error, or null on success.
         */
        void onFinish(ResultType result, com.brasavo.smarty.sdk.Error error);
    }

    /**
     * Called when cancelling of the operation has completed.
     */
    interface OnCancelListener {
        void onCancel();
    }
}
