package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Callback with one object argument. Unity implements it and hands it in.
 */
public interface DelegateCallbackO {
    void call(Object o);
}
