package com.brasavo.smarty.sdk;

/**
 * Hears the results of Smarty's logins and the logout.
 */
public interface AuthenticationListener {
    void onLogin(Smarty smarty);

    void onLoginError(Smarty smarty, Error error);

    void onLogout(Smarty smarty);
}
