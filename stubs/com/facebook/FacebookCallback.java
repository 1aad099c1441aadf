// Stand-in for the Facebook SDK's com.facebook.FacebookCallback, written from this project's
// callers only. It is not the real Facebook SDK.
package com.facebook;

/**
 * Receives the outcome of a Facebook operation such as a login.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
