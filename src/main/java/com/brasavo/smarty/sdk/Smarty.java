/*
 * Entry point of the SDK. The constructor builds the SmartFox client and its dispatcher, then the
 * listener for connection, logout and profile events, then the login helpers inside
 * AutologinWrapper, and finally GameManager and the request sender. Login results are fanned out
 * to authentication listeners, and connection results to connection listeners. Generic Requests
 * are sent through one cached ExtensionRequest per request name, and replies come back through
 * Request.respond. Profiles are kept per user id, so every User wrapper with the same id shares
 * one profile, and the userProfile response updates it.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;

/**
 * The SDK's object, made by the game with an Android Context and the server's zone name. It
 * connects to the server, logs in and keeps the account's credentials, and tells its listeners of
 * the connection and the login.
 */
public class Smarty {
    private static final Logger logger = LoggerFactory.getLogger(Smarty.class);

    /** Extension response by which the server sends a user's profile. */
    public static final String CMD_USER_PROFILE = "userProfile";
    /**
     * These are the keys in the userProfile response's parameters.
     */
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_PROFILE = "profile";

    /**
     * This is the name of the DataStore that is handed to AutologinWrapper.
     */
    private static final String DATA_STORE_NAME = "smarty";

    private final String zoneName;
    private final SmartFox smartFox;
    private final SmartFoxEventDispatcher smartFoxEventDispatcher;
    private final ErrorHandler errorHandler;
    private final AutologinWrapper autologinWrapper;
    private final GameManager gameManager;
    private final RequestSender requestSender;
    /**
     * One ExtensionRequest per request name, created on first use and then reused.
     */
    private final Map<String, ExtensionRequest> extensionRequests;
    /**
     * Profiles keyed by user id.
     */
    private final SparseArray<UserProfile> userProfiles;
    private final Listeners<ConnectionListener> connectionListeners;
    private final Listeners<AuthenticationListener> authenticationListeners;
    /**
     * A cached wrapper that getMySelf keeps in step with the SmartFox session.
     */
    private User mySelf;

    public Smarty(Context context, String zoneName) {
        this.zoneName = zoneName;
        smartFox = new SmartFox();
        // The dispatcher must exist before any constructor that registers with it, as GameManager
        // does.
        smartFoxEventDispatcher = new SmartFoxEventDispatcher(smartFox);
        errorHandler = new ErrorHandler();
        extensionRequests = new HashMap<>();
        userProfiles = new SparseArray<>();
        connectionListeners = new Listeners<>(this);
        authenticationListeners = new Listeners<>(this);
        // Added before GameManager exists, so Smarty's own handling runs first for each event.
        smartFoxEventDispatcher.addListener(createSmartFoxListener());
        autologinWrapper = new AutologinWrapper(
                new DataStore(context, DATA_STORE_NAME),
                new LoginRequest(this),
                new ChangePasswordRequest(this),
                new UserNameChangeRequest(this));
        // This must come after the dispatcher is assigned, because GameManager's constructor calls
        // getSmartFoxEventDispatcher.
        gameManager = new GameManager(this);
        requestSender = createRequestSender();
    }

    public SmartFox getSmartFox() {
        return smartFox;
    }

