package com.brasavo.smarty.sdk.internal.utils;

/**
 * Callback receiving the result of an operation.
 * @param <T>   Result type.
 */
public interface Callback<T> {
    void onFinish(T result);
}
