/*
 * Follows which game room this user is in, using the SmartFox events that the dispatcher hands it.
 * The constructor registers it with the dispatcher. A ROOM_JOIN for a game room creates the
 * GameRoom. While a room is held, user enter and exit, room variable updates and extension
 * responses whose room id matches are forwarded to it. The room is dropped on cancel, on this
 * user's own exit, on logout or on connection loss, and events that come after that are ignored.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.LeaveRoomRequest;

/**
 * Keeps the game room that the server has put this user into, and hands it that room's events.
 */
public class GameManager implements IEventListener {
    private static final Logger logger = LoggerFactory.getLogger(GameManager.class);

    private final Smarty smarty;
    private GameRoom gameRoom;

    GameManager(Smarty smarty) {
        this.smarty = smarty;
        // Registering in the constructor needs the dispatcher to exist already; Smarty creates its
        // dispatcher before it creates this manager.
        smarty.getSmartFoxEventDispatcher().addListener(this);
    }

    /**
     * The game room this user is in, or null when none.
     */
    public GameRoom getGameRoom() {
        return gameRoom;
    }

    /**
     * Leaves the game room and drops it.
     */
    public void cancel() {
        if (gameRoom != null) {
            logger.debug("Leave game room: {}", gameRoom);
            smarty.getSmartFox().send(new LeaveRoomRequest(gameRoom.getSfsRoom()));
            // The room is dropped at once rather than on the later USER_EXIT_ROOM, so isGameRoom
            // rejects that room's remaining events.
            gameRoom = null;
        }
    }

    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        Map<String, Object> args = event.getArguments();
        switch (event.getType()) {
            case SFSEvent.ROOM_JOIN:
                sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room) args.get(SmartFoxEventDispatcher.ARG_ROOM);
                // Joining a room that is not a game leaves any held game room in place.
                if (sfsRoom.isGame()) {
                    // A second game join replaces the held room without sending a leave request
                    // for the first one.
                    gameRoom = new GameRoom(smarty, sfsRoom);
                    logger.debug("Game room joined: {}", gameRoom);
                }
                break;

            case SFSEvent.USER_ENTER_ROOM:
                if (isGameRoom(args.get(SmartFoxEventDispatcher.ARG_ROOM))) {
                    gameRoom.onSmartFoxUserEnterRoom((sfs2x.client.entities.User) args.get(SmartFoxEventDispatcher.ARG_USER));
                }
                break;

            case SFSEvent.USER_EXIT_ROOM:
                if (isGameRoom(args.get(SmartFoxEventDispatcher.ARG_ROOM))) {
                    sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User) args.get(SmartFoxEventDispatcher.ARG_USER);
                    gameRoom.onSmartFoxUserExitRoom(sfsUser);
                    // This user's own exit means the room is left.
                    if (gameRoom != null && smarty.getMySelf() != null && smarty.getMySelf().getId() == sfsUser.getId()) {
                        gameRoom = null;
                    }
                }
                break;

            case SFSEvent.ROOM_VARIABLES_UPDATE:
                if (isGameRoom(args.get(SmartFoxEventDispatcher.ARG_ROOM))) {
                    gameRoom.onSmartFoxRoomVariablesUpdate(event);
                }
                break;

            case SFSEvent.EXTENSION_RESPONSE:
                Object sourceRoom = args.get(SmartFoxEventDispatcher.ARG_SOURCE_ROOM);
                // The source room arrives as a boxed id, not a Room; the null check keeps the
                // unboxing from throwing on responses that have no source room.
                if (gameRoom != null && sourceRoom != null && (Integer) sourceRoom == gameRoom.getId()) {
                    gameRoom.onSmartFoxExtensionRequest((String) args.get(SmartFoxEventDispatcher.ARG_CMD),
                            (ISFSObject) args.get(SmartFoxEventDispatcher.ARG_PARAMS));
                }
                break;

            case SFSEvent.LOGOUT:
            case SFSEvent.CONNECTION_LOST:
                // No leave request is sent here, because the session is gone; only the local
                // reference is cleared.
                gameRoom = null;
                break;

            default:
                break;
        }
    }

    /**
     * Rooms are matched by id. A null room argument, or holding no room, gives false.
     */
    private boolean isGameRoom(Object sfsRoom) {
        return gameRoom != null && sfsRoom != null
                && ((sfs2x.client.entities.Room) sfsRoom).getId() == gameRoom.getId();
    }
}
