/*
 * Bridges a local GamePlayer to a Smarty game room, listening to client, login and room events and
 * to the wrapped player's own state changes. States given to processGameState reach the wrapped
 * player through the resources helper. The wrapped player's changes come back through
 * onGamePlayerStateChange and go on to the outer listener. When a game finishes, it quits the
 * room, reports the result if still authenticated, and then notifies; if other users remain
 * joined, it first waits for them to leave.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyLocalPlayer implements GamePlayer,
								   GamePlayer.Listener,
								   ConnectionListener,
								   AuthenticationListener,
								   Room.UserListener,
								   GameRoom.StateListener
{
	private static final Logger logger = LoggerFactory.getLogger(SmartyLocalPlayer.class);

	private GamePlayer.Listener listener;
	
	private Smarty smarty;
	private GameRoom gameRoom; 
	private GamePlayer gamePlayer;
	private GameState gameState;
	
	/**
	 * Set when the game finishes while other users are still joined. It is cleared only inside the
	 * quit handler started from onUserExitRoom, and processGameState throws while it is set.
	 */
	private boolean waitUntilEveryoneElseLeaveRoom;

	private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;
	
	public SmartyLocalPlayer(Smarty smarty, GameRoom gameRoom, GamePlayer player) {
		
		this.smarty = smarty;
		this.gameRoom = gameRoom;
		this.gamePlayer = player;
		
		gameState = null;
		waitUntilEveryoneElseLeaveRoom = false;
		// Built before setup because setup calls its init and every state delivery goes through
		// its run.
		runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);
		
		// Routes the wrapped player's own state changes to onGamePlayerStateChange.
		gamePlayer.setListener(this);
		
		setup();
	}

	/**
	 * tearDown undoes each of these registrations and the helper's init, so the two methods must
	 * stay in step.
	 */
	private void setup() {
		
		logger.debug("Setup");
		
		smarty.addConnectionListener(this);
		smarty.addAuthenticationListener(this);
		gameRoom.addUserListener(this);
		gameRoom.addStateListener(this);
		
		runActionWhenAllUsersLoadedResources.init();
	}
	
	private void tearDown() {
		
		logger.debug("Tear down");
		
		smarty.removeConnectionListener(this);
		smarty.removeAuthenticationListener(this);
		gameRoom.removeUserListener(this);
		gameRoom.removeStateListener(this);

		runActionWhenAllUsersLoadedResources.deinit();
	}

	@Override
	public int getId() {		
		return gamePlayer.getId();
	}
		
	@Override
	public void processGameState(final GameState gameState) {
		
		if (waitUntilEveryoneElseLeaveRoom) {
			throw new AssertionError("Shouldn't get game state while waiting until everybody else leave room");
		}
		
		this.gameState = gameState;
				
		logger.debug("Processing game state. mySelf: {}, gameState: {}", this, this.gameState);
		
		// Checks first, so setMyResourcesLoaded is called only while this user's resources are not
		// yet marked loaded.
		if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
			gameRoom.setMyResourcesLoaded();
		}
		
		// The action reads the field when it runs, not the parameter, so it passes on whatever
		// state was stored last.
		runActionWhenAllUsersLoadedResources.run(new Runnable() {
			@Override
			public void run() {
				gamePlayer.processGameState(SmartyLocalPlayer.this.gameState);
			}
		});
	}
	
	@Override
	public void setListener(GamePlayer.Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onGamePlayerStateChange(GamePlayer player, GameState gameState) {
		
		// Stored first because quit and the completion handlers read the field rather than the
		// parameter.
		this.gameState = gameState;
		
		if (this.gameState.isFinished()) { 
			logger.debug("Game finished. mySelf: {}, gameState: {}", this, this.gameState);
			
			// A player who quit leaves at once without waiting for the others.
			if (this.gameState.isPlayerQuitter(getId())) {
				logger.debug("Quitting. mySelf: {}, gameState: {}", this, this.gameState);
				quit(new Runnable() {
					@Override
					public void run() {
						notifyGameStateChanged(SmartyLocalPlayer.this.gameState);						
					}
				});
			}
			else if (gameRoom.getJoinedUsers().size() == 1) { 
				logger.debug("Everybody already left room. Quitting. mySelf: {}, gameState: {}", this, this.gameState);
				quit(new Runnable() {
					@Override
					public void run() {
						notifyGameStateChanged(SmartyLocalPlayer.this.gameState);						
					}
				});
			} 
			else { // We want to know, when everybody leave room before finishing game
				logger.debug("Waiting until everybody leave room. mySelf: {}, gameState: {}", this, this.gameState);
				waitUntilEveryoneElseLeaveRoom = true; 
			}
		}
		else {
			logger.debug("Game state changed. mySelf: {}, gameState: {}", this, this.gameState);
			notifyGameStateChanged(this.gameState);
		}
	}
	
	/**
	 * Hands the quit to the wrapped player, not to the listener, and leaves the listeners
	 * registered. Before any state there is nothing to hand on, so it only tears down.
	 */
	private void onQuit() {
		if (gameState == null) {
			tearDown();
			return;
		}
		gameState.playerQuit(getId());
		gamePlayer.processGameState(gameState);
	}
	
	/**
	 * Listeners are removed before reporting, so no client or room events reach this object during
	 * the report. When authenticated, the handler runs only from the reporter's callback, after
	 * the game manager is cancelled. Otherwise it runs straight away. A null handler is allowed.
	 */
	private void quit(final Runnable completionHandler) {
		
		tearDown();
		
		if (smarty.isAuthenticated()) {
			
			SmartyGameReporter.report(smarty, gameState, this, new Runnable() {
				@Override
				public void run() {
				
					logger.debug("Leave game room");
					smarty.getGameManager().cancel();
					
					if (completionHandler != null) {
						completionHandler.run();
					}
				}
			});
							
		}
		else {
			if (completionHandler != null) {
				completionHandler.run();
			}
		}
	}
	
	private void notifyGameStateChanged(GameState gameState) {
		if (listener != null) {
			listener.onGamePlayerStateChange(this, gameState);
		}		
	}
	
	//
	// ConnectionListener
	//
	@Override
	public void onConnection(Smarty smarty) {}
	
	@Override
	public void onConnectionFailed(Smarty smarty) {}
	
	@Override
	public void onConnectionLost(Smarty smarty) {
		logger.debug("Connection lost. mySelf: {}", this);
		onQuit();
	}
	
	//
	// AuthenticationListener
	//
	@Override
	public void onLogin(Smarty smarty) {}
	
	@Override
	public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {}
	
	@Override
	public void onLogout(Smarty smarty) {
		logger.debug("Logout. Quiting. mySelf: {}", this);
		onQuit();
	}
	
	//
	// Room.UserListener
	//
	@Override
	public void onUserEnterRoom(Room room, User user) {}
	
	@Override
	public void onUserExitRoom(Room room, User user) {
		
		// Each exit rechecks the count. With the flag set and three users joined, the first exit
		// leaves two and does nothing, and the second leaves one and starts the quit.
		if (waitUntilEveryoneElseLeaveRoom 
				&& room.getJoinedUsers().size() == 1) 
		{
			logger.debug("Everybody left room. Now my turn. mySelf: {}, gameState: {}", this, gameState);
			
			quit(new Runnable() {
				@Override
				public void run() {
					// Cleared only after the report finishes, so processGameState keeps rejecting
					// states until the quit is done.
					waitUntilEveryoneElseLeaveRoom = false;
					notifyGameStateChanged(gameState);
				}
			});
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
		return String.format(Locale.US, "{%s gamePlayer: %s}", getClass().getSimpleName(), gamePlayer);
	}
	
}
