/*
 * Logs in or registers through SmartFoxSyncRequest, which is built with the events that can answer
 * a login. This class acts as that request's sender, refusing to send while disconnected, and as
 * its event handler. The handler turns LOGIN into a result that holds the user name and
 * LOGIN_ERROR into an Error with the server's message; any other event, such as a lost connection,
 * becomes an internal error. The public methods build the SmartFox login request and translate
 * each answer for OnLoginListener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.IRequest;

/**
 * Logs in, or registers a new account and logs into it, through SmartFox's login request; the
 * server answers with the "login" or "loginError" event.
 */
public class LoginRequest implements
        SmartFoxSyncRequest.Sender,
        SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    /** Parameters of a login that registers a new account. */
    public static final String PARAM_REGISTER = "register";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_CLIENT_ID = "clientId";
    public static final String PARAM_ACCOUNT_TYPE = "accountType";

    private static final String RESULT_USER_NAME = "userName";

    private SmartFoxSyncRequest smartFoxRequest;

    public interface OnLoginListener {
        void onLoginSuccess(String userName);

        void onLoginFailed(Error error);
    }

    LoginRequest(Smarty smarty) {
        List<String> eventNameList = new ArrayList<>();
        eventNameList.add(SFSEvent.LOGIN);
        eventNameList.add(SFSEvent.LOGIN_ERROR);
        // Listing CONNECTION_LOST lets a dropped connection also answer the login, through the
        // default branch of handleEvent.
        eventNameList.add(SFSEvent.CONNECTION_LOST);
        smartFoxRequest = new SmartFoxSyncRequest(smarty, eventNameList);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    public void login(String userName, String passwordHashed, String zoneName, OnLoginListener listener) {
        // Null parameters mark an ordinary login. The password is passed already hashed.
        send(new sfs2x.client.requests.LoginRequest(userName, passwordHashed, zoneName, null), listener);
    }

    /**
     * The server makes the account, with a user name of its own choosing, and logs into it.
     */
    public void registerAndLogin(String passwordHashed, String clientId, String zoneName,
                                 UserAccountType userAccountType, OnLoginListener listener) {
        ISFSObject params = SFSObject.newInstance();
        params.putBool(PARAM_REGISTER, true);
        params.putUtfString(PARAM_PASSWORD, passwordHashed);
        params.putUtfString(PARAM_CLIENT_ID, clientId);
        params.putUtfString(PARAM_ACCOUNT_TYPE, userAccountType.name());
        // The account type goes as the enum's name, for example "GUEST".
        send(new sfs2x.client.requests.LoginRequest("", "", zoneName, params), listener);
    }

    private void send(IRequest request, final OnLoginListener listener) {
        smartFoxRequest.send(request, new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestFailed(Error error) {
                listener.onLoginFailed(error);
            }

            @Override
            public void onRequestSuccess(ISFSObject result) {
                // The name is read back from the result that handleEvent builds under
                // RESULT_USER_NAME.
                listener.onLoginSuccess(result.getUtfString(RESULT_USER_NAME));
            }
        });
    }

    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // While disconnected, nothing is sent and the login fails at once with an internal error.
        if (smartFox.isConnected()) {
            smartFox.send(request);
        } else {
            logger.warn("Trying to log in while disconnected.");
            listener.onRequestFailed(Error.createInternalError());
        }
    }

    @Override
    public void handleEvent(String eventName, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // An event that arrives with no listener is dropped.
        if (listener == null) {
            return;
        }
        switch (eventName) {
            case SFSEvent.LOGIN:
                sfs2x.client.entities.User user = (sfs2x.client.entities.User) arguments.get(SmartFoxEventDispatcher.ARG_USER);
                ISFSObject result = SFSObject.newInstance();
                // The success result holds only the name of the SmartFox user carried by the
                // event.
                result.putUtfString(RESULT_USER_NAME, user.getName());
                listener.onRequestSuccess(result);
                break;

            case SFSEvent.LOGIN_ERROR:
                // The server's error id comes as the event's error message.
                listener.onRequestFailed(new Error((String) arguments.get(SmartFoxEventDispatcher.ARG_ERROR_MESSAGE), null));
                break;

            default:
                // CONNECTION_LOST and any other listed event end up here as a failure.
                listener.onRequestFailed(Error.createInternalError());
                break;
        }
    }
}
