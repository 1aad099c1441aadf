package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.User;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs actions once every user joined to the game room has loaded their resources, in the order
 * they were given.
 */
public class RunActionWhenAllUsersLoadedResources implements GameRoom.StateListener {
    private static final Logger logger = LoggerFactory.getLogger(RunActionWhenAllUsersLoadedResources.class);

    private final GameRoom gameRoom;
    /**
     * Only used in log messages.
     */
    private final Object owner;
    private final Queue<Runnable> actions;

    public RunActionWhenAllUsersLoadedResources(GameRoom gameRoom, Object owner) {
        this.gameRoom = gameRoom;
        this.owner = owner;
        actions = new LinkedList<>();
    }

    public void init() {
        gameRoom.addStateListener(this);
    }

    /**
     * Stops listening to the room and drops the actions that wait.
     */
    public void deinit() {
        gameRoom.removeStateListener(this);
        actions.clear();
    }

    /**
     * Runs the action now when every joined user has loaded, else keeps it for the first room state
     * change after which all have.
     */
    public void run(Runnable action) {
        actions.add(action);
        if (allUsersLoadedResources()) {
            runActions();
        } else {
            logger.debug("Waiting until all users load resources. owner: {}", owner);
        }
    }

    @Override
    public void onStateChange(GameRoom gameRoom) {
        if (!actions.isEmpty() && allUsersLoadedResources()) {
            runActions();
        }
    }

    private boolean allUsersLoadedResources() {
        for (User user : gameRoom.getJoinedUsers()) {
            if (!gameRoom.isUserResourcesLoaded(user)) {
                return false;
            }
        }
        return true;
    }

    private void runActions() {
        while (!actions.isEmpty()) {
            actions.poll().run();
        }
    }
}
