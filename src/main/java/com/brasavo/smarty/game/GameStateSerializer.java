package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;

/**
 * Turns the game's state into the Data that room messages carry, and back.
 */
public interface GameStateSerializer {
    Data gameStateToData(GameState gameState);

    GameState gameStateFromData(Data data);
}
