/*
 * Checks how UserProfile variable requests travel through Smarty. Calls on the profile queue
 * extension requests, and ServerPart plays the server: it takes each sent request and feeds back
 * answers, refusals or connection events. logIn must run first, because these tests show that
 * requests fail without a connection and a login. Each PendingResult reports through record into
 * the shared finished list as "value errorId", so one assertion checks both order and outcome.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.*;

import android.app.Activity;

import com.brasavo.smarty.examples.ServerPart;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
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
public class ExtensionRequestTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own Smarty,
     * fake server and empty list.
     */
    private final Smarty smarty = new Smarty(Robolectric.buildActivity(Activity.class).setup().get(), "zone");
    private final ServerPart server = new ServerPart(smarty);
    private final List<String> finished = new ArrayList<>();

    /**
     * The client side connects first and the server side then accepts. Login likewise needs
     * acceptLogin, here for user 7 named bob, before getMySelf returns a profile.
     */
    private UserProfile logIn() {
        smarty.connect("localhost", 9933);
        server.connect();
        smarty.login("bob", "secret1");
        server.acceptLogin(new sfs2x.client.entities.User(7, "bob"));
        return smarty.getMySelf().getProfile();
    }

    /**
     * A success with value a1 and no error records "a1 null". A failure records "null" followed by
     * the error id.
     */
    private void record(PendingResult<String> result) {
        result.setOnFinishListener((value, error) -> finished.add(value + " " + (error == null ? null : error.getId())));
    }

    private String takeVariableName() {
        return server.takeExtensionRequest(UserProfile.CMD_SET_VARIABLE).getUtfString(UserProfile.PARAM_NAME);
    }

    @Test // one request at a time, in order, finished by name+"Success" / name+"Failed"; other answers ignored
    public void requestsGoInOrderAndFinishWithTheAnswer() {
        UserProfile profile = logIn();
        PendingResult<String> first = profile.setStringVariable("Avatar", "a");
        PendingResult<String> second = profile.setStringVariable("DisplayName", "Bob Bobson");
        record(first);
        record(second);
        assertEquals("Avatar", takeVariableName());
        // Only the first request is sent. The second waits in the queue until the first finishes.
        assertNull(smarty.getSmartFox().takeRequest());
        // An answer for another command must leave the pending set-variable request unfinished.
        server.answer(ChangePasswordRequest.CMD_CHANGE_PASSWORD, SFSObject.newInstance());
        assertFalse(first.isDone());

        ISFSObject answer = SFSObject.newInstance();
        answer.putUtfString(UserProfile.PARAM_VALUE, "a1");
        // The answer's PARAM_VALUE becomes the first result, and finishing it sends the queued
        // DisplayName request.
        server.answer(UserProfile.CMD_SET_VARIABLE, answer);
        assertEquals("DisplayName", takeVariableName());
        ISFSObject errorParams = SFSObject.newInstance();
        errorParams.putInt("max", 8);
        server.refuse(UserProfile.CMD_SET_VARIABLE, "validation.value_too_long", errorParams);
        assertEquals(List.of("a1 null", "null validation.value_too_long"), finished);
        // Error parameters from the refusal stay readable on the failed result.
        assertEquals(8, second.getError().getIntParam("max"));
    }

    @Test // an in-flight request fails on connection loss; while disconnected or logged out one fails at once
    public void requestsFailWithoutLogin() {
        UserProfile profile = logIn();
        PendingResult<String> inFlight = profile.setStringVariable("Avatar", "a");
        record(inFlight);
        takeVariableName();
        // Losing the connection finishes the request the server already took, with ID_INTERNAL.
        server.event(SFSEvent.CONNECTION_LOST);
        assertEquals(List.of("null " + Error.ID_INTERNAL), finished);

        assertEquals(Error.ID_INTERNAL, profile.setStringVariable("Avatar", "b").getError().getId());
        server.connect();
        // Once connected again but not logged in, a new request still fails at once and nothing
        // reaches the server.
        assertEquals(Error.ID_INTERNAL, profile.setStringVariable("Avatar", "c").getError().getId());
        assertNull(smarty.getSmartFox().takeRequest());
    }
}
