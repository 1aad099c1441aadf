package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

/**
 * A named request to the server with its parameters, answered through its response handler.
 */
public class Request {
    private final String name;
    private final ISFSObject params;
    private ResponseHandler responseHandler;

    public Request(String name, ISFSObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    ISFSObject getParams() {
        return params;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Hands the server's answer to the response handler, if one is set.
     */
    void respond(Response response) {
        if (responseHandler != null) {
            responseHandler.onResponse(this, response);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s name: %s}", getClass().getSimpleName(), name);
    }
}
