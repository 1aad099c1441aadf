package com.brasavo.smarty.sdk.internal.utils;

/**
 * Runs code under the SDK's one lock, so callbacks coming from Unity's thread and from Android's
 * never interleave.
 */
public final class Sync {
    /**
     * The SDK's one lock.
     */
    private static final Object lock = new Object();

    private Sync() {
    }

    /**
     * Run the given function while holding the SDK lock and return its result.
     * An exception of the given class, as well as any RuntimeException or Error, propagates to the
     * caller unchanged.
     * @param func              Function to run.
     * @param exceptionClass    Class of the exception the function may throw.
     * @param profiler          Profiler timing the function, or null.
     * @param <T>               Result type.
     * @param <E>               Exception type.
     * @return  Function result.
     * @throws E    When the function throws it.
     */
    public static <T, E extends Throwable> T run(Func<T, E> func, Class<E> exceptionClass, Profiler profiler) throws E {
        synchronized (lock) {
            if (profiler != null) {
                profiler.start();
            }
            try {
                return func.apply();
            } finally {
                if (profiler != null) {
                    profiler.stop();
                }
            }
        }
    }

    /**
     * Function run by {@link Sync#run(Func, Class, Profiler)}.
     * @param <T>   Result type.
     * @param <E>   Exception type.
     */
    public interface Func<T, E extends Throwable> {
        T apply() throws E;
    }
}
