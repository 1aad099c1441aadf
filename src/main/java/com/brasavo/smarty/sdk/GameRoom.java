/*
 * Wraps a game room for the game. GameManager forwards that room's events to it. Room variable
 * updates reach every state listener, and "gameMessage" extension responses become Data objects
 * that reach every message listener along with the sending User. Outgoing calls send extension
 * requests scoped to this room: one marks this user's resources as loaded, and the other sends
 * Data to a single recipient. Whether a user is loaded is read from a boolean room variable named
 * after that user's id.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.ExtensionRequest;

/**
 * The room of a game: its state (the room's variables) and the messages its users send each other
 * through the server.
 */
public class GameRoom extends Room {
    private static final Logger logger = LoggerFactory.getLogger(GameRoom.class);

    /** Room request that sends a message to one user; the server hands it on under the same name. */
    public static final String CMD_MESSAGE = "gameMessage";
    /**
     * The recipient key is written on outgoing messages, and the sender key is read from incoming
     * ones.
     */
    public static final String PARAM_RECIPIENT = "recipient";
    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_DATA = "data";
    /** Room request by which the server is asked to mark this user's resources loaded. */
    public static final String CMD_SET_RESOURCES_LOADED = "setResourcesLoaded";
    /** Prefix of the room variable, followed by the user's id, that is true once they are loaded. */
    public static final String VARIABLE_RESOURCES_LOADED = "resourcesLoaded_";

    private final Listeners<StateListener> stateListeners;
    private final Listeners<MessageListener> messageListeners;

    GameRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);
        stateListeners = new Listeners<>(this);
        messageListeners = new Listeners<>(this);
    }

    public interface StateListener {
        void onStateChange(GameRoom gameRoom);
    }

    public interface MessageListener {
        void onMessage(GameRoom room, Data data, User sender);
    }

    public boolean isUserResourcesLoaded(User user) {
        RoomVariable variable = getSfsRoom().getVariable(VARIABLE_RESOURCES_LOADED + user.getId());
        // A missing variable, or any value other than true, counts as not loaded.
        return variable != null && Boolean.TRUE.equals(variable.getBoolValue());
    }

    public void setMyResourcesLoaded() {
        logger.debug("Set my resources loaded. room: {}", this);
        // The request carries no parameters and is only scoped to this room.
        smarty.getSmartFox().send(new ExtensionRequest(CMD_SET_RESOURCES_LOADED, SFSObject.newInstance(), getSfsRoom()));
    }

    public void sendMessage(Data data, User recipient) {
        ISFSObject params = SFSObject.newInstance();
        // Only the recipient's id and the data are sent; the sender key is read from the incoming
        // response.
        params.putInt(PARAM_RECIPIENT, recipient.getId());
        params.putSFSObject(PARAM_DATA, data.getSFSObject());
        smarty.getSmartFox().send(new ExtensionRequest(CMD_MESSAGE, params, getSfsRoom()));
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.addListener(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.removeListener(listener);
    }

    @Override
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        // Any variable change wakes every state listener; the event is not inspected, so listeners
        // re-read the state themselves.
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(GameRoom.this);
            }
        });
    }

    @Override
    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        // Other extension commands from this room are ignored here.
        if (!CMD_MESSAGE.equals(cmd)) {
            return;
        }
        // The sender id is resolved to a User of this room, so a message from someone who has left
        // is dropped with a warning.
        final User sender = getUserById(params.getInt(PARAM_SENDER));
        if (sender == null) {
            logger.warn("Message from a user who is not in the room. room: {}, params: {}", this, params.getDump());
            return;
        }
        final Data data = new Data(params.getSFSObject(PARAM_DATA));
        messageListeners.notifyListeners(new Listeners.Notifier<MessageListener>() {
            @Override
            public void notify(MessageListener listener) {
                listener.onMessage(GameRoom.this, data, sender);
            }
        });
    }
}
