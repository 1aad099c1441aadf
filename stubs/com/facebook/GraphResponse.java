// Stand-in for the Facebook SDK's com.facebook.GraphResponse, written from this project's callers
// only. It is not the real Facebook SDK: it carries nothing.
package com.facebook;

/**
 * The response of a Graph request; nothing is read from it.
 */
public final class GraphResponse {
}
