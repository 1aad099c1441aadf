/*
 * Robolectric tests of a two-player networked game. Each client is a Side with its own Smarty, a
 * scripted ServerPart, room 10 holding U1 and U2, a SmartyLocalPlayer around a recording Player,
 * and a SmartyRemotePlayer for the other user. The clients never talk directly: relay takes the
 * game message one side sent and has the other side's server deliver it as coming from the
 * sender's user. Moves is a game state of string keys and values that SERIALIZER turns into Data
 * key by key, with quitting tracked beside it.
 */
package com.brasavo.smarty.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.examples.ServerPart;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Smarty;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.LeaveRoomRequest;

@RunWith(RobolectricTestRunner.class)
public class NetworkedGameTest {
    static final User U1 = new User(1, "one"), U2 = new User(2, "two");

    static class Moves implements GameState {
        final Map<String, String> moves = new HashMap<>();
        final Set<Integer> quit = new HashSet<>();
        boolean finished;
        /**
         * Zero by default, which matches neither user, so only a state with quitter set names a
         * quitting player.
         */
        int quitter;

        Moves(String... keysAndValues) {
            // Arguments come in key, value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < keysAndValues.length; i += 2) moves.put(keysAndValues[i], keysAndValues[i + 1]);
        }

        public boolean isFinished() { return finished; }
        public boolean isPlayerQuitter(int id) { return quitter == id; }
        public boolean hasPlayerQuit(int id) { return quit.contains(id); }
        public void playerQuit(int id) { quit.add(id); }
    }

    static final GameStateSerializer SERIALIZER = new GameStateSerializer() {
        public Data gameStateToData(GameState state) {
            ISFSObject o = SFSObject.newInstance();
            ((Moves) state).moves.forEach(o::putUtfString);
            return new Data(o);
        }

        public GameState gameStateFromData(Data data) {
            Moves m = new Moves();
            for (String k : data.getSFSObject().getKeys()) m.moves.put(k, data.getSFSObject().getUtfString(k));
            return m;
        }
    };

    static class Player implements GamePlayer {
        final int id;
        final List<GameState> got = new ArrayList<>();
        Listener listener;

        Player(int id) { this.id = id; }
        public int getId() { return id; }
        public void processGameState(GameState state) { got.add(state); }
        public void setListener(Listener listener) { this.listener = listener; }

        /**
         * Simulates the game changing its state; listener stays null until setListener has been
         * called.
         */
        void change(GameState state) { listener.onGamePlayerStateChange(this, state); }
        Map<String, String> last() { return ((Moves) got.get(got.size() - 1)).moves; }
    }

    static class Side {
        final Room room = new Room(10, "game", true, 2);
        final Smarty smarty = new Smarty(RuntimeEnvironment.getApplication(), "zone");
        final ServerPart server = new ServerPart(smarty);
        final List<GameState> heard = new ArrayList<>();
        final User me;
        final Player player;
        final GamePlayer local, remote;

        /**
         * The game room is read only after joinRoom, so the players are built last.
         */
        Side(User me, User other) {
            this.me = me;
            server.connect();
            smarty.login(me.getName(), "secret1");
            server.acceptLogin(me);
            server.joinRoom(room, U1, U2);
            player = new Player(me.getId());
            GameRoom gameRoom = smarty.getGameManager().getGameRoom();
            local = new SmartyLocalPlayer(smarty, gameRoom, player);
            remote = new SmartyRemotePlayer(smarty, gameRoom, other.getId(), SERIALIZER);
            // Both players feed one list, so next() returns states in the order they were reported
            // and throws when none is waiting.
            local.setListener((p, s) -> heard.add(s));
            remote.setListener((p, s) -> heard.add(s));
        }

        GameState next() { return heard.remove(0); }

        void reportAndLeave(boolean quit) {
            ISFSObject report = server.takeExtensionRequest(SmartyGameReporter.CMD_REPORT_GAME);
            assertEquals(quit, report.getBool(SmartyGameReporter.PARAM_QUIT));
            assertEquals(me.getId(), (int) report.getInt(SmartyGameReporter.PARAM_PLAYER_ID));
            assertNull(smarty.getSmartFox().takeRequest());
            server.answer(SmartyGameReporter.CMD_REPORT_GAME, SFSObject.newInstance());
            // Leaving comes only after the report is answered, and afterwards the game manager has
            // no game room.
            server.take(LeaveRoomRequest.class);
            assertNull(smarty.getGameManager().getGameRoom());
        }
    }

    final Side a = new Side(U1, U2), b = new Side(U2, U1);

    static ISFSObject relay(Side from, Side to) {
        // Only the data part is forwarded; returning it lets a test inspect the diff that went
        // over.
        ISFSObject data = from.server.takeExtensionRequest(GameRoom.CMD_MESSAGE).getSFSObject(GameRoom.PARAM_DATA);
        to.server.deliverMessage(to.room, from.me, data);
        return data;
    }

