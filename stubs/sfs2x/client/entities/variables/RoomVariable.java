/*
 * Stand-in for the SmartFoxServer 2X client's RoomVariable (not the real library).
 */
package sfs2x.client.entities.variables;

public interface RoomVariable {
    String getName();

    Object getValue();

    Boolean getBoolValue();
}
