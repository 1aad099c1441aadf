/*
 * Tracks the users in one SmartFox room and tells registered listeners when users enter or leave.
 * Users present when the room object is built go straight into the id and name maps; users who
 * enter later pass through a per-user state machine that holds them in a pending set until their
 * profile reports an update, and only then adds them to the maps and sends the enter notification.
 * A user's state is not stored but read back from which collection holds them, so the maps and the
 * pending set are the state. Exit notifications are sent only for users who reached the maps.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class Room {
    private static final Logger logger = LoggerFactory.getLogger(Room.class);

    protected Smarty smarty;
    private sfs2x.client.entities.Room sfsRoom;
    /**
     * Together with usersByName, holds the users counted as in the room; an id present here means
     * the in-room state.
     */
    private SparseArray<User> usersById;
    private Map<String,User> usersByName;
    protected Listeners<UserListener> userListeners;
    /**
     * Users who entered but whose profile has not yet reported an update; membership here means
     * the waiting state.
     */
    private Set<User> pendingUsers;
    protected UserProfile.UpdateListener userProfileUpdateListener;
    private RoomUserStateMachine roomUserStateMachine;

    Room(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        this.smarty = smarty;
        this.sfsRoom = sfsRoom;
        usersById = new SparseArray<User>();
        usersByName = new HashMap<String, User>();
        pendingUsers = new HashSet<>();
        userListeners = new Listeners<>(this);
        userProfileUpdateListener = createUserProfileUpdateListener();
        roomUserStateMachine = new RoomUserStateMachine();
        // Users already listed are added directly, without waiting for a profile and without enter
        // notifications; for the local user the existing object from Smarty is stored instead of a
        // new User.
        for (sfs2x.client.entities.User sfsUser : sfsRoom.getUserList()) {
            User roomUser;
            if (smarty.getMySelf().getId() == sfsUser.getId()) {
                roomUser = smarty.getMySelf();
            } else {
                roomUser = new User(smarty, sfsUser, null);
            }
            usersById.put(roomUser.getId(), roomUser);
            usersByName.put(roomUser.getName(), roomUser);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}",
                this.getClass().getSimpleName(), getId(), getName());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Room)) {
            return false;
        }
        // Rooms compare by server room id only.
        return getId() == ((Room) o).getId();
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    public interface UserListener {
        void onUserEnterRoom(Room room, User user);

        void onUserExitRoom(Room room, User user);
    }

    public int getId() {
        return getSfsRoom().getId();
    }

    public String getName() {
        return getSfsRoom().getName();
    }

    sfs2x.client.entities.Room getSfsRoom() {
        return sfsRoom;
    }

    public User getUserById(int id) {
        return usersById.get(id);
    }

    /**
     * Returns the values view of the name map, so it follows later enters and exits; users sharing
     * a name keep only the last one put.
     */
    public Collection<User> getJoinedUsers() {
        return usersByName.values();
    }

    public int getMaxUsers() {
        return getSfsRoom().getMaxUsers();
    }

    static final String ROOM_VARIABLE_CLOSE_WHEN_OWNER_LEAVE = "closeWhenOwnerLeave";

    public boolean containsUserListener(UserListener listener) {
        return userListeners.containsListener(listener);
    }

    public void addUserListener(UserListener listener) {
        userListeners.addListener(listener);
    }

    public void removeUserListener(UserListener listener) {
        userListeners.removeListener(listener);
    }

    private void notifyUserEnter(final User user) {
        logger.debug("Notify user enter room. room: {}, user: {}, smarty: {}", this, user, smarty);
        // Each registered listener is called with this room and the user through the helper's
        // notifier.
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserEnterRoom(Room.this, user);
            }
        });
    }

    private void notifyUserExit(final User user) {
        logger.debug("Notify user exit room. room: {}, user: {}, smarty: {}", this, user, smarty);
        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserExitRoom(Room.this, user);
            }
        });
    }

    void onSmartFoxUserEnterRoom(sfs2x.client.entities.User sfsUser) {
        // A new User is built for each event; the state machine then looks it up by id for the
        // in-room check and by set membership for the pending check.
        User roomUser = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserEnterRoom(roomUser);
    }

    void onSmartFoxUserExitRoom(sfs2x.client.entities.User sfsUser) {
        User roomUser = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserExitRoom(roomUser);
    }

    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
    }

    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
    }

    /**
     * Maps users to their ids in iteration order; a null collection yields null rather than an
     * empty list.
     */
    protected Collection<Integer> toSFSUsersIds(Collection<User> users) {
        Collection<Integer> sfsUsersIds;
        if (users != null) {
            sfsUsersIds = new ArrayList<>();
            for (User user : users) {
                sfsUsersIds.add(user.getId());
            }
        } else {
            sfsUsersIds = null;
        }
        return sfsUsersIds;
    }

    /**
     * One listener is shared by all pending users; it finds the user through the profile's owner
     * and feeds the update to the state machine.
     */
    UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                User roomUser = profile.getOwner();
                roomUserStateMachine.onUserProfileUpdate(roomUser, profile);
            }
        };
    }

    /**
     * Dispatches each event to the handler of the user's current state, which either reports an
     * error for an impossible event or switches state. For example, a new user entering moves from
     * not-in-room to waiting, where the profile listener is attached; the profile update then
     * moves them to in-room, where they are added to the maps and listeners are told.
     */
    class RoomUserStateMachine {

        private UserIsNotInRoom userIsNotInRoom;
        private UserIsWaitingForProfile userIsWaitingForProfile;
        private UserIsInRoom userIsInRoom;

        RoomUserStateMachine() {
            userIsNotInRoom = new UserIsNotInRoom();
            userIsWaitingForProfile = new UserIsWaitingForProfile();
            userIsInRoom = new UserIsInRoom();
        }

        public void onUserEnterRoom(User user) {
            RoomUserState state = getRoomUserState(user);
            state.onUserEnterRoom(user);
        }

        public void onUserProfileUpdate(User user, UserProfile profile) {
            RoomUserState state = getRoomUserState(user);
            state.onUserProfileUpdate(user, profile);
        }

        public void onUserExitRoom(User user) {
            RoomUserState state = getRoomUserState(user);
            state.onUserExitRoom(user);
        }

        RoomUserState getRoomUserState(User user) {
            RoomUserState state;
            // Order matters: a user found in the id map counts as in the room even if still in the
            // pending set.
            if (usersById.get(user.getId()) != null) {
                state = userIsInRoom;
            } else if (pendingUsers.contains(user)) {
                state = userIsWaitingForProfile;
            } else {
                state = userIsNotInRoom;
            }
            return state;
        }

        /**
         * The old state's exit runs before the new state's enter, so the user leaves the old
         * collection first; because state is read from the collections, a lookup between the two
         * calls would report not-in-room.
         */
        public void switchUserState(User user, RoomUserState newState) {
            RoomUserState oldState = getRoomUserState(user);
            oldState.onExit(user);
            newState.onEnter(user);
        }

        class UserIsNotInRoom implements RoomUserState {
            @Override
            public void onUserEnterRoom(User user) {
                switchUserState(user, userIsWaitingForProfile);
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                // Unexpected events are reported to the error handler as runtime exceptions and
                // leave the state unchanged.
                smarty.getErrorHandler().reportError(new RuntimeException(
                        ErrorMessage
                                .withContext("Room: " + Room.this)
                                .withCause("Received user profile data for a user which is not present in the room. user: " + user)
                                .withSolutionReportBug()
                                .toString()));
            }

            @Override
            public void onUserExitRoom(User user) {
                smarty.getErrorHandler().reportError(new RuntimeException(
                        ErrorMessage
                                .withContext("Room: " + Room.this)
                                .withCause("User exits room which he didn't enter. user: " + user)
                                .withSolutionReportBug()
                                .toString()));
            }

            @Override
            public void onEnter(User user) {

            }

            @Override
            public void onExit(User user) {

            }
        }

        class UserIsWaitingForProfile implements RoomUserState {
            @Override
            public void onUserEnterRoom(User user) {
                smarty.getErrorHandler().reportError(new RuntimeException(
                        ErrorMessage
                                .withContext("Room: " + Room.this)
                                .withCause("User enters room which he has already entered and started waiting for a profile. user: " + user)
                                .withSolutionReportBug()
                                .toString()));
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                logger.trace("User profile received. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                switchUserState(user, userIsInRoom);
            }

            @Override
            public void onUserExitRoom(User user) {
                // Leaving before the profile arrives detaches the profile listener and drops the
                // user from the pending set; no enter was announced, so no exit is announced
                // either.
                switchUserState(user, userIsNotInRoom);
            }

            @Override
            public void onEnter(User user) {
                logger.trace("User started waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                pendingUsers.add(user);
                // The shared listener is attached per user here and removed in onExit, so profile
                // updates reach the state machine only while the user is pending.
                user.getProfile().addUpdateListener(userProfileUpdateListener);
            }

            @Override
            public void onExit(User user) {
                logger.trace("User finished waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);
                user.getProfile().removeUpdateListener(userProfileUpdateListener);
                pendingUsers.remove(user);
            }
        }

        class UserIsInRoom implements RoomUserState {

            @Override
            public void onUserEnterRoom(User user) {
                smarty.getErrorHandler().reportError(new RuntimeException(
                        ErrorMessage
                                .withContext("Room: " + Room.this)
                                .withCause("User enters room which he has already entered. user: " + user)
                                .withSolutionReportBug()
                                .toString()));
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                smarty.getErrorHandler().reportError(new RuntimeException(
                        ErrorMessage
                                .withContext("Room: " + Room.this)
                                .withCause("User receives profile data which he has already received. user: " + user)
                                .withSolutionReportBug()
                                .toString()));
            }

            @Override
            public void onUserExitRoom(User user) {
                switchUserState(user, userIsNotInRoom);
            }

            @Override
            public void onEnter(User user) {
                logger.trace("User enter room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                // Adding to the maps is what makes later events see this user as in the room.
                usersById.put(user.getId(), user);
                usersByName.put(user.getName(), user);

                notifyUserEnter(user);
            }

            @Override
            public void onExit(User user) {
                logger.trace("User exit room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                // The user is removed from both maps before listeners hear of the exit, so a
                // listener reading the room no longer finds them.
                usersById.remove(user.getId());
                usersByName.remove(user.getName());
                notifyUserExit(user);
            }
        }
    }

    interface RoomUserState {
        void onUserEnterRoom(User user);

        void onUserProfileUpdate(User user, UserProfile profile);

        void onUserExitRoom(User user);

        void onEnter(User user);

        void onExit(User user);
    }
}