    @Test // states wait for all to load and go over as diffs; a finished game is reported, then left
    public void twoPlayersLoadExchangeStatesAndFinish() {
        Moves start = new Moves();
        for (Side s : new Side[] {a, b}) {
            s.local.processGameState(start);
            // Giving the local player its first state makes it send set-resources-loaded; the
            // server then marks this side's own user loaded.
            s.server.takeExtensionRequest(GameRoom.CMD_SET_RESOURCES_LOADED);
            s.server.setResourcesLoaded(s.room, s.me);
        }
        assertTrue(a.player.got.isEmpty());
        a.server.setResourcesLoaded(a.room, U2);
        b.server.setResourcesLoaded(b.room, U1);
        // The start state reaches the player only once both users are loaded on that side.
        assertEquals(List.of(start), a.player.got);

        a.player.change(new Moves("x", "1", "y", "2"));
        a.remote.processGameState(a.next());
        relay(a, b);
        b.local.processGameState(b.next());
        assertEquals(Map.of("x", "1", "y", "2"), b.player.last());
        b.player.change(new Moves("x", "1", "z", "3"));
        b.remote.processGameState(b.next());
        ISFSObject diff = relay(b, a);
        // From {x:1, y:2} to {x:1, z:3} only z counts as changed, since x kept its value, and y is
        // listed as removed.
        assertEquals(Set.of("z"), diff.getSFSObject(DataDiff.KEY_CHANGED).getKeys());
        assertEquals(List.of("y"), diff.getUtfStringArray(DataDiff.KEY_REMOVED));
        a.local.processGameState(a.next());
        assertEquals(Map.of("x", "1", "z", "3"), a.player.last());

        Moves quit = new Moves();
        quit.finished = true;
        quit.quitter = 1;
        a.player.change(quit);
        // A finished state is held back: a reports with quit true, because quitter 1 is a's own
        // id, and hears the state only after leaving.
        assertTrue(a.heard.isEmpty());
        a.reportAndLeave(true);
        assertEquals(List.of(quit), a.heard);

        b.player.change(quit);
        // b sends nothing while U1 is still in the room; U1's exit first yields a state marking
        // player 1 quit, then b reports with quit false and hears the finished state.
        assertNull(b.smarty.getSmartFox().takeRequest());
        b.server.userExitsRoom(b.room, U1);
        b.reportAndLeave(false);
        assertTrue(b.next().hasPlayerQuit(1));
        assertEquals(List.of(quit), b.heard);
    }

    @Test // the last user in the room reports a finished game at once
    public void lastUserReportsAtOnce() {
        b.remote.processGameState(new Moves());
        // U1's exit makes the remote player report a state in which player 1 has quit.
        b.server.userExitsRoom(b.room, U1);
        assertTrue(b.next().hasPlayerQuit(1));
        Moves over = new Moves();
        over.finished = true;
        b.player.change(over);
        b.reportAndLeave(false);
        assertEquals(List.of(over), b.heard);
    }

    @Test // logout or connection loss ends the game: this player quits
    public void logoutOrConnectionLossEndsTheGame() {
        a.local.processGameState(new Moves());
        b.local.processGameState(new Moves());
        a.server.event(SFSEvent.LOGOUT);
        b.server.event(SFSEvent.CONNECTION_LOST);
        // LOGOUT on a and CONNECTION_LOST on b each hand that side's own player a state in which
        // that player has quit.
        assertTrue(a.player.got.get(0).hasPlayerQuit(1));
        assertTrue(b.player.got.get(0).hasPlayerQuit(2));
        // After the logout, a's remote player turns a new state into one in which user 2 has quit.
        a.remote.processGameState(new Moves());
        assertTrue(a.next().hasPlayerQuit(2));
    }

    @Test // the other user's exit, logout or connection loss before any state only ends the players
    public void quitBeforeAnyStateTearsDown() {
        GameRoom roomA = a.smarty.getGameManager().getGameRoom(), roomB = b.smarty.getGameManager().getGameRoom();
        // With no state yet, U2's exit only removes a's remote player from the room's user
        // listeners, and logout or connection loss does the same for the local players; no state
        // is produced anywhere.
        a.server.userExitsRoom(a.room, U2);
        assertFalse(roomA.containsUserListener((GameRoom.UserListener) a.remote));
        a.server.event(SFSEvent.LOGOUT);
        b.server.event(SFSEvent.CONNECTION_LOST);
        assertFalse(roomA.containsUserListener((GameRoom.UserListener) a.local));
        assertFalse(roomB.containsUserListener((GameRoom.UserListener) b.local));
        assertTrue(a.heard.isEmpty() && a.player.got.isEmpty() && b.player.got.isEmpty());
    }

    @Test // an id not in the room is refused; other users' messages are ignored
    public void remotePlayerRefusesUnknownIdAndIgnoresOtherUsers() {
        GameRoom room = a.smarty.getGameManager().getGameRoom();
        // Id 3 is not one of the room's users.
        assertThrows(IllegalArgumentException.class, () -> new SmartyRemotePlayer(a.smarty, room, 3, SERIALIZER));
        Data diff = DataDiff.createDiff(new Data(), SERIALIZER.gameStateToData(new Moves("x", "1")));
        // A diff from U1 reaches a, whose remote player follows U2, so nobody hears it.
        a.server.deliverMessage(a.room, U1, diff.getSFSObject());
        assertTrue(a.heard.isEmpty());
    }

    @Test // changed, new and removed keys survive a round trip; arguments stay unchanged
    public void dataDiffRoundTrip() {
        Data base = SERIALIZER.gameStateToData(new Moves("same", "1", "changed", "2", "removed", "3"));
        Data data = SERIALIZER.gameStateToData(new Moves("same", "1", "changed", "4", "new", "5"));
        // A text snapshot of both arguments, compared after diffing to show that neither was
        // changed.
        String before = base + " " + data;
        Data diff = DataDiff.createDiff(base, data);
        // Applying the diff to base must give data back: same kept, changed set to 4, new added,
        // removed dropped.
        assertEquals(data.getSFSObject(), DataDiff.applyDiff(base, diff).getSFSObject());
        assertEquals(before, base + " " + data);
    }
}
