package ru.galnero.differences.fivedef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ru.galnero.differences.fivedef.view.DiffArea;
import ru.galnero.differences.fivedef.view.DiffsImageView;

@RunWith(RobolectricTestRunner.class)
public class DiffsImageViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A 600x400 picture decoded with inSampleSize 2, shown in a width x height view. */
    private DiffsImageView view(ImageView.ScaleType scaleType, int width, int height) {
        DiffsImageView view = new DiffsImageView(activity, null);
        // Half of 600x400 in each direction, as inSampleSize 2 decodes it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        // Keeps the intrinsic size at 300x200 whatever the screen density, so the expected rects
        // hold.
        drawable.setTargetDensity(bitmap.getDensity());
        view.setImageDrawable(drawable);
        view.setScaleType(scaleType);
        // Difference rects are in full-size pixels, so 100,50,200,150 becomes 50,25,100,75 in the
        // bitmap.
        view.sampleSize = 2;
        view.diffAreas = Collections.singletonList(new DiffArea(new RectF(100, 50, 200, 150), 1));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Image pixels go through the sample size and the scale type; a tap hits within the pad. */
    @Test
    public void mapsDifferenceToViewAndHitTests() {
        // FIT_END at scale 1 pushes the picture to the right edge: x + 300.
        DiffsImageView end = view(ImageView.ScaleType.FIT_END, 600, 200);
        assertEquals(new RectF(350, 25, 400, 75), end.getDiffRect(0, 0));
        RectF padded = end.getDiffRect(0, 5);
        // A pad of 5 widens each side by 5.
        assertEquals(new RectF(345, 20, 405, 80), padded);
        assertTrue(padded.contains(347, 22));
        assertFalse(padded.contains(340, 50));
        // FIT_START leaves the picture at x 0, so the padded rect spans 45 to 105 and misses x
        // 347.
        assertFalse(view(ImageView.ScaleType.FIT_START, 600, 200).getDiffRect(0, 5).contains(347, 22));

        // FIT_CENTER into 300x100 halves the picture and centres it: x * 0.5 + 75.
        assertEquals(new RectF(100, 12.5f, 125, 37.5f),
                view(ImageView.ScaleType.FIT_CENTER, 300, 100).getDiffRect(0, 0));
    }

    /** A hint set on the view runs once the view is laid out again, and only once. */
    @Test
    public void runsHintAfterLayout() {
        DiffsImageView view = view(ImageView.ScaleType.FIT_START, 600, 200);
        // Attached and idled first, so the initial layout is over before the hint is set.
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        int[] runs = {0};
        // The hint clears itself, so the second refresh has nothing to run and the count shows
        // exactly one run.
        view.setHintImpl(() -> {
            runs[0]++;
            view.setHintImpl(null);
        });
        view.refreshLayout();
        shadowOf(Looper.getMainLooper()).idle();
        view.refreshLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
    }
}
