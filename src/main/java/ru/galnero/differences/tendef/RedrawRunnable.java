package ru.galnero.differences.tendef;

/**
 * Redraws a pie timer for its next frame.
 */
public class RedrawRunnable implements Runnable {
    public final GameFragment.CircleTimerDrawable drawable;

    public RedrawRunnable(GameFragment.CircleTimerDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // This asks the drawable's callback view to draw it again.
        drawable.invalidateSelf();
    }
}
