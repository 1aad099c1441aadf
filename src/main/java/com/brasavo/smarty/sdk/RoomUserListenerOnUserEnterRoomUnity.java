/*
 * Bridges room enter events to a platform delegate: only onUserEnterRoom acts, calling the
 * delegate with the room and the user, while exits are ignored. Equality and hashing use an
 * integer supplied by the caller, so two instances built with the same number are treated as the
 * same listener.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards user enter room events to a Unity delegate.
 */
public class RoomUserListenerOnUserEnterRoomUnity implements Room.UserListener {
    public static final Logger logger = LoggerFactory.getLogger(Room.UserListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public RoomUserListenerOnUserEnterRoomUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomUserListenerOnUserEnterRoomUnity other = (RoomUserListenerOnUserEnterRoomUnity)o;

        // The delegate is not compared; only the supplied number decides equality.
        return hashCode == other.hashCode;
    }

    @Override
    public void onUserEnterRoom(final Room room, final User user) {
        // The profiler is given whether trace logging is on, passed to Sync.run together with the
        // delegate call, and logged once that call returns.
        Profiler profiler = new Profiler("RoomUserListenerOnUserEnterRoomUnity.onUserEnterRoom", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(room, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onUserExitRoom(Room room, User user) {
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
