/*
 * Stand-in for the SmartFoxServer 2X client's Room (not the real library): a room's users and
 * variables, as the events that the client delivers leave them.
 */
package sfs2x.client.entities;

import sfs2x.client.entities.variables.RoomVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private final int id;
    private final String name;
    private final boolean game;
    private final int maxUsers;
    private final List<User> users = new ArrayList<>();
    private final Map<String, RoomVariable> variables = new HashMap<>();

    public Room(int id, String name, boolean game, int maxUsers) {
        this.id = id;
        this.name = name;
        this.game = game;
        this.maxUsers = maxUsers;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGame() {
        return game;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public List<User> getUserList() {
        return new ArrayList<>(users);
    }

    public void addUser(User user) {
        removeUser(user);
        users.add(user);
    }

    public void removeUser(User user) {
        users.removeIf(u -> u.getId() == user.getId());
    }

    /** The variable with that name; null when the room has none. */
    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(RoomVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public String toString() {
        return "{Room id: " + id + ", name: " + name + "}";
    }
}
