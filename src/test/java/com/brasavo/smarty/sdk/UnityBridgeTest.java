/*
 * Checks the Unity-facing listener wrappers. Each is built from a number and a lambda delegate and
 * forwards a single callback of a Smarty, room or game listener to that delegate. Events are
 * driven through ServerPart against a Smarty created for each test instance, and calls records
 * every delegate call in order. The game wrappers also share one lock, which the last test proves
 * with a second thread.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.*;

import com.brasavo.smarty.examples.ServerPart;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private final List<String> calls = new ArrayList<>();
    private final Smarty smarty = new Smarty(RuntimeEnvironment.getApplication(), "zone");
    private final ServerPart server = new ServerPart(smarty);
    private final User me = new User(1, "me");

    @Test // login, login error, logout each reach only their delegate; a same-hash wrapper removes
    public void authenticationReachesItsDelegate() {
        // Each wrapper forwards only its own callback, and the login wrapper passes on the same
        // Smarty instance.
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginUnity(1, s -> calls.add("login " + (s == smarty))));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLoginErrorUnity(2, (s, e) -> calls.add("error " + ((Error) e).getId())));
        smarty.addAuthenticationListener(new AuthenticationListenerOnLogoutUnity(3, s -> calls.add("logout")));
        server.connect();
        smarty.login("me", "bad");
        // The LOGIN_ERROR message "x" reaches the error delegate as the Error's id.
        server.event(SFSEvent.LOGIN_ERROR, SmartFoxEventDispatcher.ARG_ERROR_MESSAGE, "x");
        smarty.login("me", "secret");
        server.acceptLogin(me);
        server.event(SFSEvent.LOGOUT);
        assertEquals(List.of("error x", "login true", "logout"), calls);
        // A new wrapper with the same number 3 and no delegate removes the registered logout
        // wrapper, so the second LOGOUT adds no call.
        smarty.removeAuthenticationListener(new AuthenticationListenerOnLogoutUnity(3, null));
        server.event(SFSEvent.LOGOUT);
        assertEquals(3, calls.size());
    }

    @Test // a game room's user enter and exit reach the room listeners' delegates
    public void roomUsersReachTheirDelegates() {
        server.connect();
        smarty.login("me", "secret");
        server.acceptLogin(me);
        Room sfsRoom = new Room(10, "g", true, 2);
        server.joinRoom(sfsRoom, me);
        GameRoom room = smarty.getGameManager().getGameRoom();
        room.addUserListener(new RoomUserListenerOnUserEnterRoomUnity(5, (r, u) -> calls.add("enter " + (r == room) + u)));
        room.addUserListener(new RoomUserListenerOnUserExitRoomUnity(6, (r, u) -> calls.add("exit " + (r == room) + u)));
        User bob = new User(2, "bob");
        server.userEntersRoom(sfsRoom, bob);
        server.sendProfile(bob, SFSObject.newInstance());
        server.userExitsRoom(sfsRoom, bob);
        // Expected text form of the sfs2x User bob, appended after the room check.
        String u = "{User id: 2, name: bob}";
        assertEquals(List.of("enter true" + u, "exit true" + u), calls);
    }

    @Test // game create/join forward their arguments under one lock; a RuntimeException is rethrown as is
    public void gameCreateAndJoinForwardUnderOneLock() throws Exception {
        Object game = new Object();
        List<String> users = List.of("a");
        GameJoinListenerOnGameJoinUnity join = new GameJoinListenerOnGameJoinUnity(7, (g, pipe, secret) -> calls.add("join " + (g == game) + pipe + secret));
        Thread[] other = new Thread[1];
        // The create delegate starts a thread that calls join, waits up to 300 ms, and finds that
        // join has still not run. Join stays blocked until this delegate returns, which shows that
        // both wrappers take the same lock.
        new GameCreateListenerOnGameCreateUnity(8, (g, l) -> {
            calls.add("create " + (g == game) + (l == users));
            other[0] = new Thread(() -> join.onGameJoin(game, 3, "s"));
            other[0].start();
            try {
                other[0].join(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            assertEquals(1, calls.size());
        }).onGameCreate(game, users);
        // Once create returns, the join thread proceeds and records its forwarded arguments 3 and
        // s.
        other[0].join();
        assertEquals(List.of("create truetrue", "join true3s"), calls);
        RuntimeException boom = new RuntimeException();
        try {
            // The delegate's RuntimeException comes out of onGameJoin as the same instance, not
            // wrapped.
            new GameJoinListenerOnGameJoinUnity(9, (g, p, s) -> { throw boom; }).onGameJoin(game, 0, null);
            fail();
        } catch (RuntimeException e) {
            assertSame(boom, e);
        }
    }
}
