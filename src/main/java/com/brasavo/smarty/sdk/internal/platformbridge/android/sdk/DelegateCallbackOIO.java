package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Callback with an object, an int and an object argument. Unity implements it and hands it in.
 */
public interface DelegateCallbackOIO {
    void call(Object o1, int i, Object o2);
}