    public SmartFoxEventDispatcher getSmartFoxEventDispatcher() {
        return smartFoxEventDispatcher;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public RequestSender getRequestSender() {
        return requestSender;
    }

    public void connect(String host, int port) {
        logger.debug("Connect. host: {}, port: {}", host, port);
        // The outcome arrives later as a CONNECTION event, and its success argument decides
        // whether onConnection or onConnectionFailed is called.
        smartFox.connect(host, port);
    }

    /**
     * Logs in with the user's name and open password; the hashed credentials are saved. The result
     * goes to the AuthenticationListeners.
     */
    public void login(String userName, String password) {
        // Each call builds a fresh OnLoginListener, but every one of them reports to the same
        // authentication listeners.
        autologinWrapper.login(userName, password, zoneName, createOnLoginListener());
    }

    /**
     * Logs in with the saved credentials, or registers a new account when there are none or the
     * server refuses them. The result goes to the AuthenticationListeners.
     */
    public void autoLogin(UserAccountType userAccountType) {
        autologinWrapper.registerIfNeededAndLogin(zoneName, userAccountType, createOnLoginListener());
    }

    public void changePassword(String currentPassword, String newPassword, ChangePasswordRequest.OnPasswordChangeListener listener) {
        autologinWrapper.changePassword(currentPassword, newPassword, listener);
    }

    public void changeUserName(String newUserName, String password, UserNameChangeRequest.OnUserNameChangeListener listener) {
        autologinWrapper.changeUserName(newUserName, password, listener);
    }

    public boolean isPasswordOpen() {
        return autologinWrapper.isPasswordOpen();
    }

    public String getPassword() {
        return autologinWrapper.getPassword();
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public User getMySelf() {
        sfs2x.client.entities.User sfsUser = smartFox.getMySelf();
        if (sfsUser == null) {
            // When the session has no SmartFox user, the cached wrapper is cleared too.
            mySelf = null;
        } else if (mySelf == null || mySelf.getId() != sfsUser.getId()) {
            // The null profile makes the wrapper use the shared per-id profile from
            // getUserProfile.
            mySelf = new User(this, sfsUser, null);
        }
        return mySelf;
    }

    public boolean isAuthenticated() {
        // Both conditions are needed: a live connection and a logged-in SmartFox user.
        return smartFox.isConnected() && smartFox.getMySelf() != null;
    }

    /**
     * The one profile kept for the user's id, made on first use.
     */
    UserProfile getUserProfile(User user) {
        // Two User wrappers for id 12 get the same UserProfile. Nothing here removes entries.
        UserProfile profile = userProfiles.get(user.getId());
        if (profile == null) {
            profile = new UserProfile(this, user);
            userProfiles.put(user.getId(), profile);
        }
        return profile;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    public void addAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.addListener(listener);
    }

    public void removeAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.removeListener(listener);
    }

    private LoginRequest.OnLoginListener createOnLoginListener() {
        return new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String userName) {
                logger.debug("Login. userName: {}", userName);
                authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
                    @Override
                    public void notify(AuthenticationListener listener) {
                        listener.onLogin(Smarty.this);
                    }
                });
            }

            @Override
            public void onLoginFailed(final Error error) {
                logger.debug("Login error. error: {}", error);
                authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
                    @Override
                    public void notify(AuthenticationListener listener) {
                        listener.onLoginError(Smarty.this, error);
                    }
                });
            }
        };
    }

    /**
     * Sends each request as the ExtensionRequest of its name, one request of a name at a time.
     */
    private RequestSender createRequestSender() {
        return new RequestSender() {
            @Override
            public void sendRequest(final Request request) {
                // Requests that share a name share one ExtensionRequest; for example, two requests
                // named "x" both go through the entry stored under "x".
                ExtensionRequest extensionRequest = extensionRequests.get(request.getName());
                if (extensionRequest == null) {
                    extensionRequest = new ExtensionRequest(Smarty.this, request.getName());
                    extensionRequests.put(request.getName(), extensionRequest);
                }
                extensionRequest.send(request.getParams(), new ExtensionRequest.OnRequestListener() {
                    @Override
                    public void onRequestSuccess(ISFSObject params) {
                        // Success gives a Response with the parameters and a null error; failure
                        // gives null parameters with the error.
                        request.respond(new Response(params, null));
                    }

                    @Override
                    public void onRequestFailed(Error error) {
                        request.respond(new Response(null, error));
                    }
                });
            }
        };
    }

    private IEventListener createSmartFoxListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                Map<String, Object> args = event.getArguments();
                switch (event.getType()) {
                    case SFSEvent.CONNECTION:
                        // A missing or non-true success argument counts as a failed connection.
                        if (Boolean.TRUE.equals(args.get(SmartFoxEventDispatcher.ARG_SUCCESS))) {
                            notifyConnection(ConnectionEvent.CONNECTION);
                        } else {
                            notifyConnection(ConnectionEvent.CONNECTION_FAILED);
                        }
                        break;

                    case SFSEvent.CONNECTION_LOST:
                        notifyConnection(ConnectionEvent.CONNECTION_LOST);
                        break;

                    case SFSEvent.LOGOUT:
                        // Logout goes to the authentication listeners, not the connection
                        // listeners; GameManager clears its room for the same event separately.
                        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
                            @Override
                            public void notify(AuthenticationListener listener) {
                                listener.onLogout(Smarty.this);
                            }
                        });
                        break;

                    case SFSEvent.EXTENSION_RESPONSE:
                        if (CMD_USER_PROFILE.equals(args.get(SmartFoxEventDispatcher.ARG_CMD))) {
                            ISFSObject params = (ISFSObject) args.get(SmartFoxEventDispatcher.ARG_PARAMS);
                            int userId = params.getInt(PARAM_USER_ID);
                            User me = getMySelf();
                            // This user's profile is always kept; another user's only once a
                            // wrapper of that user has asked for it.
                            UserProfile profile = me != null && me.getId() == userId ? me.getProfile() : userProfiles.get(userId);
                            // A null here means no wrapper ever asked for that user's profile, so
                            // the update is dropped.
                            if (profile != null) {
                                profile.onUpdate(params.getSFSObject(PARAM_PROFILE));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Selects which ConnectionListener method notifyConnection calls.
     */
    private enum ConnectionEvent {CONNECTION, CONNECTION_FAILED, CONNECTION_LOST}

    private void notifyConnection(final ConnectionEvent connectionEvent) {
        logger.debug("Notify connection listeners. event: {}", connectionEvent);
        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                // The switch runs once for each listener and calls only the matching callback.
                switch (connectionEvent) {
                    case CONNECTION:
                        listener.onConnection(Smarty.this);
                        break;
                    case CONNECTION_FAILED:
                        listener.onConnectionFailed(Smarty.this);
                        break;
                    case CONNECTION_LOST:
                        listener.onConnectionLost(Smarty.this);
                        break;
                }
            }
        });
    }

    @Override
    public String toString() {
        // Reads the raw SmartFox user, so printing does not refresh the cached mySelf.
        return String.format(Locale.US, "{%s zone: %s, mySelf: %s}", getClass().getSimpleName(), zoneName, smartFox.getMySelf());
    }
}
