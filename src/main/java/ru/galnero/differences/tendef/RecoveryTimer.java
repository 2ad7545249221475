package ru.galnero.differences.tendef;

/**
 * A count that recovers over time (hints, skips). Below the maximum it comes back one per recovery
 * period, counted from the moment the count left the maximum; getCount adds what has come back.
 */
public abstract class RecoveryTimer implements SessionTimer {
    public final GameFragment fragment;

    protected RecoveryTimer(GameFragment fragment) {
        this.fragment = fragment;
    }

    /** True while unlimited uses are bought and not suspended. */
    protected abstract boolean isUnlimited();

    /** Adds what came back while the game was away. */
    protected abstract void grant(int recovered);

    /** The count now held. */
    protected abstract int currentCount();

    /**
     * Not counted in a replay, nor with unlimited uses bought.
     */
    @Override
    public boolean isPaused() {
        return fragment.isReplay() || isUnlimited();
    }

    /**
     * True once at least one recovery period has passed.
     */
    @Override
    public boolean isFinished() {
        long started = getRecoveryStartMillis();
        // A start of 0 means no recovery runs, so the timer never counts as finished then.
        return started > 0 && System.currentTimeMillis() - started >= getRecoveryPeriodMillis();
    }

    @Override
    public int getCount() {
        if (isFinished()) {
            // Only whole periods are granted: 25 minutes after the start with a 10-minute period
            // grants 2.
            grant((int) ((System.currentTimeMillis() - getRecoveryStartMillis()) / getRecoveryPeriodMillis()));
        }
        return currentCount();
    }
}
