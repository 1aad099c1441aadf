/*
 * Covers Smarty's account flow: connect, login with a name and password, autoLogin with a saved
 * account, and changes of password and user name. start builds a fresh Smarty and ServerPart on
 * the same activity and connects both, so a later start sees what an earlier one saved; the
 * autoLogin tests rely on this. heard is shared across starts and collects every connection and
 * authentication callback in order. accept and refuse answer the pending LoginRequest and return
 * it, so tests can inspect what the client sent.
 */
package com.brasavo.smarty.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static sfs2x.client.util.PasswordUtil.MD5Password;

import android.app.Activity;

import com.brasavo.smarty.examples.ServerPart;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sfs2x.client.core.SFSEvent;

@RunWith(RobolectricTestRunner.class)
public class SmartyAccountTest {
    /**
     * One activity serves every start call in a test, and the autoLogin tests show that saved
     * account data carries over between calls.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    private Smarty smarty;
    private ServerPart server;

    private void start() {
        smarty = new Smarty(activity, "zone");
        server = new ServerPart(smarty);
        // Listeners record plain tags, and onLogin also records the logged-in name.
        smarty.addConnectionListener(new ConnectionListener() {
            public void onConnection(Smarty s) { heard.add("connection"); }
            public void onConnectionFailed(Smarty s) { heard.add("connectionFailed"); }
            public void onConnectionLost(Smarty s) { heard.add("connectionLost"); }
        });
        smarty.addAuthenticationListener(new AuthenticationListener() {
            public void onLogin(Smarty s) { heard.add("login " + s.getMySelf().getName()); }
            public void onLoginError(Smarty s, Error e) { heard.add("loginError " + e.getId()); }
            public void onLogout(Smarty s) { heard.add("logout"); }
        });
        smarty.connect("localhost", 9933);
        server.connect();
    }

    private sfs2x.client.requests.LoginRequest accept(int id, String name) {
        return server.acceptLogin(new sfs2x.client.entities.User(id, name));
    }

    private sfs2x.client.requests.LoginRequest refuse(String errorId) {
        var request = server.take(sfs2x.client.requests.LoginRequest.class);
        // The error message argument is what onLoginError later reports as the error id.
        server.event(SFSEvent.LOGIN_ERROR, SmartFoxEventDispatcher.ARG_ERROR_MESSAGE, errorId);
        return request;
    }

    @Test // login with name and password saves the hash; listeners hear login, logout, loss, failure
    public void connectsAndLogsInWithNameAndPassword() {
        start();
        smarty.login("bob", "secret1");
        var request = accept(7, "bob");
        assertEquals("bob", request.getUserName());
        // The password goes out as its MD5 hash, and Smarty keeps that hash, not the open
        // password.
        assertEquals(MD5Password("secret1"), request.getPassword());
        assertEquals(7, smarty.getMySelf().getId());
        assertTrue(smarty.isAuthenticated());
        assertEquals(MD5Password("secret1"), smarty.getPassword());
        assertFalse(smarty.isPasswordOpen());
        server.event(SFSEvent.LOGOUT);
        assertFalse(smarty.isAuthenticated());
        server.event(SFSEvent.CONNECTION_LOST);
        smarty.connect("localhost", 9933);
        // A CONNECTION event with success false reaches onConnectionFailed, not onConnection.
        server.event(SFSEvent.CONNECTION, SmartFoxEventDispatcher.ARG_SUCCESS, false);
        assertEquals(asList("connection", "login bob", "logout", "connectionLost", "connectionFailed"), heard);
    }

    @Test // a refused login, or one while disconnected, reaches onLoginError and saves nothing
    public void loginErrorSavesNothing() {
        start();
        smarty.login("bob", "wrong1");
        refuse("auth.wrong_password_for_user");
        assertFalse(smarty.isAuthenticated());
        // A refused login stores no password.
        assertNull(smarty.getPassword());
        server.event(SFSEvent.CONNECTION_LOST);
        // Logging in while disconnected sends nothing and reports ID_INTERNAL to onLoginError.
        smarty.login("bob", "secret1");
        assertNull(smarty.getSmartFox().takeRequest());
        assertEquals(asList("connection", "loginError auth.wrong_password_for_user", "connectionLost",
                "loginError " + Error.ID_INTERNAL), heard);
    }

    @Test // autoLogin registers, reuses the saved account, registers anew only on wrong credentials
    public void autoLoginRegistersOrReusesSavedAccount() {
        start();
        smarty.autoLogin(UserAccountType.GUEST);
        ISFSObject params = accept(1, "guest1").getParameters();
        // With nothing saved, autoLogin registers. The parameters carry the register flag, the
        // account type name and the hash of a password it generated, which it keeps open.
        assertTrue(params.getBool(LoginRequest.PARAM_REGISTER));
        assertEquals("GUEST", params.getUtfString(LoginRequest.PARAM_ACCOUNT_TYPE));
        assertTrue(smarty.isPasswordOpen());
        String open = smarty.getPassword();
        assertEquals(MD5Password(open), params.getUtfString(LoginRequest.PARAM_PASSWORD));

        start();
        smarty.autoLogin(UserAccountType.GUEST);
        // With guest1 saved, autoLogin logs in with the saved name and hash and no parameters. The
        // wrong-password refusal never reaches onLoginError, since heard lacks it, and it triggers
        // a new registration as guest2 with a different password.
        var login = refuse("auth.wrong_password_for_user");
        assertEquals("guest1", login.getUserName());
        assertEquals(MD5Password(open), login.getPassword());
        assertNull(login.getParameters());
        assertTrue(accept(2, "guest2").getParameters().getBool(LoginRequest.PARAM_REGISTER));
        assertNotEquals(open, smarty.getPassword());

        start();
        smarty.autoLogin(UserAccountType.GUEST);
        // The auth.banned refusal ends the attempt: there is no new registration, and onLoginError
        // hears it.
        assertEquals("guest2", refuse("auth.banned").getUserName());
        assertNull(smarty.getSmartFox().takeRequest());
        assertEquals(asList("connection", "login guest1", "connection", "login guest2", "connection",
                "loginError auth.banned"), heard);
    }

    @Test // a new password needs 6 characters; on success its hash is saved, not open
    public void changePasswordChecksLengthAndSavesHash() {
        start();
        smarty.autoLogin(UserAccountType.GUEST);
        accept(1, "guest1");
        String open = smarty.getPassword();
        ChangePasswordRequest.OnPasswordChangeListener listener = new ChangePasswordRequest.OnPasswordChangeListener() {
            public void onPasswordChangeSuccess() { heard.add("changed"); }
            public void onPasswordChnageFailed(Error e) { heard.add(e.getId() + " " + e.getIntParam(Error.PARAM_MIN)); }
        };
        // "12345" has five characters, so the change fails locally with ID_VALUE_TOO_SHORT and a
        // PARAM_MIN of 6, and no request is sent.
        smarty.changePassword(open, "12345", listener);
        assertNull(smarty.getSmartFox().takeRequest());
        smarty.changePassword(open, "secret2", listener);
        ISFSObject params = server.takeExtensionRequest(ChangePasswordRequest.CMD_CHANGE_PASSWORD);
        // Both the old and the new password travel as MD5 hashes.
        assertEquals(MD5Password(open), params.getUtfString(ChangePasswordRequest.PARAM_OLD_PASSWORD));
        assertEquals(MD5Password("secret2"), params.getUtfString(ChangePasswordRequest.PARAM_NEW_PASSWORD));
        server.answer(ChangePasswordRequest.CMD_CHANGE_PASSWORD, SFSObject.newInstance());
        assertEquals(asList("connection", "login guest1", Error.ID_VALUE_TOO_SHORT + " 6", "changed"), heard);
        // After success, the new hash replaces the generated open password.
        assertEquals(MD5Password("secret2"), smarty.getPassword());
        assertFalse(smarty.isPasswordOpen());
    }

    @Test // a user name change needs a 6-character password; on success the next autoLogin uses the name
    public void changeUserNameChecksPasswordAndSavesName() {
        start();
        smarty.login("bob", "secret1");
        accept(7, "bob");
        UserNameChangeRequest.OnUserNameChangeListener listener = new UserNameChangeRequest.OnUserNameChangeListener() {
            public void onUserNameChangeSuccess(String name) { heard.add("changed " + name); }
            public void onUserNameChnageFailed(Error e) { heard.add(e.getId()); }
        };
        // A five-character password fails locally with ID_VALUE_TOO_SHORT before any request is
        // sent.
        smarty.changeUserName("alice", "12345", listener);
        assertNull(smarty.getSmartFox().takeRequest());
        smarty.changeUserName("alice", "secret1", listener);
        ISFSObject params = server.takeExtensionRequest(UserNameChangeRequest.CMD_CHANGE_USER_NAME);
        assertEquals("alice", params.getUtfString(UserNameChangeRequest.PARAM_USER_NAME));
        assertEquals(MD5Password("secret1"), params.getUtfString(UserNameChangeRequest.PARAM_PASSWORD));
        server.answer(UserNameChangeRequest.CMD_CHANGE_USER_NAME, SFSObject.newInstance());
        assertEquals(asList("connection", "login bob", Error.ID_VALUE_TOO_SHORT, "changed alice"), heard);

        // A fresh start and autoLogin then log in as alice with the hash of secret1, which shows
        // that both the new name and the login password were saved.
        start();
        smarty.autoLogin(UserAccountType.GUEST);
        var login = server.take(sfs2x.client.requests.LoginRequest.class);
        assertEquals("alice", login.getUserName());
        assertEquals(MD5Password("secret1"), login.getPassword());
    }
}
