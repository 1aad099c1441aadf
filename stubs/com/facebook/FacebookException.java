// Stand-in for the Facebook SDK's com.facebook.FacebookException, written from this project's
// callers only. It is not the real Facebook SDK.
package com.facebook;

/**
 * An error reported by the Facebook login stand-in.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
