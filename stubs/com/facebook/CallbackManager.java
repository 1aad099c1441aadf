// Stand-in for the Facebook SDK's com.facebook.CallbackManager, written from this project's
// callers only. It is not the real Facebook SDK.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Routes the login activity's result to the registered callback.
 */
public interface CallbackManager {
    /**
     * Forwarded from the activity's onActivityResult. Returns true when the result was the login's.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {
        public static CallbackManager create() {
            return new LoginManager.LoginCallbackManager();
        }
    }
}
