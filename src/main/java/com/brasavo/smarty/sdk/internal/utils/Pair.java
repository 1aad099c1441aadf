package com.brasavo.smarty.sdk.internal.utils;

/**
 * Immutable pair of values.
 * @param <F>   First value type.
 * @param <S>   Second value type.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Create new instance.
     * @param first     First value.
     * @param second    Second value.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
