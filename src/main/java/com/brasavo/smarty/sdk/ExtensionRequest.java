/*
 * Sends one named server extension request and turns the server's reply into a success or failure
 * callback. The constructor builds a SmartFoxSyncRequest for the logout, connectionLost and
 * extensionResponse events and registers this object as both its sender and its event handler.
 * send wraps the name and parameters in a SmartFox extension request, hands it to that object, and
 * passes the outcome on to the caller's listener. sendRequest checks the connection and login
 * before sending, and handleEvent maps each incoming event to success or failure.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

/**
 * Implementation of client message sending.
 * Used to send requests to Smarty Server.
 */
class ExtensionRequest implements
        SmartFoxSyncRequest.Sender,
        SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(ExtensionRequest.class);

    /**
     * Built once per instance in the constructor; send and the two callbacks below all work
     * through it.
     */
    private SmartFoxSyncRequest smartFoxRequest;

    private String requestName;
    /**
     * When true, send logs only the request name at trace level, so the parameter dump never
     * reaches the log.
     */
    private boolean hideParamsInLogs;

    public ExtensionRequest(Smarty smarty, String requestName) {
        this.requestName = requestName;
        List<String> eventNameList = new ArrayList<>();
        eventNameList.add("logout");
        eventNameList.add("connectionLost");
        eventNameList.add("extensionResponse");
        // These names must match the strings tested in handleEvent; an event listed here but not
        // tested there is ignored by handleEvent.
        this.smartFoxRequest = new SmartFoxSyncRequest(smarty, eventNameList);
        // This object is registered as both sender and handler, so sendRequest and handleEvent are
        // the only places this class touches the client.
        this.smartFoxRequest.setSender(this);
        this.smartFoxRequest.setEventHandler(this);

    }

    public void send(ISFSObject params, final OnRequestListener listener) {
        // The outer check keeps params.getDump() from being built when tracing is off, because
        // arguments are evaluated before trace is called.
        if (logger.isTraceEnabled()) {
            if (this.hideParamsInLogs) {
                logger.trace("Send request. requestName: {}, params: (hidden)", this.requestName);
            } else {
                logger.trace("Send request. requestName: {}, params: {}", this.requestName, params.getDump());
            }
        }
        // The adapter accepts a null listener: each callback checks for null, so a caller may send
        // without waiting for a result.
        this.smartFoxRequest.send(
                new sfs2x.client.requests.ExtensionRequest(this.requestName, params),
                new SmartFoxSyncRequest.OnRequestListener() {
                    @Override
                    public void onRequestSuccess(ISFSObject params) {
                        if (listener != null) {
                            listener.onRequestSuccess(params);
                        }
                    }

                    @Override
                    public void onRequestFailed(Error error) {
                        if (listener != null) {
                            listener.onRequestFailed(error);
                        }
                    }
                });
    }

    public interface OnRequestListener {
        void onRequestSuccess(ISFSObject params);

        void onRequestFailed(Error error);
    }

    @Override
    public void sendRequest(SmartFox smartFoxClient, IRequest request, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        // The connection is checked first, then the login (getMySelf not null). In either failing
        // case nothing is sent and the listener gets an internal error at once.
        if (smartFoxClient.isConnected()) {
            if (smartFoxClient.getMySelf() != null) {
                smartFoxClient.send(request);
            } else {
                logger.warn("Trying to send '{}' while not logged in.", requestName);
                if (onRequestListener != null) {
                    onRequestListener.onRequestFailed(Error.createInternalError());
                }
            }
        } else {
            logger.warn("Trying to send '{}' while disconnected.", requestName);
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    @Override
    public void handleEvent(String event, Map<String, Object> evtParams, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
        // logout
        if (event.equals("logout")) {
            // Logout and connection loss are both reported as the same internal error, so a
            // listener cannot tell them apart.
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createInternalError());
            }
        }

        // connectionLost
        else if (event.equals("connectionLost")) {
            if (onRequestListener != null) {
                onRequestListener.onRequestFailed(Error.createInternalError());
            }
        }

        // extensionResponse
        else if (event.equals("extensionResponse")) {
            // Received a response from server side extension
            String cmd = (String) evtParams.get("cmd");
            // A reply is matched by its command name: for request name "getProfile",
            // "getProfileSuccess" means success and "getProfileFailed" means failure. Any other
            // command gets no callback from this object.
            ISFSObject params = (ISFSObject) evtParams.get("params");

            if (cmd.equals(this.requestName + "Success")) {
                if (onRequestListener != null) {
                    onRequestListener.onRequestSuccess(params);
                }
            } else if (cmd.equals(this.requestName + "Failed")) {
                // parse error
                ISFSObject errorSfsObject = params.getSFSObject("error");
                // On failure the server's "error" object is wrapped in Error before it goes to the
                // listener.
                if (onRequestListener != null) {
                    onRequestListener.onRequestFailed(new Error(errorSfsObject));
                }
            }
        }
    }

    public boolean isHideParamsInLogs() {
        return hideParamsInLogs;
    }

    public void setHideParamsInLogs(boolean hideParamsInLogs) {
        this.hideParamsInLogs = hideParamsInLogs;
    }
}
