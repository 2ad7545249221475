/*
 * Checks that DataHelper saves its hint counter and regeneration timer to the activity's
 * preferences, and that a new DataHelper on the same activity reads them back; a fresh helper
 * starts with 5 hints.
 */
package ru.galnero.differences.fivedef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    /**
     * Each DataHelper in both tests is built on this activity, so they share its getPreferences
     * store.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Spent hints and the regeneration timer survive a restart; the time away is added. */
    @Test
    public void keepsHintStateAcrossRestart() {
        DataHelper helper = new DataHelper(activity);
        assertEquals(5, helper.hintCounter);
        helper.hintCounter = 0;
        helper.hintTimer = 3;
        helper.saveState();
        // Overwrites the quit time that saveState wrote with one 40 seconds earlier, counted in
        // seconds.
        long fortySecondsAgo = System.currentTimeMillis() / 1000L - 40;
        activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("hints_quit_time", fortySecondsAgo).commit();

        DataHelper restarted = new DataHelper(activity);
        assertEquals(0, restarted.hintCounter);
        assertFalse(restarted.hintsAvailable);
        // Timer 3 plus the 40 seconds away gives 43, or 44 if a second boundary passes between the
        // two clock reads.
        assertTrue(restarted.hintTimer >= 43 && restarted.hintTimer <= 44);
    }

    /** The ad reward refills the hints at once and stops the timer, and that is saved. */
    @Test
    public void adRewardRefillsHints() {
        DataHelper helper = new DataHelper(activity);
        helper.hintCounter = 0;
        helper.hintsAvailable = false;
        helper.timerRunning = true;
        helper.hintTimer = 7;
        // The reward path: the counter is refilled to 5 and the timer stopped.
        helper.requestTick(true);
        assertEquals(5, helper.hintCounter);
        assertTrue(helper.hintsAvailable);
        assertFalse(helper.timerRunning);
        // New helpers read timer 0 and 5 hints, so the refill was saved.
        assertEquals(0, new DataHelper(activity).hintTimer);
        assertEquals(5, new DataHelper(activity).hintCounter);
    }
}
