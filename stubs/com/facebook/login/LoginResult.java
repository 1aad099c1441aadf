// Stand-in for the Facebook SDK's com.facebook.login.LoginResult, written from this project's
// callers only. It is not the real Facebook SDK.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a successful login: its access token.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
