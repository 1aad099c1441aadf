/*
 * Sits between the SmartFox client and the SDK's own listeners. The constructor subscribes it once
 * to a fixed list of event types. Each event it receives is passed to every added listener through
 * Listeners. Smarty adds its own listener before it creates GameManager, which adds itself, so
 * Smarty's listener gets each event first.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;

/**
 * Takes every SmartFox event that the SDK uses and hands it to each of its listeners, in the order
 * they were added.
 */
public class SmartFoxEventDispatcher implements IEventListener {
    private static final Logger logger = LoggerFactory.getLogger(SmartFoxEventDispatcher.class);

    /** Names of the events' arguments. */
    public static final String ARG_SUCCESS = "success";
    public static final String ARG_USER = "user";
    public static final String ARG_ROOM = "room";
    public static final String ARG_CMD = "cmd";
    public static final String ARG_PARAMS = "params";
    public static final String ARG_SOURCE_ROOM = "sourceRoom";
    public static final String ARG_ERROR_MESSAGE = "errorMessage";
    public static final String ARG_CHANGED_VARS = "changedVars";

    /**
     * No listener ever sees an event missing from this list, so a newly handled event type has to
     * be added here as well.
     */
    private static final String[] EVENT_TYPES = {
            SFSEvent.CONNECTION,
            SFSEvent.CONNECTION_LOST,
            SFSEvent.LOGIN,
            SFSEvent.LOGIN_ERROR,
            SFSEvent.LOGOUT,
            SFSEvent.ROOM_JOIN,
            SFSEvent.USER_ENTER_ROOM,
            SFSEvent.USER_EXIT_ROOM,
            SFSEvent.ROOM_VARIABLES_UPDATE,
            SFSEvent.EXTENSION_RESPONSE,
    };

    private final Listeners<IEventListener> listeners;

    SmartFoxEventDispatcher(SmartFox smartFox) {
        listeners = new Listeners<>(this);
        for (String eventType : EVENT_TYPES) {
            // The same instance is subscribed to every type, and the listeners switch on
            // event.getType().
            smartFox.addEventListener(eventType, this);
        }
    }

    public void addListener(IEventListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        logger.trace("Dispatch event: {}", event);
        // The throwing notifier lets an SFSException raised by a listener propagate out of
        // dispatch to the SmartFox client.
        listeners.notifyListeners(new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
            @Override
            public void notify(IEventListener listener) throws SFSException {
                listener.dispatch(event);
            }
        });
    }
}
