package com.brasavo.smarty.sdk.internal.utils;

import org.slf4j.Logger;

/**
 * Measures the time spent in the code between {@link #start()} and {@link #stop()}.
 * A disabled profiler records nothing and logs nothing, so it costs next to nothing.
 */
public class Profiler {
    private static final double NANOS_PER_MILLI = 1000000.0;

    private final String name;
    private final boolean enabled;
    private long startTime;
    private long stopTime;

    /**
     * Create new instance.
     * @param name      Name of the measured code. For logging purpose.
     * @param enabled   Whether the profiler records and logs anything.
     */
    public Profiler(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Record the start time.
     */
    public void start() {
        if (enabled) {
            startTime = System.nanoTime();
        }
    }

    /**
     * Record the stop time.
     */
    public void stop() {
        if (enabled) {
            stopTime = System.nanoTime();
        }
    }

    /**
     * Log the time elapsed between start and stop at trace level. Does nothing when disabled.
     * @param logger    Logger to write to.
     */
    public void log(Logger logger) {
        if (enabled) {
            logger.trace("Profiler. name: {}, time: {} ms", name, (stopTime - startTime) / NANOS_PER_MILLI);
        }
    }
}
