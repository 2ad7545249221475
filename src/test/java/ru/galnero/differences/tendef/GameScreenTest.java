/*
 * Tests the ten-differences GameFragment inside MainActivity with its background work under test
 * control. AsyncTasks run inline, and the game loop thread is stopped after setup, so play drives
 * the ticks. load builds a level by hand and passes it to LevelLoadTask.onPostExecute. Taps are
 * then mapped from level coordinates through each picture's ZoomAttacher onto the view. Every test
 * except the load-failure one calls load first, then checks found markers, lives, hints, zoom
 * sync, the timed mode or the level end through the fragment's fields.
 */
package ru.galnero.differences.tendef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.galnero.differences.Apps;
import ru.galnero.differences.MainActivity;
import ru.galnero.differences.MainApplication;
import ru.galnero.differences.R;
import ru.galnero.differences.tendef.locale.Level;
import ru.galnero.differences.tendef.locale.LevelItem;
import ru.galnero.differences.tendef.sto.LevelsStatusSTO;
import ru.galnero.differences.tendef.sto.storage.SharedPrefsStorage;

/**
 * The 10-mode screen in MainActivity, its real host. Level files stay hidden, so the load task's
 * decoding step is left out and a level is handed to LevelLoadTask.onPostExecute as the decoder
 * would have built it. The game loop thread is stopped; the test posts its ticks instead.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private MainActivity activity;
    private GameFragment game;
    private Level level;

    @Before
    public void setUp() throws InterruptedException {
        // Cleared so storage is built anew for this test instead of reused from an earlier one.
        StorageProvider.instance = null;
        // AsyncTasks run on the calling thread until a test changes this; tearDown resets the
        // override.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainApplication.getInstance().getDataUtil().setPrivacyAccepted(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click opens the game fragment, which is looked up next under the tag game.
        activity.findViewById(R.id.button2).performClick();
        idle();
        game = (GameFragment) activity.getSupportFragmentManager().findFragmentByTag("game");
        // The loop is told to stop and is joined, so from here only play advances the game.
        game.isGameThreadRun = false;
        game.gameThread.join();
        idle(); // a tick the loop posted last
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the game loop's ticks, half a second each, for the given seconds. */
    private void play(float sec) {
        // Steps of half a second; the 1e-3 margin keeps rounding from adding a step, so play(1)
        // runs 2 ticks and play(14.5f) runs 29.
        for (float t = 0; t < sec - 1e-3; t += 0.5f) {
            game.gameThreadTick(0.5f);
            idle();
        }
    }

    private void load() {
        load(0);
    }

    /** Level 1 of two, 720x480, ten differences in a row at y 240, the first ones found before; the fragment reaches PLAY. */
    private void load(int foundBefore) {
        LevelsStatusSTO statuses = StorageObjects.levelsStatusStorage.getSto();
        // Levels 1 and 2 must be known and downloaded, so level 1 is accepted and level 2 can
        // follow.
        statuses.extendTillLevelId(2);
        statuses.markAsDownloaded(1, true);
        statuses.markAsDownloaded(2, true);
        // With a no-op executor the load task that showLevelInitial starts never runs, and
        // onPostExecute below receives its result directly.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the hidden decoding step
        game.showLevelInitial(1, GameConstants.Resolution.RESOLUTION_720);
        level = new Level();
        level.w = 720;
        level.h = 480;
        level.author = "Ann";
        level.items = new ArrayList<>();
        Bitmap[] items = new Bitmap[10];
        for (int i = 0; i < 10; i++) {
            LevelItem item = new LevelItem();
            // Centres at x 30, 100, ... 660 on y 240 with radius 25, so each item box starts at x
            // - 25 and y 215 and is 50 px square like its bitmap.
            item.x = 30 + i * 70;
            item.y = 240;
            item.r = 25;
            item.xLeft = (int) item.x - 25;
            item.yTop = 215;
            // The first foundBefore items are created as already found.
            item.init(i, i < foundBefore);
            level.items.add(item);
            items[i] = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
        Bitmap top = Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888);
        Bitmap bottom = Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888);
        LevelLoadTask.LoadParams params = new LevelLoadTask.LoadParams(1, null, false, false,
                GameConstants.Resolution.RESOLUTION_720, GameConstants.CircleMode.NORMAL_CIRCLE);
        new LevelLoadTask(new LevelLoadHandler(game, false, false, null, null)).onPostExecute(new LevelLoadTask.LoadResult(
                params, true, Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888), top, bottom,
                new Canvas(top), new Canvas(bottom), level, items));
        // Inline execution is restored for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
        // Two ticks take the fragment from loading into PLAY.
        play(1);
        assertEquals(GameFragment.GameState.PLAY, game.gameState);
    }

    /** Finger taps (two make a double tap) on a picture, at a point of the 720x480 level. */
    private void tap(ImageView view, float x, float y, int taps) {
        // The attacher stored as the view's tag gives the picture's displayed rectangle; level
        // point (360, 240) maps to its centre.
        RectF rect = ((ZoomAttacher) view.getTag()).getDisplayRect();
        float vx = rect.left + rect.width() * x / 720f;
        float vy = rect.top + rect.height() * y / 480f;
        for (int i = 0; i < taps; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, vx, vy, 0));
            // 100 ms between taps keeps two of them within a double tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The extra 500 ms lets the double-tap timeout pass, so a single tap is confirmed and
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapItem(ImageView view, int i) {
        tap(view, 30 + i * 70, 240, 1);
    }

    private int foundMarkers() {
        int found = 0;
        for (int i = 0; i < game.completed_diffs_container.getChildCount(); i++) {
            ImageView marker = (ImageView) game.completed_diffs_container.getChildAt(i);
            // Only markers drawn from icon_difference_true count as found.
            found += shadowOf(marker.getDrawable()).getCreatedFromResId() == R.drawable.icon_difference_true ? 1 : 0;
        }
        return found;
    }

    @Test
    public void aLevelHandedInReachesPlayAndATapFindsADifference() {
        load();
        assertEquals("Photo by Ann", game.authorNameText.getText().toString());

        tapItem(game.imageBottom, 3);
        // The tap on the bottom picture finds item 3, records it for level 1 and adds one found
        // marker.
        assertTrue(level.items.get(3).isFound());
        assertEquals(1, foundMarkers());
        assertTrue(Apps.getInstance().isDiffFound2(1, 3));
    }

    /** A resumed level draws the marks of the differences found before, and only theirs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResumedLevelMarksTheDifferencesFoundBefore() {
        // The native graphics mode lets drawing reach the bitmap's pixels; item 0 is found before
        // loading and item 1 is not.
        load(1);
        Bitmap top = ((BitmapDrawable) game.imageTop.getDrawable()).getBitmap();
        assertTrue(drawn(top, 0));
        assertFalse(drawn(top, 1));
    }

    /** Whether anything is drawn on the top picture around the difference i. */
    private static boolean drawn(Bitmap top, int i) {
        // The scan box for i covers x 70i to 70i + 59 and y 200 to 279, which contains item i's
        // circle at x 30 + 70i, y 240, radius 25.
        for (int x = i * 70; x < i * 70 + 60; x++) {
            for (int y = 200; y < 280; y++) {
                if (top.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void missesCostLivesAndTheLastEndsTheLevel() {
        load();
        for (int i = 0; i < 4; i++) {
            // (5, 5) lies outside every item, so each tap is a miss; after four the game goes on
            // with one heart left.
            tap(game.imageTop, 5, 5, 1);
        }
        assertEquals(GameFragment.GameState.PLAY, game.gameState);
        assertEquals(R.drawable.icon_heart_1, shadowOf(game.lives_marker.getDrawable()).getCreatedFromResId());
        tap(game.imageTop, 5, 5, 1);
        // The fifth miss ends the level in END_LEVEL_BY_TIME_OVER and shows the reset button.
        assertEquals(GameFragment.GameState.END_LEVEL_BY_TIME_OVER, game.gameState);
        assertEquals(View.VISIBLE, game.bttn_game_reset.getVisibility());
    }

    @Test
    public void aHintShowsADifferenceAndSpendsAHintAndTheAdRefillsThem() {
        load();
        int hints = game.hintManager.getCount();
        game.hint_container.performClick();
        assertTrue(game.isHinting);
        // Nothing is found yet, so the hint goes to item 0.
        assertEquals(level.items.get(0), game.levelItemToHint);
        assertEquals(hints - 1, game.hintManager.getCount());
        assertEquals(String.valueOf(hints - 1), game.hints_left.getText().toString());

        // With the stored count at 0, the next click refills the hints to 5 instead of hinting.
        StorageObjects.gameParamsStorage.getSto().setHintsCount(0);
        game.hint_container.performClick();
        idle();
        assertEquals(5, game.hintManager.getCount());
        assertEquals("5", game.hints_left.getText().toString());
    }

    @Test
    public void zoomInOnePictureMovesTheOther() {
        load();
        // A double tap at the centre zooms the top picture; the bottom one follows to a scale of
        // 2.15 and the same display rectangle.
        tap(game.imageTop, 360, 240, 2);
        assertEquals(2.15f, game.mAttacherBottom.getScale(), 1e-3);
        assertEquals(game.mAttacherTop.getDisplayRect(), game.mAttacherBottom.getDisplayRect());
    }

    @Test
    public void theTimedModeEndsTheLevelWhenTimeRunsOut() {
        ((SharedPrefsStorage) Apps.getInstance().getSettingsPrefs()).prefs.edit()
                .putString("key_pref_setting_timed_mode", "50").commit(); // 15 s
        // 29 ticks make 14.5 s, still in play; the 30th reaches 15 s, ends the level and hides the
        // fields.
        load();
        play(14.5f);
        assertEquals(GameFragment.GameState.PLAY, game.gameState);
        play(0.5f);
        assertEquals(GameFragment.GameState.END_LEVEL_BY_TIME_OVER, game.gameState);
        assertEquals(View.INVISIBLE, game.fields_layout.getVisibility());
    }

    @Test
    public void tenFoundDifferencesEndTheLevelAndNextPicksTheNextLevel() {
        load();
        for (int i = 0; i < 10; i++) {
            tapItem(game.imageTop, i);
        }
        assertEquals(GameFragment.GameState.END_LEVEL_BY_ALL_FOUND, game.gameState);
        assertEquals(10, foundMarkers());
        // The Next button shows only after the second second of ticks.
        play(1);
        assertEquals(View.INVISIBLE, game.nextButton.getVisibility());
        play(1);
        assertEquals(View.VISIBLE, game.nextButton.getVisibility());

        // level 2 came in by download; its files stay hidden, so its load fails in the error dialog
        Apps.getInstance().onLevelPreloaded(2, new QualityPair(GameConstants.Resolution.RESOLUTION_720, null));
        // Level 2 counts as preloaded, and with failLoadCount at 100 its load ends in
        // UNABLE_TO_START.
        game.failLoadCount = 100;
        game.nextButton.performClick();
        idle();
        // Next leads to one of two outcomes: level 2 in this fragment, or the fragment tagged
        // game5 replacing it.
        if (game.isAdded()) {
            assertEquals(GameFragment.GameState.UNABLE_TO_START, game.gameState);
            assertEquals(2, game.loadResult.getSecondaryValue());
        } else {
            // the button may also switch to the 5-differences mode
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("game5"));
        }
    }

    @Test
    public void aLoadFailureShowsTheUnableToStartDialog() {
        // No level is loaded first; the failure opens the dialog tagged UnTSDF and leaves a
        // message holding the while_loading_level text.
        game.failLoadCount = 100;
        game.showLevelInitial(1, GameConstants.Resolution.RESOLUTION_720);
        idle();
        assertEquals(GameFragment.GameState.UNABLE_TO_START, game.gameState);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UnTSDF"));
        assertTrue(game.pendingMessage.contains(activity.getString(R.string.while_loading_level)));
    }
}
