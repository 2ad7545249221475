package ru.galnero.differences.tendef;

/**
 * Refreshes the level's counters on screen; they carry the time left in the timed mode.
 */
public class ManageTimerRunnable implements Runnable {
    public final GameFragment fragment;

    public ManageTimerRunnable(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Only refreshes the counters; whoever posts this decides how often it runs.
        fragment.manageFoundCount();
    }
}
