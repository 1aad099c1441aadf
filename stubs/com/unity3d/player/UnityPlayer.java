// Stand-in for Unity's com.unity3d.player.UnityPlayer, written from this project's callers only.
// It is not the real Unity library: it prints and records the messages sent to Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player: holds the current activity and records the messages sent to Unity.
 */
public class UnityPlayer {
    /** The activity Unity runs in; set by the host. */
    public static Activity currentActivity;

    /** Every message sent, as {@code gameObject + "." + method + ":" + message}, in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Prints the message to System.out, as Unity would receive it, and records it in
     * {@link #messages}.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
        messages.add(gameObject + "." + method + ":" + message);
    }
}
