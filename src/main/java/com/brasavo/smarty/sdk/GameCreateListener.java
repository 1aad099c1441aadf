/*
 * Callback that is handed a created game and a list of users.
 */
package com.brasavo.smarty.sdk;

import java.util.List;

public interface GameCreateListener {
    void onGameCreate(Object game, List users);
}
