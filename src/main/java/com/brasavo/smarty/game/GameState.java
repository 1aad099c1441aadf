package com.brasavo.smarty.game;

/**
 * The state of a game, as the game keeps it.
 */
public interface GameState {
    boolean isFinished();

    boolean isPlayerQuitter(int playerId);

    boolean hasPlayerQuit(int playerId);

    void playerQuit(int playerId);
}
