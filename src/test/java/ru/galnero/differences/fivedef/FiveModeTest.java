package ru.galnero.differences.fivedef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.galnero.differences.MainActivity;
import ru.galnero.differences.R;
import ru.galnero.differences.provider.Info;

@RunWith(RobolectricTestRunner.class)
public class FiveModeTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Runs the main looper until the image loads on the task executor have come back. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tap(FragmentCompare fc, float x, float y) {
        long t = SystemClock.uptimeMillis();
        fc.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        fc.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private int stageInt(int id, String column) {
        try (Cursor c = activity.getContentResolver().query(Info.STAGES_URI, new String[]{column}, "_id = " + id, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private FragmentCompare openFirstLevelFromList() {
        activity.openImagesScreen();
        settle();
        ImageListFragment list = (ImageListFragment) activity.getSupportFragmentManager().findFragmentByTag("images");
        RecyclerView recycler = list.getView().findViewById(R.id.list);
        assertEquals(6, recycler.getAdapter().getItemCount());
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(activity.getString(R.string.locked_level_text), ShadowToast.getTextOfLatestToast());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCompare fc = (FragmentCompare) activity.getSupportFragmentManager().findFragmentByTag("compareimage");
        for (int i = 0; i < 100 && fc.diffsImageViews[1].getDrawable() == null; i++) {
            settle();
        }
        return fc;
    }

    /** The list opens the first level; five found differences win it, save it and unlock the next. */
    @Test
    public void findAllDifferencesFromTheList() {
        FragmentCompare fc = openFirstLevelFromList();
        assertTrue(fc.diffsImageViews[1].getDrawable() != null);
        View bottom = fc.diffsImageViews[1];
        for (int d = 0; d < 5; d++) {
            RectF r = fc.diffsImageViews[1].getDiffRect(d, 0);
            tap(fc, r.centerX() + bottom.getLeft(), r.centerY() + bottom.getTop());
        }
        assertTrue(fc.gameOver && fc.gameOverWin);
        assertEquals(1, stageInt(1, "completed"));
        assertEquals(5, stageInt(1, "score"));
        assertEquals(0, stageInt(2, "locked"));
    }

    /** A hint spends one and marks the level; misses cost hearts until the level is lost and reset. */
    @Test
    public void hintAndMisses() {
        FragmentCompare fc = openFirstLevelFromList();
        tap(fc, fc.diffsImageViews[1].getDiffRect(0, 0).centerX() + fc.diffsImageViews[1].getLeft(),
                fc.diffsImageViews[1].getDiffRect(0, 0).centerY() + fc.diffsImageViews[1].getTop());
        fc.hintButton.performClick();
        settle();
        assertEquals("4", fc.hintsLeft.getText().toString());
        assertEquals(1, stageInt(1, "no_hints"));
        for (int m = 0; m < 4; m++) {
            tap(fc, fc.diffsImageViews[1].getLeft() + 2, fc.diffsImageViews[1].getTop() + 2);
        }
        assertEquals(4, stageInt(1, "no_hearts"));
        assertTrue(!fc.gameOver);
        tap(fc, fc.diffsImageViews[1].getLeft() + 2, fc.diffsImageViews[1].getTop() + 2);
        assertTrue(fc.gameOver && !fc.gameOverWin);
        assertEquals(0, stageInt(1, "score"));
        assertEquals(0, stageInt(1, "no_hearts"));
    }
}
