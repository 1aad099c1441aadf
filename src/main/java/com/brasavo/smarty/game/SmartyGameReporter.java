/*
 * Sends one reportGame extension request for a player through the Smarty's request sender. The
 * request carries the player's id and whether the game state marks that player as a quitter. The
 * response handler only logs a refused report, so a failure does not stop the caller's completion
 * from running.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Request;
import com.brasavo.smarty.sdk.Response;
import com.brasavo.smarty.sdk.ResponseHandler;
import com.brasavo.smarty.sdk.Smarty;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a player's result of a finished game to the server.
 */
public class SmartyGameReporter {
    private static final Logger logger = LoggerFactory.getLogger(SmartyGameReporter.class);

    public static final String CMD_REPORT_GAME = "reportGame";
    public static final String PARAM_PLAYER_ID = "playerId";
    public static final String PARAM_QUIT = "quit";

    /**
     * Sends the player's result and runs the completion once the server has answered, whether it
     * accepted the report or not.
     */
    public static void report(Smarty smarty, GameState gameState, GamePlayer player, final Runnable completion) {
        ISFSObject params = SFSObject.newInstance();
        params.putInt(PARAM_PLAYER_ID, player.getId());
        // The quit flag comes from isPlayerQuitter for this player's id.
        params.putBool(PARAM_QUIT, gameState.isPlayerQuitter(player.getId()));

        Request request = new Request(CMD_REPORT_GAME, params);
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Request request, Response response) {
                if (!response.isSuccess()) {
                    logger.warn("Failed to report game. error: {}", response.getError());
                }
                // completion may be null; in that case a failed response is only logged.
                if (completion != null) {
                    completion.run();
                }
            }
        });
        logger.debug("Report game. player: {}, gameState: {}", player, gameState);
        smarty.getRequestSender().sendRequest(request);
    }
}
