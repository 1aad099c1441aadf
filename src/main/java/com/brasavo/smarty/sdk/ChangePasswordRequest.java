/*
 * Wraps one ExtensionRequest for the changePassword command and turns off parameter logging for
 * it, since its parameters are password hashes. changePassword puts the old and new hashes under
 * oldPassword and newPassword. It turns the request's success or failure callback into the
 * matching OnPasswordChangeListener call. The constructor and the method are package-private, so
 * only SDK classes can start a change.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Asks the server to change this account's password.
 */
public class ChangePasswordRequest {
    public static final String CMD_CHANGE_PASSWORD = "changePassword";
    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_NEW_PASSWORD = "newPassword";

    private final ExtensionRequest request;

    public interface OnPasswordChangeListener {
        void onPasswordChangeSuccess();

        void onPasswordChnageFailed(Error error);
    }

    ChangePasswordRequest(Smarty smarty) {
        request = new ExtensionRequest(smarty, CMD_CHANGE_PASSWORD);
        request.setHideParamsInLogs(true);
    }

    /**
     * Expects values that are already hashed, and a non-null listener, which is called for either
     * outcome.
     */
    void changePassword(String oldPasswordHashed, String newPasswordHashed, final OnPasswordChangeListener listener) {
        ISFSObject params = SFSObject.newInstance();
        params.putUtfString(PARAM_OLD_PASSWORD, oldPasswordHashed);
        params.putUtfString(PARAM_NEW_PASSWORD, newPasswordHashed);
        request.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                listener.onPasswordChangeSuccess();
            }

            @Override
            public void onRequestFailed(Error error) {
                listener.onPasswordChnageFailed(error);
            }
        });
    }
}
