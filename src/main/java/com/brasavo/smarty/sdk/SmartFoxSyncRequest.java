/*
 * Sends SmartFox requests one at a time: send queues each request with its listener and starts it
 * only when none is in flight. A request counts as in flight while onRequestListener holds its
 * wrapper. The default sender only hands the request to SmartFox; completion comes from the event
 * listener registered in the constructor, which passes matching events and the wrapper to the
 * configured event handler, and calling the wrapper forwards the outcome to the caller and starts
 * the next queued request.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;

/**
 * Class which serially sends SmartFox requests.
 */
class SmartFoxSyncRequest {
    private static final Logger logger = LoggerFactory.getLogger(SmartFoxSyncRequest.class);

    public interface OnRequestListener {
        void onRequestFailed(Error error);

        void onRequestSuccess(ISFSObject params);
    }

    private Smarty smarty;
    private OnRequestListener onRequestListener;
    private Queue<Pair<IRequest, OnRequestListener>> queue;
    private Sender sender;
    private EventHandler eventHandler;

    /**
     * Only event types named in events reach the event handler, and only while a request is in
     * flight.
     */
    public SmartFoxSyncRequest(Smarty smarty, final List<String> events) {
        this.smarty = smarty;
        queue = new LinkedList<Pair<IRequest, OnRequestListener>>();

        sender = new Sender() {
            @Override
            public void sendRequest(SmartFox smartFox, IRequest request, OnRequestListener listener) {
                smartFox.send(request);
            }
        };

        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxListener(events));
    }

    /**
     * Sends the passed request. When a response is received, the listener is called.
     * If the client is sending some other request, this one will be enqueued.
     * @param request The request to send.
     * @param listener The listener to handle the request response.
     */
    public void send(IRequest request, OnRequestListener listener) {
        // Example: sending A then B while idle sends A at once and leaves B queued; when A's
        // wrapper is called, onSendFinished clears the in-flight marker and sendNext sends B.
        queue.add(new Pair<>(request, listener));

        if (!isSending()) {
            sendNext();
        }
    }

    private boolean isSending() {
        return onRequestListener != null;
    }

    private void sendNext() {
        if (queue.size() == 0) {
            return;
        }
        if (!isSending()) {
            Pair<IRequest, OnRequestListener> pair = queue.remove();
            IRequest request = pair.first;
            OnRequestListener listener = pair.second;
            sendRequest(request, listener);
        }
    }

    private void sendRequest(final IRequest request, final OnRequestListener listener) {
        // The wrapper is set before the send so the event listener treats the request as in flight
        // as soon as it goes out.
        onRequestListener = new OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received success response. request: {}, response: {}",
                            request.toString(), response.getDump(true));
                }
                // The caller's listener may be null; the queue still advances either way.
                if (listener != null) {
                    listener.onRequestSuccess(response);
                }
                onSendFinished();
            }

            @Override
            public void onRequestFailed(Error error) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received error response. request: {}, error: {}",
                            request.toString(), error);
                }
                if (listener != null) {
                    listener.onRequestFailed(error);
                }
                onSendFinished();
            }
        };

        if (logger.isTraceEnabled()) {
            logger.trace("Send request. dump: {}", request.toString());
        }

        if (sender != null) {
            sender.sendRequest(smarty.getSmartFox(), request, onRequestListener);
        } else {
            logger.error("Sender is null.");
            // With no sender the request fails at once with an internal error, and onSendFinished
            // then moves straight on to the next queued request.
            onRequestListener.onRequestFailed(Error.createInternalError());
        }
    }

    private void onSendFinished() {
        // Clearing first is needed because sendNext sends nothing while a request counts as in
        // flight.
        onRequestListener = null;
        sendNext();
    }

    private IEventListener createSmartFoxListener(final List<String> events) {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Events arriving with nothing in flight or no handler set are ignored, so they
                // cannot complete a request; a null list of event types forwards nothing either.
                if (!isSending() || eventHandler == null) {
                    return;
                }
                if (events != null && events.contains(event.getType())) {
                    eventHandler.handleEvent(event.getType(), event.getArguments(), onRequestListener);
                }
            }
        };
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface EventHandler {
        void handleEvent(String eventName, Map<String, Object> arguments, OnRequestListener listener);
    }

    public interface Sender {
        void sendRequest(SmartFox smartFox, IRequest request, OnRequestListener listener);
    }
}
