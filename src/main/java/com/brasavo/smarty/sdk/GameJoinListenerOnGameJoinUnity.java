/*
 * Adapts a three-argument delegate callback to GameJoinListener so that game join events reach it.
 * As with the create listener, equality and hash code depend only on the constructor's integer, so
 * wrappers with the same number are equal whatever their delegates. Each onGameJoin passes the
 * game, pipe number and secret unchanged to the delegate through Sync.run with a profiler, then
 * logs the profiler's result.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameJoinListenerOnGameJoinUnity implements GameJoinListener {
    /**
     * The logger is named after the interface, not after this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameJoinListener.class);

    private int hashCode;
    private DelegateCallbackOIO delegate;

    public GameJoinListenerOnGameJoinUnity(int hashCode, DelegateCallbackOIO delegate) {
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
        GameJoinListenerOnGameJoinUnity gameJoinListenerOnGameJoin = (GameJoinListenerOnGameJoinUnity) o;
        // Only the stored number is compared; the delegate is ignored.
        return this.hashCode == gameJoinListenerOnGameJoin.hashCode;
    }

    @Override
    public void onGameJoin(final Object game, final int unityPipe, final String secret) {
        // Profiling follows whether trace logging is enabled.
        Profiler profiler = new Profiler("GameJoinListenerOnGameJoinUnity.onGameJoin", logger.isTraceEnabled());

        // The secret goes only to the delegate; nothing in this method logs it.
        Sync.run(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() throws RuntimeException {
                        delegate.call(game, unityPipe, secret);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler
        );

        profiler.log(logger);
    }

    public DelegateCallbackOIO getDelegate() {
        return delegate;
    }
}
