/*
 * Stand-in for the SmartFoxServer 2X client's SmartFox (not the real library, which no registry here
 * serves). There is no network and no server logic: connect does nothing, send keeps each
 * request for whoever plays the server's part to take (takeRequest), and dispatchEvent delivers the
 * server's events to the listeners added for that event type. The client's own state follows the
 * events it delivers: connected, the logged-in user, and a room's users and variables.
 */
package sfs2x.client;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Queue<IRequest> sentRequests = new LinkedList<>();
    private boolean connected;
    private User mySelf;

    /** No network: the server's part answers with a "connection" event. */
    public void connect(String host, int port) {
    }

    public boolean isConnected() {
        return connected;
    }

    public User getMySelf() {
        return mySelf;
    }

    public void addEventListener(String eventType, IEventListener listener) {
        listeners.computeIfAbsent(eventType, type -> new ArrayList<>()).add(listener);
    }

    public void send(IRequest request) {
        sentRequests.add(request);
    }

    /** The oldest request sent and not yet taken by the server's part; null when none waits. */
    public IRequest takeRequest() {
        return sentRequests.poll();
    }

    /** Brings the client's state up to the event, then hands it to the listeners of its type. */
    public void dispatchEvent(BaseEvent event) {
        Map<String, Object> args = event.getArguments();
        switch (event.getType()) {
            case SFSEvent.CONNECTION:
                connected = Boolean.TRUE.equals(args.get("success"));
                break;
            case SFSEvent.CONNECTION_LOST:
                connected = false;
                mySelf = null;
                break;
            case SFSEvent.LOGIN:
                mySelf = (User) args.get("user");
                break;
            case SFSEvent.LOGOUT:
                mySelf = null;
                break;
            case SFSEvent.USER_ENTER_ROOM:
                ((Room) args.get("room")).addUser((User) args.get("user"));
                break;
            case SFSEvent.USER_EXIT_ROOM:
                ((Room) args.get("room")).removeUser((User) args.get("user"));
                break;
            case SFSEvent.ROOM_VARIABLES_UPDATE:
                for (Object variable : (List<?>) args.get("changedVars")) {
                    ((Room) args.get("room")).setVariable((RoomVariable) variable);
                }
                break;
            default:
                break;
        }
        List<IEventListener> typeListeners = listeners.get(event.getType());
        if (typeListeners == null) {
            return;
        }
        for (IEventListener listener : new ArrayList<>(typeListeners)) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
