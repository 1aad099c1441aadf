package com.brasavo.smarty.sdk.internal.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from int keys to values.
 * @param <T>   Value type.
 */
public class SparseArray<T> {
    private final Map<Integer, T> map = new HashMap<>();

    /**
     * Put the value under the given key, replacing any previous value.
     * @param key   Key.
     * @param value Value.
     */
    public void put(int key, T value) {
        map.put(key, value);
    }

    /**
     * Get the value under the given key.
     * @param key   Key.
     * @return  Value, or null when absent.
     */
    public T get(int key) {
        return map.get(key);
    }

    /**
     * Remove the value under the given key, if any.
     * @param key   Key.
     */
    public void remove(int key) {
        map.remove(key);
    }
}
