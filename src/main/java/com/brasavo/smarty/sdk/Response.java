/*
 * Holds the outcome of one request as a parameter object and an error, where a null error alone
 * marks success.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

public class Response {
    private ISFSObject params;
    private Error error;

    public Response(ISFSObject params, Error error) {
        this.params = params;
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    /**
     * Params are not checked, so a response with a null error and null params still counts as
     * success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public ISFSObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        if (isSuccess()) {
            // On success the params dump is printed, or null when there are no params; on failure
            // only the error is printed.
            return String.format(Locale.US, "(%s success: %s, params: %s)",
                    getClass().getSimpleName(),
                    Boolean.toString(isSuccess()),
                    params == null ? params : params.getDump(true)
                    );
        } else {
            return String.format(Locale.US, "(%s success: %s, error: %s)",
                    getClass().getSimpleName(),
                    Boolean.toString(isSuccess()),
                    error
                    );
        }
    }
}
