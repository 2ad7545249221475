/*
 * Checks ZoomAttacher's tap mapping, dragging and zoom limits. It uses a 300x200 ImageView placed
 * at (10,20) in its parent, showing a 600x400 bitmap stretched with FIT_XY, so at scale 1 the
 * picture fills the view exactly. Touches go straight into onTouch, and the main looper is idled
 * so delayed work such as tap confirmation and zoom animation runs. The tap listener copies its
 * four values into tap for the asserts.
 */
package ru.galnero.differences.tendef;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomAttacherTest {
    private ImageView image;
    private ZoomAttacher attacher;
    /**
     * tap holds the x fraction, the y fraction, then x and y in the parent.
     */
    private final float[] tap = new float[4];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        image = new ImageView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 200);
        params.leftMargin = 10;
        params.topMargin = 20;
        parent.addView(image, params);
        activity.setContentView(parent);
        image.setImageBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        // Lets pending main-looper work run, so the layout is done before the attacher reads the
        // view.
        idle(0);
        attacher = new ZoomAttacher(image);
        attacher.scaleType = ImageView.ScaleType.FIT_XY;
        attacher.update();
        attacher.photoTapListener = (view, fx, fy, x, y) -> {
            tap[0] = fx;
            tap[1] = fy;
            tap[2] = x;
            tap[3] = y;
        };
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        attacher.onTouch(image, ev);
        ev.recycle();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapReportsFractionOfPictureAndPixelInParent() {
        touch(MotionEvent.ACTION_DOWN, 75, 50);
        touch(MotionEvent.ACTION_UP, 75, 50);
        // Waiting 500 ms lets the single tap be confirmed once no second tap can follow.
        idle(500);
        // (75,50) is a quarter of 300 by 200, so both fractions are 0.25. Adding the margins 10
        // and 20 gives 85 and 70 in the parent.
        assertEquals(0.25f, tap[0], 1e-4);
        assertEquals(0.25f, tap[1], 1e-4);
        assertEquals(85f, tap[2], 1e-4);
        assertEquals(70f, tap[3], 1e-4);

        // zoomed 2x about the top-left corner the same point is an eighth into the picture
        attacher.setScale(2f, 0, 0, false);
        // At scale 2 the picture covers 600x400 from (0,0), so 75/600 and 50/400 are both 0.125.
        attacher.onTap(75, 50);
        assertEquals(0.125f, tap[0], 1e-4);
        assertEquals(0.125f, tap[1], 1e-4);
    }

    @Test
    public void dragMovesZoomedPictureButNeverPastItsEdges() {
        // Scale 2 keeps the centre at (150,100), so the picture spans -150..450 across and
        // -100..300 down.
        attacher.setScale(2f, false);
        assertEquals(new RectF(-150, -100, 450, 300), attacher.getDisplayRect());

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        // Two 50 px moves shift the left edge from -150 to -50.
        assertEquals(-50f, attacher.getDisplayRect().left, 1e-3);
        // Another 200 right and 300 down would pull the picture past its top-left corner, so it is
        // clamped at left 0 and top 0, and scrollEdge reports EDGE_LEFT.
        touch(MotionEvent.ACTION_MOVE, 400, 400);
        RectF rect = attacher.getDisplayRect();
        assertEquals(0f, rect.left, 1e-3);
        assertEquals(0f, rect.top, 1e-3);
        assertEquals(ZoomController.EDGE_LEFT, attacher.scrollEdge);

        // at scale 1 a drag has nowhere to go
        attacher.setScale(1f, false);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(new RectF(0, 0, 300, 200), attacher.getDisplayRect());
    }

    @Test
    public void zoomStaysWithinMinAndMaxScale() {
        // A factor of 10 overshoots and is clamped to maxScale; 0.01 likewise stops at minScale.
        attacher.onScale(10f, 150, 100);
        assertEquals(attacher.maxScale, attacher.getScale(), 1e-4);
        attacher.onScale(0.01f, 150, 100);
        assertEquals(attacher.minScale, attacher.getScale(), 1e-4);

        // double taps step the zoom up to mid, then max, then back to min
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        idle(100);
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        touch(MotionEvent.ACTION_UP, 150, 100);
        // The 500 ms wait lets the zoom animation finish before the scale is read.
        idle(500);
        assertEquals(attacher.midScale, attacher.getScale(), 1e-4);
        attacher.onDoubleTapAt(150, 100);
        idle(500);
        assertEquals(attacher.maxScale, attacher.getScale(), 1e-4);
        attacher.onDoubleTapAt(150, 100);
        idle(500);
        assertEquals(attacher.minScale, attacher.getScale(), 1e-4);
    }
}
