package com.brasavo.smarty.game;

/**
 * A player of a game: the game's own player, or one that the SDK wraps or stands for.
 */
public interface GamePlayer {
    int getId();

    void processGameState(GameState gameState);

    void setListener(Listener listener);

    interface Listener {
        void onGamePlayerStateChange(GamePlayer player, GameState gameState);
    }
}
