/*
 * Stand-in for the SmartFoxServer 2X client's ExtensionRequest (not the real library): a command for
 * the server's extension, with its parameters and, for a room's extension, the room.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final ISFSObject parameters;
    private final Room room;

    public ExtensionRequest(String extCmd, ISFSObject parameters) {
        this(extCmd, parameters, null);
    }

    public ExtensionRequest(String extCmd, ISFSObject parameters, Room room) {
        this.extCmd = extCmd;
        this.parameters = parameters;
        this.room = room;
    }

    public String getExtCmd() {
        return extCmd;
    }

    public ISFSObject getParameters() {
        return parameters;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "{ExtensionRequest cmd: " + extCmd + ", room: " + room + "}";
    }
}
