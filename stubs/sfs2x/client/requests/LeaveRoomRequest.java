/*
 * Stand-in for the SmartFoxServer 2X client's LeaveRoomRequest (not the real library).
 */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest implements IRequest {
    private final Room room;

    public LeaveRoomRequest(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }

    @Override
    public String toString() {
        return "{LeaveRoomRequest room: " + room + "}";
    }
}
