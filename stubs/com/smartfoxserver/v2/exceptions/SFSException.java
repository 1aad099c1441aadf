/*
 * Stand-in for the SmartFoxServer 2X client's SFSException (not the real library): what an event
 * listener may throw.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }
}
