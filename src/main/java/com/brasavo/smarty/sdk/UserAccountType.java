package com.brasavo.smarty.sdk;

/**
 * The kind of account that an automatic login registers.
 */
public enum UserAccountType {
    GUEST,
    REGULAR
}
