/*
 * Callback that is handed a joined game, its unityPipe and a secret.
 */
package com.brasavo.smarty.sdk;

public interface GameJoinListener {
    void onGameJoin(Object game, int unityPipe, String secret);
}
