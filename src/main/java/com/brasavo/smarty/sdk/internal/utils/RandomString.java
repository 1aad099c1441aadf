package com.brasavo.smarty.sdk.internal.utils;

import java.security.SecureRandom;

/**
 * Generates random strings of ASCII letters and digits.
 */
public class RandomString {
    private static final char[] SYMBOLS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private final char[] buffer;

    /**
     * Create new instance.
     * @param length    Length of the generated strings.
     */
    public RandomString(int length) {
        buffer = new char[length];
    }

    /**
     * Generate a new random string.
     * @return  Random string.
     */
    public String nextString() {
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
        }
        return new String(buffer);
    }
}
