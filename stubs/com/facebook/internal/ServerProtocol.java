// Stand-in for the Facebook SDK's com.facebook.internal.ServerProtocol, written from this
// project's callers only. It is not the real Facebook SDK.
package com.facebook.internal;

/**
 * The Graph API protocol this stand-in speaks.
 */
public final class ServerProtocol {
    private ServerProtocol() {
    }

    /** The Graph API version string of this stand-in. */
    public static String getDefaultAPIVersion() {
        return "v17.0";
    }
}
