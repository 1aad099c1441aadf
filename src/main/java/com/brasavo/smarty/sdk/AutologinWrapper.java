/*
 * Keeps one set of credentials in a DataStore under three keys (user name, password, and whether
 * the stored password is plain) and routes login, registration, password change and user name
 * change through the request objects, rewriting the stored credentials after each success.
 * registerIfNeededAndLogin tries the stored credentials first and falls back to creating an
 * account with a random password only on the two server errors for an unknown user or a wrong
 * password. Passwords are hashed with PasswordUtil.MD5Password before being sent. After
 * registration the plain random password is stored with the flag true, while after login or
 * password change the hash is stored with the flag false.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.RandomString;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.util.PasswordUtil;

/**
 * Can be used in order login or register
 */
class AutologinWrapper {
    private static final Logger logger = LoggerFactory.getLogger(AutologinWrapper.class);

    private final static String KEY_USER_NAME = "Login";
    private final static String KEY_PASSWORD = "Password";
    private final static String KEY_PASSWORD_IS_OPEN = "PasswordIsOpen";
    /**
     * Minimum accepted length for a new password and for the password given to changeUserName; the
     * same value is handed to RandomString for generated passwords.
     */
    private final static int PASSWORD_MIN_LENGTH = 6;

    private LoginRequest loginRequest;
    private ChangePasswordRequest changePasswordRequest;
    private UserNameChangeRequest userNameChangeRequest;
    private DataStore dataStore;
    private RandomString randomString;

    public AutologinWrapper(DataStore dataStore, LoginRequest loginRequest, ChangePasswordRequest changePasswordRequest, UserNameChangeRequest userNameChangeRequest) {
        this.loginRequest = loginRequest;
        this.changePasswordRequest = changePasswordRequest;
        this.userNameChangeRequest = userNameChangeRequest;
        this.dataStore = dataStore;
        this.randomString = new RandomString(PASSWORD_MIN_LENGTH);
    }

    /**
     * If user already exists, will be performed a login
     * If user isn't registered, will be automatically created a new account and used login to get into this account
     *
     * @param zoneName
     * @param onLoginListener
     */
    public void registerIfNeededAndLogin(final String zoneName, final UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
        String userName = dataStore.getString(KEY_USER_NAME, null);
        String passwordHashed = dataStore.getString(KEY_PASSWORD, null);
        // When the flag is true the stored value is the plain generated password and is hashed
        // here, so the server always receives a hash; when it is false the stored value already is
        // the hash and is sent unchanged.
        boolean passwordIsOpen = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
        if (passwordIsOpen) {
            passwordHashed = PasswordUtil.MD5Password(passwordHashed);
        }

        // Both a name and a password must be stored; if either is missing, no login is tried and a
        // new account is registered straight away.
        boolean userExists = userName != null && passwordHashed != null;
        if (userExists) {
            loginRequest.login(userName, passwordHashed, zoneName, new LoginRequest.OnLoginListener() {
                @Override
                public void onLoginSuccess(String userName) {
                    if (onLoginListener != null) {
                        onLoginListener.onLoginSuccess(userName);
                    }
                }

                @Override
                public void onLoginFailed(Error error) {
                    //  Unauthorized user_name was specified in the login request
                    //  The password for the specified user_name is not correct
                    if (error.getId().equals("auth.user_name_not_recognized") || error.getId().equals("auth.wrong_password_for_user")) {
                        if (logger.isErrorEnabled()) {
                            logger.error("Failed to login with saved credentials. error: {}", error);
                        }
                        logger.info("Registering new account");
                        // On success registerAndLogin overwrites all three stored keys, so the
                        // previous account is no longer used by this class.
                        registerAndLogin(zoneName, userAccountType, onLoginListener);
                    } else {
                        if (onLoginListener != null) {
                            onLoginListener.onLoginFailed(error);
                        }
                    }
                }
            });
        } else {
            registerAndLogin(zoneName, userAccountType, onLoginListener);
        }
    }

    public void login(final String userName, final String password, final String zoneName, final LoginRequest.OnLoginListener onLoginListener) {
        // The caller gives a plain password; only its hash is sent and, on success, stored.
        final String passwordHashed = PasswordUtil.MD5Password(password);
        loginRequest.login(userName, passwordHashed, zoneName, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String userName) {
                // The user name stored is the one returned by the server callback, not necessarily
                // the one passed in, and the flag is false because the stored value is a hash.
                saveCredentials(userName, passwordHashed, false);
                if (onLoginListener != null) {
                    onLoginListener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onLoginFailed(Error error) {
                if (onLoginListener != null) {
                    onLoginListener.onLoginFailed(error);
                }
            }
        });
    }

