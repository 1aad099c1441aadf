/*
 * Keeps a local copy of one user's profile variables in an SFSObject and changes them through the
 * server. The string and int setters pack the name and value into a request object. setVariable
 * wraps that object in a RequestTask, starts it and hands it back as the pending result. The
 * task's converter writes the value from the server's answer into the local copy. onUpdate merges
 * a profile the server sends into the same copy and then tells the update listeners.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user's profile variables. The server sends a user's profile as the extension response
 * Smarty.CMD_USER_PROFILE; this user's own variables are set through the server.
 */
public class UserProfile {
    private static final Logger logger = LoggerFactory.getLogger(UserProfile.class);

    /** Request that sets a variable of this user's profile; answered with the stored value. */
    public static final String CMD_SET_VARIABLE = "setUserVariable";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_VALUE = "value";
    public static final String VARIABLE_FACEBOOK_ID = "FacebookId";

    private final Smarty smarty;
    private final User owner;
    /**
     * Written only by onUpdate and the setters' converters and never cleared, so a variable once
     * received stays until it is overwritten.
     */
    private final ISFSObject variables;
    private final Listeners<UpdateListener> updateListeners;

    UserProfile(Smarty smarty, User owner) {
        this.smarty = smarty;
        this.owner = owner;
        variables = SFSObject.newInstance();
        updateListeners = new Listeners<>(this);
    }

    public interface UpdateListener {
        void onUpdate(UserProfile profile);
    }

    public User getOwner() {
        return owner;
    }

    public String getFacebookId() {
        return variables.getUtfString(VARIABLE_FACEBOOK_ID);
    }

    public PendingResult<String> setStringVariable(final String name, String value) {
        ISFSObject params = SFSObject.newInstance();
        params.putUtfString(PARAM_NAME, name);
        params.putUtfString(PARAM_VALUE, value);
        return setVariable(params, new RequestTask.ResultConverter<String>() {
            @Override
            public String convert(ISFSObject answer) {
                // The value stored locally and returned is the one in the answer, not the
                // argument, so the local copy follows what the server kept.
                String stored = answer.getUtfString(PARAM_VALUE);
                variables.putUtfString(name, stored);
                return stored;
            }
        });
    }

    public PendingResult<Integer> setIntVariable(final String name, int value) {
        ISFSObject params = SFSObject.newInstance();
        params.putUtfString(PARAM_NAME, name);
        params.putInt(PARAM_VALUE, value);
        return setVariable(params, new RequestTask.ResultConverter<Integer>() {
            @Override
            public Integer convert(ISFSObject answer) {
                Integer stored = answer.getInt(PARAM_VALUE);
                variables.putInt(name, stored);
                return stored;
            }
        });
    }

    private <T> PendingResult<T> setVariable(ISFSObject params, RequestTask.ResultConverter<T> resultConverter) {
        // run() is called before returning, so the caller gets a task that has already been
        // started.
        RequestTask<T> task = new RequestTask<>(new Request(CMD_SET_VARIABLE, params), smarty.getRequestSender(), resultConverter);
        task.run();
        return task;
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.addListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.removeListener(listener);
    }

    /**
     * The server sent this user's profile: its variables are taken over and the listeners told.
     */
    void onUpdate(ISFSObject profile) {
        logger.debug("Profile update. owner: {}, profile: {}", owner, profile.getDump());
        // Keys in the update overwrite local ones and keys it lacks are kept: local {FacebookId:
        // f, a: 1} updated with {a: 2} gives {FacebookId: f, a: 2}.
        for (String name : profile.getKeys()) {
            variables.put(name, profile.get(name));
        }
        // Notification comes after the whole merge, so a listener reading the profile sees every
        // key of this update.
        updateListeners.notifyListeners(new Listeners.Notifier<UpdateListener>() {
            @Override
            public void notify(UpdateListener listener) {
                listener.onUpdate(UserProfile.this);
            }
        });
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s owner: %s, variables: %s}", getClass().getSimpleName(), owner, variables.getDump());
    }
}
