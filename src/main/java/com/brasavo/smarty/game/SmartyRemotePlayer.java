/*
 * Stands for another user in the game room. States given to processGameState are sent to that user
 * as room messages, and messages from that user are rebuilt into states for the listener. By
 * default each message is a DataDiff against one baseline field that both sending and receiving
 * update; with the flag off, the full serialized state goes out. The player stops listening and
 * reports its own quit when that user leaves the room or the client is no longer authenticated.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyRemotePlayer implements GamePlayer,
										   Room.UserListener,
										   GameRoom.StateListener,
										   GameRoom.MessageListener 
{
	private static final Logger logger = LoggerFactory.getLogger(SmartyRemotePlayer.class);
	
	private GamePlayer.Listener listener;
	
	private Smarty smarty;
	private GameRoom gameRoom; 
	private User gameRoomPlayer;
	private GameState gameState;
	private GameStateSerializer gameStateSerializer;
	/**
	 * Diff baseline for both directions, replaced after each send and each received message. It
	 * stays null until the first one, when an empty Data is used instead.
	 */
	private Data gameStateData;

	private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;
	
	private boolean sendGameStateDiff;
	
	public SmartyRemotePlayer(Smarty smarty, GameRoom gameRoom, int playerId, GameStateSerializer serializer) {
		
		this.smarty = smarty;
		this.gameRoom = gameRoom;
		// The user must already be in the room; otherwise construction throws
		// IllegalArgumentException before any listener is added.
		this.gameRoomPlayer = gameRoom.getUserById(playerId);
		
		if (gameRoomPlayer == null) {
			String message = ErrorMessage.withContext("Initializing SmartyRemotePlayer.")
										 .withCause("Failed to find player with playerId=" + playerId 
												    + " in gameRoom=" + gameRoom + ".")
										 .withSolution("Ensure that playerId is a valid player id in "
												       + "gameRoom=" + gameRoom + ".")
										 .toString();
			throw new IllegalArgumentException(message);
		}
		
		gameState = null;
		gameStateSerializer = serializer;
		runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);
		// On until setSendGameStateDiff changes it. The same flag decides how incoming messages
		// are read.
		sendGameStateDiff = true;
		
		setup();
	}
	
	private void setup() {
		
		logger.debug("Setup");
		
		gameRoom.addUserListener(this);
		gameRoom.addStateListener(this);
		gameRoom.addMessageListener(this);
		
		runActionWhenAllUsersLoadedResources.init(); 		
	}
	
	private void tearDown() {
		
		logger.debug("Tear down");
		
		gameRoom.removeUserListener(this);
		gameRoom.removeStateListener(this);
		gameRoom.removeMessageListener(this);

		runActionWhenAllUsersLoadedResources.deinit();
	}

	@Override
	public int getId() {
		return gameRoomPlayer.getId();
	}
	
	@Override
	public void processGameState(final GameState gameState) {

		this.gameState = gameState;
		
		if (smarty.isAuthenticated()) {
			
			// No game room in the manager means the match is gone. The player tears down and the
			// quit is reported to the listener without sending anything.
			if (smarty.getGameManager().getGameRoom() != null) {
				
				logger.debug("Sending game state. mySelf: {}, gameState: {}", this, this.gameState);
				
				// The action reads the field when it runs, so it sends whatever state was stored
				// last.
				runActionWhenAllUsersLoadedResources.run(new Runnable() {
					@Override
					public void run() {
						
						if (sendGameStateDiff) {	
								
							Data data = gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState);
							Data diff;
							
							// With no baseline yet, the diff is taken from an empty Data, just as
							// onMessage does for its first message.
							if (gameStateData != null) {
								diff = DataDiff.createDiff(gameStateData, data);
							}
							else {
								diff = DataDiff.createDiff(new Data(), data);
							}
							
							gameRoom.sendMessage(diff, gameRoomPlayer);
							
							// Stored only after sending, so the next diff is relative to what this
							// message carried.
							gameStateData = data;							
						}
						else {
						
							gameRoom.sendMessage(gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState), gameRoomPlayer);
						}
					}
				});
			}
			else {
				tearDown();
				gameState.playerQuit(getId());
				notifyGameStateChanged(gameState);
			}
		}
		else {
			logger.debug("No connection. Quitting.");
			onQuit();
		}
	}
	
	@Override
	public void setListener(GamePlayer.Listener listener) {
		this.listener = listener;
	}
	
	//
	// GameRoom.MessageListener
	//
	
	@Override
	public void onMessage(GameRoom room, Data data, User sender) {
		
		// Only messages from the user this player stands for are used.
		if (!sender.equals(gameRoomPlayer)) {
			return;
		}

		if (sendGameStateDiff) {
			if (gameStateData == null) {
				gameStateData = DataDiff.applyDiff(new Data(), data);
			}
			else {				
				gameStateData = DataDiff.applyDiff(gameStateData, data);
			}
			
			// The state is rebuilt from the whole accumulated data, not from the diff alone.
			gameState = gameStateSerializer.gameStateFromData(gameStateData);
		}
		else {
			gameState = gameStateSerializer.gameStateFromData(data);
		}
		
		// The listener is notified before the check below, so a state marking this player as quit
		// is still delivered before the AssertionError.
		notifyGameStateChanged(gameState);
		
		if (gameState.hasPlayerQuit(getId())) {
			throw new AssertionError("Should notify about quit through onUserExitRoom.");
		}
	}
	
	private void onQuit() {
		
		// With no state yet there is nothing to mark or pass on, but the player still tears down.
		if (gameState == null) {
			quit(null);
			return;
		}
		
		gameState.playerQuit(getId());
		
		// quit runs this handler right after tearDown, so the listener gets the quit state once no
		// more room events arrive here.
		quit(new Runnable() {
			@Override
			public void run() {
				notifyGameStateChanged(gameState);
			}
		});
	}
	
	private void quit(Runnable runnable) {
	
		tearDown();
				
		if (runnable != null) {
			runnable.run();
		}
	}
	
	private void notifyGameStateChanged(GameState gameState) {
		if (listener != null) {
			listener.onGamePlayerStateChange(this, gameState);
		}		
	}
	
	//
	//  Room.UserListener
	//
    @Override
	public void onUserEnterRoom(Room room, User user) {}
	
	@Override
	public void onUserExitRoom(Room room, User user) {
		
		// Only this player's own user leaving matters; exits of other users are ignored.
		if (user.getId() == getId()) {
			
			logger.debug("I've left game room. Quitting. mySelf: {}", this);
			onQuit();
		}
	}
	
	//
	// GameRoom.StateListener
	//
	@Override
	public void onStateChange(GameRoom gameRoom) {}
	
	//
	// Object
	//
	@Override
	public String toString() {
		return String.format(Locale.US, "{%s, id: %d}", getClass().getSimpleName(), getId());
	}
	
	//
	// Getters / Setters
	//

	public boolean isSendGameStateDiff() {
		return sendGameStateDiff;
	}
	
	/**
	 * Changing the flag leaves gameStateData untouched, so the next diff-mode send or receive
	 * still uses that old baseline.
	 */
	public void setSendGameStateDiff(boolean sendDiff) {
		this.sendGameStateDiff = sendDiff;
	}
	
}
