/*
 * Exercises GameRoom membership as the client sees it. Setup logs in through ServerPart and joins
 * a game room with this user and one other already present, and heard records every enter and exit
 * the room reports. Errors go through an overridden error handler into errors, so tests can assert
 * that events wrong for a user's state are reported rather than thrown. A user who enters later
 * becomes a member only once their profile arrives.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.examples.ServerPart;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sfs2x.client.requests.LeaveRoomRequest;

@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {
    private final List<Throwable> errors = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private final sfs2x.client.entities.Room sfsRoom = new sfs2x.client.entities.Room(10, "game", true, 2);
    private final sfs2x.client.entities.User me = new sfs2x.client.entities.User(1, "me"),
            present = new sfs2x.client.entities.User(2, "present"), comer = new sfs2x.client.entities.User(3, "comer");
    private Smarty smarty;
    private ServerPart server;
    private GameRoom room;

    @Before
    public void logInAndJoin() {
        // Each call returns a new handler, but all of them append to the same errors list.
        smarty = new Smarty(RuntimeEnvironment.getApplication(), "zone") {
            @Override
            public ErrorHandler getErrorHandler() {
                return new ErrorHandler() {
                    @Override
                    public void reportError(Throwable error) {
                        errors.add(error);
                    }
                };
            }
        };
        server = new ServerPart(smarty);
        server.connect();
        smarty.login("me", "secret1");
        server.acceptLogin(me);
        // Users present at join are members at once, without waiting for their profiles.
        server.joinRoom(sfsRoom, me, present);
        room = smarty.getGameManager().getGameRoom();
        room.addUserListener(new Room.UserListener() {
            @Override
            public void onUserEnterRoom(Room r, User user) {
                heard.add("enter " + user.getId());
            }

            @Override
            public void onUserExitRoom(Room r, User user) {
                heard.add("exit " + user.getId());
            }
        });
    }

    @Test // users at join are in at once; one who enters shows only with their profile
    public void enteringUserShowsOnceProfileArrivesThenExits() {
        assertEquals("present", room.getUserById(2).getName());
        // Until comer's profile arrives, the room neither lists them nor fires onUserEnterRoom.
        server.userEntersRoom(sfsRoom, comer);
        assertNull(room.getUserById(3));
        assertEquals(2, room.getJoinedUsers().size());
        assertTrue(heard.isEmpty());
        server.sendProfile(comer, SFSObject.newInstance());
        assertEquals("comer", room.getUserById(3).getName());
        assertEquals(3, room.getJoinedUsers().size());
        server.userExitsRoom(sfsRoom, comer);
        // Entering and exiting again without a profile fires nothing, and the late profile then
        // adds no one.
        server.userEntersRoom(sfsRoom, comer);
        server.userExitsRoom(sfsRoom, comer);
        server.sendProfile(comer, SFSObject.newInstance());
        assertEquals(List.of("enter 3", "exit 3"), heard);
        assertEquals(2, room.getJoinedUsers().size());
        assertTrue(errors.isEmpty());
    }

    @Test // events wrong for the user's state go to the error handler and change nothing
    public void wrongStateEventsGoToErrorHandler() {
        // The three errors come from exiting while absent, entering a second time while the
        // profile is still awaited, and entering again once a member. Only the profile produces
        // the single enter.
        server.userExitsRoom(sfsRoom, comer);
        server.userEntersRoom(sfsRoom, comer);
        server.userEntersRoom(sfsRoom, comer);
        server.sendProfile(comer, SFSObject.newInstance());
        server.userEntersRoom(sfsRoom, comer);
        assertEquals(3, errors.size());
        assertEquals(List.of("enter 3"), heard);
        assertEquals(3, room.getJoinedUsers().size());
    }

    @Test // a plain room equals itself and any room of the same id
    public void roomsAreEqualById() {
        Room plain = new Room(smarty, sfsRoom);
        assertEquals(plain, plain);
        // Equality goes by room id, so two Room objects over the same sfs room are equal, and so
        // is the GameRoom.
        assertEquals(plain, new Room(smarty, sfsRoom));
        assertEquals(plain, room);
    }

    @Test // cancel and this user's own exit drop the room; a non-game room is not kept
    public void cancelLeavesAndDropsTheRoom() {
        smarty.getGameManager().cancel();
        // cancel sends a LeaveRoomRequest for the joined room and drops the game room without any
        // server reply.
        assertSame(sfsRoom, server.take(LeaveRoomRequest.class).getRoom());
        assertNull(smarty.getGameManager().getGameRoom());
        // Joining the lobby room leaves no game room.
        server.joinRoom(new sfs2x.client.entities.Room(1, "lobby", false, 50), me);
        assertNull(smarty.getGameManager().getGameRoom());
        server.joinRoom(sfsRoom, me, present);
        // This user's own exit also drops the game room.
        server.userExitsRoom(sfsRoom, me);
        assertNull(smarty.getGameManager().getGameRoom());
    }
}
