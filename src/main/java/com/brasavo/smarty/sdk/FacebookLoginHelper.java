/*
 * Links the logged-in Smarty user's profile to a Facebook account through the Facebook login SDK.
 * The constructor registers one login callback with LoginManager, and the host activity must pass
 * its results into onActivityResult so that callback runs. connect compares the Facebook id stored
 * in the profile with the current access token, signs out a mismatched token and starts a login
 * when one is needed. A successful login first stores the Facebook id, then fetches the user's
 * details and writes display name, avatar, gender and email into the profile; if storing the id
 * fails, it signs out and shows an error dialog.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brasavo.smarty.sdk.internal.utils.Callback;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookLoginHelper {
    private static final Logger logger = LoggerFactory.getLogger(FacebookLoginHelper.class);
    /**
     * Only the email read permission is requested at login.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email");

    private Smarty smarty;
    private Activity activity;
    /**
     * Routes activity results to the login callback registered in the constructor; each helper
     * creates its own.
     */
    private CallbackManager fbCallbackManager;
    private DialogPresenter dialogPresenter;
    private ResourcesProvider resourcesProvider;
    private ErrorPrinter errorPrinter;

    public FacebookLoginHelper(Smarty smarty, Activity activity, DialogPresenter dialogPresenter) {
        this.smarty = smarty;
        this.activity = activity;
        this.dialogPresenter = dialogPresenter;
        this.resourcesProvider = new ResourcesProvider(activity);
        this.errorPrinter = new ErrorPrinter(activity);
        this.fbCallbackManager = CallbackManager.Factory.create();
        // The callback only runs when activity results are fed through onActivityResult below.
        LoginManager.getInstance().registerCallback(fbCallbackManager, createFacebookCallback());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the result belonged to a Facebook login and was handled here.
        return this.fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public boolean connectedToFacebookAccount() {
        // True only when the profile holds a Facebook id and the current token belongs to that
        // same user; a token for a different account counts as not connected.
        String smartyFacebookId = this.smarty.getMySelf().getProfile().getFacebookId();
        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
        return smartyFacebookId != null &&
                fbAccessToken != null &&
                fbAccessToken.getUserId().equals(smartyFacebookId);
    }

    /**
     * Call this method if you want to give user
     * the ability to connect Smarty account to Facebook account.
     */
    public void connect() {
        String smartyFacebookId = smarty.getMySelf().getProfile().getFacebookId();

        AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();

        // The cases: profile id set and token matches, nothing is done; profile id set and token
        // differs, sign out then sign in; profile id set and no token, sign in; no profile id but
        // a token, sign out then sign in; neither, sign in.
        boolean needSignOut = false;
        boolean needSignIn = true;

        if (smartyFacebookId != null) {
            if (fbAccessToken != null) {
                if (!fbAccessToken.getUserId().equals(smartyFacebookId)) {
                    logger.warn(
                            "Invalid Facebook access token. smartyFacebookId: {}, currentFacebookId: {}",
                            smartyFacebookId, fbAccessToken.getUserId()
                    );
                    needSignOut = true;
                } else {
                    needSignIn = false;
                }
            }
        } else {
            if (fbAccessToken != null) {
                logger.warn(
                        "Active Facebook access token exists despite no facebook account is connected to Smarty account. currentFacebookId: {}",
                        fbAccessToken.getUserId());
                needSignOut = true;
            }
        }

        if (needSignOut) {
            // Sign-out runs before sign-in so that a token for the wrong account is dropped before
            // the new login starts.
            LoginManager.getInstance().logOut();
        }

        if (needSignIn) {
            // The login result arrives later, in the callback built by createFacebookCallback, by
            // way of onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
        }
    }

    public void disconnect() {
        // Only Avatar and FacebookId are cleared; the DisplayName, Gender and Email written after
        // login stay in the profile.
        LoginManager.getInstance().logOut();
        UserProfile userProfile = this.smarty.getMySelf().getProfile();
        userProfile.setStringVariable("Avatar", null);
        userProfile.setStringVariable("FacebookId", null);
    }

    @NonNull
    private FacebookCallback<LoginResult> createFacebookCallback() {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {


                final UserProfile profile = smarty.getMySelf().getProfile();

                // The Facebook id is saved first, and the user's details are fetched only if that
                // write reports no error, so a failed write leaves the other fields unchanged.
                profile.setStringVariable("FacebookId", loginResult.getAccessToken().getUserId())
                        .setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                            @Override
                            public void onFinish(String facebookId, Error error) {
                                if (error == null) {
                                    FacebookHelper facebookHelper = new FacebookHelper();
                                    // Fetches the user's name, gender and email with the token
                                    // from this login.
                                    facebookHelper.getFacebookInfo(
                                            loginResult.getAccessToken(),
                                            loginResult.getAccessToken().getUserId(),
                                            new Callback<FacebookUserInfo>() {

                                                @Override
                                                public void onFinish(final FacebookUserInfo fbUser) {
                                                    // Some game may have short name length restriction.
                                                    // So we use abbreviated (short) name to make sure this works.
                                                    final String abbreviatedName = getAbbreviatedName(fbUser);

                                                    profile.setStringVariable("DisplayName", abbreviatedName)
                                                            .setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                                                                @Override
                                                                public void onFinish(String value, Error error) {
                                                                    // If the server rejects the name as too long, it is
                                                                    // retried once, cut to the "max" parameter. For
                                                                    // example, max 5 turns "Alice B." into "Alice". A name
                                                                    // that is not too long is not sent again. The retry's
                                                                    // result is not checked.
                                                                    if (error != null && error.getId().equals("validation.value_has_wrong_length")) {
                                                                        logger.warn("Facebook name too long. Trying to shorten...");
                                                                        int maxLength = error.getIntParam("max");
                                                                        if (abbreviatedName != null && abbreviatedName.length() > maxLength) {
                                                                            profile.setStringVariable("DisplayName", abbreviatedName.substring(0, maxLength));
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                    profile.setStringVariable("Avatar", "fb://");

                                                    // An unknown gender is skipped, so the stored Gender
                                                    // is left unchanged.
                                                    if (fbUser.gender != FacebookUserInfo.GENDER_UNKNOWN) {
                                                        profile.setIntVariable("Gender", fbUser.gender);
                                                    }

                                                    // Email is written only when Facebook returned one,
                                                    // so an existing email is not cleared.
                                                    if (fbUser.email != null) {
                                                        profile.setStringVariable("Email", fbUser.email);
                                                    }
                                                }
                                            });
                                } else {
                                    // If the id could not be saved, the Facebook session is ended
                                    // so that no active token is left without a matching id in the
                                    // profile.
                                    LoginManager.getInstance().logOut();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                    builder.setTitle(activity.getString(R.string.smarty__common__dialog__title_error));
                                    builder.setMessage(errorPrinter.print(error));
                                    builder.setPositiveButton(android.R.string.ok, null);

                                    // The dialog is shown through the presenter given to the
                                    // constructor; its only button is OK, which has no action of
                                    // its own.
                                    dialogPresenter.show(builder.create());
                                }
                            }
                        });
            }

            // A cancelled login does nothing, and the profile is left unchanged.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Login errors are only logged; the user sees no dialog and the profile is not
                // touched.
                logger.error("FacebookException", error);
            }
        };
    }

    /**
     * Builds "First L." from the first and last names, so "Alice" and "Brown" give "Alice B.". If
     * either name is null or empty it falls back to the full name, which may itself be null.
     */
    private String getAbbreviatedName(FacebookUserInfo fbUser) {
        if (fbUser.firstName != null &&
                fbUser.firstName.length() > 0 &&
                fbUser.lastName != null &&
                fbUser.lastName.length() > 0
                ) {
            // Only the first character of the last name is kept, followed by a period.
            String lastNameInitial = String.format(Locale.US, "%s.", fbUser.lastName.substring(0, 1));
            return String.format(Locale.US, "%s %s", fbUser.firstName, lastNameInitial);
        } else {
            return fbUser.name;
        }
    }
}
