// Stand-in for the Facebook SDK's com.facebook.login.LoginManager, written from this project's
// callers only. It is not the real Facebook SDK: a login starts an activity for a result, and the
// result Intent the host hands back through onActivityResult is the login's answer.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts and ends Facebook login sessions.
 */
public class LoginManager {
    /** The request code of the login activity. */
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    /** The one login manager. */
    public static LoginManager getInstance() {
        return instance;
    }

    /** Login results that reach the callback manager go to the callback. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).callback = callback;
    }

    /**
     * Starts the login activity for a result, asking for the given read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Ends the session: the current token becomes null. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The callback manager made by {@link CallbackManager.Factory#create()}: turns the login
     * activity's result Intent into a call of the registered callback.
     */
    public static class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            FacebookCallback<LoginResult> callback = this.callback;
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                if (callback != null) {
                    callback.onCancel();
                }
                return true;
            }
            String error = data.getStringExtra("error");
            if (error != null) {
                if (callback != null) {
                    callback.onError(new FacebookException(error));
                }
                return true;
            }
            AccessToken token = new AccessToken(data.getStringExtra("id"), data.getExtras());
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        }
    }
}
