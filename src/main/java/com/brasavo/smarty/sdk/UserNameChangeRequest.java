/*
 * Asks the server to rename this account through a single "changeUserName" ExtensionRequest that
 * is built in the constructor. The new name and the hashed password are sent as parameters. On
 * success the listener gets the name that was requested, not a value from the server's reply, and
 * on failure it gets the Error.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Asks the server to change this account's user name.
 */
public class UserNameChangeRequest {
    public static final String CMD_CHANGE_USER_NAME = "changeUserName";
    public static final String PARAM_USER_NAME = "userName";
    public static final String PARAM_PASSWORD = "password";

    private final ExtensionRequest request;

    public interface OnUserNameChangeListener {
        void onUserNameChangeSuccess(String newUserName);

        void onUserNameChnageFailed(Error error);
    }

    UserNameChangeRequest(Smarty smarty) {
        request = new ExtensionRequest(smarty, CMD_CHANGE_USER_NAME);
        // The parameters include the password hash, so they are kept out of the logs.
        request.setHideParamsInLogs(true);
    }

    void changeUserName(final String newUserName, String passwordHashed, final OnUserNameChangeListener listener) {
        ISFSObject params = SFSObject.newInstance();
        params.putUtfString(PARAM_USER_NAME, newUserName);
        params.putUtfString(PARAM_PASSWORD, passwordHashed);
        request.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                // The reply's parameters are ignored, and the name that was sent is reported.
                listener.onUserNameChangeSuccess(newUserName);
            }

            @Override
            public void onRequestFailed(Error error) {
                listener.onUserNameChnageFailed(error);
            }
        });
    }
}
