/*
 * Checks, under Robolectric, that the game screen's hint and skip managers rebuild their counts
 * from the stored count plus the whole recovery periods elapsed since the stored start time, stop
 * at the maximum, and report paused during a replay. setUp runs app.init with async work inline
 * and the main looper drained, then builds a fragment. Each test edits the GameParamsSTO that the
 * managers read.
 */
package ru.galnero.differences.tendef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.GameParamsSTO;

/**
 * The hint and skip counts of the 10-mode screen come back one per recovery period.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTimersTest {
    private Apps app;
    private GameFragment fragment;
    private GameParamsSTO params;

    @Before
    public void setUp() {
        // Drops any StorageProvider instance left by an earlier test before init runs.
        StorageProvider.instance = null;
        // AsyncTask work runs on the calling thread, so init's background steps finish inside
        // setUp; tearDown undoes this with reset.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = Apps.getInstance();
        app.init();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = new GameFragment();
        fragment.isGameThreadRun = false;
        params = StorageObjects.gameParamsStorage.getSto();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void hintsComeBackOnePerPeriodUpToTheMaximum() {
        long period = app.getHintRecoveryPeriodMsec();
        long now = System.currentTimeMillis();
        params.setHintsCount(1);
        // Worked case: 1 hint and a start 2.5 periods ago gives 1 + 2 whole periods = 3. The
        // leftover half period means the next recovery counts from now - period/2.
        params.setHintRecoveryStartedOnTimeMsec(now - 2 * period - period / 2);

        assertEquals(3, fragment.hintManager.getCount());
        // the half period already run still counts toward the next hint
        assertFalse(fragment.hintManager.isFinished());
        // The 1000 ms tolerance covers time passing between this test's clock read and the
        // manager's.
        assertEquals(now - period / 2, fragment.hintManager.getRecoveryStartMillis(), 1000);

        // Ten periods is more than enough to refill from 1, so the count stops at the maximum and
        // the start time reads 0.
        params.setHintRecoveryStartedOnTimeMsec(now - 10 * period);
        assertEquals(app.getMaxHints(), fragment.hintManager.getCount());
        assertEquals(0, fragment.hintManager.getRecoveryStartMillis());
    }

    @Test
    public void skipsComeBackLikewiseAndNeitherCountsInAReplay() {
        long period = app.getSkipRecoveryPeriodMsec();
        params.setSkipsCount(0);
        // From 0 skips, one period and one second ago gives exactly 1 skip, with the second one
        // still recovering.
        params.setSkipRecoveryStartedOnTimeMsec(System.currentTimeMillis() - period - 1000);
        assertEquals(1, fragment.skipManager.getCount());
        assertFalse(fragment.skipManager.isFinished());

        assertFalse(fragment.hintManager.isPaused());
        // Only the isReplay flag changes here, and both managers then report paused.
        fragment.isReplay = true;
        assertTrue(fragment.hintManager.isPaused());
        assertTrue(fragment.skipManager.isPaused());
    }
}
