package ru.galnero.differences.tendef;

/**
 * Ends a pie timer's period: the timer is drawn once more, from its start.
 */
public class FinishRunnable implements Runnable {
    public final GameFragment.CircleTimerDrawable drawable;

    public FinishRunnable(GameFragment.CircleTimerDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Only asks for a redraw; the drawable draws itself from its own state.
        drawable.invalidateSelf();
    }
}
