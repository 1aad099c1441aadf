/*
 * Drives FacebookLoginHelper against a logged-in Smarty and a ServerPart fake. helper.connect
 * starts the Facebook login activity, and the test hands back a result Intent. The helper then
 * writes profile variables one set-variable request at a time, which take and accept pull and
 * answer. Dialogs go to the dialogs list instead of the screen. The Facebook access token is
 * static, so setup clears it before each test.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.brasavo.smarty.examples.ServerPart;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginHelperTest {
    private final List<Dialog> dialogs = new ArrayList<>();
    private final sfs2x.client.entities.User me = new sfs2x.client.entities.User(1, "me");
    private Activity activity;
    private Smarty smarty;
    private ServerPart server;
    private FacebookLoginHelper helper;
    private ISFSObject request;

    @Before
    public void logIn() {
        // The current token is process-wide, so a token left by another test would otherwise
        // change what connect does.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        smarty = new Smarty(activity, "zone");
        server = new ServerPart(smarty);
        server.connect();
        smarty.login("me", "secret1");
        server.acceptLogin(me);
        helper = new FacebookLoginHelper(smarty, activity, dialogs::add);
    }

    /**
     * Asserts the variable name of the next request and keeps the request in the field so that
     * accept can answer it.
     */
    private Object take(String name) {
        request = server.takeExtensionRequest(UserProfile.CMD_SET_VARIABLE);
        assertEquals(name, request.getUtfString(UserProfile.PARAM_NAME));
        return request.get(UserProfile.PARAM_VALUE).getObject();
    }

    /**
     * Answers with the request itself, so the server confirms exactly the value that was sent.
     */
    private Object accept(String name) {
        Object value = take(name);
        server.answer(UserProfile.CMD_SET_VARIABLE, request);
        return value;
    }

    /**
     * onActivityResult must claim the Facebook request code by returning true.
     */
    private void logInToFacebook(Intent result) {
        helper.connect();
        assertEquals(LoginManager.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(helper.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, result));
    }

    @Test // FacebookId, then name, avatar, gender, email; a too long name is sent shortened
    public void connectWritesFacebookUserToProfile() {
        logInToFacebook(new Intent().putExtra("id", "fb7").putExtra("first_name", "Mary").putExtra("last_name", "Jones")
                .putExtra("name", "Mary Jones").putExtra("gender", "female").putExtra("email", "mary@example.com"));
        assertEquals("fb7", accept("FacebookId"));
        // The refusal with max 4 leads the helper to send a shorter name later. "Mary Jones" first
        // goes out as "Mary J.", and after the other variables it is resent as "Mary", which is
        // four characters.
        assertEquals("Mary J.", take("DisplayName"));
        ISFSObject max = SFSObject.newInstance();
        max.putInt("max", 4);
        server.refuse(UserProfile.CMD_SET_VARIABLE, "validation.value_has_wrong_length", max);
        assertEquals("fb://", accept("Avatar"));
        assertEquals(FacebookUserInfo.GENDER_FEMALE, accept("Gender"));
        assertEquals("mary@example.com", accept("Email"));
        assertEquals("Mary", accept("DisplayName"));
        // Nothing further is sent once the shortened name is accepted.
        assertNull(smarty.getSmartFox().takeRequest());
        assertTrue(helper.connectedToFacebookAccount());
    }

    @Test // a refused FacebookId: error dialog, Facebook logged out
    public void refusedFacebookIdShowsDialog() {
        logInToFacebook(new Intent().putExtra("id", "fb7"));
        take("FacebookId");
        // After the FacebookId refusal, no other variable is sent, the error dialog is captured
        // and the token is cleared.
        server.refuse(UserProfile.CMD_SET_VARIABLE, "facebook.id_taken", SFSObject.newInstance());
        assertEquals(activity.getString(R.string.smarty__common__dialog__title_error),
                shadowOf((AlertDialog) dialogs.get(0)).getTitle().toString());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(smarty.getSmartFox().takeRequest());
    }

    @Test // linked: no login; another's token: logout, new login; disconnect unlinks
    public void linkedAccountAndDisconnect() {
        ISFSObject profile = SFSObject.newInstance();
        profile.putUtfString(UserProfile.VARIABLE_FACEBOOK_ID, "fb7");
        // A profile with FacebookId fb7 matches a token for fb7. The account therefore counts as
        // linked, and connect starts no login activity.
        server.sendProfile(me, profile);
        AccessToken.setCurrentAccessToken(new AccessToken("fb7", null));
        assertTrue(helper.connectedToFacebookAccount());
        helper.connect();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A token for another id makes connect log Facebook out and start a fresh login.
        AccessToken.setCurrentAccessToken(new AccessToken("fb8", null));
        helper.connect();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Disconnecting clears Avatar first and then FacebookId, after which the profile reports
        // no Facebook id.
        helper.disconnect();
        assertNull(accept("Avatar"));
        assertNull(accept("FacebookId"));
        assertNull(smarty.getMySelf().getProfile().getFacebookId());
    }

    @Test 
    public void apiVersionIsFound() {
        assertNotNull(FacebookUtils.API_VERSION);
    }
}
