package ru.galnero.differences.tendef;

/**
 * Timer state exposed to callers.
 */
public interface SessionTimer {
    long getElapsedMillis();

    boolean isPaused();

    boolean isFinished();

    int getCount();

    void reset();

    long getStartTime();
}
