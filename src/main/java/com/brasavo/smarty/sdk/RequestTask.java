/*
 * Wraps one server request as a task: running it registers the task as the request's response
 * handler and sends it, and the outcome later comes back through onResponse. A successful response
 * is turned into a typed result by the supplied converter; a failed one carries only its error. If
 * the task was cancelled before the response arrived, the outcome goes to the optional cancel
 * handler instead of done, and cancelling is then marked complete.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.AbstractTask;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;

class RequestTask<ResultType> extends AbstractTask<ResultType> implements ResponseHandler {
    private Request request;
    private ResultConverter<ResultType> resultConverter;
    private PendingResult.OnFinishListener<ResultType> cancelHandler;
    private RequestSender requestSender;

    public RequestTask(Request request, RequestSender requestSender, ResultConverter<ResultType> resultConverter) {
        this.request = request;
        this.resultConverter = resultConverter;
        this.requestSender = requestSender;
    }

    @Override
    public void setParam(Object param) {

    }

    @Override
    public void run() {
        // Registered before the send so that the response for this request is routed back to this
        // task's onResponse.
        request.setResponseHandler(this);
        requestSender.sendRequest(request);
    }

    @Override
    protected void performCancel() {

    }

    public void setCancelHandler(PendingResult.OnFinishListener<ResultType> cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    @Override
    public void onResponse(Request request, Response response) {
        // A cancelled task still receives its response; the converted result or the error is
        // handed to the cancel handler, which may be unset, and done is not called.
        if (isCancelled()) {
            if (response.isSuccess()) {
                ResultType result = resultConverter.convert(response.getParams());
                handleCancel(result, null);
            } else {
                handleCancel(null, response.getError());
            }
            cancellingComplete();
        } else {
            if (response.isSuccess()) {
                ResultType result = resultConverter.convert(response.getParams());
                done(result, null);
            } else {
                done(null, response.getError());
            }
        }
    }

    private void handleCancel(ResultType result, Error error) {
        if (cancelHandler != null) {
            cancelHandler.onFinish(result, error);
        }
    }

    public interface ResultConverter<ResultType> {
        ResultType convert(ISFSObject params);
    }

    @Override
    public String toString() {
        return String.format("%s (request: %s)", this.getClass().getSimpleName(), request.getName());
    }
}
