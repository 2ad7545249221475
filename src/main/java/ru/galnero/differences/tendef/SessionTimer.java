/*
 * Contract exposing a count, paused and finished states, reset, and recovery timing in
 * milliseconds.
 */
package ru.galnero.differences.tendef;

public interface SessionTimer {
    long getRecoveryStartMillis();

    boolean isPaused();

    boolean isFinished();

    int getCount();

    void reset();

    long getRecoveryPeriodMillis();
}
