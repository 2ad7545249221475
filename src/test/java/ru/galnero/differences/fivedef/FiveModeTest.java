/*
 * Drives the five-differences mode end to end inside a Robolectric MainActivity. It opens the
 * level list, filters it with the tabs, opens a level into FragmentCompare and taps differences.
 * It then checks the results on screen and in the stages and errors tables, read through the
 * content provider. Image loads run on a task executor in real time, so the helpers alternate real
 * waits with idling the main looper. openList sets the list and tiles fields and awaitLevel sets
 * fc; the tap, hit and tile helpers read those fields, so they must run after them. The last test
 * also fetches a level's image pair from a local HTTPS LevelServer.
 */
package ru.galnero.differences.fivedef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;
import ru.galnero.differences.fivedef.view.DiffArea;
import ru.galnero.differences.provider.Info;
import standin.LevelServer;

@RunWith(RobolectricTestRunner.class)
public class FiveModeTest {

    /**
     * Built and taken through its lifecycle once per test instance, so each test starts from a
     * freshly set-up activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private ImageListFragment list;
    private RecyclerView tiles;
    private FragmentCompare fc;

    /** Runs the main looper until the image loads on the task executor have come back. */
    private static void settle() {
        // Twenty passes, each a 50 ms SystemClock sleep followed by idling the main looper, so
        // work posted back in between gets run.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tap(float x, float y) {
        // x and y are relative to diffsImageViews[1]; its left and top are added because the
        // events go to the enclosing imagesContainer.
        View v = fc.diffsImageViews[1];
        long t = SystemClock.uptimeMillis();
        fc.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getLeft() + x, v.getTop() + y, 0));
        // Down and up at the same point, 50 ms apart, make one tap; settle then lets its effects,
        // such as the saved rows, come through.
        fc.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getLeft() + x, v.getTop() + y, 0));
        settle();
    }

    private void hit(int d) {
        // Taps the centre of difference d's rectangle as getDiffRect reports it.
        RectF r = fc.diffsImageViews[1].getDiffRect(d, 0);
        tap(r.centerX(), r.centerY());
    }

    private int count(android.net.Uri uri, String where) {
        // Only the row count of the filtered query is used; try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private LevelListAdapter.LevelViewHolder tile(int position) {
        // Null when the position has no laid-out view holder, so callers only ask for tiles that
        // are on screen.
        return (LevelListAdapter.LevelViewHolder) tiles.findViewHolderForAdapterPosition(position);
    }

    private void tab(int i) {
        // Index 0 is the All tab and 1 is To play; 2 lists completed levels, as the completedFlag
        // assertions show.
        list.sortTags[i].container.performClick();
        settle();
    }

    private void openList() {
        // These filter flags are static and carry over between tests, so they are put back to the
        // All view here and in the last test's finally block.
        ImageListFragment.showAll = true;
        ImageListFragment.showIncomplete = ImageListFragment.showCompleted = false;
        activity.openImagesScreen();
        settle();
        list = (ImageListFragment) activity.getSupportFragmentManager().findFragmentByTag("images");
        tiles = list.getView().findViewById(R.id.list);
    }

    /** The list shows its tabs and tiles in two columns; a locked tile only toasts, the first one opens the compare screen. */
    private void openFirstLevelFromList() {
        openList();
        // Six tiles are listed under the All tab with these flags.
        assertEquals(6, tiles.getAdapter().getItemCount());
        assertEquals(40, tile(2).itemView.getTop() - tile(0).itemView.getBottom()); // 320 px less two 120 px tiles, per column
        assertEquals("All (260)", list.sortTags[0].label.getText().toString());
        assertEquals("To play (1)", list.sortTags[1].label.getText().toString());
        // The third tab is hidden while nothing is completed; findAllDifferencesFromTheList later
        // sees it list the won level.
        assertEquals(View.GONE, list.sortTags[2].container.getVisibility());
        // Tile 1 is locked, so the click only shows the toast and opens nothing.
        tile(1).itemView.performClick();
        assertEquals(activity.getString(R.string.locked_level_text), ShadowToast.getTextOfLatestToast());
        openLevel(0);
    }

    private void openLevel(int position) {
        tile(position).itemView.performClick();
        awaitLevel();
    }

    private void awaitLevel() {
        shadowOf(Looper.getMainLooper()).idle();
        // fc is looked up by the compare fragment's tag; every helper that taps or reads the game
        // goes through this field.
        fc = (FragmentCompare) activity.getSupportFragmentManager().findFragmentByTag("compareimage");
        // Up to 400 rounds, each a 50 ms real pause plus a settle, until diffsImageViews[1] has a
        // drawable; the assertion below fails if it never does.
        for (int i = 0; i < 400 && fc.diffsImageViews[1].getDrawable() == null; i++) {
            LockSupport.parkNanos(50_000_000L); // real time for the loads on the task executor
            settle();
        }
        assertNotNull(fc.diffsImageViews[1].getDrawable());
    }

    /** A hit is saved; five win the level with both medals, unlock the next, and the tabs filter; then next. */
    @Test
    public void findAllDifferencesFromTheList() {
        openFirstLevelFromList();
        hit(0);
        // One hit marks one error row of stage 1 as found and raises the stage's score to 1.
        assertEquals(1, count(Info.ERRORS_URI, "stage_id = 1 AND found = 1"));
        assertEquals(1, count(Info.STAGES_URI, "_id = 1 AND score = 1"));
        for (int d = 1; d < 5; d++) {
            hit(d);
        }
        assertTrue(fc.gameOver && fc.gameOverWin);
        // Five found differences complete stage 1 with score 5 and unlock stage 2.
        assertEquals(1, count(Info.STAGES_URI, "_id = 1 AND score = 5 AND completed = 1"));
        assertEquals(1, count(Info.STAGES_URI, "_id = 2 AND locked = 0"));

        tab(1);
        // To play now holds only level 2, and the completed tab only level 1, with its completed
        // flag and both medals.
        assertEquals(1, tiles.getAdapter().getItemCount());
        assertEquals("2", tile(0).numberText.getText().toString());
        tab(2);
        assertEquals(1, tiles.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tile(0).completedFlag.getVisibility());
        assertEquals(View.VISIBLE, tile(0).hintMedal.getVisibility());
        assertEquals(View.VISIBLE, tile(0).heartMedal.getVisibility());
        tab(0);

        // Next opens level 2 here, or (at random) switches to the 10-mode.
        assertEquals(View.VISIBLE, fc.gameOverNext.getVisibility());
        fc.gameOverNext.performClick();
        settle();
        // isAdded tells the two outcomes apart: still attached means level 2 loaded in place;
        // otherwise the fragment tagged game took over.
        if (fc.isAdded()) {
            assertEquals(2, fc.imageData.levelId);
            assertTrue(!fc.gameOver);
        } else {
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("game"));
        }
    }

    /** A hint spends one; with none left the ad refills them; misses lose and reset the level; try again restarts it; a win refills them. */
    @Test
    public void hintsMissesAndTryAgain() {
        openFirstLevelFromList();
        hit(0);
        fc.hintButton.performClick();
        settle();
        // One hint after the first hit leaves 5 - 1 = 4, and the stage row records no_hints = 1.
        assertEquals("4", fc.hintsLeft.getText().toString());
        assertEquals(1, count(Info.STAGES_URI, "_id = 1 AND no_hints = 1"));
        for (int h = 0; h < 4; h++) {
            fc.hintButton.performClick();
        }
        // Four more clicks spend the rest, 4 - 4 = 0, and the label switches to AD; the next click
        // watches the ad and refills to 5.
        assertEquals("AD", fc.hintsLeft.getText().toString());
        fc.hintButton.performClick();
        settle();
        assertEquals("5", fc.hintsLeft.getText().toString());

        for (int m = 0; m < 4; m++) {
            // A tap at (2, 2) near the view's corner hits no difference, so each one costs a
            // heart; after four the game goes on with no_hearts = 4.
            tap(2, 2);
        }
        assertEquals(1, count(Info.STAGES_URI, "_id = 1 AND no_hearts = 4"));
        assertTrue(!fc.gameOver);
        // The fifth miss loses the level, and the stage row is reset to score 0 and no_hearts 0.
        tap(2, 2);
        assertTrue(fc.gameOver && !fc.gameOverWin);
        assertEquals(1, count(Info.STAGES_URI, "_id = 1 AND score = 0 AND no_hearts = 0"));

        fc.tryAgainContainer.performClick();
        settle();
        assertTrue(!fc.gameOver);
        // Try again restarts the level, so the difference found before is hidden again.
        assertEquals(DiffArea.DiffState.hidden, fc.diffsImageViews[1].diffAreas.get(0).state);

        fc.hintButton.performClick();
        // One hint spent from the refilled five leaves 4; winning the level refills them to 5.
        assertEquals("4", fc.hintsLeft.getText().toString());
        for (int d = 0; d < 5; d++) {
            hit(d);
        }
        assertTrue(fc.gameOverWin);
        assertEquals("5", fc.hintsLeft.getText().toString());
    }

    /** After a level was opened from one tab, another tab with as many rows shows its own levels in every tile. */
    @Test
    public void tabWithAsManyRowsShowsItsOwnLevels() {
        ContentResolver r = activity.getContentResolver();
        // Chapter 1 holds six stages; all are unlocked and the first three completed, so To play
        // and the completed tab both list three.
        r.update(Info.STAGES_URI, row("locked", 0), "chapter_id = 1", null);
        r.update(Info.STAGES_URI, row("completed", 1, "wascompleted", 1, "score", 5), "_id <= 3 AND chapter_id = 1", null);
        openList();
        tab(1);
        assertEquals(3, tiles.getAdapter().getItemCount());
        // A level is opened from To play and left again, and the rebuilt list is then switched to
        // the completed tab of the same size.
        openLevel(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        openList();
        tab(2);
        assertEquals(3, tiles.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Every tile must be bound to a completed level, none still showing a To play level
            // from before.
            assertEquals(1, tile(i).levelInfo.completed);
        }
    }

    /** A never-played special level asks first, then opens once the ad has been watched. */
    @Test
    public void specialLevelOpensAfterTheAd() {
        // With stages 2 and 7 unlocked next to stage 1, To play has three tiles; the third is
        // stage 7, which asks before it opens.
        activity.getContentResolver().update(Info.STAGES_URI, row("locked", 0), "_id = 2 OR _id = 7", null);
        openList();
        tab(1);
        assertEquals(3, tiles.getAdapter().getItemCount());
        tile(2).itemView.performClick();
        // Confirming the dialog runs the ad, after which the level opens and awaitLevel picks up
        // the compare fragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLevel();
        assertEquals(7, fc.imageData.levelId);
    }

    private static void awaitPair(File big, byte[] jpg, File small, byte[] png) throws Exception {
        // Polls for up to 20 s of real time until both files exist and hold exactly the served
        // bytes, running settle between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!(big.exists() && Arrays.equals(jpg, Files.readAllBytes(big.toPath()))
                && small.exists() && Arrays.equals(png, Files.readAllBytes(small.toPath())))) {
            assertTrue("no download", System.currentTimeMillis() < end);
            settle();
        }
    }

    private static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        // Keys and values alternate; each value must be an Integer, and an odd-length list throws
        // on the missing last value.
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], (Integer) kv[i + 1]);
        }
        return v;
    }

    /** Winning level 6 unlocks a 7th whose pair (image 261) is not bundled: it comes from the image host, also after the level is left. */
    @Test
    public void winningUnlocksAPairThatDownloadsFromTheServer() throws Exception {
        byte[] jpg = {1, 2, 3}, png = {4, 5};
        // The server answers only these two paths for image 261, a jpg and a png.
        LevelServer server = new LevelServer(null).put("/deferences/5/img_261_0.jpg", jpg).put("/deferences/5/img_261_1.png", png);
        server.startHttps(443, ImagePairDownloadTest.trustStandin());
        try {
            ContentResolver r = activity.getContentResolver();
            // A new chapter-1 stage for image 261 that is locked, has five differences to find and
            // has order_id 7.
            long id = ContentUris.parseId(r.insert(Info.STAGES_URI, row("image_nr", 261, "score", 0, "max", 5, "completed", 0,
                    "locked", 1, "order_id", 7, "wascompleted", 0, "chapter_id", 1)));
            for (int d = 0; d < 5; d++) {
                // Five 50x50 differences spanning y 10 to 60, with left edges at x 0, 100, 200,
                // 300 and 400.
                r.insert(Info.ERRORS_URI, row("left_side", 100 * d, "top_side", 10, "right_side", 100 * d + 50, "bottom_side", 60, "stage_id", (int) id, "found", 0));
            }
            // Stages up to 6 are unlocked and 1 to 5 completed, so position 0 of To play opens
            // stage 6, as asserted next.
            r.update(Info.STAGES_URI, row("locked", 0), "_id <= ? AND chapter_id = ?", new String[]{"6", "1"});
            r.update(Info.STAGES_URI, row("completed", 1, "wascompleted", 1, "score", 5), "_id <= ? AND chapter_id = ?", new String[]{"5", "1"});
            openList();
            tab(1);
            openLevel(0);
            assertEquals(6, fc.imageData.levelId);
            for (int d = 0; d < 5; d++) {
                hit(d);
            }
            assertTrue(fc.gameOverWin);
            File big = LevelUtils.getFile(activity, 1, 261, false), small = LevelUtils.getFile(activity, 1, 261, true);
            // Winning unlocks the new stage and starts the download of its pair into the files
            // that LevelUtils.getFile names.
            awaitPair(big, jpg, small, png);
            assertEquals(1, count(Info.STAGES_URI, "_id = " + id + " AND locked = 0"));

            // Both files are removed, so the second wait can only succeed through a fresh
            // download.
            assertTrue(big.delete() && small.delete());
            try (Cursor c = r.query(Info.STAGES_URI, MainActivity.PROJECTION, "_id = " + id, null, null)) {
                c.moveToFirst();
                fc.loadLevel(new ImageData(c), true, false); // as Next does: the pair downloads first
            }
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // left before the download ends
            activity.getSupportFragmentManager().executePendingTransactions();
            // The download started by loadLevel still writes both files after the compare screen
            // has gone.
            awaitPair(big, jpg, small, png);
            settle();
        } finally {
            // Runs even when an assertion fails, so port 443 and the static list flags are free
            // for the next test.
            server.stop();
            ImageListFragment.showAll = true;
            ImageListFragment.showIncomplete = false;
        }
    }
}
