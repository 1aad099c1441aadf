// Stand-in for the Facebook SDK's com.facebook.AccessToken, written from this project's callers
// only. It is not the real Facebook SDK: the token carries the user id and the user's Graph fields
// that came in the login result.
package com.facebook;

import android.os.Bundle;

/**
 * A login session's token: the user id and the user's Graph fields from the login result.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final Bundle userFields;

    /**
     * @param userId     the Facebook user id
     * @param userFields the user's Graph fields that came in the login result; a copy is kept
     */
    public AccessToken(String userId, Bundle userFields) {
        this.userId = userId;
        this.userFields = userFields == null ? new Bundle() : new Bundle(userFields);
    }

    /** The token of the current session, or null when logged out. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes the token current; null logs out. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    /** The user's Graph fields (a copy), for GraphRequest. */
    Bundle getUserFields() {
        return new Bundle(userFields);
    }
}
