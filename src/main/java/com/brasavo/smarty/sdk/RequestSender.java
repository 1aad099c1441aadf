package com.brasavo.smarty.sdk;

/**
 * Sends a Request to the server; its answer goes to the request's response handler.
 */
public interface RequestSender {
    void sendRequest(Request request);
}
