/*
 * Adapts a two-argument delegate callback to GameCreateListener so that game creation events reach
 * it. Equality and hash code depend only on the integer passed to the constructor, so two wrappers
 * built with the same number are equal in hash-based collections, whatever their delegates. Each
 * onGameCreate passes the game and user list to the delegate through Sync.run together with a
 * profiler, then logs the profiler's result.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameCreateListenerOnGameCreateUnity implements GameCreateListener {
    /**
     * The logger is named after the interface, not after this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameCreateListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public GameCreateListenerOnGameCreateUnity(int hashCode, DelegateCallbackOO delegate) {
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
        GameCreateListenerOnGameCreateUnity gameCreateListenerOnGameCreate = (GameCreateListenerOnGameCreateUnity) o;
        // Only the stored number is compared; the delegate plays no part in equality.
        return this.hashCode == gameCreateListenerOnGameCreate.hashCode;
    }

    @Override
    public void onGameCreate(final Object game, final List users) {
        // The profiler's flag is set by whether trace logging is enabled.
        Profiler profiler = new Profiler("GameCreateListenerOnGameCreateUnity.onGameCreate", logger.isTraceEnabled());

        // The delegate call goes through Sync.run, with RuntimeException given as the exception
        // type the delegate may throw.
        Sync.run(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() throws RuntimeException {
                        delegate.call(game, users);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler
        );

        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
