/*
 * Plays one two-player game through the SDK under Robolectric, acting for the game, the server and
 * the opponent at once. ServerPart wraps the Smarty's SmartFox object: each server step takes the
 * request Smarty queued and then dispatches the matching event, so the call order below mirrors
 * the real exchange. The local and remote players are chained through their listeners, so a state
 * from one is handed to the other until Moves reports the game finished. Moves, MovePlayer and
 * MoveSerializer are the game's own minimal state, player and serializer.
 */
package com.brasavo.smarty.examples;

import android.app.Activity;

import com.brasavo.smarty.game.DataDiff;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.GameState;
import com.brasavo.smarty.game.GameStateSerializer;
import com.brasavo.smarty.game.SmartyGameReporter;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;
import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.LoginRequest;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.UserAccountType;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;

/**
 * A game's use of the SDK, run under Robolectric: it connects, logs in automatically, is put into a
 * game room with an opponent, sends its move and gets the opponent's. This example also plays the
 * server's part (through ServerPart) and the opponent's moves. Run:
 * mvn -q test -Dtest=SmartyExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SmartyExample {
    /**
     * The same ids name the SmartFox users, the players and the entries in Moves, so they must
     * agree.
     */
    private static final int MY_ID = 1;
    private static final int OPPONENT_ID = 2;

    @Test
    public void playOneGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Smarty smarty = new Smarty(activity, "SmartyZone");
        ServerPart server = new ServerPart(smarty);
        smarty.addConnectionListener(new ConnectionListener() {
            public void onConnection(Smarty s) { say("game: connected"); }
            public void onConnectionFailed(Smarty s) { say("game: connection failed"); }
            public void onConnectionLost(Smarty s) { say("game: connection lost"); }
        });
        smarty.addAuthenticationListener(new AuthenticationListener() {
            public void onLogin(Smarty s) { say("game: logged in as " + s.getMySelf()); }
            public void onLoginError(Smarty s, Error error) { say("game: login error " + error); }
            public void onLogout(Smarty s) { say("game: logged out"); }
        });

        say("game: connect and log in automatically");
        smarty.connect("localhost", 9933);
        // The server answers the connect with a successful CONNECTION event, and only then is
        // autoLogin called.
        server.connect();
        smarty.autoLogin(UserAccountType.GUEST);
        // acceptLogin takes the queued login request and answers it with a LOGIN event for user
        // MY_ID; the request's parameters show what autoLogin sent.
        sfs2x.client.requests.LoginRequest login = server.acceptLogin(new sfs2x.client.entities.User(MY_ID, "Guest_1"));
        say("server: registered a new account with password hash "
                + login.getParameters().getUtfString(LoginRequest.PARAM_PASSWORD) + " and logged it in");
        say("game: password saved open: " + smarty.isPasswordOpen());

        say("server: puts the user into a game room; the opponent enters, then their profile arrives");
        sfs2x.client.entities.Room sfsRoom = new sfs2x.client.entities.Room(10, "Game#10", true, 2);
        sfs2x.client.entities.User sfsOpponent = new sfs2x.client.entities.User(OPPONENT_ID, "Opponent");
        // Joins with Smarty's own SmartFox user in the room's user list; the GameRoom is read from
        // the game manager only after this join event.
        server.joinRoom(sfsRoom, smarty.getSmartFox().getMySelf());
        final GameRoom gameRoom = smarty.getGameManager().getGameRoom();
        gameRoom.addUserListener(new Room.UserListener() {
            public void onUserEnterRoom(Room room, User user) { say("game: " + user + " entered " + room); }
            public void onUserExitRoom(Room room, User user) { say("game: " + user + " left " + room); }
        });
        // The opponent enters before its profile is sent, so the printed count shows whether the
        // SDK lists a user before the profile arrives.
        server.userEntersRoom(sfsRoom, sfsOpponent);
        say("game: users in the room before the profile: " + gameRoom.getJoinedUsers().size());
        ISFSObject profile = SFSObject.newInstance();
        profile.putUtfString("DisplayName", "The Opponent");
        server.sendProfile(sfsOpponent, profile);

        // The local player wraps the game's MovePlayer; the remote one stands for OPPONENT_ID and
        // uses MoveSerializer to turn room data into Moves.
        final SmartyLocalPlayer local = new SmartyLocalPlayer(smarty, gameRoom, new MovePlayer(MY_ID));
        final SmartyRemotePlayer remote = new SmartyRemotePlayer(smarty, gameRoom, OPPONENT_ID, new MoveSerializer());
        // Each unfinished state from the local side is handed to the remote player; a finished
        // state ends the chain and prints whether a game room is still set.
        local.setListener(new GamePlayer.Listener() {
            public void onGamePlayerStateChange(GamePlayer player, GameState state) {
                if (state.isFinished()) {
                    say("game: game over, reported; in a game room: " + (smarty.getGameManager().getGameRoom() != null));
                } else {
                    remote.processGameState(state);
                }
            }
        });
        // States from the remote side go back to the local player, except a state in which the
        // opponent has quit.
        remote.setListener(new GamePlayer.Listener() {
            public void onGamePlayerStateChange(GamePlayer player, GameState state) {
                if (!state.hasPlayerQuit(OPPONENT_ID)) {
                    local.processGameState(state);
                }
            }
        });

        say("game: starts with an empty board");
        // An empty board makes MovePlayer add its B2 move, which starts the listener chain.
        local.processGameState(new Moves());
        say("server: takes " + server.take(ExtensionRequest.class));
        say("server: both users have loaded their resources");
        // The move message is taken only after both users are marked as loaded.
        server.setResourcesLoaded(sfsRoom, smarty.getSmartFox().getMySelf());
        server.setResourcesLoaded(sfsRoom, sfsOpponent);

        ExtensionRequest sent = server.take(ExtensionRequest.class);
        // The message's data is a diff; applying it to an empty Data rebuilds the state as an
        // opponent with no earlier state would.
        Data diff = new Data(sent.getParameters().getSFSObject(GameRoom.PARAM_DATA));
        say("server: hands the move to the opponent as a diff: " + diff);
        Data opponentBase = DataDiff.applyDiff(new Data(), diff);
        Moves opponentState = (Moves) new MoveSerializer().gameStateFromData(opponentBase);
        // This is the second move, so Moves now counts as finished.
        opponentState.moves.add(OPPONENT_ID + ":A1");
        // Diffs against the base the opponent started from: move0 = "1:B2" is already there, so
        // only move1 = "2:A1" is changed and nothing is removed.
        Data opponentDiff = DataDiff.createDiff(opponentBase, new MoveSerializer().gameStateToData(opponentState));
        say("server: hands the opponent's move back as a diff: " + opponentDiff);
        server.deliverMessage(sfsRoom, sfsOpponent, opponentDiff.getSFSObject());

        say("server: the opponent leaves the finished game");
        // After the opponent leaves the finished game, the report request and then the leave-room
        // request are taken, in that order.
        server.userExitsRoom(sfsRoom, sfsOpponent);
        ISFSObject report = server.takeExtensionRequest(SmartyGameReporter.CMD_REPORT_GAME);
        say("server: game report " + report.getDump() + " accepted");
        server.answer(SmartyGameReporter.CMD_REPORT_GAME, SFSObject.newInstance());
        say("server: " + server.take(LeaveRoomRequest.class));
    }

    private static void say(String line) {
        System.out.println(line);
    }

    /** The game's state: the moves made, in order. Two moves end the game. */
    static class Moves implements GameState {
        /**
         * Moves in play order as "id:cell" strings; the serializer writes them under move0, move1,
         * and so on.
         */
        final List<String> moves = new ArrayList<>();
        final Set<Integer> quitters = new HashSet<>();

        /**
         * Two moves or any quit end the game; isPlayerQuitter and hasPlayerQuit read the same set.
         */
        public boolean isFinished() { return moves.size() >= 2 || !quitters.isEmpty(); }
        public boolean isPlayerQuitter(int playerId) { return quitters.contains(playerId); }
        public boolean hasPlayerQuit(int playerId) { return quitters.contains(playerId); }
        public void playerQuit(int playerId) { quitters.add(playerId); }
        @Override public String toString() { return "moves " + moves; }
    }

    /** The game's own player: it moves when the board is empty. */
    static class MovePlayer implements GamePlayer {
        private final int id;
        private Listener listener;

        MovePlayer(int id) { this.id = id; }

        public int getId() { return id; }
        public void setListener(Listener listener) { this.listener = listener; }

        /**
         * Moves only on an empty board, but reports the state to the listener every time, even
         * when it made no move; the listener must be set first.
         */
        public void processGameState(GameState gameState) {
            Moves state = (Moves) gameState;
            say("player " + id + ": sees " + state);
            if (state.moves.isEmpty()) {
                state.moves.add(id + ":B2");
                say("player " + id + ": moves B2");
            }
            listener.onGamePlayerStateChange(this, state);
        }
    }

    /**
     * Stores moves under move0, move1, ... and each quitter as a quit<id> flag; for example, moves
     * ["1:B2"] with player 2 quit become move0 = "1:B2" and quit2 = true.
     */
    static class MoveSerializer implements GameStateSerializer {
        public Data gameStateToData(GameState gameState) {
            Moves state = (Moves) gameState;
            Data data = new Data();
            for (int i = 0; i < state.moves.size(); i++) {
                data.getSFSObject().putUtfString("move" + i, state.moves.get(i));
            }
            for (int quitter : state.quitters) {
                data.getSFSObject().putBool("quit" + quitter, true);
            }
            return data;
        }

        public GameState gameStateFromData(Data data) {
            Moves state = new Moves();
            // Reads moves up to the first missing index, so with move0 and move2 but no move1,
            // move2 is not read.
            for (int i = 0; data.getSFSObject().containsKey("move" + i); i++) {
                state.moves.add(data.getSFSObject().getUtfString("move" + i));
            }
            for (String key : data.getSFSObject().getKeys()) {
                if (key.startsWith("quit")) {
                    // The player id is the text after the four-letter "quit" prefix; for example,
                    // "quit2" gives 2.
                    state.quitters.add(Integer.parseInt(key.substring(4)));
                }
            }
            return state;
        }
    }
}
