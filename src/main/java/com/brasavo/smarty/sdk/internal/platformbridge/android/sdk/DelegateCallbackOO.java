package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Callback with two object arguments. Unity implements it and hands it in.
 */
public interface DelegateCallbackOO {
    void call(Object o1, Object o2);
}
