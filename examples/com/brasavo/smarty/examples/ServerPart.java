package com.brasavo.smarty.examples;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartFoxEventDispatcher;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;

/**
 * The game server's part, played by hand for one Smarty over its SmartFox stand-in: it takes the
 * requests that Smarty sent and delivers the server's events to it.
 */
public class ServerPart {
    private final SmartFox smartFox;

    public ServerPart(Smarty smarty) {
        smartFox = smarty.getSmartFox();
    }

    /** Delivers an event of the given type with arguments given as name, value, name, value... */
    public void event(String type, Object... namesAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            args.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        smartFox.dispatchEvent(new BaseEvent(type, args));
    }

    /** The oldest request that Smarty sent, which must be of the given class. */
    public <T extends IRequest> T take(Class<T> requestClass) {
        IRequest request = smartFox.takeRequest();
        if (!requestClass.isInstance(request)) {
            throw new AssertionError("Expected a " + requestClass.getSimpleName() + ", got " + request);
        }
        return requestClass.cast(request);
    }

    /** Takes the oldest request, which must be the extension request cmd, and returns its parameters. */
    public ISFSObject takeExtensionRequest(String cmd) {
        ExtensionRequest request = take(ExtensionRequest.class);
        if (!cmd.equals(request.getExtCmd())) {
            throw new AssertionError("Expected " + cmd + ", got " + request);
        }
        return request.getParameters();
    }

    public void connect() {
        event(SFSEvent.CONNECTION, SmartFoxEventDispatcher.ARG_SUCCESS, true);
    }

    /** Takes the login request and logs the user in. */
    public sfs2x.client.requests.LoginRequest acceptLogin(User user) {
        sfs2x.client.requests.LoginRequest request = take(sfs2x.client.requests.LoginRequest.class);
        event(SFSEvent.LOGIN, SmartFoxEventDispatcher.ARG_USER, user);
        return request;
    }

    /** Answers the extension request cmd with its name + "Success". */
    public void answer(String cmd, ISFSObject params) {
        event(SFSEvent.EXTENSION_RESPONSE, SmartFoxEventDispatcher.ARG_CMD, cmd + "Success",
                SmartFoxEventDispatcher.ARG_PARAMS, params);
    }

    /** Answers the extension request cmd with its name + "Failed" and the error. */
    public void refuse(String cmd, String errorId, ISFSObject errorParams) {
        ISFSObject error = SFSObject.newInstance();
        error.putUtfString(com.brasavo.smarty.sdk.Error.KEY_ID, errorId);
        error.putSFSObject(com.brasavo.smarty.sdk.Error.KEY_PARAMS, errorParams);
        ISFSObject params = SFSObject.newInstance();
        params.putSFSObject("error", error);
        event(SFSEvent.EXTENSION_RESPONSE, SmartFoxEventDispatcher.ARG_CMD, cmd + "Failed",
                SmartFoxEventDispatcher.ARG_PARAMS, params);
    }

    /** Sends a user's profile. */
    public void sendProfile(User user, ISFSObject profile) {
        ISFSObject params = SFSObject.newInstance();
        params.putInt(Smarty.PARAM_USER_ID, user.getId());
        params.putSFSObject(Smarty.PARAM_PROFILE, profile);
        event(SFSEvent.EXTENSION_RESPONSE, SmartFoxEventDispatcher.ARG_CMD, Smarty.CMD_USER_PROFILE,
                SmartFoxEventDispatcher.ARG_PARAMS, params);
    }

    /** Puts this client's user into the room, with the room's users in its user list. */
    public void joinRoom(Room room, User... users) {
        for (User user : users) {
            room.addUser(user);
        }
        event(SFSEvent.ROOM_JOIN, SmartFoxEventDispatcher.ARG_ROOM, room);
    }

    public void userEntersRoom(Room room, User user) {
        event(SFSEvent.USER_ENTER_ROOM, SmartFoxEventDispatcher.ARG_ROOM, room, SmartFoxEventDispatcher.ARG_USER, user);
    }

    public void userExitsRoom(Room room, User user) {
        event(SFSEvent.USER_EXIT_ROOM, SmartFoxEventDispatcher.ARG_ROOM, room, SmartFoxEventDispatcher.ARG_USER, user);
    }

    /** Marks the user's resources loaded in the room's variables. */
    public void setResourcesLoaded(Room room, User user) {
        event(SFSEvent.ROOM_VARIABLES_UPDATE, SmartFoxEventDispatcher.ARG_ROOM, room,
                SmartFoxEventDispatcher.ARG_CHANGED_VARS,
                Collections.singletonList(new SFSRoomVariable(GameRoom.VARIABLE_RESOURCES_LOADED + user.getId(), true)));
    }

    /** Hands a message that sender sent in the room on to this client. */
    public void deliverMessage(Room room, User sender, ISFSObject data) {
        ISFSObject params = SFSObject.newInstance();
        params.putInt(GameRoom.PARAM_SENDER, sender.getId());
        params.putSFSObject(GameRoom.PARAM_DATA, data);
        event(SFSEvent.EXTENSION_RESPONSE, SmartFoxEventDispatcher.ARG_CMD, GameRoom.CMD_MESSAGE,
                SmartFoxEventDispatcher.ARG_PARAMS, params, SmartFoxEventDispatcher.ARG_SOURCE_ROOM, room.getId());
    }
}
