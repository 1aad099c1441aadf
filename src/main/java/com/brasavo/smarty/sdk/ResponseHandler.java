/*
 * Callback through which a Request passes on the server's Response for it.
 */
package com.brasavo.smarty.sdk;

public interface ResponseHandler {
    void onResponse(Request request, Response response);
}
