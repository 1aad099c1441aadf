/*
 * An AsyncTask that, once its background work finishes, also passes the result to an optional
 * callback set from outside.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.AsyncTask;

public abstract class FullAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Runs on the main thread after doInBackground; the callback fires only when set, after the
     * superclass handling.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (this.completionCallback != null)
            completionCallback.onBitmapRequestCompleted(result);
    }

    private CompletionCallback completionCallback;

    public CompletionCallback getCompletionCallback() {
        return completionCallback;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public interface CompletionCallback<Result> {
        void onBitmapRequestCompleted(Result result);
    }
}
