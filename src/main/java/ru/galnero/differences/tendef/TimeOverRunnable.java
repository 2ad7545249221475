package ru.galnero.differences.tendef;

import android.view.View;

/**
 * When the time of the timed mode is up: the level's progress is lost, the pictures go and the
 * button that starts again shows.
 */
public class TimeOverRunnable implements Runnable {
    public final GameFragment fragment;

    public TimeOverRunnable(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The level is left first, and only then does the screen change.
        fragment.exitByTimeIsOver();
        fragment.bttn_game_reset.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pictures' space in the layout.
        fragment.fields_layout.setVisibility(View.INVISIBLE);
    }
}
