/*
 * Stand-in for the SmartFoxServer 2X client's SFSRoomVariable (not the real library): a named value
 * of a room.
 */
package sfs2x.client.entities.variables;

public class SFSRoomVariable implements RoomVariable {
    private final String name;
    private final Object value;

    public SFSRoomVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Boolean getBoolValue() {
        return (Boolean) value;
    }
}
