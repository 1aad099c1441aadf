package com.brasavo.smarty.sdk;

/**
 * Hears the state of Smarty's connection to the server.
 */
public interface ConnectionListener {
    void onConnection(Smarty smarty);

    void onConnectionFailed(Smarty smarty);

    void onConnectionLost(Smarty smarty);
}