    /**
     * generate a new account and perform login
     *
     * @param zoneName
     * @param onLoginListener
     */
    private void registerAndLogin(final String zoneName, final UserAccountType userAccountType, final LoginRequest.OnLoginListener onLoginListener) {
        // The plain random password is kept so it can be saved unhashed on success, while only its
        // hash is sent to the server.
        final String password = randomString.nextString();
        final String passwordHashed = PasswordUtil.MD5Password(password);

        // The client id is the country code of the default locale, for example "US" for en_US.
        final String clientId = Locale.getDefault().getCountry();
        loginRequest.registerAndLogin(passwordHashed, clientId, zoneName, userAccountType, new LoginRequest.OnLoginListener() {
            @Override
            public void onLoginSuccess(String userName) {
                saveCredentials(userName, password, true);
                if (onLoginListener != null) {
                    onLoginListener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onLoginFailed(Error error) {
                if (onLoginListener != null) {
                    onLoginListener.onLoginFailed(error);
                }
            }
        });
    }

    /**
     * All three keys are written in one editor and committed together, so the password and its
     * plain flag always describe the same stored value.
     */
    private void saveCredentials(String userName, String password, boolean passwordIsOpen) {
        DataStore.Editor editor = dataStore.edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.putString(KEY_PASSWORD, password);
        editor.putBoolean(KEY_PASSWORD_IS_OPEN, passwordIsOpen);
        editor.commit();
    }

    public void changePassword(final String currentPassword, final String newPassword, final ChangePasswordRequest.OnPasswordChangeListener listener) {
        // Only the new password's length is checked; a too-short value is reported to the listener
        // and no request is sent.
        if (newPassword.length() < PASSWORD_MIN_LENGTH) {
            if (listener != null) {
                listener.onPasswordChnageFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "newPassword"));
            }
            return;
        }

        final String oldPasswordHashed = PasswordUtil.MD5Password(currentPassword);
        final String newPasswordHashed = PasswordUtil.MD5Password(newPassword);
        changePasswordRequest.changePassword(oldPasswordHashed, newPasswordHashed, new ChangePasswordRequest.OnPasswordChangeListener() {
            @Override
            public void onPasswordChangeSuccess() {
                // The stored user name is read with "" as the default, and the new hash replaces
                // any plain password, so isPasswordOpen becomes false afterwards.
                String userName = dataStore.getString(KEY_USER_NAME, "");
                saveCredentials(userName, newPasswordHashed, false);

                if (listener != null) {
                    listener.onPasswordChangeSuccess();
                }
            }

            @Override
            public void onPasswordChnageFailed(Error error) {
                if (listener != null) {
                    listener.onPasswordChnageFailed(error);
                }
            }
        });
    }

    public void changeUserName(final String newUserName, final String password, final UserNameChangeRequest.OnUserNameChangeListener listener) {
        // Here the minimum length is applied to the current password, which the server uses to
        // confirm the change.
        if (password.length() < PASSWORD_MIN_LENGTH) {
            if (listener != null) {
                listener.onUserNameChnageFailed(Error.createValueTooShortError(PASSWORD_MIN_LENGTH, "password"));
            }
            return;
        }

        String passwordHashed = PasswordUtil.MD5Password(password);
        userNameChangeRequest.changeUserName(newUserName, passwordHashed, new UserNameChangeRequest.OnUserNameChangeListener() {
            @Override
            public void onUserNameChangeSuccess(String newUserName) {
                // The stored password and its flag are kept exactly as they were; only the user
                // name is replaced.
                String password = dataStore.getString(KEY_PASSWORD, null);
                boolean passwordIsOpen = dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
                saveCredentials(newUserName, password, passwordIsOpen);
                if (listener != null) {
                    listener.onUserNameChangeSuccess(newUserName);
                }
            }

            @Override
            public void onUserNameChnageFailed(Error error) {
                if (listener != null) {
                    listener.onUserNameChnageFailed(error);
                }
            }
        });
    }

    public boolean isPasswordOpen() {
        // True only when a password is stored and flagged as plain, as after registerAndLogin;
        // after login or a password change it is false.
        return dataStore.contains(KEY_PASSWORD) && dataStore.getBoolean(KEY_PASSWORD_IS_OPEN, false);
    }

    /**
     * Returns the stored value, which is the plain generated password when isPasswordOpen is true
     * and the MD5 hash otherwise; null when nothing is stored.
     */
    public String getPassword() {
        return dataStore.getString(KEY_PASSWORD, null);
    }
}
